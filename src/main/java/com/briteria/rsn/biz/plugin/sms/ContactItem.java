package com.briteria.rsn.biz.plugin.sms;

import android.graphics.Bitmap;

/**
 * One contact row in the SMS picker. isCheck holds the row's checkbox state.
 */
public class ContactItem {

	public String name;
	public String number;
	public Bitmap photo;
	public boolean isCheck;
	
	
	/**
	 * @return the isCheck
	 */
	public boolean isCheck() {
		return isCheck;
	}
	/**
	 * @param isCheck the isCheck to set
	 */
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

}
