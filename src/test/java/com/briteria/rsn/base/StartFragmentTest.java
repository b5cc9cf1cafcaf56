/*
 * Checks that a BaseActivity hosts the fragment class and tag its intent names, together with the
 * given arguments. It also checks that the shared action bar passes its buttons and the back key
 * on to the fragment and the activity. The screen helper builds the activity, and each test finds
 * the fragment again by the tag it passed.
 */
package com.briteria.rsn.base;

import static com.briteria.rsn.AppTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briteria.rsn.base.activity.BaseActivity;
import com.briteria.rsn.base.c.ActionBarFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartFragmentTest {

    /**
     * Minimal fragment under test. Its content is a TextView showing the "text" argument, so it
     * must be given arguments holding that key. It also records the id of the last action button
     * clicked.
     */
    public static class Page extends ActionBarFragment {
        /**
         * Stays -1 until a button is clicked; the button's position is not kept.
         */
        int clicked = -1;

        @Override
        public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
            TextView tv = new TextView(getActivity());
            tv.setText(getArguments().getString("text"));
            return tv;
        }

        @Override
        public void clickActionBarButtons(int id, int position) {
            clicked = id;
        }
    }

    @Test
    public void activityHostsTheFragmentNamedOnItsIntent() {
        Bundle args = new Bundle();
        args.putString("text", "hello");
        BaseActivity activity = screen(Page.class, "page", args);

        Page page = (Page) activity.getSupportFragmentManager().findFragmentByTag("page");
        assertNotNull(page);
        assertEquals("hello", page.getArguments().getString("text"));
        assertNotNull(page.getActionBar());

        // an action button reports its id to the fragment
        page.getActionBar().addActionButton(7, "x", android.R.drawable.ic_menu_add);
        // Id 7 travels from the button's click to clickActionBarButtons, which stores it in
        // clicked.
        page.getActionBar().getActionButton(7).performClick();
        assertEquals(7, page.clicked);

        // the back button of the bar goes back: the activity finishes
        assertFalse(activity.isFinishing());
        activity.findViewById(com.briteria.rsn.R.id.base_action_bar_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyClosesAnOpenDropDownBeforeLeaving() {
        Bundle args = new Bundle();
        args.putString("text", "t");
        BaseActivity activity = screen(Page.class, "page", args);
        Page page = (Page) activity.getSupportFragmentManager().findFragmentByTag("page");
        // A raw list with one spinner item, enough for the drop-down to have something to show.
        java.util.List items = new java.util.ArrayList();
        items.add(com.briteria.rsn.base.view.Actionbar.newSpinnerItem("a", null));
        page.getActionBar().addSpinnerButton(3, null, android.R.drawable.ic_menu_more, items);
        com.briteria.rsn.base.view.DropdownSpinner more =
                (com.briteria.rsn.base.view.DropdownSpinner) page.getActionBar().getActionButton(3);
        more.performClick();
        assertTrue(more.isShowing());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown returns true, meaning the back key was consumed. It closes the open drop-down
        // and does not finish the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(more.isShowing());
        assertFalse(activity.isFinishing());
    }
}
