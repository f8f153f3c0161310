/*
 * Exercises the legacy ContentActivity's celebrity tab and a celebrity's own page. After a legacy
 * sign-in, the test waits for the expandable list and its adapter and checks the group headers. It
 * expands the second celebrity and opens one of that celebrity's lessons in LessonDetailsActivity.
 * It then switches to the lessons tab, where the first row's tutor picture opens
 * CelebrityDetailsActivity listing just that tutor's two lessons. The tall screen qualifier keeps
 * every row laid out, so texts() can see them all.
 */
package com.dallario.show.muse.celebrity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.ContentActivity;
import com.dallario.show.muse.ContentActivityTest;
import com.dallario.show.muse.R;
import com.dallario.show.muse.lesson.LessonDetailsActivity;
import com.dallario.show.muse.lesson.LessonListFragmentTest;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older celebrities: the list with each celebrity's lessons, and one celebrity's page. */
@Config(qualifiers = "w400dp-h2400dp")
public class CelebrityListFragmentTest extends AppTest {

    @Before
    public void fresh() throws Exception {
        freshApp();
    }

    @Test
    public void listsCelebritiesWithTheirLessonsAndOpensOne() throws Exception {
        ContentActivityTest.legacySignIn("test@example.com", "secret123");
        final Activity content = start(new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class));
        content.findViewById(R.id.tabbar_celebs_button).performClick();
        // The list view exists only once the tab's fragment is attached, and its adapter only once
        // data has arrived, so both are waited on before any cast.
        waitFor(() -> content.findViewById(R.id.celebrity_list_view) != null
                && ((ExpandableListView) content.findViewById(R.id.celebrity_list_view)).getExpandableListAdapter() != null);
        ExpandableListView list = content.findViewById(R.id.celebrity_list_view);
        // Runs pending main-thread work, such as layout passes, so the rows exist before their
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(list).contains("Anna Lee\nAnna teaches classical and jazz piano.\n"));
        assertTrue(texts(list).contains("Ben Carter\nBen plays acoustic and electric guitar.\n"));

        // a celebrity's header opens the lessons under it; a lesson opens its details
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        // Once expanded, each lesson row reads title, duration and category, with "Free" on one
        // lesson; the next collapsed header follows the three lessons.
        assertTrue(texts(list).contains("Ben Carter\nBen plays acoustic and electric guitar.\n"
                + "Strumming patterns\n04:58\nGuitar\nOpen chords\n05:55\nGuitar\nFree\nHolding the guitar\n03:30\nGuitar\nAnna Lee\n"));
        // Flat position 3 is the expanded group's second lesson: 0 is the first header, 1 the
        // expanded header, 2 its first lesson and 3 "Open chords", which the details check
        // expects.
        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        LessonDetailsActivity details = next(content, LessonDetailsActivity.class);
        assertTrue(texts(details.getWindow().getDecorView()).startsWith("Lesson details\nBen Carter\nOpen chords\n"));

        // in the lesson list, a tutor's picture opens the celebrity's own page of lessons
        content.findViewById(R.id.tabbar_lessons_button).performClick();
        // All 11 lessons must be loaded before the first row is inspected, or the row could still
        // hold an earlier or empty list.
        waitFor(() -> LessonListFragmentTest.titles(content).size() == 11);
        final ListView lessons = content.findViewById(R.id.lesson_list_view);
        waitFor(() -> lessons.getChildCount() > 0 && texts(lessons.getChildAt(0)).startsWith("Chloe Wong\nFive-minute warm-up\n"));
        // The tap goes to the tutor picture, not the row, so the celebrity page opens instead of
        // the lesson.
        lessons.getChildAt(0).findViewById(R.id.lesson_image_tutor).performClick();
        final CelebrityDetailsActivity celebrity = next(content, CelebrityDetailsActivity.class);
        waitFor(() -> LessonListFragmentTest.titles(celebrity).size() == 2);
        assertEquals("Chloe Wong", ((Button) celebrity.findViewById(R.id.header_button_title)).getText().toString());
        // The celebrity page lists only that tutor's lessons, in server order.
        assertEquals(Arrays.asList("Five-minute warm-up", "Breathing for singers"), LessonListFragmentTest.titles(celebrity));
    }
}
