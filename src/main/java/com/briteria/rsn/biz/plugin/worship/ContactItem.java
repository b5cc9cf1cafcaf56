/*
 * Plain holder for a contact's photo, name and phone number.
 */
package com.briteria.rsn.biz.plugin.worship;

import android.graphics.Bitmap;

public class ContactItem {
    public Bitmap photo;
    public String name;
    public String number;
}
