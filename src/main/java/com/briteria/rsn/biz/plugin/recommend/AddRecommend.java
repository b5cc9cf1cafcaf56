/*
 * Screen where a logged-in user types text and submits it through AddRecommLoader. The submit
 * click checks three things in order: at least two characters, login state, then network
 * availability. Only when all pass does it show a cancelable progress dialog and restart loader 0.
 * FeedbackLoaderCallbacks builds the loader from the trimmed text. When loading ends, it closes
 * the dialog and shows a toast chosen by the result code, and on success it also finishes the
 * activity. The dialog is stored through the static accessors so the callbacks can reach it.
 */
package com.briteria.rsn.biz.plugin.recommend;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.rsn.biz.pc.a.AccountLoginFragment;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.http.NetworkUtil;
import com.briteria.util.pref.MyPreferenceManager;

import java.util.Map;

/**
 * @Description: 添加推荐人
 *
 */
public class AddRecommend extends ActionBarFragment {
	
	private Actionbar mActionBar;
	private View mView;
	private EditText content;
	private TextView submit;
	/**
	 * One callbacks instance, tied to this fragment, is reused for every restart of the loader.
	 */
	private FeedbackLoaderCallbacks loaderCallbacks = new FeedbackLoaderCallbacks(this);
	private ProgressDialog progressDialog;
	
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.biz_plugin_add_recommend, container, false);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initActionBar();
		initView();
	}

	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setTitle("填写推荐人");
		mActionBar.setShowBackDivider(true);
	}
	
	private void initView() {
		content = (EditText) mView.findViewById(R.id.feedback_content);
		submit = (TextView) mView.findViewById(R.id.feedback_submit);
		submit.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The length counts untrimmed text, while the loader trims it. For example, two
				// spaces pass this check and an empty string is sent.
				if ( content.getText().length() < 2 ) {
					//用户反馈[输入长度小于2];	
					MyToast.toastString( getActivity(), "请至少输入2个字符");
					return;
				}
				//判断是否登陆;
				if(!AccountManager.isLogin(getActivity())){
					Intent i ;
					// Writes 0 under "comment_unlogin" before opening the login screen. The submit
					// is abandoned, so the user must tap again after logging in.
					MyPreferenceManager.writeInt( getActivity(), "comment_unlogin" ,0);
					i = MyFragmentManager.getFragmentIntent( getActivity(), AccountLoginFragment.class.getName(), "AccountLoginFragment", null, null, BaseActivity.class);
					getActivity().startActivity(i);
					return;
				}
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					//用户反馈[发起提交];			
				    setProgressDialog( AddRecommend.this, ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.biz_addt_recommend_loading), true, true));
				    // restartLoader discards any earlier loader with id 0, so onCreateLoader reads
				    // the current text. forceLoad is needed because AddRecommLoader does not start
				    // loading on its own in onStartLoading.
				    getLoaderManager().restartLoader( 0, null, loaderCallbacks).forceLoad();
			    } else {
			    	MyToast.toastString( getActivity(), "当前网络不可用!");
				}
			}
		});
	}
	
	class FeedbackLoaderCallbacks implements LoaderManager.LoaderCallbacks {

		final AddRecommend fragment;

		FeedbackLoaderCallbacks(AddRecommend fragment) {
			this.fragment = fragment;
		}

		@SuppressWarnings("unchecked")
		public void showResult( Loader loader, Map result) {
			// The dialog may be null if it was never shown, or may no longer be showing if the
			// user cancelled it.
			if ( getProgressDialog(fragment) != null && getProgressDialog(fragment).isShowing() ) {
				getProgressDialog(fragment).dismiss();
			}
			if ( ResultUtils.isSuccess( result)) {
				MyToast.toastString( getActivity(), "您的建议已提交！");
				getActivity().finish();
			} else {
				// Code 1 means the server answered without flag "1". Any other failure code, such
				// as 2 or 3 from the loader, gets the server-not-responding toast.
				if ( ResultUtils.getCode(result) == 1) {
				   MyToast.toastString( getActivity(), "提交失败！");
				} else {
				   MyToast.toastString( getActivity(), "服务器无响应,请稍后再试！");
				}
			}
		}
		
		@Override
		public Loader onCreateLoader(int id, Bundle args) {
			return new AddRecommLoader( getActivity(), content.getText().toString().trim());
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			showResult( loader, (Map)data);
		}

		@Override
		public void onLoaderReset(Loader loader) {
			// On reset only the dialog is closed; no toast is shown.
			if ( getProgressDialog(fragment) != null && getProgressDialog(fragment).isShowing() ) {
				getProgressDialog(fragment).dismiss();
			}
		}
		
	}
	
	static ProgressDialog setProgressDialog( AddRecommend feedback, ProgressDialog progress) {
		feedback.progressDialog = progress;
		return progress;
	}
	
	static ProgressDialog getProgressDialog( AddRecommend feedback) {
		return feedback.progressDialog;
	}

}
