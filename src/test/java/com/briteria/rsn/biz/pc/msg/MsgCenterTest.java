package com.briteria.rsn.biz.pc.msg;

import static com.briteria.rsn.biz.newscache.SpecialListTest.find;
import static com.briteria.rsn.biz.newscache.SpecialListTest.waitFor;
import static com.briteria.rsn.biz.plugin.PluginTest.next;
import static com.briteria.rsn.biz.plugin.PluginTest.startApp;
import static com.briteria.rsn.biz.plugin.PluginTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.briteria.rsn.R;
import com.briteria.rsn.phone.main.MainActivity;
import com.briteria.util.pref.MyPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.StubServer;

/** The person centre's message centre, reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MsgCenterTest {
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

    private static int messages(ListView list) {
        ListAdapter adapter = list.getAdapter();
        int n = 0;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            n += adapter.getItem(i) instanceof Map ? 1 : 0;
        }
        return n;
    }

    private static void touch(android.view.View v, int action, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, 10, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void messagesAreGroupedByDayPageOnRefreshAndOpenTheirPages() throws Exception {
        MainActivity main = startApp(ctx);
        GridView grid = (GridView) main.findViewById(R.id.biz_pc_main_info_other);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((Map) grid.getItemAtPosition(i)).get("infothericon").equals(R.drawable.biz_pc_go_msg)) {
                grid.performItemClick(null, i, i);
            }
        }
        Activity a = next(main);
        ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> messages(list) == 20);
        assertEquals("2024-05-06", list.getAdapter().getItem(0));
        tapItem(list, "2024-05-05");
        assertNull(shadowOf(a).getNextStartedActivity());
        waitFor(() -> find(list, "图书馆开放通知（第23期）") != null);
        assertEquals(23, messages(list));

        android.view.View pull = a.findViewById(R.id.base_pull_list);
        touch(pull, MotionEvent.ACTION_DOWN, 10);
        touch(pull, MotionEvent.ACTION_MOVE, 60);
        touch(pull, MotionEvent.ACTION_MOVE, 700);
        touch(pull, MotionEvent.ACTION_UP, 700);
        waitFor(() -> messages(list) == 20);

        tapItem(list, "赫山区新增三条公交线路");
        Bundle news = shadowOf(a).getNextStartedActivity().getBundleExtra("param_news");
        assertEquals("MSG0002", news.getString("docid"));
        assertEquals("新线路下周一开通，覆盖城区主要社区。", news.getString("desc"));
        tapItem(list, "专题：洞庭湖生态保护");
        assertEquals("S0001", shadowOf(a).getNextStartedActivity().getBundleExtra("start_fragment_args").getString("columnId"));
    }
}
