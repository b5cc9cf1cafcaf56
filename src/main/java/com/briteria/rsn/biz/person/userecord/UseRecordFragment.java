/*
 * Subclasses the usage-record page only to change what the action bar's back button does.
 */
package com.briteria.rsn.biz.person.userecord;

import com.briteria.rsn.phone.main.Userecord;

/**
 * The usage record opened on its own screen (from the person centre): the same page as the main
 * screen's usage-record tab, whose back button closes this screen instead of opening the menu.
 */
public class UseRecordFragment extends Userecord {
	@Override
	public void clickActionBarBackButton() {
		// Finishing the host activity returns to the screen that opened it.
		getActivity().finish();
	}
}
