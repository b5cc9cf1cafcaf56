/*
 * Opens the article activity against the stub server and checks the article fragment and its
 * JavaScript bridge. Covered are rendering, caching, retry, the second part of long articles, text
 * size, collecting, links and pictures, the tablet layout and Back from a push. start builds the
 * activity and keeps the activity, fragment and web view in fields. open also waits for the web
 * view to show and returns the bridge object that the page script reaches as "news". Several tests
 * point "server_url" at a closed port to prove the cache is used.
 */
package com.briteria.rsn.biz.news.detailpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.briteria.rsn.AppTestSupport;
import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseNoAnimationActivity;
import com.briteria.rsn.base.data.CollectRecord;
import com.briteria.rsn.base.data.CollectRecordFactory;
import com.briteria.rsn.base.util.ConfigChecker;
import com.briteria.rsn.biz.plugin.video.VideoPlayFragment;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.pref.MyPreferenceManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StubServer;

/** The article page (NewsPageActivity + NewsPageFragment) against the stub server. */
public class NewsPageTest extends AppTestSupport {
    private NewsPageActivity activity;
    private NewsPageFragment page;
    private WebView web;

    private void start(String docId) {
        // Every test except the push one uses the same column, title, comment count and digest;
        // only the doc id varies.
        Intent intent = NewsPageActivity.createNewsIntent(ctx, docId, "T1", "要闻", null, "3跟贴", "会议摘要");
        activity = Robolectric.buildActivity(NewsPageActivity.class, intent).setup().get();
        page = (NewsPageFragment) activity.getSupportFragmentManager().findFragmentByTag("news_detail");
        web = (WebView) page.getView().findViewById(R.id.webView);
    }

    private NewsPageFragment.JavaScriptInterface open(String docId) throws Exception {
        start(docId);
        waitFor(() -> web.getVisibility() == View.VISIBLE);
        // The web view turns visible only once the article has loaded, so the bridge is returned
        // after its data is ready.
        return (NewsPageFragment.JavaScriptInterface) shadowOf(web).getJavascriptInterface("news");
    }

    @Test
    public void opensRendersAndCachesArticle() throws Exception {
        NewsPageFragment.JavaScriptInterface news = open("10110-1");
        assertEquals("file:///android_asset/newspage.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(ctx.getAssets().open("newspage.html").read() > 0);
        assertEquals("本市召开组织工作会议（1）", news.getTitle());  // as column "10110" lists doc "10110-1"
        assertEquals("来源:本市新闻中心", news.getSource());
        assertEquals(1, news.hasNext());
        String body = news.getBody();
        // In the body, the picture becomes news.showBigPic(1) and the link becomes news.toLink(0).
        // The first part has no related-article calls.
        assertTrue(body, body.contains("会议部署了下一阶段的重点工作。") && body.contains("/img/10110-1-1.png") && body.contains("news.showBigPic(1)")
                && body.contains("news.toLink(0)\">学习教育</a>"));
        assertFalse(body.contains("toRelative"));
        // The cache is written after rendering, so it is awaited before checking it.
        waitFor(() -> NewsDetailUtils.loadCachedContent(ctx, "10110-1") != null);
        assertTrue(ConfigChecker.check(ctx, "10110-1"));
        // opened again with no server: from the cache
        MyPreferenceManager.writeString(ctx, "server_url", "http://127.0.0.1:1");
        assertEquals("本市召开组织工作会议（1）", open("10110-1").getTitle());
    }

    @Test
    public void failedLoadShowsRetryAndTapRetries() throws Exception {
        server.stop();
        start("10110-2");
        View empty = page.getView().findViewById(R.id.empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // A new stub gets a new port, so its URL must be written to the preferences before the
        // retry uses it.
        server = StubServer.start(0);
        MyPreferenceManager.writeString(ctx, "server_url", server.baseUrl());
        empty.performClick();
        waitFor(() -> web.getVisibility() == View.VISIBLE);
    }

    @Test
    public void getMoreFetchesAndAppendsTheTail() throws Exception {
        NewsPageFragment.JavaScriptInterface news = open("10110-3");
        news.getBody();
        news.getMore();
        // getMore fetches the second part, then calls javascript:getMore() so the page asks for it
        // through getMoreBody.
        waitFor(() -> "javascript:getMore()".equals(shadowOf(web).getLastLoadedUrl()));
        String more = news.getMoreBody();
        assertTrue(more, more.contains("下半部分") && !more.contains("上半部分"));
        // The second part holds showBigPic(2), toLink(1) and toRelative(1).
        assertTrue(more, more.contains("showBigPic(2)") && more.contains("toLink(1)") && more.contains("toRelative(1)"));
        news.toLink(1);
        // This local web is the opened URL string; it hides the WebView field for the rest of the
        // method.
        String web = shadowOf(activity).getNextStartedActivity().getDataString();
        assertEquals(server.baseUrl() + "/web/policy.html", web);
        // Fetching that URL directly shows the server returns the policy page a browser would get.
        assertTrue(HttpUtil.get(ctx, web).contains("稳步推进基层组织建设"));  // the page a browser gets
        news.toRelative(1);
        assertEquals("T5-2", shadowOf(activity).getNextStartedActivity().getBundleExtra("param_news").getString("docid"));
        news.showBigPic(2); // a picture of a photo set opens the set
        // A picture from a photo set starts a fragment activity whose arguments carry the set's
        // columnId.
        assertEquals("S_5", shadowOf(activity).getNextStartedActivity().getBundleExtra(MyFragmentManager.EXTRA_FRAGMENT_ARGS).getString("columnId"));
        news.showBigPic(3); // a video to play outside the app
        assertEquals("video/mp4", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void getMoreNumbersEachVideoOfTheTailWhenTheFirstPartHasNoPicturesOrLinks() throws Exception {
        // The template takes a placeholder index, the server URL and a file number. The first part
        // has one video, VIDEO#0 (0.mp4). The second part reuses VIDEO#0 and VIDEO#1 for 1.mp4 and
        // 2.mp4.
        String video = "{\"ref\": \"<!--VIDEO#%d-->\", \"alt\": \"\", \"cover\": \"\", \"url_mp4\": \"%s/video/%d.mp4\", \"broadcast\": \"out\"}";
        String full = "{\"title\": \"会议\", \"ptime\": \"2024-05-20 09:30:00\", \"source\": \"本市新闻中心\", \"replyBoard\": \"3g_bbs\", \"hasNext\": true,"
                + " \"template\": \"normal\", \"replyCount\": 0, \"body\": \"<p>上半部分</p><!--VIDEO#0-->\", \"video\": [" + String.format(video, 0, server.baseUrl(), 0) + "]}";
        String tail = "{\"hasNext\": false, \"body\": \"<p>下半部分</p><!--VIDEO#0--><!--VIDEO#1-->\", \"video\": ["
                + String.format(video, 0, server.baseUrl(), 1) + ", " + String.format(video, 1, server.baseUrl(), 2) + "]}";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);  // where the whole article is cached
        // The route answers with a JSON object keyed by the requested id. It returns the second
        // part when "part" is "tail", otherwise the first part.
        server.route("phone/post!info.action", r -> StubServer.Reply.json("{\"" + r.param("id") + "\": " + ("tail".equals(r.param("part")) ? tail : full) + "}"));
        NewsPageFragment.JavaScriptInterface news = open("10110-6");
        news.getBody();
        news.getMore();
        waitFor(() -> "javascript:getMore()".equals(shadowOf(web).getLastLoadedUrl()));
        String more = news.getMoreBody();
        // The first part's video already took index 0, so the tail's two videos are numbered 1 and
        // 2. showBigPic(1) therefore opens 1.mp4, not 0.mp4.
        assertTrue(more, more.contains("showBigPic(1)") && more.contains("showBigPic(2)"));
        news.showBigPic(1);
        assertEquals(server.baseUrl() + "/video/1.mp4", shadowOf(activity).getNextStartedActivity().getDataString());
        // the whole article as cached, opened again with no server
        waitFor(() -> String.valueOf(NewsDetailUtils.loadCachedContent(ctx, "10110-6")).contains("下半部分"));
        MyPreferenceManager.writeString(ctx, "server_url", "http://127.0.0.1:1");
        // Reopened offline, the cached body holds both parts with the same numbering as when it
        // was loaded live.
        String body = open("10110-6").getBody();
        assertTrue(body, body.contains("showBigPic(1)") && body.contains("showBigPic(2)"));
    }

    @Test
    public void textSizeIsSavedAndPageReloaded() throws Exception {
        NewsPageFragment.JavaScriptInterface news = open("10110-4");
        news.getBody();
        // Loading about:blank first means the asset URL asserted at the end can only come from a
        // reload after the size change.
        web.loadUrl("about:blank");
        page.clickActionBarButtons(100003, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 4 is picked, then the positive button confirms it; idle(0) runs the posted save and
        // reload.
        shadowOf(dialog).clickOnItem(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(4, news.getTextSize());
        assertEquals("file:///android_asset/newspage.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void collectAndUncollect() throws Exception {
        open("10110-5");
        // An article is collected by its doc id with type 1, not by URL as comments are.
        CollectRecord record = CollectRecordFactory.newRecord();
        record.docId = "10110-5";
        record.type = 1;
        CollectRecordFactory factory = new CollectRecordFactory(ctx);
        page.clickActionBarButtons(100003, 0);
        assertTrue(factory.findId(record) != -1);
        // The action menu's text follows the collect state, so it now offers "取消收藏".
        page.getActionBar().getActionButton(100003).performClick(); // the menu now offers to uncollect
        assertNotNull(find(shadowOf(ctx).getLatestPopupWindow().getContentView(), "取消收藏"));
        page.clickActionBarButtons(100003, 0);
        assertEquals(-1, factory.findId(record));
    }

    @Test
    public void linksPicturesAndPictureNews() throws Exception {
        NewsPageFragment.JavaScriptInterface news = open("10110-6");
        news.toLink(0);
        Intent doc = shadowOf(activity).getNextStartedActivity();
        assertEquals("T5-15", doc.getBundleExtra("param_news").getString("docid"));
        news.showBigPic(1);
        // showBigPic(1) on this article starts VideoPlayFragment inside the app, while
        // showBigPic(0) opens ShowPicFragment.
        assertEquals(VideoPlayFragment.class.getName(), MyFragmentManager.getStartFragmentClass(shadowOf(activity).getNextStartedActivity()));
        news.showBigPic(0);
        Intent pic = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowPicFragment.class.getName(), MyFragmentManager.getStartFragmentClass(pic));
        // The captured intent is started by hand, because Robolectric records started activities
        // without launching them.
        Activity big = Robolectric.buildActivity(BaseNoAnimationActivity.class, pic).setup().get();
        ImageView image = (ImageView) big.findViewById(R.id.bigpic);
        // The big picture is fetched asynchronously, and downloading needs the bitmap.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        click(big, R.id.download_button);
        // The download is saved under the external storage directory, named after the doc id and
        // the picture number.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "briteria/rsn/rsn_down_pic/10110-6-1.png").isFile());
        image.performClick();
        assertTrue(big.isFinishing());
        // Doc T5-3 reports hasNext 2, so hasNext passes the server's value through and is not just
        // 0 or 1.
        assertEquals(2, open("T5-3").hasNext());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletCollectButtonFollowsTheState() throws Exception {
        MyPreferenceManager.writeString(ctx, "server_url", "http://127.0.0.1:1");
        start("10110-7");
        View empty = page.getView().findViewById(R.id.empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        ImageView button = (ImageView) page.getActionBar().getActionButton(2);
        // With no article loaded, the click records nothing, so the icon below still shows the
        // uncollected state.
        button.performClick(); // no article: only a hint
        MyPreferenceManager.writeString(ctx, "server_url", server.baseUrl());
        empty.performClick();
        waitFor(() -> web.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.biz_news_newspage_un_collect_icon, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals("file:///android_asset/tablet_newspage.html", shadowOf(web).getLastLoadedUrl());
        button.performClick();
        assertEquals(R.drawable.biz_news_newspage_collect_icon, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backFromAPushOpensTheMainScreen() {
        // With "from_push" set, Back must start MainActivity, because no main screen is
        // underneath.
        Intent intent = NewsPageActivity.createNewsIntent(ctx, "t-8", null, null, null, "", "").putExtra("from_push", true);
        activity = Robolectric.buildActivity(NewsPageActivity.class, intent).setup().get();
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
