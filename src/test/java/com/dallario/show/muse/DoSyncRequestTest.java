/*
 * Checks the dialogs MainActivity shows after watch statistics are posted: a welcome popup, then a
 * badge whose button opens either the course pager or a teacher's gifts page in the web view.
 * Setup goes straight to the test API server over OkHttp, registering, signing in and posting
 * watch-stat progress before the activity starts. Dialogs are then awaited one after another, each
 * new one recognised by being a different object from the dialog before it.
 */
package com.dallario.show.muse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallario.show.muse.activity.CoursePagerActivity;
import com.dallario.show.muse.activity.WebviewActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DoSyncRequestTest extends AppTest {

    /**
     * form holds names and values in turn, so its length must be even; an odd length throws
     * ArrayIndexOutOfBoundsException. A non-null token is sent as a Bearer Authorization header,
     * and the response is closed unread.
     */
    private void post(String path, String token, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path).post(body.build());
        if (token != null) request.header("Authorization", "Bearer " + token);
        new OkHttpClient().newCall(request.build()).execute().close();
    }

    /** Waits for the sync's next dialog and checks the text it shows. */
    private static Dialog dialogShowing(Dialog previous, int textId, String text) throws Exception {
        // Passing null accepts the first dialog shown; passing the popup holds the wait until a
        // different dialog, the badge, has become the latest and is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) dialog.findViewById(textId)).getText().toString());
        return dialog;
    }

    private static Intent started(Activity from, Class<? extends Activity> screen) {
        // Each call takes the next started intent off the activity's queue, so two calls look at
        // two different starts; it fails if the intent names another class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void showsThePopupThenTheBadgeWhoseButtonOpensTheCourse() throws Exception {
        post("/v2/user/register", null, "email", "ana@example.com", "password", "ana-pass-1");
        String token = signIn("ana@example.com", "ana-pass-1");
        // Progress 100 on lesson 101 is what makes the badge follow the popup.
        post("/v2/lessons/101/watch-stat", token, "progress", "100");
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = (MainActivity) start(new Intent(app, MainActivity.class));

        Dialog popup = dialogShowing(null, R.id.dialog_userSync_text_tv, "Welcome, ana! Piano Basics is free to start with.");
        popup.findViewById(R.id.dialog_close).performClick();
        Dialog badge = dialogShowing(popup, R.id.badge_dialog_tv, "Watch every lesson of Piano Basics.");
        badge.findViewById(R.id.dialog_badge_bt).performClick();
        assertEquals("1", started(main, CoursePagerActivity.class).getStringExtra("courseId"));
        // Opening the course also closes the badge dialog.
        assertFalse(badge.isShowing());
    }

    @Test
    public void aFinishedBadgesButtonOpensItsTeachersGiftsPage() throws Exception {
        String token = signIn("test@example.com", "secret123");
        post("/v2/lessons/102/watch-stat", token, "progress", "100");
        post("/v2/lessons/103/watch-stat", token, "progress", "100");
        MainActivity main = (MainActivity) start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        Dialog badge = dialogShowing(null, R.id.badge_dialog_tv, "Watch every lesson of Piano Basics.");
        badge.findViewById(R.id.dialog_badge_bt).performClick();
        Intent page = started(main, WebviewActivity.class);
        assertEquals("Gifts", page.getStringExtra("title"));
        // What the web view loads, as it loads it: the page shows for the signed-in user.
        WebView web = start(page).findViewById(R.id.beateacher_webview);
        // The gifts URL carries teacher=1; fetching that same URL with call lets the test check
        // the page's text.
        assertEquals(server.baseUrl() + "/v2/app/gifts?teacher=1", shadowOf(web).getLastLoadedUrl());
        String html = call(new Request.Builder().url(shadowOf(web).getLastLoadedUrl()));
        assertTrue(html, html.contains("Finish Anna Lee's courses to earn their badges and gifts."));
    }
}
