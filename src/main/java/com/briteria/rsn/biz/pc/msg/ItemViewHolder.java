/*
 * Caches a message row's title, description, tag, divider and image views; the constructor ignores
 * both arguments and sets nothing.
 */
package com.briteria.rsn.biz.pc.msg;

import android.widget.ImageView;
import android.widget.TextView;

import com.briteria.rsn.base.view.MyImageView;

/** Views of a message row of MsgCenterAdapter. */
class ItemViewHolder {
    TextView title;
    TextView desc;
    TextView tag;
    ImageView divider;
    MyImageView image;

    ItemViewHolder(MsgCenterAdapter adapter, Object unused) {
    }
}
