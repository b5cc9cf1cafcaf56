package com.briteria.rsn.biz.plugin;

import static com.briteria.rsn.biz.newscache.SpecialListTest.find;
import static com.briteria.rsn.biz.newscache.SpecialListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.base.offline.OffLineDownloader;
import com.briteria.rsn.biz.ad.AdActivity;
import com.briteria.rsn.biz.news.detailpage.NewsDetailUtils;
import com.briteria.rsn.biz.pc.main.ProgressInfo;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.rsn.biz.plugin.search.SearchNewsHelper;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SystemInfo;
import com.briteria.util.theme.Theme;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.PluginRoutes;
import stubs.StubServer;

/**
 * The person centre's plugin rows (search, feedback, SMS, city and weather, theme, offline download) and
 * its developer entry, reached from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private StubServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ctx = RuntimeEnvironment.getApplication();
        MyPreferenceManager.writeString(ctx, "server_url", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The launcher, its splash, then the main screen (with the person centre in its right pane). */
    public static MainActivity startApp(Context ctx) throws Exception {
        MyPreferenceManager.writeBoolean(ctx, "flowremind", true);
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        waitFor(() -> shadowOf(ad).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(ad).getNextStartedActivity()).setup().get();
    }

    /** The screen the activity started last, opened. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Taps the person centre's plugin row with that icon. */
    public static void tapRow(Activity main, int icon) {
        ListView list = (ListView) main.findViewById(R.id.biz_pc_main_plugin_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Map) list.getItemAtPosition(i)).get("_icon").equals(icon)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + icon);
    }

    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toasttext)).getText().toString();
    }

    /** Taps the list's row showing text. */
    public static View tapItem(ListView list, String text) {
        int pos = list.getPositionForView(find(list, text));
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        return row;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void searchListsResultsOpensTheArticleAndKeepsTenKeywords() throws Exception {
        List<String> old = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            old.add("旧" + i);
        }
        SearchNewsHelper.saveCachedList(old, "search_history_word_tag_file", ctx);
        MainActivity main = startApp(ctx);
        tapRow(main, R.drawable.biz_pc_list_search_icon);
        Activity a = next(main);
        assertNotNull(find(a.findViewById(android.R.id.list), "旧9"));
        a.findViewById(R.id.search_submit_button).performClick();
        assertEquals("请输入内容", toast());
        type(a, R.id.news_search_edit, "防汛");
        a.findViewById(R.id.search_submit_button).performClick();
        ListView results = (ListView) a.findViewById(R.id.search_list);
        waitFor(() -> results.getAdapter().getCount() == 2);
        View row = tapItem(results, "益阳市召开防汛工作会议");
        assertTrue(((TextView) row.findViewById(R.id.search_ptime)).getText().length() > 0);
        assertEquals("search-1", shadowOf(a).getNextStartedActivity().getBundleExtra("param_news").getString("docid"));
        List history = SearchNewsHelper.loadCachedList("search_history_word_tag_file", ctx);
        assertEquals(10, history.size());
        assertEquals("防汛", history.get(0));
        assertEquals("旧8", history.get(9));
    }

    @Test
    public void feedbackAsksToLogInFirstThenPostsWithTheAccountId() throws Exception {
        MainActivity main = startApp(ctx);
        tapRow(main, R.drawable.btn_advanced_typical);
        Activity a = next(main);
        type(a, R.id.feedback_content, "张");
        a.findViewById(R.id.feedback_submit).performClick();
        assertEquals("请至少输入2个字符", toast());
        type(a, R.id.feedback_content, "推荐人张三");
        a.findViewById(R.id.feedback_submit).performClick();
        Activity login = next(a);
        type(login, R.id.loginusername, "13800000000");
        type(login, R.id.loginpassword, "123456");
        login.findViewById(R.id.do_login_button).performClick();
        waitFor(login::isFinishing);
        a.findViewById(R.id.feedback_submit).performClick();
        waitFor(a::isFinishing);
        assertEquals("您的建议已提交！", toast());
        Map<String, String> posted = PluginRoutes.feedback().get(PluginRoutes.feedback().size() - 1);
        assertEquals("10001", posted.get("userId"));
        assertEquals("推荐人张三", posted.get("context"));
    }

    @Test
    public void feedbackTellsWhenOfflineOrTheServerFails() throws Exception {
        AccountManager.saveAccount(ctx, "10001", "13800000000", "湘江读者", "123456", false, false);
        MainActivity main = startApp(ctx);
        tapRow(main, R.drawable.btn_advanced_typical);
        Activity a = next(main);
        type(a, R.id.feedback_content, "推荐人李四");
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.feedback_submit).performClick();
        assertEquals("当前网络不可用!", toast());
        shadowOf(cm).setActiveNetworkInfo(online);
        server.stop();
        a.findViewById(R.id.feedback_submit).performClick();
        waitFor(() -> "服务器无响应,请稍后再试！".equals(toast()));
        assertTrue(!a.isFinishing());
    }

    /** The phone's contacts, as a contacts provider would list them. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (!uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                return null;
            }
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] {"张三", "139 0000 0001", 1L});
            c.addRow(new Object[] {"李四", "139-0000-0002", 2L});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void smsGoesToThePickedContactWithTheEditedTextAndTheTypedNumberIsCleared() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity main = startApp(ctx);
        tapRow(main, R.drawable.biz_pc_sms_send_icon);
        FragmentActivity a = (FragmentActivity) next(main);
        ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> find(list, "李四") != null && find(list, "13900000001") != null);
        ((ActionBarFragment) a.getSupportFragmentManager().findFragmentByTag("SMSSendFragment")).getActionBar()
                .getActionButton(0).performClick();
        Activity edit = next(a);
        type(edit, R.id.smsEdit, "今晚七点开会");
        edit.findViewById(R.id.editSubmit).performClick();
        assertTrue(edit.isFinishing());
        type(a, R.id.sns_send_edit, "李");
        ListView found = (ListView) a.findViewById(R.id.search_list);
        waitFor(() -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() == 1);
        tapItem(found, "李四");
        a.findViewById(R.id.revert).performClick();
        SmsManager sms = SmsManager.getDefault();
        assertEquals("13900000002", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("今晚七点开会下载地址：" + server.baseUrl() + "/0737/",
                shadowOf(sms).getLastSentTextMessageParams().getText());
        shadowOf(sms).getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
        waitFor(() -> ShadowToast.getLatestToast() != null && toast().equals("短信发送成功"));
        type(a, R.id.sns_send_edit, "13912345678");
        a.findViewById(R.id.revert).performClick();
        assertEquals("13912345678", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("", ((EditText) a.findViewById(R.id.sns_send_edit)).getText().toString());
        shadowOf(sms).clearLastSentTextMessageParams();
        a.findViewById(R.id.revert).performClick();
        assertEquals("请输入内容", toast());
        assertEquals(null, shadowOf(sms).getLastSentTextMessageParams());
        ((android.widget.CheckBox) a.findViewById(R.id.revert1)).setChecked(true);
        assertEquals("发送给：     张三等2个人", ((TextView) a.findViewById(R.id.revert)).getText().toString());
        a.findViewById(R.id.revert).performClick();
        assertEquals("13900000002", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void pickingACityFromTheProfileChangesTheWeatherRow() throws Exception {
        AccountManager.saveAccount(ctx, "10001", "13800000000", "湘江读者", "123456", false, false);
        MainActivity main = startApp(ctx);
        ListView rows = (ListView) main.findViewById(R.id.biz_pc_main_plugin_list);
        waitFor(() -> find(rows, "益阳 晴 18~27℃") != null);
        main.findViewById(R.id.biz_pc_main_info_profile).performClick();
        Activity profile = next(main);
        profile.findViewById(R.id.biz_pc_account_text_local).performClick();
        Activity a = next(profile);
        ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> find(list, "定位失败，点击重试") != null && find(list, "常德") != null);
        MyPreferenceManager.writeString(ctx, "location_city", "长沙");
        tapItem(list, "定位失败，点击重试");
        waitFor(() -> "长沙".equals(((Map) list.getAdapter().getItem(1)).get("city")));
        type(a, R.id.search_edit, "常");
        ListView found = (ListView) a.findViewById(R.id.search_list);
        waitFor(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList("湖南", "常德"), Arrays.asList(com.briteria.rsn.biz.plugin.manager.CityListManager
                .getProvinceAndCity(ctx, false)));
        waitFor(() -> find(rows, "常德 阴 16~24℃") != null);
    }

    @Test
    public void themeRowSwitchesTheThemeOfEveryOpenScreen() throws Exception {
        MainActivity main = startApp(ctx);
        tapRow(main, R.drawable.biz_pc_list_search_icon);
        FragmentActivity search = (FragmentActivity) next(main);
        EditText edit = (EditText) search.getSupportFragmentManager().findFragmentByTag("SearchNewsFragment").getView()
                .findViewById(R.id.news_search_edit);
        TextView nick = (TextView) main.findViewById(R.id.biz_pc_main_info_profile_nickname);
        assertEquals(0xFF333333, edit.getCurrentTextColor());
        tapRow(main, R.drawable.biz_pc_list_theme_icon_night);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Theme.getInstance(ctx).isNightMode(ctx));
        assertEquals(0xFFCCCCCC, edit.getCurrentTextColor());
        assertEquals(0xFFCCCCCC, nick.getCurrentTextColor());
        assertNotNull(find(main.findViewById(R.id.biz_pc_main_plugin_list), "日间模式"));
        tapRow(main, R.drawable.biz_pc_list_theme_icon_day);
        assertEquals(0xFF333333, edit.getCurrentTextColor());
    }

    private ProgressInfo offlineProgress(MainActivity main) {
        return (ProgressInfo) ((Map) ((ListView) main.findViewById(R.id.biz_pc_main_plugin_list)).getItemAtPosition(1)).get("_extra");
    }

    private void assertDownloaded() throws Exception {
        waitFor(() -> NewsDetailUtils.loadCachedContent(ctx, "1-20") != null);
        Cursor c = ctx.getContentResolver().query(BaseContentProvider.getUri("news_list"), null, "news_col_id=?",
                new String[] {"10110"}, null);
        assertEquals(20, c.getCount());
        c.close();
    }

    @Test
    public void offlineRowNeedsStorageAsksOnMobileDataThenDownloadsWithProgress() throws Exception {
        MainActivity main = startApp(ctx);
        tapRow(main, R.drawable.biz_pc_list_offline_icon);
        assertEquals("没有存储卡，无法离线下载", toast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tapRow(main, R.drawable.biz_pc_list_offline_icon);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> offlineProgress(main).percent == 100);
        assertEquals("国内新闻 100%", offlineProgress(main).text);
        assertDownloaded();
        Intent first = null;
        for (Intent i : shadowOf((Application) ctx).getBroadcastIntents()) {
            first = first == null && OffLineDownloader.ACTION_UPDATE_DATA.equals(i.getAction()) ? i : first;
        }
        ctx.sendBroadcast(first.putExtra("percent", 35));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(main.findViewById(R.id.biz_pc_main_plugin_list), "本市新闻 35%"));
    }

    @Test
    public void autodownloadSettingDownloadsAtStart() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyPreferenceManager.writeBoolean(ctx, "autodownload", true);
        MainActivity main = startApp(ctx);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> offlineProgress(main).percent == 100);
        assertDownloaded();
    }

    @Test
    public void hiddenDeveloperEntryChangesTheServer() throws Exception {
        MainActivity main = startApp(ctx);
        TextView dev = (TextView) main.findViewById(R.id.biz_pc_main_plugin_develop);
        for (int i = 0; i < 4; i++) {
            dev.performClick();
        }
        assertEquals("开发者选项", dev.getText().toString());
        dev.performClick();
        Activity a = next(main);
        EditText url = (EditText) a.findViewById(R.id.biz_plugin_net_url);
        assertEquals(server.baseUrl(), url.getText().toString());
        url.setText("http://localhost:9090");
        a.findViewById(R.id.biz_plugin_net_save).performClick();
        assertTrue(a.isFinishing());
        assertEquals("http://localhost:9090", SystemInfo.getUpdateUrl(ctx));
        assertEquals("服务器已改为http://localhost:9090", toast());
    }
}
