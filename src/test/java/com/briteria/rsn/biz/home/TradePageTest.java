/*
 * Adds the Trade tab through the side menu, checks the server page its web view loads, then feeds
 * URLs straight to the tab's WebViewClient. Video, tel and news URLs each start their own
 * activity. Any other server URL returns false, so it stays in the web view.
 */
package com.briteria.rsn.biz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briteria.rsn.AppTestSupport;
import com.briteria.rsn.R;
import com.briteria.rsn.biz.news.detailpage.NewsPageActivity;
import com.briteria.rsn.biz.plugin.video.VideoPlayActivity;
import com.briteria.rsn.base.view.menu.Win8MenuView;
import com.briteria.rsn.phone.main.MainActivity;

import org.junit.Test;

/** The Trade tab (added from the "+" box): a trade web page loads its server page; video, tel and news links leave it, other links stay. */
public class TradePageTest extends AppTestSupport {
    @Test
    public void linksGoWhereTheyBelong() throws Exception {
        MainActivity a = launch();
        ((Win8MenuView) a.findViewById(R.id.slide_left)).addNewBox("trade");  // as the "+" box's list does
        MainActivity.changeMenuItem("trade");
        WebView web = (WebView) a.getSupportFragmentManager().findFragmentByTag("trade").getView().findViewById(R.id.web_view);
        assertEquals(server.baseUrl() + "/busi/trade.action", shadowOf(web).getLastLoadedUrl());
        // The server is stopped, so the routing below can depend only on the URL text and starts
        // no loads.
        server.stop();

        WebViewClient client = shadowOf(web).getWebViewClient();
        // An .mp4 URL on the server opens VideoPlayActivity instead of loading in the page.
        client.shouldOverrideUrlLoading(web, server.baseUrl() + "/video/v1.mp4");
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // A tel: URL becomes an ACTION_DIAL intent.
        client.shouldOverrideUrlLoading(web, "tel:07376000000");
        assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(web, server.baseUrl() + "/news/post!info.action?id=1");
        assertEquals(NewsPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // false means the web view loads the page itself. The next check confirms no activity was
        // started for it.
        assertFalse(client.shouldOverrideUrlLoading(web, server.baseUrl() + "/busi/star.action"));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
