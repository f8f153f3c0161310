/*
 * Tests the profile screen for one's own account and for another user, and changing the avatar and
 * cover through CropperActivity. Before each test a user signs in through the older login.
 * openOwnProfile opens the profile from the side menu. pickAndCrop answers the cropper's picture
 * chooser with a local file, crops it and passes the result back to the profile. waitForServed and
 * shown then check that the server has the upload and that the image view shows it.
 */
package com.dallario.show.muse.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.ContentActivity;
import com.dallario.show.muse.ContentActivityTest;
import com.dallario.show.muse.CropperActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.celebrity.CelebrityDetailsActivity;
import com.dallario.show.muse.main.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

public class ProfileActivityTest extends AppTest {

    /**
     * Set by openOwnProfile; the activity the profile was opened from.
     */
    private ContentActivity content;

    @Before
    public void signIn() throws Exception {
        freshApp();
        ContentActivityTest.legacySignIn("test@example.com", "secret123");
    }

    /** Opens one's own profile as the home's side menu does. */
    private ProfileActivity openOwnProfile() throws Exception {
        content = (ContentActivity) start(new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class));
        content.findViewById(R.id.menu_layout_profile).performClick();
        return next(content, ProfileActivity.class);
    }

    @Test
    public void showsOwnAndAnotherUsersProfile() throws Exception {
        final AppManager appManager = AppManager.getInstance(RuntimeEnvironment.getApplication());
        // The purchase gives the user a celebrity, which the profile lists under Tutors. Waiting
        // for it keeps the page from loading before that.
        appManager.purchaseLesson(202, 0);
        waitFor(() -> !appManager.getCurrentUserCelebrities().isEmpty());

        final ProfileActivity own = openOwnProfile();
        waitFor(() -> texts(own.findViewById(R.id.profile_scroll_content)).contains("Jazz bundle"));
        String shown = texts(own.getWindow().getDecorView());
        // The balance is read from the server, so the expected text does not depend on what the
        // purchase cost.
        assertEquals("My profile\nTest User\nMy coins\n" + server.coins("test@example.com") + "\nTutors\n0%\n0%\n0%\n33%\n"
                + "Messages\nWelcome! Your first course, Piano Basics, is free.\nPackages\nJazz bundle\n", shown);
        RecyclerView tutors = own.findViewById(R.id.profile_tutor_recyclerview);
        assertEquals(1, tutors.getAdapter().getItemCount());
        tutors.getChildAt(0).findViewById(R.id.tutor_profile_image).performClick();
        // Tapping the only tutor's image opens the details screen with that tutor's id, 2, in the
        // "intentCelebrityId" extra.
        assertEquals(2, next(own, CelebrityDetailsActivity.class).getIntent().getIntExtra("intentCelebrityId", 0));

        // Another user is passed as a Parcelable in the "currentUser" extra. The page then shows
        // Profile without coins, and lists Lessons instead of Packages.
        User mia = new User();
        mia.setUserId(2);
        mia.setUsername("Mia Chen");
        Intent intent = new Intent(own, ProfileActivity.class);
        intent.putExtra("currentUser", (Parcelable) mia);
        final ProfileActivity other = (ProfileActivity) start(intent);
        waitFor(() -> texts(other.findViewById(R.id.profile_scroll_content)).contains("Strumming patterns"));
        shown = texts(other.getWindow().getDecorView());
        assertEquals("Profile\nMia Chen\nTutors\n0%\n33%\n0%\n0%\nLessons\nOpen chords\nStrumming patterns\n", shown);
    }

    /** Picks the picture for the given image view, crops it and hands the result back; returns the cropped file. */
    private File pickAndCrop(ProfileActivity profile, int imageView, File picture) throws Exception {
        // as on a phone, the shared pictures folder lies in the shared storage
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).mkdirs();
        // The public pictures folder is made to resolve under external storage, where the folder
        // was just created.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        profile.findViewById(imageView).performClick();
        CropperActivity cropper = next(profile, CropperActivity.class);
        // The cropper asks for a picture through a chooser, which the test answers with the file's
        // Uri.
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Gives the cropper time to load the picked picture before crop is pressed.
        advance(200);
        cropper.findViewById(R.id.button_crop).performClick();
        // The profile started the cropper for a result, so that result is passed back under the
        // profile's own request.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
                shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The cropper reports the cropped file's path in the "croppedImage" extra.
        return new File(shadowOf(cropper).getResultIntent().getStringExtra("croppedImage"));
    }

    /** Waits until the server serves these bytes at the path. */
    private void waitForServed(final String path, File file) throws Exception {
        // The expected bytes are read once, then the path is fetched again on each poll until the
        // server returns exactly those bytes.
        final byte[] expected = Files.readAllBytes(file.toPath());
        waitFor(() -> Arrays.equals(expected, new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + path).build())
                .execute().body().bytes()));
    }

    /** The size of the picture an image view shows, as "width x height". */
    private static String shown(ProfileActivity profile, int imageView) {
        Drawable drawable = ((ImageView) profile.findViewById(imageView)).getDrawable();
        // An image view without a drawable gives "", which never matches a size, so a wait keeps
        // polling.
        return drawable == null ? "" : drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight();
    }

    @Test
    public void changesAvatarAndCoverThroughTheCropper() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        // A 640x480 red PNG serves as the picked picture for both crops.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final ProfileActivity profile = openOwnProfile();

        File avatarFile = pickAndCrop(profile, R.id.profile_image, picture);
        final Bitmap avatar = BitmapFactory.decodeFile(avatarFile.getPath());
        // The avatar crop is square.
        assertEquals(avatar.getWidth(), avatar.getHeight());
        waitForServed("/legacy/files/users/1/profile.png", avatarFile);
        waitFor(() -> shown(profile, R.id.profile_image).equals(avatar.getWidth() + "x" + avatar.getHeight()));

        File coverFile = pickAndCrop(profile, R.id.profile_cover, picture);
        final Bitmap cover = BitmapFactory.decodeFile(coverFile.getPath());
        // The cover crop keeps 8:5, for example 640x400, within 0.05.
        assertEquals(8.0 / 5, (double) cover.getWidth() / cover.getHeight(), 0.05);
        waitForServed("/legacy/files/users/1/cover.png", coverFile);
        // The cover view must show the cropped picture at its decoded size once the upload is
        // done.
        waitFor(() -> shown(profile, R.id.profile_cover).equals(cover.getWidth() + "x" + cover.getHeight()));
    }
}
