/*
 * Registration screen that takes a phone-number username, a nickname and a password, checks them
 * locally, and sends the request through a loader whose callbacks (MyLoader) close the progress
 * dialog and act on the result map. Registration is allowed only when a district postcode is
 * stored in preferences under "districtPostCode". The location listener writes that key after it
 * looks up the located district in the city database. onResume either shows the saved
 * "cityAndDistrict" text or starts location. onDestroy stops location and removes both keys, so a
 * stored region lasts only as long as this fragment.
 */
package com.briteria.rsn.biz.pc.a;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.db.CitySQLiteOpenHelper;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.http.NetworkUtil;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SysUtil;

import java.io.IOException;
import java.util.Map;

public class MyAccountRegisterFragment extends ActionBarFragment {
    private EditText username;
    private EditText password;
    private EditText nickname;
    private EditText repassword;
    private EditText position;
    private Button btnRegister;
    private Button btnCancle;
    private TelephonyManager telephonyManager;
    private String imsi;
    private ProgressDialog progressDialog;
    // 地区
    private String locationDistrict;
    private MyLocationListener mMyLocationListener;
    private LocationClient mLocationClient;

    /**
     * Created once when the field is set up, so every restartLoader call gets the same callbacks
     * object, which keeps a reference to this fragment for the dialog and activity.
     */
    private LoaderManager.LoaderCallbacks loaderCallbacks = new MyLoader(this);

    /**
     * Must run before create(), which attaches listeners to the views looked up here.
     */
    private void init(View view) {
        username = (EditText) view.findViewById(R.id.registerusername);
        nickname = (EditText) view.findViewById(R.id.registernickname);
        password = (EditText) view.findViewById(R.id.registerpassword);
        repassword = (EditText) view.findViewById(R.id.reregisterpassword);
        position = (EditText) view.findViewById(R.id.edt_regist_location);
        btnRegister = (Button) view.findViewById(R.id.done_register);
        btnCancle = (Button) view.findViewById(R.id.cancle_register);
    }

    private void create() {
        btnRegister.setOnClickListener(regListener);
        btnCancle.setOnClickListener(cancleListener);
        position.setOnClickListener(edt_position);
    }

    /**
     * 注册的监听
     */
    private View.OnClickListener regListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String psw = password.getText().toString();
            String repsw = repassword.getText().toString();
            // Read at click time rather than cached, so a district located or chosen after the
            // screen opened is used.
            String districtPostCode = MyPreferenceManager.readString(getActivity(), "districtPostCode", "");
            // Only a 12-character code passes. The empty default for a missing key fails here with
            // the region message, so registration stays blocked until location or selection writes
            // a code.
            if (districtPostCode.length() == 12) {
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    if (SysUtil.isPhoneNumberValid(username.getText().toString())) {
                        // Only an empty password is rejected; no length rule is applied.
                        if (!psw.equals("")) {
                            if (psw != null && repsw != null && psw.equals(repsw)) {
                                // 网络连接正常的情况
                                progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getResources().getString(R.string.biz_account_register_loading), true, true);
                                Bundle args = new Bundle();
                                args.putString("username", username.getText().toString());
                                args.putString("password", password.getText().toString());
                                args.putString("nickname", nickname.getText().toString());
                                args.putString("districtPostCode", districtPostCode);
                                // restartLoader with id 0 replaces any earlier loader, so each
                                // click sends the current field values. RegisterAsyncTaskLoader
                                // does not override onStartLoading, so the load only begins
                                // through forceLoad.
                                getLoaderManager().restartLoader(0, args, loaderCallbacks).forceLoad();
                            } else {
                                // 两次密码输入不同的情况
                                MyToast.toastStringId(getActivity(), R.string.biz_account_register_failed_user_pass);
                            }
                        } else {
                            MyToast.toastString(getActivity(), "请输入密码!");
                        }
                    } else {
                        MyToast.toastString(getActivity(), "请输入11位手机号码作为用户名!");
                    }
                } else {
                    // 网络没有链接的情况
                    MyToast.toastStringId(getActivity(), R.string.biz_account_register_failed_user_net);
                }
            } else {
                MyToast.toastString(getActivity(), "你所在的区域不能注册，请点击修改你的区域信息!");
            }
        }
    };

    /**
     * Connects the background register request to the UI. onLoadFinished passes the result map to
     * deliverResult, and onLoaderReset only closes the dialog.
     */
    class MyLoader implements LoaderManager.LoaderCallbacks {
        final MyAccountRegisterFragment fragment;

        MyLoader(MyAccountRegisterFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Not part of LoaderCallbacks; it is called from onLoadFinished. The dialog is dismissed
         * first, so it closes on every outcome.
         */
        public void deliverResult(Loader loader, Map data) {
            if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
            if (ResultUtils.isSuccess(data)) {
                MyToast.toastStringId(fragment.getActivity(), R.string.biz_account_register_success_user_pass);
                // On success only the username is saved from here, and the hosting activity is
                // closed.
                AccountManager.saveUsername(username.getText().toString());
                getActivity().finish();
            }
            else if (ResultUtils.getCode(data) == 1) {
                Map errMap = (Map) ResultUtils.getData(data);
                // The reason comes from the "reasion" entry and defaults to 0 when the error map
                // is null or empty. For example, code 1 with an empty map shows the user-exists
                // message.
                int reasion = (errMap == null || errMap.isEmpty()) ? 0 : (Integer) errMap.get("reasion");
                // 错误码判断
                switch (reasion) {
                    case 0:
                        // 用户已经存在
                        MyToast.toastStringId(fragment.getActivity(), R.string.biz_account_register_failed_user_userisexist);
                        break;
                    case 1:
                        // 用户为空
                        MyToast.toastStringId(fragment.getActivity(), R.string.biz_account_register_failed_user_userisnull);
                        break;
                    default:
                        break;
                }
            }
            else {
                // 网络错误
                MyToast.toastStringId(fragment.getActivity(), R.string.biz_account_login_failed_network);
            }
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            String username = args.getString("username");
            String nickname = args.getString("nickname");
            String password = args.getString("password");
            String districtPostCode = args.getString("districtPostCode");
            return new RegisterAsyncTaskLoader(fragment.getActivity(), username, nickname, password, districtPostCode);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverResult(loader, (Map) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
        }

    }

    private View.OnClickListener edt_position = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the city selection screen inside BaseActivity. When this screen returns,
            // onResume reads the "cityAndDistrict" preference again.
            Intent intent = MyFragmentManager.getFragmentIntent(getActivity(), CitySelectFragment.class.getName(), "CitySelectFragment", null, null, BaseActivity.class);
            startActivity(intent);
        }
    };

    /**
     * 取消按钮的监听
     */
    private View.OnClickListener cancleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clears only the four text fields; the position text and the stored postcode are
            // kept.
            username.setText("");
            password.setText("");
            nickname.setText("");
            repassword.setText("");
        }
    };

    public void goBackClick(View v) {
        getActivity().finish();
    }

    @Override
    public View createContentView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        return layoutinflater.inflate(R.layout.biz_account_accountregister, viewgroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init(view);
        create();
        username.requestFocus();
        getActionBar().setTitle(R.string.biz_pc_account_netease_register);
        getActionBar().setShowBackDivider(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops any earlier location session before a new one may start below, so returning to the
        // screen does not leave two clients reporting.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mMyLocationListener);
            mLocationClient.stop();
        }
        String cnd = MyPreferenceManager.readString(getActivity(), "cityAndDistrict", "");
        String districtPostCode = MyPreferenceManager.readString(getActivity(), "districtPostCode", "");
        // A stored city-and-district text takes priority; location is requested only when nothing
        // is stored.
        if (!cnd.equals("")) {

            position.setText(cnd);
        }
        else {
            getlocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止定位，避免销毁后继续回调
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mMyLocationListener);
            mLocationClient.stop();
        }
        // 在销毁的时候清除用户所选的区域和区域编码
        MyPreferenceManager.remove(getActivity(), "cityAndDistrict");
        MyPreferenceManager.remove(getActivity(), "districtPostCode");
    }

    /**
     * Replaces both location fields with a new client and listener on each call, so the previous
     * client must be stopped first, as onResume does.
     */
    public void getlocation() {
        mLocationClient = new LocationClient(getActivity());

        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);

        // 定位客户端参数定义
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("gcj02");// 返回的定位结果坐标系为gcj02
        option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        mLocationClient.setLocOption(option);// 设置定位参数
        mLocationClient.start();// 开始定位
    }

    /**
     * Receives a fix about every 1000 ms until the client is stopped. Each fix that has a district
     * rewrites the position field and the postcode preference.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            locationDistrict = location.getDistrict();
            // Fixes without a district are ignored, leaving the field and the preference
            // unchanged.
            if (locationDistrict != null) {
                position.setText(location.getCity() + location.getDistrict());
                CitySQLiteOpenHelper helper;
                helper = new CitySQLiteOpenHelper(getActivity());
                try {
                    // An IOException from createDataBase is only printed, and the query below
                    // still runs.
                    helper.createDataBase();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                SQLiteDatabase database = helper.getReadableDatabase();
                Cursor cursor = database.query("District", new String[] { "PostCode" }, " Name = ? ",
                        new String[] { locationDistrict }, null, null, null);
                // Each matching row overwrites the preference, so if district names repeat, the
                // last row's PostCode wins. With no match nothing is written and registration
                // stays blocked.
                while (cursor.moveToNext()) {
                    // A null PostCode becomes the text "null", which fails the 12-character check
                    // in regListener.
                    String districtPostCode = cursor.getString(cursor.getColumnIndex("PostCode")) + "";
                    MyPreferenceManager.writeString(getActivity(), "districtPostCode", districtPostCode);
                }
                cursor.close();
                database.close();

            }

        }

    }
}
