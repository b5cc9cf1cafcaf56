package com.briteria.rsn.biz.plugin;

import static com.briteria.rsn.biz.newscache.SpecialListTest.find;
import static com.briteria.rsn.biz.newscache.SpecialListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.biz.pc.a.AccountManager;
import com.briteria.rsn.biz.plugin.manager.CityListManager;
import com.briteria.rsn.biz.plugin.manager.CityListener;
import com.briteria.rsn.biz.plugin.manager.SelectCityFragment;
import com.briteria.rsn.biz.plugin.recommend.AddRecommend;
import com.briteria.rsn.biz.plugin.search.SearchNewsFragment;
import com.briteria.rsn.biz.plugin.search.SearchNewsHelper;
import com.briteria.rsn.biz.plugin.sms.SMSSendFragment;
import com.briteria.rsn.biz.plugin.worship.WorshipTreeFragment1;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.PluginRoutes;
import stubs.StubServer;

/** Person-centre plugins: search, feedback, SMS, city pick, unit address book. */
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

    private Activity open(Class<?> fragment, String tag) {
        Intent intent = MyFragmentManager.getFragmentIntent(ctx, fragment.getName(), tag, null, null, BaseActivity.class);
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void searchShowsResultsAndKeepsHistory() throws Exception {
        Activity a = open(SearchNewsFragment.class, "SearchNewsFragment");
        a.findViewById(R.id.search_submit_button).performClick();
        assertNotNull(find(ShadowToast.getLatestToast().getView(), "请输入内容"));
        type(a, R.id.news_search_edit, "防汛");
        a.findViewById(R.id.search_submit_button).performClick();
        ListView results = (ListView) a.findViewById(R.id.search_list);
        waitFor(() -> results.getAdapter().getCount() == 2);
        assertNotNull(find(results, "益阳市召开防汛工作会议"));
        assertEquals("防汛", SearchNewsHelper.loadCachedList("search_history_word_tag_file", ctx).get(0));
        assertNotNull(find(open(SearchNewsFragment.class, "SearchNewsFragment").findViewById(android.R.id.list), "防汛"));
    }

    @Test
    public void feedbackIsPostedWithTheUserId() throws Exception {
        AccountManager.saveAccount(ctx, "10086", "13800000000", "小王", "", false, false);
        Activity a = open(AddRecommend.class, "AddRecommend");
        type(a, R.id.feedback_content, "推荐人张三");
        a.findViewById(R.id.feedback_submit).performClick();
        waitFor(() -> a.isFinishing());
        Map<String, String> posted = PluginRoutes.feedback().get(PluginRoutes.feedback().size() - 1);
        assertEquals("10086", posted.get("userId"));
        assertEquals("推荐人张三", posted.get("context"));
    }

    @Test
    public void smsGoesToTheTypedNumber() throws Exception {
        Activity a = open(SMSSendFragment.class, "SMSSendFragment");
        type(a, R.id.sns_send_edit, "13912345678");
        a.findViewById(R.id.revert).performClick();
        assertEquals("13912345678", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().contains("下载地址"));
        assertEquals("", ((EditText) a.findViewById(R.id.sns_send_edit)).getText().toString());
    }

    @Test
    public void pickingACityFromTheSearchSavesItAndTellsListeners() throws Exception {
        final String[] told = new String[1];
        CityListManager.register(new CityListener() {
            @Override
            public void onCityChanged(String province, String city) {
                told[0] = city;
            }
        });
        MyPreferenceManager.writeString(ctx, "location_city", "长沙");
        Activity a = open(SelectCityFragment.class, "SelectCityFragment");
        ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 16 && "长沙".equals(((Map) list.getAdapter().getItem(1)).get("city")));
        type(a, R.id.search_edit, "常");
        ListView found = (ListView) a.findViewById(R.id.search_list);
        waitFor(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        assertEquals("常德", CityListManager.getProvinceAndCity(ctx, false)[1]);
        assertEquals("常德", told[0]);
        assertTrue(a.isFinishing());
    }

    @Test
    public void addressBookDrillsDownToContacts() throws Exception {
        Activity a = open(WorshipTreeFragment1.class, "WorshipTreeFragment1");
        waitFor(() -> find(a.getWindow().getDecorView(), "市政府办公室  (6)") != null);
        clickRow(a, "市政府办公室  (6)");
        waitFor(() -> find(a.findViewById(R.id.linearLayoutMenu), "市政府办公室") != null
                && find(a.findViewById(R.id.partfragment_content), "秘书科  (2)") != null);
        clickRow(a, "秘书科  (2)");
        waitFor(() -> find(a.findViewById(R.id.partfragment_content), "张伟") != null);
        find(a.findViewById(R.id.linearLayoutMenu), "单位通讯录").performClick();
        waitFor(() -> find(a.findViewById(R.id.partfragment_content), "市委办公室  (2)") != null);
    }

    private static ListView clickRow(Activity a, String text) throws Exception {
        ListView list = (ListView) a.findViewById(R.id.partfragment_content).findViewById(android.R.id.list);
        android.view.View row = find(list, text);
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        return list;
    }
}
