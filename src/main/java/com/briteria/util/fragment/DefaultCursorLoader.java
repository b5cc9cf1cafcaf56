// Stand-in for the app's missing base framework class (written from what its callers use).
package com.briteria.util.fragment;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/** A cursor loader over the app's content provider, tagged with the key (column) it lists. */
public class DefaultCursorLoader extends CursorLoader {
    private String mFilterKey;

    public DefaultCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    public void setFilterKey(String key) {
        mFilterKey = key;
    }

    public String getFilterKey() {
        return mFilterKey;
    }
}
