/*
 * Builds its link text in onCreate from the update URL plus "/0737/". The OK button saves the
 * trimmed content joined with that link, or an empty string when the content is blank. Cancel
 * dismisses the dialog. The context passed in is kept for the toast and preference writes.
 */
package com.briteria.rsn.biz.plugin.sms;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SystemInfo;

/**
 * Dialog that edits the SMS text and stores it under the "smsContent" preference.
 */
public class SmsEditDialog extends Dialog {

	private EditText smscontent;
	private TextView smsurl;
	private Button dialog_button_ok;
	private Button dialog_button_cancel;
	private Context context;

	public SmsEditDialog(Context context) {
		super(context);
		this.context = context;
	}

	public SmsEditDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biz_sms_dialog_main);
		smscontent = (EditText) findViewById(R.id.smscontent);
		smsurl = (TextView) findViewById(R.id.smsurl);
		// append keeps any text the layout already sets on smsurl.
		smsurl.append(SystemInfo.getUpdateUrl(context) + "/0737/");
		dialog_button_ok = (Button) findViewById(R.id.dialog_button_ok);
		dialog_button_cancel = (Button) findViewById(R.id.dialog_button_cancel);

		dialog_button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyToast.toastString(context, "queding");
				String content = smscontent.getText().toString().trim();
				String url = smsurl.getText().toString().trim();
				// Built before the blank check. For example, "hi" and link "u/0737/" give
				// "hiu/0737/".
				String smseditcontent = content + url;
				// Only the content is tested, so the link text alone is never saved.
				if (content.equals("")) {
					MyPreferenceManager
							.writeString(context, "smsContent", "");
				} else {
					MyPreferenceManager.writeString(context, "smsContent",
							smseditcontent);
				}
			}
		});

		dialog_button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

}
