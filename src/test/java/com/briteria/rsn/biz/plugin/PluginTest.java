/*
 * Robolectric tests that drive the person centre's plugin rows as a user would, starting from
 * MainActivity through the AppTestSupport helpers (launch, openPlugin, tapIcon, click, type, next,
 * waitFor, toast). Each test then checks what the user or the backend would see: toasts, screens
 * started or finished, preferences, provider rows, sent SMS and the requests recorded by the stub
 * server's PluginRoutes. The inherited ctx and server are shared across these steps. Several tests
 * first seed state, such as an account, preferences, storage state or a custom server route, and
 * then launch. That order matters because the screens read this state when they open.
 */
package com.briteria.rsn.biz.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briteria.rsn.AppTestSupport;
import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.base.offline.OffLineDownloader;
import com.briteria.rsn.biz.news.detailpage.NewsDetailUtils;
import com.briteria.rsn.biz.pc.main.ProgressInfo;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.rsn.biz.plugin.search.SearchNewsHelper;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.util.pref.MyPreferenceManager;
import com.briteria.util.sys.SystemInfo;
import com.briteria.util.theme.Theme;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.PluginRoutes;

/**
 * The person centre's plugin rows (search, feedback, SMS, city and weather, theme, offline download) and
 * its developer entry, reached from the launcher.
 */
public class PluginTest extends AppTestSupport {
    @Test
    public void searchListsResultsOpensTheArticleAndKeepsTenKeywords() throws Exception {
        // Ten older keywords, 旧0 to 旧9 with 旧0 first, fill the history so that the new search must
        // push one out. After "防汛" is put at the front, the list is still 10 long and ends at 旧8,
        // so 旧9 was dropped.
        List<String> old = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            old.add("旧" + i);
        }
        SearchNewsHelper.saveCachedList(old, "search_history_word_tag_file", ctx);
        Activity a = openPlugin(launch(), R.drawable.biz_pc_list_search_icon);
        // The saved history is listed before any search runs.
        assertNotNull(find(a.findViewById(android.R.id.list), "旧9"));
        // An empty query is refused with a toast and starts no search.
        click(a, R.id.search_submit_button);
        assertEquals("请输入内容", toast());
        type(a, R.id.news_search_edit, "防汛");
        click(a, R.id.search_submit_button);
        ListView results = (ListView) a.findViewById(R.id.search_list);
        // The results come from the stub server asynchronously, so the test waits until the
        // adapter holds the two expected rows.
        waitFor(() -> results.getAdapter().getCount() == 2);
        View row = tapItem(results, "益阳市召开防汛工作会议");
        assertTrue(((TextView) row.findViewById(R.id.search_ptime)).getText().length() > 0);
        // Tapping a result starts the article screen with the row's docid inside the "param_news"
        // bundle.
        assertEquals("search-1", shadowOf(a).getNextStartedActivity().getBundleExtra("param_news").getString("docid"));
        List history = SearchNewsHelper.loadCachedList("search_history_word_tag_file", ctx);
        assertEquals(10, history.size());
        assertEquals("防汛", history.get(0));
        assertEquals("旧8", history.get(9));
    }

    @Test
    public void feedbackAsksToLogInFirstThenPostsWithTheAccountId() throws Exception {
        // The feedback row is reached through its icon.
        Activity a = openPlugin(launch(), R.drawable.btn_advanced_typical);
        // One character is below the two-character minimum, so the submit only toasts.
        type(a, R.id.feedback_content, "张");
        click(a, R.id.feedback_submit);
        assertEquals("请至少输入2个字符", toast());
        type(a, R.id.feedback_content, "推荐人张三");
        click(a, R.id.feedback_submit);
        // With no saved account, the submit opens the login screen instead of posting.
        Activity login = next(a);
        type(login, R.id.loginusername, "13800000000");
        type(login, R.id.loginpassword, "123456");
        click(login, R.id.do_login_button);
        waitFor(login::isFinishing);
        assertTrue(AccountManager.isLogin(ctx));
        // After login the screen just finishes and starts nothing, which returns the user to the
        // feedback form.
        assertNull(shadowOf(login).getNextStartedActivity());  // back to the feedback screen
        // The second submit posts and closes the form. The last request recorded by the stub route
        // carries the logged-in account's id and the typed text.
        click(a, R.id.feedback_submit);
        waitFor(a::isFinishing);
        assertEquals("您的建议已提交！", toast());
        Map<String, String> posted = PluginRoutes.feedback().get(PluginRoutes.feedback().size() - 1);
        assertEquals("10001", posted.get("userId"));
        assertEquals("推荐人张三", posted.get("context"));
    }

    @Test
    public void feedbackTellsWhenOfflineOrTheServerFails() throws Exception {
        // A saved account lets the submit skip the login detour.
        AccountManager.saveAccount(ctx, "10001", "13800000000", "湘江读者", "123456", false, false);
        Activity a = openPlugin(launch(), R.drawable.btn_advanced_typical);
        type(a, R.id.feedback_content, "推荐人李四");
        // network(null) takes connectivity away and returns the previous state, which
        // network(online) puts back.
        android.net.NetworkInfo online = network(null);
        click(a, R.id.feedback_submit);
        assertEquals("当前网络不可用!", toast());
        network(online);
        // With the server stopped, the failure arrives asynchronously, hence waitForToast. The
        // form stays open so the text is not lost.
        server.stop();
        click(a, R.id.feedback_submit);
        waitForToast("服务器无响应,请稍后再试！");
        assertTrue(!a.isFinishing());
    }

    /** The phone's contacts, as a contacts provider would list them. */
    public static class Contacts extends ContentProvider {
        /**
         * The stub only answers phone-data queries. Each row assumes a projection of name, number
         * and id, in that order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (!uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                return null;
            }
            MatrixCursor c = new MatrixCursor(projection);
            // The numbers carry spaces and dashes, and the list shows them as plain digits, for
            // example "13900000001".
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
        // Registers the stub under the contacts authority so that the SMS screen reads these two
        // rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        FragmentActivity a = (FragmentActivity) openPlugin(launch(), R.drawable.biz_pc_sms_send_icon);
        ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> find(list, "李四") != null && find(list, "13900000001") != null);
        ((ActionBarFragment) a.getSupportFragmentManager().findFragmentByTag("SMSSendFragment")).getActionBar()
                .getActionButton(0).performClick();
        // The fragment's first action bar button opens the message editor. Submitting there closes
        // it and keeps the edited text for sending.
        Activity edit = next(a);
        type(edit, R.id.smsEdit, "今晚七点开会");
        click(edit, R.id.editSubmit);
        assertTrue(edit.isFinishing());
        // Typing "李" filters the contacts to one match, and tapping it picks that contact.
        type(a, R.id.sns_send_edit, "李");
        ListView found = (ListView) a.findViewById(R.id.search_list);
        waitFor(() -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() == 1);
        tapItem(found, "李四");
        // The revert button sends the message. Its text is the edited message followed by a
        // download link built from the server's base URL.
        click(a, R.id.revert);
        SmsManager sms = SmsManager.getDefault();
        assertEquals("13900000002", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("今晚七点开会下载地址：" + server.baseUrl() + "/0737/",
                shadowOf(sms).getLastSentTextMessageParams().getText());
        // Sending the sent-intent with RESULT_OK stands for the radio reporting success, which
        // shows the success toast.
        shadowOf(sms).getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
        waitForToast("短信发送成功");
        // A typed number is sent to as it is, and the field is then cleared.
        type(a, R.id.sns_send_edit, "13912345678");
        click(a, R.id.revert);
        assertEquals("13912345678", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("", ((EditText) a.findViewById(R.id.sns_send_edit)).getText().toString());
        // Clearing the last params lets the following null check prove that nothing was sent on an
        // empty field.
        shadowOf(sms).clearLastSentTextMessageParams();
        click(a, R.id.revert);
        assertEquals("请输入内容", toast());
        assertEquals(null, shadowOf(sms).getLastSentTextMessageParams());
        ((android.widget.CheckBox) a.findViewById(R.id.revert1)).setChecked(true);
        // Checking revert1 selects every contact, and the button's label names the first contact
        // and the count, 2.
        assertEquals("发送给：     张三等2个人", text(a, R.id.revert));
        click(a, R.id.revert);
        assertEquals("13900000002", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        type(a, R.id.sns_send_edit, "139");  // digits typed to search are not a number to send to
        // "139" matches both contacts. After 李四 is tapped, the send goes to that contact's number,
        // not to "139".
        waitFor(() -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() == 2);
        tapItem(found, "李四");
        shadowOf(sms).clearLastSentTextMessageParams();
        click(a, R.id.revert);
        assertEquals("13900000002", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void pickingACityFromTheProfileChangesTheWeatherRow() throws Exception {
        // An account is needed to reach the profile screen.
        AccountManager.saveAccount(ctx, "10001", "13800000000", "湘江读者", "123456", false, false);
        MainActivity main = launch();
        ListView rows = (ListView) main.findViewById(R.id.biz_pc_main_plugin_list);
        // Before any city is picked, the weather row shows the default city's forecast.
        waitFor(() -> find(rows, "益阳 晴 18~27℃") != null);
        click(main, R.id.biz_pc_main_info_profile);
        Activity profile = next(main);
        click(profile, R.id.biz_pc_account_text_local);
        Activity a = next(profile);
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // Location fails first, so the list offers a retry row beside the fixed city list.
        waitFor(() -> find(list, "定位失败，点击重试") != null && find(list, "常德") != null);
        // The preference is written before the retry, so the re-located city "长沙" lands in row 1.
        MyPreferenceManager.writeString(ctx, "location_city", "长沙");
        tapItem(list, "定位失败，点击重试");
        waitFor(() -> "长沙".equals(((Map) list.getAdapter().getItem(1)).get("city")));
        // The city search for "岳" leaves one match. Picking it closes the screen and stores the
        // province and city pair.
        type(a, R.id.search_edit, "岳");
        ListView found = (ListView) a.findViewById(R.id.search_list);
        waitFor(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        assertTrue(a.isFinishing());
        assertEquals(Arrays.asList("湖南", "岳阳"), Arrays.asList(com.briteria.rsn.biz.plugin.manager.CityListManager
                .getProvinceAndCity(ctx, false)));
        waitFor(() -> {  // no weather data for 岳阳: once loaded, the row keeps its plain title
            Object load = ((Map) rows.getItemAtPosition(0)).get("_extra");
            return load instanceof android.os.AsyncTask && ((android.os.AsyncTask) load).getStatus() == android.os.AsyncTask.Status.FINISHED
                    && find(rows, ctx.getString(R.string.base_plugin_localweather)) != null;
        });
    }

    @Test
    public void aFirstStartShowsTheLocatedCitysWeatherAfterTheDefaultCitys() throws Exception {
        // The located names carry the 省 and 市 suffixes, while the weather row shows "常德" without
        // them.
        MyPreferenceManager.writeString(ctx, "location_province", "湖南省");
        MyPreferenceManager.writeString(ctx, "location_city", "常德市");
        CompletableFuture<Void> defaultAsked = new CompletableFuture<>();
        server.route("phone/weather!query.action", r -> {  // as on a phone, the located city comes after the default city's weather
            if ("益阳".equals(r.param("city"))) {
                defaultAsked.complete(null);
            } else {
                // Requests for the located city wait until the default city has been asked, but
                // never more than two seconds, so the route cannot hang.
                defaultAsked.completeOnTimeout(null, 2, TimeUnit.SECONDS).join();
            }
            return PluginRoutes.weather(r);
        });
        MainActivity main = launch();
        ListView rows = (ListView) main.findViewById(R.id.biz_pc_main_plugin_list);
        waitFor(() -> find(rows, "常德 阴 16~24℃") != null);
    }

    @Test
    public void themeRowSwitchesTheThemeOfEveryOpenScreen() throws Exception {
        MainActivity main = launch();
        FragmentActivity search = (FragmentActivity) openPlugin(main, R.drawable.biz_pc_list_search_icon);
        EditText edit = (EditText) search.getSupportFragmentManager().findFragmentByTag("SearchNewsFragment").getView()
                .findViewById(R.id.news_search_edit);
        TextView nick = (TextView) main.findViewById(R.id.biz_pc_main_info_profile_nickname);
        // Day mode draws the search field's text in 0xFF333333.
        assertEquals(0xFF333333, edit.getCurrentTextColor());
        tapIcon(main, R.drawable.biz_pc_list_theme_icon_night);
        // idle(0) runs the queued main-looper work so that every theme listener has re-themed
        // before the checks.
        idle(0);
        assertTrue(Theme.getInstance(ctx).isNightMode(ctx));
        // Both the search screen and the main screen change colour, so the switch reaches every
        // screen that is open, not only the one tapped.
        assertEquals(0xFFCCCCCC, edit.getCurrentTextColor());
        assertEquals(0xFFCCCCCC, nick.getCurrentTextColor());
        // the channel spinner's light text sits on the dark box, as the bar's title does
        TextView spinner = (TextView) main.findViewById(R.id.base_action_bar_title_spinner);
        assertEquals("新闻聚焦", spinner.getText().toString());
        assertEquals(R.drawable.night_base_action_bar_spinner_bg, shadowOf(spinner.getBackground()).getCreatedFromResId());
        // The theme row now offers the opposite mode.
        assertNotNull(find(main.findViewById(R.id.biz_pc_main_plugin_list), "日间模式"));
        tapIcon(main, R.drawable.biz_pc_list_theme_icon_day);
        assertEquals(0xFF333333, edit.getCurrentTextColor());
    }

    private ProgressInfo offlineProgress(MainActivity main) {
        // The plugin list's second row holds the offline download progress under "_extra".
        return (ProgressInfo) ((Map) ((ListView) main.findViewById(R.id.biz_pc_main_plugin_list)).getItemAtPosition(1)).get("_extra");
    }

    private void assertDownloaded() throws Exception {
        // The download counts as done when article "1-20" is cached and the news_list table holds
        // 20 rows for column 10110.
        waitFor(() -> NewsDetailUtils.loadCachedContent(ctx, "1-20") != null);
        Cursor c = ctx.getContentResolver().query(BaseContentProvider.getUri("news_list"), null, "news_col_id=?",
                new String[] {"10110"}, null);
        assertEquals(20, c.getCount());
        c.close();
    }

    @Test
    public void offlineRowNeedsStorageAsksOnMobileDataThenDownloadsWithProgress() throws Exception {
        MainActivity main = launch();
        tapIcon(main, R.drawable.biz_pc_list_offline_icon);
        // Without mounted external storage, the row refuses with a toast.
        assertEquals("没有存储卡，无法离线下载", toast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tapIcon(main, R.drawable.biz_pc_list_offline_icon);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the mobile-data dialog is answered with its negative button, the download runs to
        // 100%.
        waitFor(() -> offlineProgress(main).percent == 100);
        assertEquals("国内新闻 100%", offlineProgress(main).text);
        assertDownloaded();
        Intent first = null;
        // The first update broadcast is found and resent with percent 35. The row then shows that
        // broadcast's channel at 35%, proving the row follows each broadcast.
        for (Intent i : shadowOf(ctx).getBroadcastIntents()) {
            first = first == null && OffLineDownloader.ACTION_UPDATE_DATA.equals(i.getAction()) ? i : first;
        }
        ctx.sendBroadcast(first.putExtra("percent", 35));
        idle(0);
        assertNotNull(find(main.findViewById(R.id.biz_pc_main_plugin_list), "本市新闻 35%"));
    }

    @Test
    public void autodownloadSettingDownloadsAtStart() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The autodownload preference must be set before launch.
        MyPreferenceManager.writeBoolean(ctx, "autodownload", true);
        MainActivity main = launch();
        // idle(5000) moves the looper clock five seconds forward so that the delayed start can
        // run.
        idle(5000);
        waitFor(() -> offlineProgress(main).percent == 100);
        assertDownloaded();
    }

    @Test
    public void hiddenDeveloperEntryChangesTheServer() throws Exception {
        MainActivity main = launch();
        TextView dev = (TextView) main.findViewById(R.id.biz_pc_main_plugin_develop);
        // Four taps reveal the hidden "开发者选项" label, and the fifth tap opens the server settings.
        for (int i = 0; i < 4; i++) {
            dev.performClick();
        }
        assertEquals("开发者选项", dev.getText().toString());
        dev.performClick();
        Activity a = next(main);
        EditText url = (EditText) a.findViewById(R.id.biz_plugin_net_url);
        // The field starts with the server currently in use. Saving stores the new URL, closes the
        // screen and confirms it in a toast.
        assertEquals(server.baseUrl(), url.getText().toString());
        url.setText("http://localhost:9090");
        click(a, R.id.biz_plugin_net_save);
        assertTrue(a.isFinishing());
        assertEquals("http://localhost:9090", SystemInfo.getUpdateUrl(ctx));
        assertEquals("服务器已改为http://localhost:9090", toast());
    }
}
