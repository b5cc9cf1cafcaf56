/*
 * Makes the unit list start at the root unit when no columnId argument is given, then hands
 * everything else to ChildPartListFragment.
 */
package com.briteria.rsn.biz.plugin.worship;

import android.os.Bundle;
import android.text.TextUtils;

import com.briteria.rsn.R;

/**
 * The top level of the unit address book: the parts under the root id "-1001", unless its
 * arguments name another "columnId".
 */
public class PartListFragment extends ChildPartListFragment {
    public static final String ROOT_ID = "-1001";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // An empty string counts as missing too, so a blank columnId also falls back to the root.
        if (args == null || TextUtils.isEmpty(args.getString("columnId"))) {
            // ChildPartListFragment.onCreate keeps these when there are no arguments to read.
            columnId = ROOT_ID;
            columnName = getString(R.string.worship_title);
            if (args != null) {
                // The defaults are written back into the arguments so that code reading the
                // arguments later sees the same unit.
                args.putString("columnId", columnId);
                args.putString("columnName", columnName);
            }
        }
        // super.onCreate runs last because the parent reads columnId and columnName, which must
        // already hold the defaults.
        super.onCreate(savedInstanceState);
    }
}
