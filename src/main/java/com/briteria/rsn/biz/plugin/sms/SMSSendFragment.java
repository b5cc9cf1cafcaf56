/*
 * Lets the user pick recipients from a loaded contact list, or type a number or search text, and
 * sends a recommendation SMS to each chosen recipient. A LoaderManager loader fills mContactItems,
 * which PhoneListAdapter reads directly. Typing text runs mFilter (searchPhoneContacts) and posts
 * the results to mHandler as message 3, which fills FilterPhoneAdapter's list. Both lists and the
 * select-all box add to and remove from the shared sendContactList, matching recipients by name
 * and number. The send button, the IME send action and the Enter key all call sendSMS, which calls
 * doSendSMS once per recipient and then resets every selection.
 */
package com.briteria.rsn.biz.plugin.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SystemInfo;
import com.briteria.util.theme.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 写信息SMS 操作...
 * 
 */
public class SMSSendFragment extends ActionBarFragment {
	// 发拽短信List的最大的个数
	private final int LIST_MAX_SIZE = 10;
	/**
	 * Root view from createContentView; onDestroyView sets it back to null, so getRootView returns
	 * null after that.
	 */
	private View mView;
	private Actionbar mActionBar;

	private View mProgress;
	private ListView mListView;
	private View mEmpty;
	private View mSearchEmpty;
	private EditText mEditText;
	private CheckBox selectAll;
	private Button send;
	private InputMethodManager mIMM;
	/**
	 * Reads mContactItems directly and ignores observers, so a new instance is set whenever check
	 * states change, instead of notifying.
	 */
	private PhoneListAdapter myAdapter = null;
	private ListView mSearchList;
	private ImageView mSearchIsNullImg;
	private FilterPhoneAdapter mFilterAdapter = null;
	/**
	 * Written by mFilter during filtering; positions clicked in mSearchList index into this list,
	 * so it must match what the search adapter shows.
	 */
	private List<ContactItem> filterList;
	/**
	 * Last non-empty text typed in mEditText; sendSMS sets it back to null after sending.
	 */
	private String mPhoneCode;
	/**
	 * Recipient built by sendSMS from a typed all-digit number; the clear button removes it from
	 * sendContactList.
	 */
	private ContactItem staticContact = null;
	private boolean isSelectAll = false;
	private int add_count = 0;

	/**
	 * Current recipients. Duplicates are found by comparing name and number strings, not by object
	 * identity.
	 */
	public  ArrayList<ContactItem> sendContactList = new ArrayList<ContactItem>();
	public  ArrayList<ContactItem> tempContactList = new ArrayList<ContactItem>();
	/**
	 * 所有拽号码列表...
	 */
	private ArrayList<ContactItem> mContactItems = new ArrayList<ContactItem>();

	// 短信发送是否成功
	String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	/**
	 * These action strings are used both for the PendingIntents in doSendSMS and for the
	 * IntentFilters in sendSMS, so the two must stay identical.
	 */
	String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";

	/**
	 * Static, so it is shared by every instance. sendSMS sets it when it registers the receivers;
	 * onDestroyView unregisters them only while it is true.
	 */
	private static boolean isSending;
	// 创建BroadcastReceiver
	private BroadcastReceiver sendMessage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 判断短信是否发送成功
			if (SENT_SMS_ACTION.equals(intent.getAction())) {

				switch (getResultCode()) {
				case Activity.RESULT_OK:
					MyToast.getToast(
							getActivity(),
							getString(R.string.biz_plugin_smssend_succeed), Toast.LENGTH_SHORT)
							.show();
	
					break;
				default:
					MyToast.getToast(getActivity(),
							getString(R.string.biz_plugin_smssend_fail), Toast.LENGTH_SHORT)
							.show();
					break;
				}

			}

		}
	};

	/**
	 * Registered and unregistered together with sendMessage; its onReceive does nothing.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	private boolean isPhoneNumberValid(String phoneNumber) {
		boolean isValid = true;
		return isValid;
	}

	/**
	 * Package-level static accessors that give code in this package access to private members of a
	 * given instance.
	 */
	static View getRootView(SMSSendFragment test) {
		return test.mView;
	}

	static void invokeSendSMS(SMSSendFragment test) {
		test.sendSMS();//private
	}

	static boolean isSending() {
		return isSending;
	}

	static EditText getEditText(SMSSendFragment test) {
		return test.mEditText;
	}

	/**
	 * 初始化ActiconBar...
	 */
	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setTitle(getString(R.string.biz_plugin_smssend_title));
		mActionBar.setShowBackDivider(true);

		// Button index 0 must match case 0 in clickActionBarButtons and getActionButton(0) in
		// applyActionBarTheme.
		mActionBar.addActionButton(0, Actionbar.createToolBar(mActionBar,
				R.layout.biz_main_pc_action_icon_layout));
	}

	static void invokeInitEditText(SMSSendFragment test) {
		test.initEditText();//private
	}

	private void initView() {

		mProgress = mView.findViewById(R.id.progressContainer);
		mEmpty = mView.findViewById(android.R.id.empty);
		mEmpty.setVisibility(View.GONE);
		mSearchEmpty = mView.findViewById(R.id.search_empty);
		mEditText = (EditText) mView.findViewById(R.id.sns_send_edit);
		mSearchIsNullImg = (ImageView) mView.findViewById(R.id.clear_send_word);
		mListView = (ListView) mView.findViewById(android.R.id.list);
		selectAll = (CheckBox) mView.findViewById(R.id.revert1);
		send = (Button) mView.findViewById(R.id.revert);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				sendSMS();

			}
		});

		mSearchList = (ListView) mView.findViewById(R.id.search_list);
		// mFilterAdapter is created in onCreate, which runs before onActivityCreated calls this
		// method, so it is not null here.
		mSearchList.setAdapter(mFilterAdapter);

		myAdapter = new PhoneListAdapter(getActivity());
		mListView.setAdapter(myAdapter);
		// forceLoad starts loading at once; contactCallbacks then fills mContactItems.
		getLoaderManager().initLoader(0, null, contactCallbacks).forceLoad();

		// The empty view acts as a retry button. It restarts the loader and hides itself until the
		// new result arrives.
		mEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getLoaderManager().restartLoader(0, null, contactCallbacks)
						.forceLoad();
				mEmpty.setVisibility(View.GONE);

			}
		});
		selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!isChecked) {

					int i;
					// With the full list showing, every selection is dropped and a fresh adapter
					// is set so the unchecked boxes are redrawn.
					if (mListView.getVisibility() == View.VISIBLE) {
						sendContactList.clear();
						if (mContactItems.size() > 0) {
							for (i = 0; i < mContactItems.size(); i++) {
								mContactItems.get(i).isCheck = false;
							}
							myAdapter = new PhoneListAdapter(getActivity());
							mListView.setAdapter(myAdapter);
						}
					}
					// With search results showing, only those results are unchecked, and any
					// recipient with the same name and number is removed.
					if (mSearchList.getVisibility() == View.VISIBLE) {
						if (filterList != null && filterList.size() > 0) {
							for (i = 0; i < filterList.size(); i++) {
								ContactItem livExpandMember = (ContactItem) filterList.get(i);
								String s1 = livExpandMember.name;
								String s2 = livExpandMember.number;
								livExpandMember.setCheck(false);
								if (sendContactList.size() > 0) {
									for (int j = 0; j < sendContactList.size(); j++) {
										ContactItem ss1 = sendContactList
												.get(j);
										String sl1 = ss1.name;
										String sl2 = ss1.number;
										if (s1.equals(sl1) && s2.equals(sl2)) {
											sendContactList.remove(ss1);
										}
									}

								}

							}
							mFilterAdapter.notifyDataSetChanged();
						}
					}
					setEditText();
				} else {

					// Selects all loaded contacts. sendContactList is rebuilt from scratch so that
					// no entry appears twice.
					if (mListView.getVisibility() == View.VISIBLE) {
						sendContactList.clear();
						if (mContactItems.size() > 0) {
							for (int j = 0; j < mContactItems.size(); j++) {
								ContactItem item = mContactItems.get(j);
								item.setCheck(true);
								sendContactList.add(item);
							}
							myAdapter = new PhoneListAdapter(getActivity());
							mListView.setAdapter(myAdapter);
						}
					}
					if (mSearchList.getVisibility() == View.VISIBLE) {
						if (filterList != null && filterList.size() > 0) {
							// The labeled continue skips a result that already has a recipient
							// with the same name and number.
							Loop: for (int j = 0; j < filterList.size(); j++) {
								ContactItem livExpandMember = (ContactItem) filterList
										.get(j);
								String s1 = livExpandMember.name;
								String s2 = livExpandMember.number;
								livExpandMember.setCheck(true);
								if (sendContactList.size() > 0) {
									for (int l = 0; l < sendContactList.size(); l++) {
										ContactItem ss = sendContactList.get(l);
										String sl1 = ss.name;
										String sl2 = ss.number;
										if (s1.equals(sl1) && s2.equals(sl2)) {
											continue Loop;
										}
									}
									sendContactList.add(livExpandMember);
								} else {
									// When there are no recipients yet, the whole filterList is
									// added in one step. For results [A,B,C]: j=0 adds all three,
									// then at j=1 and j=2 B and C are found as duplicates and
									// skipped.
									sendContactList.addAll(filterList);
								}
							}

							mFilterAdapter.notifyDataSetChanged();
						}
					}

					setEditText();
				}
			}

		});
		mIMM = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	private void initListener() {

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is visible only while the box holds text.
				if (TextUtils.isEmpty(s)) {
					mSearchIsNullImg.setVisibility(View.INVISIBLE);
				} else {
					mSearchIsNullImg.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Drops a queued search result (message 3) that has not been handled yet, so an
				// older search cannot overwrite the one about to start.
				mHandler.removeMessages(3);
				final String name = (s == null ? "" : s.toString());

				// Any text enables sending, because sendSMS accepts typed text even when no
				// contact is selected.
				if (name.length() > 0) {
					send.setEnabled(true);
				} else {

					send.setEnabled(false);
				}
				if (!TextUtils.isEmpty(name)) {
					mListView.setVisibility(View.GONE);
					mSearchList.setVisibility(View.VISIBLE);
					mPhoneCode = name;

					new Thread(new Runnable() {
						@Override
						public void run() {
							// performFiltering builds filterList; publishResults then passes it to
							// mHandler.
							mFilterAdapter.getFilter().filter(mPhoneCode);
						}
					}).start();

				} else {

					// Empty text restores the full contact list and hides the search views.
					selectAll.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);
					mSearchList.setVisibility(View.GONE);
					mSearchEmpty.setVisibility(View.GONE);
				}

			}

		});

		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				// Only IME_ACTION_SEND sends and consumes the event; other actions return false
				// and go to default handling.
				if (EditorInfo.IME_ACTION_SEND == actionId) {

					SMSSendFragment.this.sendSMS();
					result = true;
				}
				return result;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Row positions match mContactItems one to one, because PhoneListAdapter.getCount
				// returns its size.
				String number = mContactItems.get(position).number;
				CheckBox cb = (CheckBox) view.findViewById(R.id.check);
				if (cb.isChecked()) {

					cb.setChecked(false);
					int type = 0;
					// Scans all recipients with a matching name and number and keeps the index of
					// the last one found.
					for (int i = 0; i < sendContactList.size(); i++) {
						if (sendContactList.get(i).name
								.equals(mContactItems.get(position).name)
								&& sendContactList.get(i).number
										.equals(mContactItems.get(position).number)) {
							type = i;
						}

					}
					sendContactList.remove(type);
					mContactItems.get(position).setCheck(false);
					setEditText();
				} else {
					cb.setChecked(true);
					sendContactList.add(mContactItems.get(position));
					mContactItems.get(position).setCheck(true);
					setEditText();
				}
			}
		});

		mSearchIsNullImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.e("mPhoneCode+mPhoneCode+mPhoneCode", "清空号码");

				// Removes the typed-number recipient that sendSMS added, then clears the box. That
				// fires afterTextChanged, which shows the full list again.
				if (staticContact != null) {
					sendContactList.remove(staticContact);
					staticContact = null;
					setEditText();

				}
				initEditText();

			}
		});

		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView mColorText = (TextView) view
						.findViewById(R.id.color_text);
				CheckBox cb = (CheckBox) view.findViewById(R.id.check);
				if (cb.isChecked()) {
					cb.setChecked(false);
					// Positions in the search list index into filterList.
					ContactItem item = filterList.get(position);
					int type = 0;
					for (int i = 0; i < sendContactList.size(); i++) {
						if (sendContactList.get(i).name
								.equals(filterList.get(position).name)
								&& sendContactList.get(i).number
										.equals(filterList.get(position).number)) {
							type = i;
						}

					}
					sendContactList.remove(type);
					filterList.get(position).setCheck(false);
					setEditText();
				} else {
					cb.setChecked(true);
					sendContactList.add(filterList.get(position));
					filterList.get(position).setCheck(true);
					setEditText();
				}
			}
		});
		
		mSearchList.setOnTouchListener(new View.OnTouchListener() {  
                  
					@Override  
					public boolean onTouch(View v, MotionEvent event) {  
					  // Takes focus on touch down. Returning false leaves clicks and scrolling to
					  // the list.
					  if(event.getAction() == MotionEvent.ACTION_DOWN){  
						mSearchList.requestFocus();  
                             
                   }  
                        return false;  
               }       
	    });  

	}

	private void sendSMS() {

		// 验证信息
		if (sendContactList.size() > 0 || (mPhoneCode != null && mPhoneCode.length() > 0)) {

			isSending = true;

			// Registering the receivers sets isSending, which onDestroyView checks before it
			// unregisters them.
			getActivity().registerReceiver(sendMessage,
					new IntentFilter(SENT_SMS_ACTION));
			getActivity().registerReceiver(receiver,
					new IntentFilter(DELIVERED_SMS_ACTION));

			int i;
			// Typed text counts as a number only when every character is a digit; isNumeric alone
			// would also accept "", which the length check rules out.
			if (mPhoneCode != null && mPhoneCode.length() > 0
					&& isNumeric(mPhoneCode)) {
				ContactItem addItem = new ContactItem();
				addItem.name = mPhoneCode;
				addItem.number = mPhoneCode;
				Bitmap mDefaultPhoto = BitmapFactory
						.decodeResource(
								getActivity().getResources(),
								R.drawable.ic_contact_picture);
				addItem.photo = mDefaultPhoto;
				// The typed number is added only when at most one contact is selected and that
				// contact's number does not start with it (the text then only searched for it).
				// With two or more selected, the typed text is ignored.
				if (sendContactList.size() <= 1) {
					boolean flag = false;
					// Example: typed "138" with one selected contact "13800001111" sets flag, so
					// nothing is added; with no contact selected the loop never runs and "138"
					// becomes a recipient.
					for (i = 0; i < sendContactList.size(); i++) {

						if (sendContactList.get(i).number.startsWith(mPhoneCode)) {
							flag = true;
							break;
						} else {
							flag = false;
						}
					}
					if (!flag) {

						staticContact = addItem;
						sendContactList.add(staticContact);
						setEditText();
					}
				}
			}

			// One message per recipient, in selection order.
			for (i = 0; i < sendContactList.size(); i++) {

				ContactItem item = sendContactList.get(i);
				doSendSMS(item.name, item.number);
			}

			// Clearing the text fires afterTextChanged, which switches back to the full list. The
			// later steps drop all selections and rebuild the adapter so no box stays checked.
			mEditText.setText("");
			mPhoneCode = null;
			sendContactList.clear();
			setEditText();
			for (i = 0; i < mContactItems.size(); i++) {
				mContactItems.get(i).isCheck = false;
			}
			myAdapter = new PhoneListAdapter(getActivity());
			mListView.setAdapter(myAdapter);
			mFilterAdapter.notifyDataSetChanged();

		} else {

			MyToast.getToast(getActivity(),
					getString(R.string.biz_plugin_searchnews_search_invalid), Toast.LENGTH_SHORT)
					.show();
			// Invalid input: a toast is shown and the box is cleared without sending.
			mEditText.setText("");
		}
	}

	/**
	 * 清除EditText编辑框中的数据...
	 */
	private void initEditText() {

		mEditText.setText("");
	}

	private void doSendSMS(String name, String phoneNumber) {
		String msg;

		// The message body is the "smsContent" preference, or a built-in recommendation text with
		// the update URL when that preference is empty. onCreate resets it to empty each time the
		// fragment is created.
		String smsContent = MyPreferenceManager.readString(getActivity(),
				"smsContent", "");

		if (smsContent.equals("")) {
			msg = "我正用" + getString(R.string.app_name)
					+ "，看要闻、览政令、读益阳，方便实用。推荐你也试试，下载地址：" + SystemInfo.getUpdateUrl(getActivity()) + "/0737/";
		} else {
			msg = smsContent;
		}
		String number = phoneNumber;

		SmsManager sms = SmsManager.getDefault();
		Intent it = new Intent(SENT_SMS_ACTION);
		Intent it2 = new Intent(DELIVERED_SMS_ACTION);

		int intentRequest = 0;

		// Both PendingIntents use request code 0 with FLAG_UPDATE_CURRENT, so repeated sends
		// update the same PendingIntent instead of creating new ones.
		PendingIntent pi = PendingIntent.getBroadcast(
				getActivity(),
				intentRequest,
				it,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pi2 = PendingIntent.getBroadcast(getActivity(), 0, it2,
				PendingIntent.FLAG_UPDATE_CURRENT);

		ContentValues values = new ContentValues();
		values.put("address", number);
		values.put("body", msg);

		getActivity().getContentResolver().insert(Uri.parse("content://sms/sent"),
				values);
		// Only pi is passed, so sendMessage gets one sent-status broadcast per message.
		sms.sendTextMessage(number, null, msg, pi, null);

	}

	@Override
	protected void applyTheme(Theme theme, View contentView) {
		// The super call applies the base theme first; the lines below then set colors for this
		// layout's own views.
		super.applyTheme(theme, contentView);
		// 设置非冲突性的背景颜色...
		theme.setBackgroundColor((View) contentView.findViewById(R.id.search_layout),
				R.color.base_main_bg_color);

		theme.setBackground((View) contentView.findViewById(R.id.search_submit_button),
				R.drawable.biz_plugin_searchnews_search_btn_selector);

		theme.setImageResource((ImageView) contentView.findViewById(R.id.base_loading_icon),
				R.drawable.base_light_netease_bg);

		theme.setTextColor((EditText) contentView.findViewById(R.id.news_search_edit),
				R.color.biz_plugin_searchnews_text3);
		// ListView
		ListView listview = (ListView) contentView.findViewById(android.R.id.list);
		// The list may be missing from contentView, hence the null check.
		if (listview != null) {
			theme.setListDivider(listview, R.drawable.base_list_divider_drawable);
			theme.setListSelector(listview, R.drawable.base_list_selector);
		}

	}

	@Override
	protected void applyActionBarTheme(Theme theme, Actionbar bar) {
		super.applyActionBarTheme(theme, bar);

		theme.setImageResource(
				(ImageView) bar.getActionButton(0)
						.findViewById(R.id.icon),
				R.drawable.base_action_bar_action_sms_edit);

	}

	/**
	 * ActionBar按钮点击事件...
	 */
	@Override
	public void clickActionBarButtons(int id, int clickCount) {

		// Button 0 (added in initActionBar) opens EditSMSContentFragment hosted in BaseActivity.
		switch (id) {

		case 0: {// 弹出编辑界面...

			startActivity(MyFragmentManager.getFragmentIntent(
					getActivity(),
					EditSMSContentFragment.class.getName(),
					"EditSMSContentFragment",
					null,
					null,
					BaseActivity.class));

			break;
		}
		default:
			break;
		}
	}

	/**
	 * Handles message 3, which carries a filter result list. It replaces the search adapter's list
	 * in place and shows either that list or the search-empty view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				List list = mFilterAdapter.getList();
				list.clear();
				List timeList=(List)msg.obj;
				// A null or empty result hides select-all and shows the search-empty view, leaving
				// the cleared search list empty.
				if (null != timeList&& !timeList.isEmpty()) {
					Log.e("mPhoneCode+mPhoneCode+mPhoneCode", String.valueOf(mPhoneCode));
					list.addAll(timeList);
					selectAll.setVisibility(View.VISIBLE);
					mSearchEmpty.setVisibility(View.GONE);
					mFilterAdapter.notifyDataSetChanged();
					mSearchList.setAdapter(mFilterAdapter);
				} else {
					Log.e("mPhoneCode+mPhoneCode+mPhoneCode", String.valueOf(mPhoneCode));
					selectAll.setVisibility(View.GONE);
					mSearchEmpty.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 66 is KEYCODE_ENTER. sendSMS runs, and the event still goes on to super.
		if (66 == event.getKeyCode()) {

			sendSMS();

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public View createContentView(LayoutInflater layoutInflater,
			ViewGroup container, Bundle savedInstanceState) {
		mView = layoutInflater.inflate(R.layout.biz_plugin_sendsms_main,
				container, false);

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initListener uses the views found in initView, so the order of these calls matters.
		initActionBar();
		initView();
		initListener();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCreated();
		// sendContactList is public and outlives views, so it is emptied when the fragment is
		// created.
		sendContactList.clear();
		mFilterAdapter = new FilterPhoneAdapter(getActivity(),
				mFilter);
		MyPreferenceManager.writeString(getActivity(), "smsContent",
				"");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Unregisters only after sendSMS has registered the receivers, then resets the flag.
		if (isSending) {
			getActivity().unregisterReceiver(sendMessage);
			getActivity().unregisterReceiver(receiver);
			isSending = false;
		}

		mView = null;
	}

	/**
	 * Returns contacts whose number starts with text first, then those whose name contains it.
	 * Example: text "13" puts a contact numbered "13800001111" in the first pass; a contact whose
	 * name contains "13" comes in the second pass unless it is already in the list.
	 */
	private List searchPhoneContacts(String text) {
		ArrayList contacts = new ArrayList();
		int i = this.mContactItems.size();
		// 号码以关键字开头的联系人排在前面
		for (int j = 0; j < i; j++) {
			ContactItem livExpandMember1 = this.mContactItems.get(j);
			if (livExpandMember1.number.startsWith(text)) {
				contacts.add(livExpandMember1);
			}
		}
		for (int m = 0; m < i; m++) {
			ContactItem livExpandMember2 = this.mContactItems.get(m);
			if ((livExpandMember2.name.contains(text))
					&& (!contacts.contains(livExpandMember2))) {
				contacts.add(livExpandMember2);
			}
		}
		return contacts;
	}

	/**
	 * performFiltering rebuilds filterList and checks each result that is already a recipient
	 * (same name and number), so the search rows show the current selection.
	 */
	private Filter mFilter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence charSequence) {
			filterList = searchPhoneContacts((String) charSequence);

			FilterResults results = new FilterResults();
			String name;
			String number;
			String sl1, sl2;
			ContactItem livExpandMember;
			ContactItem ss;
			for (int j = 0; j < filterList.size(); j++) {
				livExpandMember = (ContactItem) filterList.get(j);
				name = livExpandMember.name;
				number = livExpandMember.number;
				for (int l = 0; l < sendContactList.size(); l++) {
					ss = sendContactList.get(l);
					sl1 = ss.name;
					sl2 = ss.number;
					if (name.equals(sl1) && number.equals(sl2)) {
						livExpandMember.setCheck(true);
					}
				}

			}
			results.values = filterList;
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Results go to the UI through mHandler as message 3, not straight to the adapter.
			Message message = mHandler.obtainMessage(3);
			message.obj = results.values;
			mHandler.sendMessage(message);

		}
	};

	private LoaderManager.LoaderCallbacks contactCallbacks = new LoaderManager.LoaderCallbacks<List<ContactItem>>() {
		public void updateContacts(Loader<List<ContactItem>> loader, List<ContactItem> contactItems) {
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			// A null or empty load shows mEmpty, which can be tapped to load again.
			if (contactItems == null || contactItems.size() == 0) {
				if (mEmpty != null) {
					mEmpty.setVisibility(View.VISIBLE);
				}
			} else {
				// Replaces the contents in place, because PhoneListAdapter reads this same list;
				// setting the adapter again redraws the rows.
				mContactItems.clear();
				mContactItems.addAll(contactItems);
				mListView.setAdapter(myAdapter);
			}
		}

		@Override
		public Loader<List<ContactItem>> onCreateLoader(int id, Bundle args) {
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			return new ContactLoader(getActivity());
		}

		@Override
		public void onLoadFinished(Loader<List<ContactItem>> loader, List<ContactItem> contactItems) {
			updateContacts(loader, contactItems);
		}

		@Override
		public void onLoaderReset(Loader<List<ContactItem>> listLoader) {
			// clearContacts empties mContactItems itself.
			if (myAdapter != null) {
				myAdapter.clearContacts();
			}
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			if (mEmpty != null) {
				mEmpty.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Updates the send button from sendContactList. Example: recipients [张三, 李四] give "发送给：
	 * 张三等2个人" with the button enabled; an empty list gives a disabled "发送" button.
	 */
	public void setEditText() {
		String tempName;
		StringBuilder sb = new StringBuilder("");
		if (sendContactList.size() > 0) {
			send.setEnabled(true);
			tempName = sendContactList.get(0).name;
			sb.append("发送给：     ").append(tempName).append("等")
					.append(sendContactList.size()).append("个人");

			Log.e("builder.toString", sb.toString());
			if (!sb.toString().equals("")) {
				send.setText(sb.toString());
			}
		} else {
			send.setEnabled(false);
			send.setText("发送");
		}
	}

	/**
	 * 功能:检测字符串是否为数字
	 * @param str
	 * @return boolean
	 */
	 public static boolean isNumeric(String str) {
			// "[0-9]*" matches the empty string too, so "" returns true, "138" returns true and
			// "138a" returns false.
			Pattern pattern = Pattern.compile("[0-9]*");
			return pattern.matcher(str).matches();
	 }

	/**
	 * 联系人列表的适配器...
	 * 
	 * 
	 */
	class PhoneListAdapter implements ListAdapter {
		/**
		 * Shows mContactItems from the enclosing fragment and keeps no data of its own.
		 */
		private Context mContext = null;

		public PhoneListAdapter(Context mContext) {
			this.mContext = mContext;
		}

		public void clearContacts() {
			if (mContactItems != null) {
				mContactItems.clear();
			}
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public int getCount() {
			return mContactItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the ContactItem; click handlers look up the item in
			// mContactItems instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageView iamge = null;
			TextView title = null, text = null;
			CheckBox check=null;

			// The list asks only for positions below getCount, which is mContactItems.size(), so
			// each call inflates a new row.
			if (convertView == null || position < mContactItems.size()) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.biz_plugin_sendsms_item, null);
				iamge = (ImageView) convertView.findViewById(R.id.color_image);
				title = (TextView) convertView.findViewById(R.id.color_title);
				text = (TextView) convertView.findViewById(R.id.color_text);
				check=(CheckBox) convertView.findViewById(R.id.check);
			
			}
			title.setText(mContactItems.get(position).name);
			text.setText(mContactItems.get(position).number);
			iamge.setImageBitmap(mContactItems.get(position).photo);
			check.setChecked(mContactItems.get(position).isCheck());

			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			// Always reports false, whatever the size of mContactItems.
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}
	}

}
