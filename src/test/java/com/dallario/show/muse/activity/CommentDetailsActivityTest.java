/*
 * Drives a comment thread from the lesson page to the replies screen and back into a reply with a
 * photo. A reply posted under a comment makes a "View 2 replies" link appear, and tapping it opens
 * CommentDetailsActivity, which must show both the original comment and the new reply. The camera
 * step is played by the test itself: it reads the capture request, writes a JPEG to the content
 * URI the screen chose, and returns RESULT_OK. The screen must then show the preview and attach
 * the picture to the next reply. Shared steps such as openLesson, row and shown come from
 * LessonPageSteps.
 */
package com.dallario.show.muse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.dallario.show.muse.R;

import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class CommentDetailsActivityTest extends LessonPageSteps {

    @Test
    public void opensTheRepliesAndRepliesWithAPhoto() throws Exception {
        signIn("test@example.com", "secret123");
        final DetailsActivity lesson = openLesson(startMain(), 101);
        // A reply on the lesson page gives Mia's comment a second reply, and a link to them all.
        row(lesson, "Such a clear explanation, thank you!").findViewById(R.id.replyButton).performClick();
        ((EditText) lesson.findViewById(R.id.details_comments_et)).setText("Same here!");
        lesson.findViewById(R.id.details_comments_btn).performClick();
        // The reply is sent in the background, so the link is polled for rather than looked up at
        // once.
        waitFor(() -> find(lesson.getWindow().getDecorView(), "View 2 replies") != null);
        find(lesson.getWindow().getDecorView(), "View 2 replies").performClick();
        final CommentDetailsActivity replies = next(lesson, CommentDetailsActivity.class);
        waitFor(() -> shown(replies).contains("Same here!"));
        assertTrue(shown(replies).contains("Such a clear explanation, thank you!"));

        // A photo taken with the camera goes with the next reply: the camera writes the file it was handed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        replies.findViewById(R.id.camera_iv).performClick();
        // Robolectric records the capture request instead of launching a camera, so the test can
        // read the intent and play the camera's part itself.
        ShadowActivity.IntentForResult camera = shadowOf(replies).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // a file:// address would throw as it leaves the app; the camera writes through the app's provider
        assertEquals("content", output.getScheme());
        // Any small JPEG will do here: a 64 by 48 solid blue bitmap at quality 90 is written to
        // the URI the screen put in EXTRA_OUTPUT, before the result is delivered.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = replies.getContentResolver().openOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries an empty Intent, so the screen has to find the photo through the URI
        // it chose itself, not through returned data.
        shadowOf(replies).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertTrue(replies.findViewById(R.id.comment_imageView).isShown());
        final EditText input = replies.findViewById(R.id.details_comments_et);
        input.setText("My hand position");
        replies.findViewById(R.id.details_comments_btn).performClick();
        // An emptied input box is taken as the sign the reply was accepted; the new reply's row
        // must then show its picture.
        waitFor(() -> input.getText().length() == 0);
        assertTrue(row(replies, "My hand position").findViewById(R.id.reply_comments_iv).isShown());
    }
}
