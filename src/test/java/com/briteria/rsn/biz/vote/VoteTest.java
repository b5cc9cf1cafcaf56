/*
 * Follows a vote from the launcher's Vote tab. The open vote lists numbered choices. Tapping one
 * switches the screen to results at once. When the server has counted the vote, the id is saved
 * under "isvoted" and the list reloads with vote counts and bars. The bar widths are checked under
 * a locale that uses a decimal comma.
 */
package com.briteria.rsn.biz.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

import com.briteria.rsn.AppTestSupport;
import com.briteria.rsn.R;
import com.briteria.rsn.biz.news.detailpage.NewsPageActivity;
import com.briteria.rsn.phone.main.MainActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

/** The Vote tab (from the launcher): an open vote shows its choices; submitting counts on the server and re-renders as results. */
public class VoteTest extends AppTestSupport {
    @Test
    public void submitShowsResults() throws Exception {
        // Under this locale, numbers format with a comma as the decimal mark.
        Locale.setDefault(Locale.GERMANY);  // a phone whose numbers take a decimal comma
        final Activity a = launch();
        MainActivity.changeMenuItem("vote");
        // Choices are labelled with their number, a dot and two spaces.
        waitFor(() -> find(a.getWindow().getDecorView(), "2.  人才工作") != null);
        assertEquals("2024-05-20", ((android.widget.TextView) a.findViewById(R.id.vote_datetime)).getText().toString());

        find(a.getWindow().getDecorView(), "2.  人才工作").performClick();
        // at once: results with the choice bars instead of the buttons
        waitFor(() -> find(a.getWindow().getDecorView(), "2.  人才工作") == null);
        assertNotNull(a.findViewById(R.id.vote_item_pencent));
        // the server counted it; the list is reloaded and the vote is remembered
        waitFor(() -> "501".equals(PreferenceManager.getDefaultSharedPreferences(ctx).getString("isvoted", "")));
        waitFor(() -> find(a.getWindow().getDecorView(), "1票") != null);
        // the bars take the share's width: none for 0%, 70% of the screen for 100%
        assertEquals(0, bar(a, "基层党建"));
        // With the only vote cast, this choice has a 100% share, so its bar is 0.7 times the
        // screen width, truncated to an int.
        assertEquals((int) (0.7 * ctx.getResources().getDisplayMetrics().widthPixels), bar(a, "人才工作"));
        // The server's vote data is fetched directly to confirm that choice 5012 now has a count
        // of 1.
        try (InputStream in = new URL(server.baseUrl() + "/nc/vote/init/all.html").openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"id\":\"5012\",\"name\":\"人才工作\",\"num\":\"1\""));
        }

        click(a, R.id.vote_header);
        assertEquals(NewsPageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Climbs two parents from a choice's label to its row, then reads the width of that row's
     * progress bar.
     */
    private static int bar(Activity a, String choice) {
        return ((View) find(a.getWindow().getDecorView(), choice).getParent().getParent()).findViewById(R.id.vote_item_progress).getWidth();
    }
}
