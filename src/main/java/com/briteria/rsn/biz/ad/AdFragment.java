package com.briteria.rsn.biz.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.briteria.init.AppInitializer;
import com.briteria.rsn.R;
import com.briteria.rsn.base.util.AppStateChecker;
import com.briteria.rsn.base.util.image.ImageLoader2;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.biz.main.MainActivity;
import com.briteria.rsn.biz.update.AppUpdateService;
import com.briteria.util.charset.CharsetUtils;
import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.file.FileUtil;
import com.briteria.util.http.NetworkUtil;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SysUtil;
import com.briteria.util.theme.Theme;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen: may show a cached ad or a server update or notice dialog, then opens MainActivity
 * and finishes its activity.
 */
public class AdFragment extends ActionBarFragment {

    /**
     * Dialog waiting to be shown; it is held while the fragment is not resumed, posted in onResume
     * and cleared when it runs.
     */
    private Runnable runDialog;

    private Handler handler = new Handler();

    private Runnable runNextActivity = new Runnable() {

        @Override
        public void run() {
            navigateToMain();
        }

    };

    private Runnable runAd = new Runnable() {
        @Override
        public void run() {
            loadRandomAd();
        }
    };

    /**
     * Hands the "custom_default" list to AdCacheTask, which keeps only ads that are in date and
     * have their image on disk.
     */
    private void cacheAds(Map config) {
        List adList = (List) MapUtils.get(config, "custom_default");
        new AdCacheTask(this, getActivity()).execute(new List[]{adList});
    }

    private void checkVersion(Map config) {
        String appVersion = (String) MapUtils.get(config, "app_version");
        MyPreferenceManager.writeString(getActivity(), "oldAppVersion", appVersion);
        String curVersionCode = appVersion;
        String title = (String) MapUtils.get(config, "title");
        String content = (String) MapUtils.get(config, "content");
        String type = (String) MapUtils.get(config, "type");
        // Drops the first character of the versionnum resource before comparing.
        String appVersionName = getResources().getString(R.string.versionnum).substring(1);

        // Without "tip_never", notices always show and updates only when newer. With it, a notice
        // shows only if its content differs from the saved "notice", and an update only if its
        // version differs from the saved "version" and is newer.
        boolean tipNever = MyPreferenceManager.readBoolean(getActivity(), "tip_never", false);
        if (!tipNever) {
            if ("update".equals(type)) {
                // Versions compare as longs after removing dots, e.g. "1.2.3" becomes 123; any
                // other non-digit makes parseLong throw NumberFormatException.
                if (Long.parseLong(curVersionCode.replace(".", "")) > Long.parseLong(appVersionName
                        .replace(".", ""))) {
                    JSONObject ja = MapUtils.toJsonObject(config);
                    if (ja != null) {
                        // Written only when a newer version is found; onCreate removes it at every
                        // start.
                        MyPreferenceManager.writeString(getActivity(), "hasnewversion", ja.toString());
                    }
                    showUpdateDialog(curVersionCode, title, content, type);
                }
            } else {
                showNoticeDialog(curVersionCode, title, content, type);
            }
        } else {
            if (!"update".equals(type)) {
                String notice = MyPreferenceManager.readString(getActivity(), "notice", "");
                if (!notice.equals(content)) {
                    showNoticeDialog(curVersionCode, title, content, type);
                }
            } else {
                String curVersion = MyPreferenceManager.readString(getActivity(), "version", "");
                long newVersionInt = Long.parseLong(curVersionCode.replace(".", ""));
                long appVersionInt = Long.parseLong(appVersionName.replace(".", ""));
                if (!curVersion.equals(curVersionCode) && newVersionInt > appVersionInt) {
                    showUpdateDialog(curVersionCode, title, content, type);
                }
            }
        }
    }

    @Override
    public Loader createLoader(Bundle args) {
        return new AdLoader(getActivity().getApplicationContext());
    }

    @Override
    public View getActionbarView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onLoadResult(int id, Loader loader, Map lce) {
    }

    @Override
    public void onDataLoaded(Loader loader, Map lce) {
        super.onDataLoaded(loader, lce);
        if (ResultUtils.isSuccess(lce)) {
            Map content = (Map) ResultUtils.getData(lce);
            if (content != null) {
                handleConfig(content);
            }
        }
    }

    @Override
    public View createContentView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.biz_ad_layout, container, false);
        return view;
    }

    @Override
    public void onLoadFinished(Loader loader, Object lce) {
        onDataLoaded(loader, (Map) lce);
    }

    private void handleConfig(Map config) {
        boolean isTabMusic = MapUtils.getBoolean(config, "tab_vote", false);
        MyPreferenceManager.writeBoolean(getActivity(), "tab_vote", isTabMusic);
        boolean isShake = MapUtils.getBoolean(config, "shake", false);
        MyPreferenceManager.writeBoolean(getActivity(), "shake", isShake);
        // Also needs isSevenDay, so no check runs within 7 days after an update download started.
        if (AppStateChecker.isUpdateCheckEnabled(getActivity()) && isSevenDay()) {
            checkVersion(config);
        }
        if (AppStateChecker.isAdEnabled(getActivity())) {
            cacheAds(config);
        }
    }

    // 距离SETUPDATE记录的时间是否已超过7天
    private boolean isSevenDay() {
        boolean isSeven = false;
        long now = new Date().getTime();
        long tenSevenTime = MyPreferenceManager.readLong(getActivity(), "SETUPDATE", 0);
        if (tenSevenTime >= 0) {
            long po = now - tenSevenTime;
            // Integer division: 7 days 23 h gives 7, which is not more than 7, so 8 full days are
            // needed. A stored 0 counts as never recorded and gives true.
            long day = po / 86400000;
            if (day > 7) {
                isSeven = true;
            }
        }
        return isSeven;
    }

    void navigateToMain() {
        // Both themes are loaded, ending with the one that matches the current night mode.
        Theme theme = getCurrentTheme();
        if (theme.isNightMode(getActivity())) {
            theme.applyTheme(getActivity(), "default_theme");
            theme.applyTheme(getActivity(), "night_theme");
        } else {
            theme.applyTheme(getActivity(), "night_theme");
            theme.applyTheme(getActivity(), "default_theme");
        }
        // Records under "lt" when the splash handed over to the main screen.
        MyPreferenceManager.writeLong(getActivity(), "lt", new Date().getTime());
        MainActivity.startMainActivity(getActivity());
        getActivity().finish();

    }

    private boolean hasPollingAd() {
        String pollingAdString = MyPreferenceManager.readString(getActivity(), "pollingad", "");
        return !TextUtils.isEmpty(pollingAdString);
    }

    private void loadRandomAd() {
        View view = getView();
        boolean hasAd = false;
        if (view != null) {
            String pollingAdString = MyPreferenceManager.readString(getActivity(), "pollingad", "");
            JSONArray ads = CharsetUtils.toJsonArray(pollingAdString);
            if (ads != null && ads.length() > 0) {
                int count = ads.length();
                // Math.random() is below 1, so the index stays within 0..count-1.
                int adIdx = (int) (Math.random() * count);
                String src = null;
                try {
                    JSONObject ad = (JSONObject) ads.get(adIdx);
                    src = ad.getString("src");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An entry with no "src", or one that fails to parse, shows no ad and moves on at
                // once.
                if (TextUtils.isEmpty(src)) {
                    hasAd = false;
                } else {
                    AdImageView image = (AdImageView) view.findViewById(R.id.adimg);
                    image.setImageName(src);
                    hasAd = true;
                }
            }
        }

        // An ad stays on screen 1 s; without one, the next screen follows after 1 ms.
        if (hasAd) {
            handler.postDelayed(runNextActivity, 1000);
        } else {
            handler.postDelayed(runNextActivity, 1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new InitTask(getActivity()).execute();
        // Cleared at each start, so "hasnewversion" only reflects this run's check.
        MyPreferenceManager.remove(getActivity(), "hasnewversion");

        FragmentActivity activity = getActivity();
        // On a non-Wi-Fi network, until the remind box has been ticked, the countdown waits for
        // FlowRemindDialog, whose confirm button calls startCountdown.
        if (NetworkUtil.isNetworkAvailable(activity)) {
            if (!NetworkUtil.isWifi(activity)) {
                if (!MyPreferenceManager.readBoolean(activity, "flowremind", false)) {
                    showFlowRemindDialog(activity);
                    return;
                }
            }
        }
        startCountdown();
    }

    private void showFlowRemindDialog(Context context) {
        FlowRemindDialog dialog = new FlowRemindDialog();
        dialog.setCancelable(false);
        dialog.setTargetFragment(this, 0);
        dialog.showDialog(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending ad, navigation or dialog from running after the fragment is destroyed.
        handler.removeCallbacks(runAd);
        handler.removeCallbacks(runNextActivity);
        if (runDialog != null) {
            handler.removeCallbacks(runDialog);
            runDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts a dialog that was deferred while the fragment was not resumed.
        if (runDialog != null) {
            handler.post(runDialog);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void showUpdateDialog(String curVersionCode, String title, String content, String type) {
        // Cancels the ad and navigation timers and any earlier dialog, so the splash stays until
        // the dialog is handled; when not resumed, runDialog waits for onResume.
        handler.removeCallbacks(runAd);
        handler.removeCallbacks(runNextActivity);
        handler.removeCallbacks(runDialog);
        runDialog = new UpdateDialogRunnable(this, curVersionCode, title, content, type);
        if (isResumed()) {
            handler.post(runDialog);
        }
    }

    void showDownloadingToast() {
        Toast.makeText(getActivity(), "正在下载安装包，请耐心等待....", Toast.LENGTH_LONG).show();
        getActivity().finish();
    }

    private void showNoticeDialog(String curVersionCode, String title, String content, String type) {
        handler.removeCallbacks(runAd);
        handler.removeCallbacks(runNextActivity);
        handler.removeCallbacks(runDialog);
        runDialog = new NoticeDialogRunnable(this, curVersionCode, title, content, type);
        if (isResumed()) {
            handler.post(runDialog);
        }
    }

    public void startCountdown() {
        // With ads enabled and a cached polling list, an ad is picked after 500 ms; otherwise the
        // main screen opens after 3 s.
        if (AppStateChecker.isAdEnabled(getActivity()) && hasPollingAd()) {
            handler.postDelayed(runAd, 500);
        } else {
            handler.postDelayed(runNextActivity, 3000);
        }
        loadData();
    }

    void startUpdateService() {
        Intent intent = new Intent(getActivity(), AppUpdateService.class);
        MyPreferenceManager.writeLong(getActivity(), "SETUPDATE", new Date().getTime());
        getActivity().startService(intent);
    }

    class InitTask extends AsyncTask<Object, Object, Object> {

        private Context context;

        InitTask(Context context) {
            // Keeps only the application context, so the task holds no reference to the activity.
            // Initialization errors are swallowed.
            this.context = context.getApplicationContext();
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                AppInitializer.prepare(context);
                AppInitializer.init(context);
            } catch (Exception e) {
            }
            return null;
        }
    }

    class AdCacheTask extends AsyncTask<Object, Object, Object> {

        final Context context;

        final AdFragment owner;

        AdCacheTask(AdFragment owner, Context context) {
            this.owner = owner;
            this.context = context;
        }

        /**
         * Returns a JSON array of ads that are in date and whose image is on disk or downloaded
         * now. Gives "" when a download was tried and nothing was kept, and null when no ad
         * qualified; saveAds stores either under "pollingad" as is.
         */
        protected String collectAds(List[] params) {
            String retStr = null;
            String today = CharsetUtils.getCurrentTimeString("yyyy-MM-dd HH:mm:ss");
            List<Map> adList = params[0];
            JSONArray ads = new JSONArray();
            ImageLoader2 ic = ImageLoader2.getInstance(context, (Bitmap) null);
            for (Map ad : adList) {
                String src = (String) MapUtils.get(ad, "src");
                String start = (String) MapUtils.get(ad, "start");
                String end = (String) MapUtils.get(ad, "end");
                // Compared as strings in "yyyy-MM-dd HH:mm:ss" order, inclusive at both ends;
                // start and end must be non-null and use that format, or compareTo throws or
                // misorders.
                if (today.compareTo(start) >= 0 && today.compareTo(end) <= 0) {
                    if (!TextUtils.isEmpty(src)) {
                        String name = FileUtil.toFileName(src, context);
                        // Images already cached are kept without downloading again.
                        if (FileUtil.exists(context, name)) {
                            ads.put(MapUtils.toJsonObject(ad));
                            continue;
                        }
                        try {
                            if (ic.downloadImage(src)) {
                                ads.put(MapUtils.toJsonObject(ad));
                            }
                        } catch (Exception e) {
                        }
                        retStr = "";
                    }
                }
            }
            if (ads != null && ads.length() > 0) {
                retStr = ads.toString();
            }
            return retStr;
        }

        protected void saveAds(String ads) {
            MyPreferenceManager.writeString(context, "pollingad", ads);
        }

        @Override
        protected Object doInBackground(Object... params) {
            return collectAds((List[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread after collectAds finishes.
            saveAds((String) result);
        }

    }

    static class AdLoader extends AsyncTaskLoader<Map> {

        public AdLoader(Context context) {
            super(context);
        }

        public Map loadAds() {
            boolean isWifiOn = SysUtil.isWifiEnabled(getContext());
            if (!isWifiOn) {
            }
            return AdFetcher.fetchAds(getContext());
        }

        @Override
        public Map loadInBackground() {
            return loadAds();
        }
    }

    /**
     * Shows the update prompt through NoticeDialogFragment with the same argument keys as
     * NoticeDialogRunnable; it cannot be cancelled and has this fragment as target.
     */
    class UpdateDialogRunnable implements Runnable {

        final String curVersionCode;

        final AdFragment owner;

        final String title;

        final String content;

        final String type;

        UpdateDialogRunnable(AdFragment owner, String curVersionCode, String title,
                String content, String type) {
            this.owner = owner;
            this.curVersionCode = curVersionCode;
            this.title = title;
            this.content = content;
            this.type = type;
        }

        @Override
        public void run() {
            // Cleared first so onResume cannot post this dialog a second time; if the fragment is
            // detached, the dialog is dropped.
            runDialog = null;

            if (owner.getActivity() != null) {

                FragmentActivity activity = owner.getActivity();
                NoticeDialogFragment dialog = new NoticeDialogFragment();
                Bundle args = new Bundle();
                args.putString("app_version", curVersionCode);
                args.putString("title", title);
                args.putString("content", content);
                args.putString("type", type);
                dialog.setArguments(args);
                dialog.setCancelable(false);
                dialog.setTargetFragment(owner, 0);
                dialog.showDialog(activity);
            }
        }
    }

    /**
     * Same dialog as UpdateDialogRunnable, used for non-update notices.
     */
    class NoticeDialogRunnable implements Runnable {

        final String curVersionCode;

        final AdFragment owner;

        final String title;

        final String content;

        final String type;

        NoticeDialogRunnable(AdFragment owner, String curVersionCode, String title,
                String content, String type) {
            this.owner = owner;
            this.curVersionCode = curVersionCode;
            this.title = title;
            this.content = content;
            this.type = type;
        }

        @Override
        public void run() {
            // Cleared first so onResume cannot post this dialog a second time; if the fragment is
            // detached, the dialog is dropped.
            runDialog = null;

            if (owner.getActivity() != null) {

                FragmentActivity activity = owner.getActivity();
                NoticeDialogFragment dialog = new NoticeDialogFragment();
                Bundle args = new Bundle();
                args.putString("app_version", curVersionCode);
                args.putString("title", title);
                args.putString("content", content);
                args.putString("type", type);
                dialog.setArguments(args);
                dialog.setCancelable(false);
                dialog.setTargetFragment(owner, 0);
                dialog.showDialog(activity);
            }
        }
    }

    public void initdata() {
    }

}
