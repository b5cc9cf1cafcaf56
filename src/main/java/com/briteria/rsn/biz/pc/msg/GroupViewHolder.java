/*
 * Holds the title view of a day group row; the constructor ignores its arguments.
 */
package com.briteria.rsn.biz.pc.msg;

import android.widget.TextView;

/** The view of a group row (a day) of MsgCenterAdapter. */
class GroupViewHolder {
    TextView title;

    GroupViewHolder(MsgCenterAdapter adapter, Object unused) {
    }
}
