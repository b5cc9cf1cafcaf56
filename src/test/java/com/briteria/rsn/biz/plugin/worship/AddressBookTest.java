/*
 * A Robolectric test for the unit address book opened from the person centre's plugin row. The
 * test walks units page by page, then into a unit and a sub-unit down to its contacts. It then
 * climbs back through the crumb bar, where tapping an earlier crumb shows that level again and
 * drops the crumbs after it.
 */
package com.briteria.rsn.biz.plugin.worship;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.briteria.rsn.AppTestSupport;
import com.briteria.rsn.R;

import org.junit.Test;

import java.util.Collections;

/** The unit address book, opened from the person centre's plugin row after the launcher. */
public class AddressBookTest extends AppTestSupport {
    @Test
    public void drillsDownByPagesToContactsAndBackByCrumb() throws Exception {
        Activity a = openPlugin(launch(), R.drawable.biz_plugin_worship_icon);
        // pages of 5: showing the list's end brings the second page with the last two units
        waitFor(() -> find(a.findViewById(R.id.partfragment_content), "市卫生健康委员会  (1)") != null);
        // Both pages are stored: 5 units from the first page plus 2 from the second give 7 rows
        // with PARENTID -1001.
        assertEquals(7, Collections.frequency(column("PART", "PARENTID", null), "-1001"));
        tapItem(a.findViewById(R.id.partfragment_content), "市政府办公室  (6)");
        waitFor(() -> find(a.findViewById(R.id.linearLayoutMenu), "市政府办公室") != null
                && find(a.findViewById(R.id.partfragment_content), "秘书科  (2)") != null);
        tapItem(a.findViewById(R.id.partfragment_content), "秘书科  (2)");
        waitFor(() -> find(a.findViewById(R.id.partfragment_content), "张伟") != null);
        // Tapping a crumb above the current level shows that unit's children again, and the
        // sub-unit's crumb is removed.
        find(a.findViewById(R.id.linearLayoutMenu), "市政府办公室").performClick();
        waitFor(() -> find(a.findViewById(R.id.partfragment_content), "综合科  (4)") != null);
        assertEquals(null, find(a.findViewById(R.id.linearLayoutMenu), "秘书科"));
        // The root crumb returns to the top-level units.
        find(a.findViewById(R.id.linearLayoutMenu), "单位通讯录").performClick();
        waitFor(() -> find(a.findViewById(R.id.partfragment_content), "市委办公室  (2)") != null);
    }
}
