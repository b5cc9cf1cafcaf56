/*
 * Lets an implementer claim a scroll, identified by its down time and direction.
 */
package com.briteria.rsn.base.view;

public interface ScrollInterceptor {

	public boolean interceptsScroll(long downTime, boolean right);
}
