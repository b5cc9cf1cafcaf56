/*
 * Lets the user edit the SMS text, which starts as a default message, with a fixed link text shown
 * beneath it. On confirm, the trimmed edit joined with the link text is saved to the "smsContent"
 * preference, or an empty string if the edit is blank. The activity finishes in both cases.
 * onActivityCreated sets up the action bar and then initView, which reads views from the mView
 * inflated in createContentView.
 */
package com.briteria.rsn.biz.plugin.sms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SystemInfo;

public class EditSMSContentFragment extends ActionBarFragment {

	private View mView;

	private Button editSubmit;// 确定按钮
	private TextView redUrl;// 附加在短信内容后的固定文字
	private EditText smsEdit;// 编辑短信内容
	private Actionbar mActionbar;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.biz_plugin_sms_editcontent_layout,
				container, false);
		return mView;
	}

	private void initView() {

		smsEdit = (EditText) mView.findViewById(R.id.smsEdit);

		// The default message embeds the app_name string resource.
		String defaultContent = "我正用" + getString(R.string.app_name) + "，看要闻、览政令、读益阳，方便实用。推荐你也试试";
		smsEdit.setText(defaultContent);
		editSubmit = (Button) mView.findViewById(R.id.editSubmit);
		redUrl = (TextView) mView.findViewById(R.id.redUrl);
		// append keeps any text the layout already gives redUrl, followed by the update URL and
		// "/0737/".
		redUrl.append(SystemInfo.getUpdateUrl(getActivity()) + "/0737/");

		/**
		 * 点击确定，保存修改后的结果到preference中
		 */

		editSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String editContent = smsEdit.getText().toString().trim(); 
				String redUrlText = redUrl.getText().toString().trim();
				// Joined with no separator. For example, edit "hi " and link "u/0737/" are stored
				// as "hiu/0737/".
				if (!editContent.equals("") && editContent != null) {
					MyPreferenceManager.writeString(getActivity(),
							"smsContent", editContent + redUrlText);
					getActivity().finish();
				} else {
					// A blank edit stores an empty string rather than the link text alone.
					MyPreferenceManager.writeString(getActivity(), "smsContent",
							"");
					getActivity().finish();
				}
			}
		});

	}

	private void initActionbar() {

		mActionbar = getActionBar();
		mActionbar.setbackFragment(R.drawable.biz_local_news_main_back);
		mActionbar.setShowBackFragment(true);
		mActionbar.setShowBackDivider(true);
		mActionbar.setTitle(R.string.title_smsedit);
		mActionbar.setShowTitle(true);
		mActionbar.setShowSpinner(false);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initActionbar();
		initView();

	}

}
