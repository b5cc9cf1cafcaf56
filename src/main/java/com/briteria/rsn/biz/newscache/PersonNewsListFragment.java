/*
 * A special news list that shows its own action bar in place of the hosting activity's, titled
 * with the column name from its arguments. onCreate hides the activity's bar after the parent has
 * read the arguments. onActivityCreated then sets the title on the bar returned by
 * createActionBarView.
 */
package com.briteria.rsn.biz.newscache;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briteria.rsn.base.view.Actionbar;
import com.briteria.util.fragment.FragmentActivity;

public class PersonNewsListFragment extends SpecilaNewsListFragment {

    @Override
    public View createActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return Actionbar.getActionBarView(inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Actionbar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setTitle(columnName);
            actionbar.setShowTitle(true);
            actionbar.setShowBackDivider(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((FragmentActivity) getActivity()).hideActionBar();
    }
}
