package com.briteria.rsn.biz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.RuntimeEnvironment;

import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.biz.news.NewFragment;
import com.briteria.rsn.biz.news.detailpage.NewsPageActivity;
import com.briteria.rsn.biz.plugin.video.VideoPlayActivity;
import com.briteria.util.fragment.MyFragmentManager;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A trade web page loads its server page; video, tel and news links leave it, other links stay. */
@RunWith(RobolectricTestRunner.class)
public class TradePageTest {
    @Test
    public void linksGoWhereTheyBelong() {
        Context ctx = RuntimeEnvironment.getApplication();
        MyPreferenceManager.writeString(ctx, "server_url", "http://127.0.0.1:9");
        Bundle args = new Bundle();
        args.putString("actionUrl", "busi/trade.action");
        Intent intent = MyFragmentManager.getFragmentIntent(ctx, NewFragment.class.getName(), "NewFragment",
                args, null, BaseActivity.class);
        Activity a = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        WebView web = (WebView) a.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1:9/busi/trade.action", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "http://127.0.0.1:9/video/v1.mp4");
        assertEquals(VideoPlayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        client.shouldOverrideUrlLoading(web, "tel:07376000000");
        assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
        client.shouldOverrideUrlLoading(web, "http://127.0.0.1:9/news/post!info.action?id=1");
        assertEquals(NewsPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:9/busi/star.action"));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
