/*
 * Queries the phone-number table sorted by display name and turns each row into a ContactItem.
 * Rows without a number are skipped, numbers lose spaces and dashes, and a missing name falls back
 * to the number. Photos are decoded per contact, while the default picture is decoded once and
 * shared by every contact without one.
 */
package com.briteria.rsn.biz.plugin.sms;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.support.v4.content.AsyncTaskLoader;

import com.briteria.rsn.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the phone's contacts that have a number: one ContactItem per number (name, number,
 * photo or the default picture, unchecked). Started with forceLoad.
 */
public class ContactLoader extends AsyncTaskLoader<List<ContactItem>> {
    /**
     * Column order matters: loadInBackground reads the name at 0, the number at 1 and the contact
     * id at 2.
     */
    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

    public ContactLoader(Context context) {
        super(context);
    }

    @Override
    public List<ContactItem> loadInBackground() {
        List<ContactItem> items = new ArrayList<ContactItem>();
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION,
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // A null cursor gives an empty list rather than null.
        if (cursor == null) {
            return items;
        }
        Bitmap defaultPhoto = null;
        try {
            while (cursor.moveToNext()) {
                String number = cursor.getString(1);
                if (number == null) {
                    continue;
                }
                ContactItem item = new ContactItem();
                // For example "555 12-34" becomes "5551234".
                item.number = number.replace(" ", "").replace("-", "");
                // A contact with several numbers yields one item per number, each with the same
                // name.
                item.name = cursor.getString(0) == null ? item.number : cursor.getString(0);
                InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(2)));
                // The photo is looked up by contact id; no stream, or one that won't decode, falls
                // back to the default picture.
                item.photo = in == null ? null : BitmapFactory.decodeStream(in);
                if (item.photo == null) {
                    if (defaultPhoto == null) {
                        defaultPhoto = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_contact_picture);
                    }
                    item.photo = defaultPhoto;
                }
                items.add(item);
            }
        } finally {
            // Closed even when a row throws.
            cursor.close();
        }
        return items;
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels a running load rather than letting it finish.
        cancelLoad();
    }
}
