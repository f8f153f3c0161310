/*
 * Covers the lesson page. A signed-in user reaches a lesson through the main list and the course
 * page, sees its separately loaded parts, and plays it. A lesson from an unbought course still
 * plays, but shows a subscribe notice that opens the shop, and a guest opening a locked lesson is
 * pointed to login. The comment box refuses an empty input on the screen, lets blanks reach the
 * server, and keeps a posted comment when the page is reopened. startMain, openLesson, row, shown
 * and player come from LessonPageSteps.
 */
package com.dallario.show.muse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DetailsActivityTest extends LessonPageSteps {

    /**
     * Exact text of the notice shown over a lesson the user has not bought; the test finds the
     * view to tap by this text.
     */
    private static final String SUBSCRIBE = "This lesson is for subscribers. Subscribe or enrol in the course to watch it.";

    @Test
    public void showsALessonAndPlaysWhatTheUserMayWatch() throws Exception {
        // Turning off auto play on wifi on the server leaves the player unset until play is
        // tapped, which the assertNull below relies on.
        storeSetting(signIn("test@example.com", "secret123"), "auto_play_on_wifi", "0");
        final MainActivity main = startMain();
        waitFor(() -> find(main.getWindow().getDecorView(), "Jazz Piano") != null);
        row(main, "Jazz Piano").performClick();
        final CoursePagerActivity course = next(main, CoursePagerActivity.class);
        waitFor(() -> find(course.getWindow().getDecorView(), "Seventh chords") != null);
        // The tap goes to the row's picture view, not to the row itself.
        row(course, "Seventh chords").findViewById(R.id.user_lessons_newcourse_item_pic_iv).performClick();
        final DetailsActivity lesson = next(course, DetailsActivity.class);
        // The lesson, its suggestions, articles and comments come in answers of their own.
        final String[] parts = {"Comments (1)", "Seventh chords", "Anna Lee", "Jazz Piano", "Sitting at the piano",
                "Notes: Seventh chords", "Which voicing do you use most?"};
        waitFor(() -> Arrays.stream(parts).allMatch(shown(lesson)::contains));
        // No player exists before the play button is tapped.
        assertNull(player(lesson));
        lesson.findViewById(R.id.pic_play).performClick();
        waitFor(() -> player(lesson).isPlaying());
        // A lesson of an owned course plays without the subscribe notice.
        assertFalse(shown(lesson).contains(SUBSCRIBE));

        // A lesson of a course the user has not bought plays its trailer under the server's text,
        // which leads to the shop.
        Thread.sleep(600); // the course list refuses a tap within 500 ms (wall clock) of the one before
        // The same course page is used again; its rows are still in place after the first lesson
        // opened.
        row(course, "Rootless voicings").findViewById(R.id.user_lessons_newcourse_item_pic_iv).performClick();
        final DetailsActivity locked = next(course, DetailsActivity.class);
        waitFor(() -> shown(locked).contains("Comments (0)"));
        locked.findViewById(R.id.pic_play).performClick();
        waitFor(() -> player(locked).isPlaying());
        // find gives null when no view shows the text, hence the assertNotNull before tapping it.
        TextView tips = find(locked.getWindow().getDecorView(), SUBSCRIBE);
        assertNotNull(tips);
        tips.performClick();
        Intent shop = shadowOf(locked).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertTrue(shop.getBooleanExtra("isAutoBack", false));
    }

    @Test
    public void asksAGuestToLogInForALockedLesson() throws Exception {
        // Lesson 105 is locked for a guest, yet playback still starts before the login notice is
        // tapped.
        final DetailsActivity locked = openLesson(startAsGuest(), 105);
        waitFor(() -> player(locked).isPlaying());
        find(locked.getWindow().getDecorView(), "Please log in to watch this lesson.").performClick();
        Intent login = shadowOf(locked).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isAutoBack", false));
    }

    @Test
    public void postsACommentAndRefusesAnEmptyOne() throws Exception {
        signIn("test@example.com", "secret123");
        MainActivity main = startMain();
        final DetailsActivity lesson = openLesson(main, 104);
        // Nothing has been typed yet: the screen rejects it at once with a toast, so there is no
        // waiting.
        lesson.findViewById(R.id.details_comments_btn).performClick();
        assertEquals("Please enter some text.", ShadowToast.getTextOfLatestToast());
        // Blanks pass the screen's check; the server refuses them, and the button comes back.
        ((EditText) lesson.findViewById(R.id.details_comments_et)).setText("   ");
        lesson.findViewById(R.id.details_comments_btn).performClick();
        // Both views are checked because the button gives way to a progress bar while posting; the
        // refusal must bring the button back.
        waitFor(() -> lesson.findViewById(R.id.details_comments_btn).getVisibility() == View.VISIBLE
                && lesson.findViewById(R.id.details_comments_pb).getVisibility() == View.GONE);

        ((EditText) lesson.findViewById(R.id.details_comments_et)).setText("Shell voicings, mostly.");
        lesson.findViewById(R.id.details_comments_btn).performClick();
        // The count goes from 1 to 2, since lesson 104 already holds one comment.
        waitFor(() -> shown(lesson).contains("Comments (2)"));
        assertTrue(shown(lesson).contains("Shell voicings, mostly."));
        // Reopening the lesson loads its comments anew, so the new comment must come back from the
        // server, not just from the old screen's list.
        final DetailsActivity again = openLesson(main, 104);
        waitFor(() -> shown(again).contains("Shell voicings, mostly."));
    }
}
