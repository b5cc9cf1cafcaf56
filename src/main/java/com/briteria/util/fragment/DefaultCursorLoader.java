// The app's base framework, missing from the first commit: written from what its callers use.
package com.briteria.util.fragment;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/** A cursor loader over the app's content provider. */
public class DefaultCursorLoader extends CursorLoader {

    /**
     * Passes the query straight to CursorLoader, which runs it on a worker thread and delivers the
     * cursor. The selection uses "?" placeholders filled from selectionArgs, such as text built by
     * Link.
     */
    public DefaultCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    /** The key (column) it lists; nothing reads it. */
    public void setFilterKey(String key) {
    }
}
