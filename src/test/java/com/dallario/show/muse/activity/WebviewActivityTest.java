/*
 * Checks that a lesson's timed question opens in a WebviewActivity without its top bar. Ordinary
 * links must leave that page open, while each of the two smevent URLs closes it. The captured
 * intent is started twice so that the answered path and the skipped path each run on their own
 * activity instance.
 */
package com.dallario.show.muse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallario.show.muse.R;

import org.junit.Test;

public class WebviewActivityTest extends LessonPageSteps {

    @Test
    public void aLessonsQuestionPageClosesWhenAnsweredOrSkipped() throws Exception {
        signIn("test@example.com", "secret123");
        final DetailsActivity lesson = openLesson(startMain(), 101);
        waitFor(() -> player(lesson).isPlaying());
        // The lesson asks its question a minute in, pausing the video.
        advance(61000);
        Intent asked = shadowOf(lesson).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals("question", asked.getStringExtra("title"));
        assertFalse(player(lesson).isPlaying());

        // Robolectric records the started intent without running it, so the activity is built from
        // that intent by hand.
        WebviewActivity question = (WebviewActivity) start(asked);
        WebView page = question.findViewById(R.id.beateacher_webview);
        assertEquals(server.baseUrl() + "/v2/lessons/101/questions/60", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, question.findViewById(R.id.beateacher_top).getVisibility());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A normal in-app link must not close the question page.
        client.shouldOverrideUrlLoading(page, server.baseUrl() + "/v2/app/terms");
        assertFalse(question.isFinishing());
        client.shouldOverrideUrlLoading(page, "smevent://continue_lesson");
        assertTrue(question.isFinishing());

        // A second instance from the same intent, so the skip path is checked on a page that has
        // not already finished.
        WebviewActivity skipped = (WebviewActivity) start(asked);
        WebView skippedPage = skipped.findViewById(R.id.beateacher_webview);
        shadowOf(skippedPage).getWebViewClient().shouldOverrideUrlLoading(skippedPage, "smevent://skip_question");
        assertTrue(skipped.isFinishing());
    }
}
