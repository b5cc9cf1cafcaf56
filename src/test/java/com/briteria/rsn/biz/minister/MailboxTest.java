/*
 * Opens the minister mailbox tab in the main activity and waits for its board post, comment count
 * and comments to load from the stub server. It then sends a letter, which the stub's ConfigRoutes
 * records, and opens the right pane from action button 0. Finally it leaves the tab and comes
 * back. The tab must not have added a second BoardDocFragment or a second child to its content
 * container.
 */
package com.briteria.rsn.biz.minister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briteria.rsn.AppTestSupport;
import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.view.MySlidingDrawer;
import com.briteria.rsn.biz.minister.emial.BoardDocFragment;
import com.briteria.rsn.phone.main.MainActivity;

import org.junit.Test;

import stubs.ConfigRoutes;

/** The minister mailbox tab: the board post with its comment count, writing to the mailbox, the right pane. */
public class MailboxTest extends AppTestSupport {
    @Test
    public void showsPostWritesToMailboxAndOpensRightPane() throws Exception {
        MainActivity main = launch();
        MainActivity.changeMenuItem("deptemail");
        final Fragment tab = main.getSupportFragmentManager().findFragmentByTag("deptemail");
        // The tab loads asynchronously, so its views are checked only after the post title shows.
        waitFor(() -> find(tab.getView(), "欢迎给部长写信") != null);
        assertEquals("2跟帖", ((TextView) tab.getView().findViewById(R.id.bbs_comment_count)).getText().toString());
        assertTrue(find(tab.getView(), "希望多听听基层的声音。") != null);  // its comments below

        final EditText input = (EditText) tab.getView().findViewById(R.id.reply_edit);
        // The input stays disabled until the post has loaded, so text set earlier could not be
        // sent.
        waitFor(() -> input.isEnabled());
        input.setText("建议修缮村里的道路");
        tab.getView().findViewById(R.id.reply_send).performClick();
        waitFor(() -> toast() != null);
        assertEquals(ctx.getString(R.string.biz_post_mailbox_sent), toast());
        // ConfigRoutes.mailbox() keeps what the stub received. The first entry holds the body and
        // the "threaded" value the tab sent with it.
        assertEquals("建议修缮村里的道路", ConfigRoutes.mailbox().get(0).get("body"));
        assertEquals("230556", ConfigRoutes.mailbox().get(0).get("threaded"));

        ((ActionBarFragment) tab).getActionBar().getActionButton(0).performClick();
        waitFor(() -> ((MySlidingDrawer) main.findViewById(R.id.slide_container)).isShowRightPane());

        // Switching to another tab and back recreates the tab's view while reusing the fragment
        // found above.
        MainActivity.changeMenuItem("videos");
        MainActivity.changeMenuItem("deptemail");
        waitFor(() -> find(tab.getView(), "欢迎给部长写信") != null);
        int copies = 0;
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            // Only child fragments that are still added are counted, so one detached earlier does
            // not count as a copy.
            copies += f instanceof BoardDocFragment && f.isAdded() ? 1 : 0;
        }
        assertEquals(1, copies);
        assertEquals(1, ((ViewGroup) tab.getView().findViewById(R.id.partfragment_content)).getChildCount());
    }
}
