/*
 * Plays the lesson Seventh chords in the older player and checks it against simulated time:
 * subtitle cues, a question that pauses playback, a bookmark, and the logs and progress sent to
 * the server on close. The media player, the surface and the clock are all driven by the test, so
 * each advance moves the test clock that playback and the cues follow.
 */
package com.dallario.show.muse.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.R;
import com.dallario.show.muse.main.AppManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The older player: video, subtitles, an in-video question, bookmarks and logs. */
@Config(qualifiers = "w400dp-h2400dp")
public class LessonVideoActivityTest extends AppTest {

    @Before
    public void fresh() throws Exception {
        freshApp();
    }

    @Test
    public void playsWithSubtitlesAnswersAQuestionKeepsBookmarksAndUploadsLogs() throws Exception {
        // the lesson's video as android's media player sees it: 7 minutes long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/legacy/files/lessons/104/video.mp4"),
                new ShadowMediaPlayer.MediaInfo(420000, 0));
        LessonDetailsActivity details = LessonDetailsActivityTest.open("test@example.com", "secret123", "Seventh chords");
        // The first tap on the thumbnail adds the lesson to the student's lessons; the second
        // starts the player activity.
        details.findViewById(R.id.lesson_video_button_video_thumb).performClick();
        LessonDetailsActivityTest.answer("The lesson has been added to your lessons.");
        details.findViewById(R.id.lesson_video_button_video_thumb).performClick();
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(LessonVideoActivity.class.getName(), play.getComponent().getClassName());
        // setup takes the player built from the started intent through create, start, resume and
        // visible.
        ActivityController<LessonVideoActivity> controller = Robolectric.buildActivity(LessonVideoActivity.class, play).setup();
        final LessonVideoActivity video = controller.get();
        SurfaceView surface = video.findViewById(R.id.lesson_video_view_surface);
        // The fake surface holder only records callbacks, so each one is told here that the
        // surface exists and the player can start.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }

        // the subtitles come from the server's file and follow the time
        waitFor(video::isPlaying);
        TextView subtitle = video.findViewById(R.id.lession_video_subtitle);
        // One second in, the first cue shows; four seconds later the second one does.
        advance(1000);
        assertEquals("Welcome to \"Seventh chords\".", subtitle.getText().toString());
        advance(4000);
        assertEquals("Major, minor and dominant sevenths.", subtitle.getText().toString());

        // at 2:00 the question pauses the video; its page answers through the bridge's links
        advance(116000);
        // After 1 + 4 + 116 = 121 seconds the question page is shown and playback is paused.
        WebView question = video.findViewById(R.id.lession_video_webview);
        assertEquals(View.VISIBLE, question.getVisibility());
        assertFalse(video.isPlaying());
        List<String> links = new ArrayList<>();
        // The answer links are taken from the HTML the question view was given, in document order.
        Matcher href = Pattern.compile("href='([^']*)'").matcher(shadowOf(question).getLastLoadDataWithBaseURL().data);
        while (href.find()) links.add(href.group(1));
        // Following the first link sends the answer logged below as "lessons/answer 10400 right";
        // the continue link then hides the page and resumes play.
        shadowOf(question).getWebViewClient().shouldOverrideUrlLoading(question, links.get(0));
        shadowOf(question).getWebViewClient().shouldOverrideUrlLoading(question, "bzevent://continue_lesson");
        assertEquals(View.GONE, question.getVisibility());
        assertTrue(video.isPlaying());

        advance(5000);
        // A touch shows the controller so its bookmark button can be used; one bookmark is then
        // stored for lesson 104.
        video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        video.findViewById(R.id.video_controller_button_bookmark).performClick();
        assertEquals(1, AppManager.getInstance(video).loadLessonBookmarkForLesson(104).size());

        video.findViewById(R.id.video_controller_button_close).performClick();
        assertTrue(video.isFinishing());
        // The controller is walked through the rest of the lifecycle so the player's close-time
        // work runs.
        controller.pause().stop().destroy();
        // The wait covers both the third log entry and the stored progress, then the three entries
        // are checked in order.
        waitFor(() -> server.legacyLogs("test@example.com").size() == 3 && "29 29".equals(server.lessonProgress("test@example.com", 104)));
        assertEquals(Arrays.asList("logs/play 104", "lessons/answer 10400 right", "logs/play-update 104"), server.legacyLogs("test@example.com"));
    }
}
