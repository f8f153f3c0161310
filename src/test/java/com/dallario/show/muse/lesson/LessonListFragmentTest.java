/*
 * Checks the older lesson catalogue on the content screen: the full list, search, the header's
 * dropdown, a category page, a deep link and a push that opens a package, ending on a lesson's
 * details. The static helpers titles and tapRow read and tap the list and are reused by the
 * lesson-details and player tests; titles reads the adapter rather than the visible rows, so it
 * also counts lessons scrolled off screen. Each change is followed by a wait on the list's size,
 * since the list reloads after the change returns.
 */
package com.dallario.show.muse.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.ContentActivity;
import com.dallario.show.muse.ContentActivityTest;
import com.dallario.show.muse.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older lesson catalogue: lists by type, search and filter, a lesson opens its details. */
@Config(qualifiers = "w400dp-h2400dp")
public class LessonListFragmentTest extends AppTest {

    @Before
    public void fresh() throws Exception {
        freshApp();
    }

    /** The lesson titles the list shows, in order. */
    public static List<String> titles(Activity screen) {
        // Only items of type LessonCellData count, so the result can be shorter than the adapter's
        // count.
        List<String> titles = new ArrayList<>();
        ListView list = screen.findViewById(R.id.lesson_list_view);
        // A screen without the list yields an empty result instead of failing, which lets callers
        // poll before the list exists.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof LessonCellData) titles.add(((LessonCellData) item).getLesson().getTitle());
        }
        return titles;
    }

    /** Taps the row of the list item with this title, scrolling to it first. */
    public static void tapRow(final ListView list, final String title) throws Exception {
        // Waits until the title is in the adapter, then reads its position once; the steps below
        // assume that position stays put.
        waitFor(() -> position(list, title) >= 0);
        final int i = position(list, title);
        // the list lays its rows out on the next frames; a reload landing meanwhile selects its top
        // row instead, so the row is selected until it shows
        waitFor(() -> {
            // setSelection is repeated on every poll, and advance(16) moves the clock by about one
            // frame so layout can run.
            list.setSelection(i);
            advance(16);
            // getChildAt is indexed from the first visible row, e.g. position 9 with row 7 at the
            // top is child 2; an index outside the shown rows gives null, so this also covers the
            // row still being off screen.
            return list.getChildAt(i - list.getFirstVisiblePosition()) != null
                    && texts(list.getChildAt(i - list.getFirstVisiblePosition())).contains(title + "\n");
        });
        // performItemClick passes the row view, its position and the adapter's id as a real tap
        // would, so the list's item listener opens the lesson.
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getAdapter().getItemId(i));
    }

    private static int position(ListView list, String title) {
        // Returns the first matching position, or -1 when no lesson has this title.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof LessonCellData && ((LessonCellData) item).getLesson().getTitle().equals(title)) return i;
        }
        return -1;
    }

    @Test
    public void catalogue() throws Exception {
        ContentActivityTest.legacySignIn("mia@example.com", "mia-pass-2");
        final Activity content = start(new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class));

        content.findViewById(R.id.tabbar_lessons_button).performClick();
        // Mia's catalogue shows 11 lessons.
        waitFor(() -> titles(content).size() == 11);

        EditText search = content.findViewById(R.id.lesson_list_search_bar).findViewById(R.id.search_bar_input);
        search.setText("jazz voicing");
        // The query matches three lessons, in the order asserted below.
        waitFor(() -> titles(content).size() == 3);
        assertEquals(Arrays.asList("Rootless voicings", "Improvising on a blues", "Seventh chords"), titles(content));
        search.setText("drums");
        TextView hint = content.findViewById(R.id.lesson_list_no_search_result_hint);
        // A query with no match shows the hint naming the query and leaves no lessons in the list.
        waitFor(() -> hint.isShown());
        assertEquals("No lessons found for \"drums\".", hint.getText().toString());
        assertTrue(titles(content).isEmpty());
        // Clearing the query restores the full list before the dropdown is used.
        search.setText("");

        content.findViewById(R.id.header_button_title).performClick();
        waitFor(() -> texts(content.findViewById(R.id.content_fragment_dropmenu)).equals("More lessons\nMy lessons\n"));
        ListView menu = content.findViewById(R.id.header_menu_list_view);
        // Item 1 of the dropdown is "My lessons", which shows Mia's three lessons.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        waitFor(() -> titles(content).size() == 3);
        assertEquals(Arrays.asList("Holding the guitar", "Open chords", "Strumming patterns"), titles(content));

        content.findViewById(R.id.tabbar_category_button).performClick();
        waitFor(() -> texts(content.findViewById(R.id.content_main_fragment_container)).contains("Vocals"));
        android.view.ViewGroup grid = content.findViewById(R.id.category_wrapper);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Clicks the cell whose text contains Vocals; that category holds two lessons.
            if (texts(grid.getChildAt(i)).contains("Vocals\n")) grid.getChildAt(i).performClick();
        }
        waitFor(() -> titles(content).size() == 2);
        assertEquals(Arrays.asList("Five-minute warm-up", "Breathing for singers"), titles(content));

        // the to-be-teacher list of the old links (the seed has no lesson in its category, 9)
        Activity toBeTeacher = start(new Intent(Intent.ACTION_VIEW, Uri.parse("showmuse://contentview/lesson/blues"),
                RuntimeEnvironment.getApplication(), ContentActivity.class));
        // The deep link's last segment, blues, lands in the search bar while the list stays empty.
        waitFor(() -> toBeTeacher.findViewById(R.id.lesson_list_header_title) != null);
        assertEquals("blues", ((EditText) toBeTeacher.findViewById(R.id.lesson_list_search_bar).findViewById(R.id.search_bar_input)).getText().toString());
        assertTrue(titles(toBeTeacher).isEmpty());

        Intent push = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
        push.putExtra(ContentActivity.INTENT_KEY_ACTION, ContentActivity.INTENT_ACTION_GO_TO);
        push.putExtra("cn.jpush.android.NOTIFICATION_TYPE", "0");
        push.putExtra("cn.jpush.android.EXTRA", "{\"page\":\"PACKAGE\",\"parameter\":1}");
        final Activity pack = start(push);
        // The push for package 1 shows the package's two lessons and puts its name in the header.
        waitFor(() -> titles(pack).size() == 2);
        assertEquals(Arrays.asList("Rootless voicings", "Improvising on a blues"), titles(pack));
        assertEquals("Jazz bundle", ((Button) pack.findViewById(R.id.header_button_title)).getText().toString());

        tapRow(pack.findViewById(R.id.lesson_list_view), "Improvising on a blues");
        LessonDetailsActivity details = next(pack, LessonDetailsActivity.class);
        // The details screen starts with its header, the tutor's name and the lesson title.
        assertTrue(texts(details.getWindow().getDecorView()).startsWith("Lesson details\nAnna Lee\nImprovising on a blues\n"));
    }
}
