/*
 * Robolectric tests cover the person centre in the main screen's right pane and the login,
 * register, profile and password screens reached from it. Most steps tap a view and then read the
 * fragment class of the next started intent through `started`, or wait for a toast, so each tap
 * must be paired with one read. Network success and failure are switched by rewriting the
 * `server_url` preference, and remote config is set with `ConfigRoutes.publish`. Account state,
 * preferences and the "top_columns" table are shared across screens, and several tests check that
 * login and logout move that state in step.
 */
package com.briteria.rsn.biz.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.briteria.rsn.AppTestSupport;
import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.view.DropdownSpinner;
import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.biz.ad.AdActivity;
import com.briteria.rsn.biz.comment.CommentApi;
import com.briteria.rsn.biz.news.column.NewsColumnDao;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.rsn.biz.pc.a.MyPorfileFragment;
import com.briteria.rsn.biz.pc.main.PluginData;
import com.briteria.rsn.biz.plugin.manager.CityListManager;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stubs.ConfigRoutes;

/** The person centre in the main screen's right pane and the account screens it leads to. */
public class AccountTest extends AppTestSupport {
    /** From the launcher to the main screen, right pane open. */
    private static MainActivity start() throws Exception {
        // `idle(300)` lets work posted by the pane toggle run before its views are read.
        MainActivity main = launch();
        main.toggleRightPane();
        idle(300);
        return main;
    }

    /**
     * Each call consumes one started intent, so successive calls see successive starts.
     */
    private static String started(Activity from) {
        return MyFragmentManager.getStartFragmentClass(shadowOf(from).getNextStartedActivity());
    }

    /** Picks an entry of the screen's action-bar menu. */
    private static void menu(BaseActivity a, int position) {
        // The dropdown is reached through the fragment tagged "MyPorfileFragment". As the tests
        // use it, position 0 edits the nickname, 1 picks a city and 2 logs out.
        ActionBarFragment f = (ActionBarFragment) a.getSupportFragmentManager().findFragmentByTag("MyPorfileFragment");
        ((DropdownSpinner) f.getActionBar().getActionButton(MyPorfileFragment.ACTION_BAR_EDIT_NICKNAME_MENU_ID))
                .selectItem(position, true);
        idle(300);
    }

    /** Taps the row of a list or grid showing this text. */
    private static void tapRow(Activity a, int listId, String text) {
        tapItem(a.findViewById(listId), text);
        idle(300);
    }

    /**
     * These are the `ename` values of the "top_columns" table; tests compare them before and after
     * login or logout to see which column set is active.
     */
    private static List<String> topColumns() {
        return column("top_columns", "ename", null);
    }

    @Test
    public void rightPaneShowsTheCentreAndOpensItsEntries() throws Exception {
        MainActivity main = start();
        assertEquals("点击登录", text(main, R.id.biz_pc_main_info_profile_nickname));
        assertEquals("登录后可同步收藏和订阅", text(main, R.id.biz_pc_main_info_profile_desc));
        assertEquals("V1.0", text(main, R.id.biz_pc_main_plugin_notice));
        // Each entry pairs a row's text with the fragment class it must open under
        // com.briteria.rsn. "登录" is listed because no one is logged in yet.
        String[][] entries = {{"我的收藏", "biz.pc.favorite.FavoriteFragment"},
            {"消息中心", "biz.pc.msg.MsgCenterListViewFragment"}, {"登录", "biz.pc.a.AccountLoginFragment"}};
        for (String[] e : entries) {
            tapRow(main, R.id.biz_pc_main_info_other, e[0]);
            assertEquals("com.briteria.rsn." + e[1], started(main));
        }
        String[][] plugins = {{"新闻搜索", "biz.plugin.search.SearchNewsFragment"},
            {"短信推荐", "biz.plugin.sms.SMSSendFragment"}, {"意见反馈", "biz.plugin.recommend.AddRecommend"},
            {"单位通讯录", "biz.plugin.worship.WorshipTreeFragment1"},
            {"流量统计", "biz.traffic.statistics.TrafficStatisticsFragment"}, {"设置", "biz.c.SettingFragment"}};
        for (String[] p : plugins) {
            tapRow(main, R.id.biz_pc_main_plugin_list, p[0]);
            assertEquals("com.briteria.rsn." + p[1], started(main));
        }

        // the hidden developer entry: four taps within 3 s show it, the next opens it
        for (int i = 0; i < 7; i++) {
            click(main, R.id.biz_pc_main_plugin_develop);
            idle(i == 2 ? 3100 : 10);
        }
        assertEquals("开发者选项", text(main, R.id.biz_pc_main_plugin_develop));
        click(main, R.id.biz_pc_main_plugin_develop);
        assertEquals("com.briteria.rsn.biz.pc.main.NetChangeFragment", started(main));

        // While logged out, tapping the profile header opens the login fragment.
        click(main, R.id.biz_pc_main_info_profile);
        assertEquals("com.briteria.rsn.biz.pc.a.AccountLoginFragment", started(main));
    }

    @Test
    public void newerVersionFromTheConfigShowsTheUpdateNotice() throws Exception {
        MyPreferenceManager.writeBoolean(ctx, "flowremind", true);
        // The published config carries app_version 1.2, newer than the "V1.0" the pane shows by
        // default, with the update text "更快更稳".
        ConfigRoutes.publish("{\"app_version\":\"1.2\",\"type\":\"update\",\"content\":\"更快更稳\",\"custom_default\":[]}");
        Robolectric.buildActivity(AdActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // the splash waits on its update dialog; the main screen opened while the update is pending
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The notice embeds the config's version. Tapping it shows a dialog whose message is the
        // config's "content".
        assertEquals("发现新版本1.2，点击更新", text(main, R.id.biz_pc_main_plugin_notice));
        click(main, R.id.biz_pc_main_plugin_notice);
        assertEquals("更快更稳", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void loginTellsRefusalFromNetworkFailureThenSavesSwitchesAndReturns() throws Exception {
        // "TBCOUNT" starts at 3; after login, fetching the usage record must bring it to 0.
        MyPreferenceManager.writeInt(ctx, "TBCOUNT", 3);
        MainActivity main = start();
        click(main, R.id.biz_pc_main_info_profile);
        Activity login = next(main);
        type(login, R.id.loginusername, "13800000000");
        // The login button stays disabled until both the user name and the password are non-empty.
        assertFalse(login.findViewById(R.id.do_login_button).isEnabled());
        type(login, R.id.loginpassword, "wrong");
        assertTrue(login.findViewById(R.id.do_login_button).isEnabled());
        click(login, R.id.do_login_button);
        // A wrong password reaches the server and gets the refusal toast. The next attempt targets
        // port 1 on localhost and gets the network-error toast, so the two failures stay distinct
        // and neither logs in.
        waitForToast("用户名或密码错误");
        MyPreferenceManager.writeString(ctx, "server_url", "http://127.0.0.1:1");
        type(login, R.id.loginpassword, "123456");
        click(login, R.id.do_login_button);
        waitForToast("网络错误，登录失败，请稍后再试");
        assertFalse(AccountManager.isLogin(ctx));

        MyPreferenceManager.writeString(ctx, "server_url", server.baseUrl());
        // The padded user name still saves as "13800000000", so the input is trimmed before it is
        // used.
        type(login, R.id.loginusername, " 13800000000 ");
        click(login, R.id.do_login_button);
        // the columns switch to the user's subscriptions kept by the server
        waitFor(() -> login.isFinishing() && topColumns().equals(java.util.Arrays.asList("androidnews")));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AccountManager.isLogin(ctx));
        assertEquals("10001", MyPreferenceManager.readString(ctx, "accountuid", ""));
        assertEquals("13800000000", AccountManager.getUserName(ctx));
        assertEquals("123456", MyPreferenceManager.readString(ctx, "password", ""));
        assertFalse(MyPreferenceManager.readBoolean(ctx, "autoLogin", true));
        waitFor(() -> MyPreferenceManager.readInt(ctx, "TBCOUNT", -1) == 0);  // the usage record fetched
        waitFor(() -> "湘江读者".equals(text(main, R.id.biz_pc_main_info_profile_nickname)));
        // The pane's greeting ends with the city from `getProvinceAndCity` (index 1).
        waitFor(() -> text(main, R.id.biz_pc_main_info_profile_desc).endsWith(CityListManager.getProvinceAndCity(ctx, false)[1]));
        tapRow(main, R.id.biz_pc_main_info_other, "使用记录");
        assertEquals("com.briteria.rsn.biz.person.userecord.UseRecordFragment", started(main));
    }

    @Test
    public void registerChecksInOrderPicksTheDistrictAndTheNewAccountLogsIn() throws Exception {
        MainActivity main = start();
        click(main, R.id.biz_pc_main_info_profile);
        Activity login = next(main);
        click(login, R.id.do_register_text);
        ActivityController<BaseActivity> regScreen = Robolectric.buildActivity(BaseActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        Activity reg = regScreen.get();
        // The inputs are all bad at once to show the check order. Region is checked first, then
        // the 11-digit phone rule, then password match, and only then does registration succeed.
        type(reg, R.id.registerusername, "139123");
        type(reg, R.id.registerpassword, "pw1");
        type(reg, R.id.reregisterpassword, "pw2");
        click(reg, R.id.done_register);
        waitForToast("你所在的区域不能注册，请点击修改你的区域信息!");

        click(reg, R.id.edt_regist_location);
        // The register screen is paused and stopped while the city and district pickers run, then
        // restarted so it can show the region they chose.
        regScreen.pause().stop();
        Activity cities = next(reg);
        ListView list = (ListView) cities.findViewById(R.id.lv_regist_city);
        // Fourteen cities are listed, but only Changde and Yiyang are accepted; Changsha is
        // refused with a toast.
        assertEquals(14, list.getAdapter().getCount());
        tapRow(cities, R.id.lv_regist_city, "长沙市");
        waitForToast("暂时只开放常德和益阳，请重新选择");
        tapRow(cities, R.id.lv_regist_city, "益阳市");
        Activity districts = next(cities);
        tapRow(districts, R.id.lv_regist_district, "赫山区");
        // Picking a district finishes both picker screens at once.
        assertTrue(cities.isFinishing() && districts.isFinishing());
        regScreen.restart().start().resume();
        assertEquals("益阳市赫山区", text(reg, R.id.edt_regist_location));

        click(reg, R.id.done_register);
        waitForToast("请输入11位手机号码作为用户名!");
        type(reg, R.id.registerusername, "13912345678");
        click(reg, R.id.done_register);
        waitForToast("两次输入的密码不一致");
        type(reg, R.id.reregisterpassword, "pw1");
        click(reg, R.id.done_register);
        waitForToast("注册成功，请登录");
        assertTrue(reg.isFinishing());
        // A successful registration finishes the register screen and fills the login screen's user
        // name with the new number.
        assertEquals("13912345678", text(login, R.id.loginusername));

        click(login, R.id.do_register_text);
        Activity again = next(login);
        type(again, R.id.registerusername, "13912345678");
        type(again, R.id.registerpassword, "x");
        type(again, R.id.reregisterpassword, "x");
        click(again, R.id.done_register);
        // Registering the same number again is refused by the server with the "already exists"
        // toast.
        waitForToast("该用户已存在");

        // The login screen still holds the registered user name, so only the password needs
        // typing.
        type(login, R.id.loginpassword, "pw1");
        click(login, R.id.do_login_button);
        waitFor(() -> login.isFinishing() && AccountManager.isLogin(ctx));
        assertEquals("13912345678", AccountManager.getUserName(ctx));
    }

    @Test
    public void registerTakesTheRegionFromTheLocation() throws Exception {
        // The region comes from the "location_city" and "location_district" preferences, which
        // also set "districtPostCode".
        MyPreferenceManager.writeString(ctx, "location_city", "常德市");
        MyPreferenceManager.writeString(ctx, "location_district", "武陵区");
        MainActivity main = start();
        click(main, R.id.biz_pc_main_info_profile);
        Activity login = next(main);
        click(login, R.id.do_register_text);
        Activity reg = next(login);
        idle(300);
        assertEquals("常德市武陵区", text(reg, R.id.edt_regist_location));
        assertEquals("430702000000", MyPreferenceManager.readString(ctx, "districtPostCode", ""));
    }

    @Test
    public void profileShowsEditsTheNicknameFollowsTheCityAndLogsOut() throws Exception {
        // An extra logged-out column is inserted so that the logged-in set visibly differs and
        // logout can be checked to restore it.
        ContentValues mine = new ContentValues();
        mine.put("tid", "T1");
        mine.put("ename", "mine");
        ctx.getContentResolver().insert(BaseContentProvider.getUri("top_columns"), mine);
        List<String> before = topColumns();
        // logged in as the login screen leaves it: account saved, the user's columns in place
        AccountManager.saveAccount(ctx, "10001", "13800000000", "旧名", "", false, false);
        // Switching to the user's column mode is what a login leaves behind; the assertion
        // confirms the set changed.
        NewsColumnDao.switchColumnMode(ctx, true);
        assertFalse(before.equals(topColumns()));
        // One comment is posted as the user and one anonymous reply is posted to it; that reply is
        // what the "使用记录(1)" count in the pane reflects.
        CommentApi.postDiscuss(ctx, "3g_bbs", "t-1", null, "我的看法", "13800000000");
        CommentApi.postDiscuss(ctx, "3g_bbs", "t-1", "t-1_1", "说得对", "");  // someone replies to it
        MainActivity main = start();
        // the profile loader refreshes the header (nickname, avatar) from the server
        ImageView avatar = (ImageView) main.findViewById(R.id.biz_pc_main_info_profile_avatar);
        waitFor(() -> "湘江读者".equals(text(main, R.id.biz_pc_main_info_profile_nickname))
                && avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap() != null);
        waitFor(() -> find(main.findViewById(R.id.biz_pc_main_info_other), "使用记录(1)") != null);  // the replies to me
        click(main, R.id.biz_pc_main_info_profile);
        ActivityController<BaseActivity> pc = Robolectric.buildActivity(BaseActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        BaseActivity profile = pc.get();
        assertEquals("13800000000", text(profile, R.id.biz_pc_account_text_account));
        assertEquals("湘江读者", text(profile, R.id.biz_pc_account_update_nickname));

        // a city picked elsewhere reaches the profile and the pane's greeting
        CityListManager.setCurrentCity(ctx, "湖南", "常德");
        assertEquals("常德", text(profile, R.id.biz_pc_account_text_local));
        assertTrue(text(main, R.id.biz_pc_main_info_profile_desc).endsWith("常德"));
        menu(profile, 1);
        assertEquals("com.briteria.rsn.biz.plugin.manager.SelectCityFragment", started(profile));

        menu(profile, 0);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tabrow_update_nickname).getVisibility());
        type(profile, R.id.biz_pc_account_update_nickname, "资江渔夫");
        click(profile, R.id.biz_pc_account_update_confirm);
        // Destroying the profile screen before the check shows the pane already holds the new
        // nickname. The server's copy of the profile is then polled until it matches.
        pc.pause().stop().destroy();
        assertEquals("资江渔夫", text(main, R.id.biz_pc_main_info_profile_nickname));
        waitFor(() -> "资江渔夫".equals(((Map) ResultUtils.getData(PluginData.loadUserProfile(ctx, "13800000000"))).get("nick")));

        click(main, R.id.biz_pc_main_info_profile);
        BaseActivity again = (BaseActivity) next(main);
        // Logging out finishes the profile, clears the saved user name, resets the pane to "点击登录"
        // and restores the column set captured before login.
        menu(again, 2);
        assertTrue(again.isFinishing());
        assertFalse(AccountManager.isLogin(ctx));
        assertEquals("", AccountManager.getUserName(ctx));
        assertEquals("点击登录", text(main, R.id.biz_pc_main_info_profile_nickname));
        assertEquals(before, topColumns());
    }

    @Test
    public void passwordChangeFromSettingsChecksThenTheNewPasswordLogsIn() throws Exception {
        AccountManager.saveAccount(ctx, "10001", "13800000000", "湘江读者", "123456", true, false);
        MainActivity main = start();
        tapRow(main, R.id.biz_pc_main_plugin_list, "设置");
        Activity settings = next(main);
        click(settings, R.id.tv_modify_password);
        Activity a = next(settings);
        // The empty form fails on the current password first. New-password mismatch is then caught
        // before the server checks the current password, and a wrong current password clears its
        // field.
        click(a, R.id.btn_comfirm_modify);
        waitForToast("请输入登录密码");
        type(a, R.id.edt_modify_password, "bad");
        type(a, R.id.edt_modify_modify_password, "n1");
        type(a, R.id.edt_comfirm_modify_password, "n2");
        click(a, R.id.btn_comfirm_modify);
        waitForToast("两次输入的新密码不一致");
        type(a, R.id.edt_comfirm_modify_password, "n1");
        click(a, R.id.btn_comfirm_modify);
        waitForToast("当前密码错误，请重新输入");
        assertEquals("", text(a, R.id.edt_modify_password));
        type(a, R.id.edt_modify_password, "123456");
        type(a, R.id.edt_modify_modify_password, "n1");
        type(a, R.id.edt_comfirm_modify_password, "n1");
        click(a, R.id.btn_comfirm_modify);
        waitForToast("密码修改成功");
        assertTrue(a.isFinishing());
        assertEquals("n1", MyPreferenceManager.readString(ctx, "password", ""));
        // After the change the old password gets result code 8 and the new one succeeds.
        assertEquals(8, ResultUtils.getCode(AccountManager.login(ctx, "13800000000", "123456", true, false)));
        assertTrue(ResultUtils.isSuccess(AccountManager.login(ctx, "13800000000", "n1", true, false)));
    }
}
