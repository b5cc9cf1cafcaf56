package com.briteria.rsn.biz.minister;

import static com.briteria.rsn.biz.newscache.SpecialListTest.find;
import static com.briteria.rsn.biz.newscache.SpecialListTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.view.MySlidingDrawer;
import com.briteria.rsn.biz.minister.emial.BoardDocFragment;
import com.briteria.rsn.biz.videos.VideoColumnTest;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ConfigRoutes;
import stubs.StubServer;

/** The minister mailbox tab: the board post with its comment count, writing to the mailbox, the right pane. */
@RunWith(RobolectricTestRunner.class)
public class MailboxTest {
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

    @Test
    public void showsPostWritesToMailboxAndOpensRightPane() throws Exception {
        MainActivity main = VideoColumnTest.launch(ctx);
        MainActivity.changeMenuItem("deptemail");
        final Fragment tab = main.getSupportFragmentManager().findFragmentByTag("deptemail");
        waitFor(() -> find(tab.getView(), "基层党组织建设工作会议召开") != null);
        assertEquals("6跟帖", ((TextView) tab.getView().findViewById(R.id.bbs_comment_count)).getText().toString());
        assertTrue(find(tab.getView(), "会议开得好，很受鼓舞。") != null);  // its comments below

        final EditText input = (EditText) tab.getView().findViewById(R.id.reply_edit);
        waitFor(() -> input.isEnabled());
        input.setText("建议修缮村里的道路");
        tab.getView().findViewById(R.id.reply_send).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(ctx.getString(R.string.biz_post_mailbox_sent), ((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.toasttext)).getText().toString());
        assertEquals("建议修缮村里的道路", ConfigRoutes.mailbox().get(0).get("body"));
        assertEquals("230556", ConfigRoutes.mailbox().get(0).get("threaded"));

        ((ActionBarFragment) tab).getActionBar().getActionButton(0).performClick();
        waitFor(() -> ((MySlidingDrawer) main.findViewById(R.id.slide_container)).isShowRightPane());

        MainActivity.changeMenuItem("videos");
        MainActivity.changeMenuItem("deptemail");
        waitFor(() -> find(tab.getView(), "基层党组织建设工作会议召开") != null);
        int copies = 0;
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            copies += f instanceof BoardDocFragment && f.isAdded() ? 1 : 0;
        }
        assertEquals(1, copies);
        assertEquals(1, ((ViewGroup) tab.getView().findViewById(R.id.partfragment_content)).getChildCount());
    }
}
