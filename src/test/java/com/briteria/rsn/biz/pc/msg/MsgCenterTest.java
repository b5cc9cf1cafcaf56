/*
 * Robolectric tests for the message centre, opened from the launcher's person centre. The first
 * test checks that messages are grouped under day header rows, that tapping a header loads the
 * next page and that a pull-to-refresh drag drops back to one page. It also checks how article and
 * topic rows open. The second test recreates the screen after stopping the server, to show the
 * rows survive without a new request.
 */
package com.briteria.rsn.biz.pc.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briteria.rsn.AppTestSupport;
import com.briteria.rsn.R;
import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.phone.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The person centre's message centre, reached from the launcher. */
public class MsgCenterTest extends AppTestSupport {
    @Test
    public void messagesAreGroupedByDayPageOnRefreshAndOpenTheirPages() throws Exception {
        Activity a = openPlugin(launch(), R.drawable.biz_pc_go_msg);
        ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> find(list, "专题：洞庭湖生态保护") != null);
        View row = find(list, "赫山区新增三条公交线路");
        // find returns a view inside the row; climbing parents until the list's direct child is
        // reached gives the row, whose tag view can then be read.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        assertEquals("视频", ((TextView) row.findViewById(R.id.tag)).getText().toString());  // its TAG
        assertNotNull(find(list, "专题：资江风光带建设"));  // two topics, neither with a docid
        // The first page holds 20 message rows; the list's item 0 is a plain string header, not a
        // message.
        assertEquals(20, maps(list).size());
        assertEquals("2024-05-06", list.getAdapter().getItem(0));
        // Tapping a header row starts nothing and instead loads the next page, taking the count
        // from 20 to 23.
        tapItem(list, "2024-05-05");
        assertNull(shadowOf(a).getNextStartedActivity());
        waitFor(() -> find(list, "图书馆开放通知（第23期）") != null);
        assertEquals(23, maps(list).size());

        android.view.View pull = a.findViewById(R.id.base_pull_list);
        // A drag down the pull list from y 10 to 700, then release, refreshes; the refresh brings
        // back a single page of 20.
        touch(pull, MotionEvent.ACTION_DOWN, 10);
        touch(pull, MotionEvent.ACTION_MOVE, 60);
        touch(pull, MotionEvent.ACTION_MOVE, 700);
        touch(pull, MotionEvent.ACTION_UP, 700);
        waitFor(() -> maps(list).size() == 20);

        tapItem(list, "赫山区新增三条公交线路");
        Bundle news = shadowOf(a).getNextStartedActivity().getBundleExtra("param_news");
        // An article message opens the news page with its docid and summary in the "param_news"
        // bundle.
        assertEquals("MSG0002", news.getString("docid"));
        assertEquals("新线路下周一开通，覆盖城区主要社区。", news.getString("desc"));
        tapItem(list, "专题：洞庭湖生态保护");
        // A topic row has no docid, so it opens its topic through start_fragment_args with
        // columnId "S_3".
        assertEquals("S_3", shadowOf(a).getNextStartedActivity().getBundleExtra("start_fragment_args").getString("columnId"));
    }

    @Test
    public void messagesStayWhenTheScreenIsRecreatedWithoutTheServer() throws Exception {
        Activity main = launch();
        tapIcon(main, R.drawable.biz_pc_go_msg);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The screen is built from the launcher's own intent under a controller, so it can be
        // recreated within the test.
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class, intent).setup();
        waitFor(() -> find(screen.get().findViewById(android.R.id.list), "专题：洞庭湖生态保护") != null);
        // Once the server is stopped, the rows after recreate can only come from what the screen
        // or the app already holds.
        server.stop();
        screen.recreate();
        assertNotNull(find(screen.get().findViewById(android.R.id.list), "专题：洞庭湖生态保护"));
    }
}
