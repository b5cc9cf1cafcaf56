/*
 * Declares an empty package-private class with no members.
 */
package com.briteria.rsn.biz.pc.msg;

class MsgCenterHelper {
}
