/*
 * Edits the profile reached from the user page: a new name through its dialog, the female gender
 * option, and an avatar picked from a file. It then saves and checks the server's profile, and the
 * names shown on the user page and side menu that are still open. The avatar is fetched from the
 * server's files, written to the cache directory and returned as the pick result, so the saved
 * avatar url must serve the same bytes.
 */
package com.dallario.show.muse.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UserProfileActivityTest extends AppTest {

    @Test
    public void savesNameGenderAndAvatar() throws Exception {
        String token = signIn("test@example.com", "secret123");
        MainActivity main = startMain();
        main.findViewById(R.id.fragment_menu_userpic_iv).performClick();
        UserLessonActivity user = next(main, UserLessonActivity.class);
        user.findViewById(R.id.user_lessons_edit).performClick();
        final UserProfileActivity profile = next(user, UserProfileActivity.class);
        final View screen = profile.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("Test User"));

        click(screen, "Test User");
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's text field is found by its current text, the old name.
        EditText nameField = (EditText) find(nameDialog.getWindow().getDecorView(), "Test User");
        nameField.setText("Tess Ng");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        profile.findViewById(R.id.usersetting_recyclerview_genderitem_rg_female).performClick();

        byte[] picture = get(server.baseUrl() + "/files/img/new-face.png", null);
        File file = new File(profile.getCacheDir(), "face.png");
        Files.write(file.toPath(), picture);
        click(profile.findViewById(R.id.usersetting_recyclerview_picitem_iv));
        AlertDialog avatarDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the avatar dialog leads to the ACTION_PICK intent checked below.
        avatarDialog.getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult hands the file uri back as the picker's result.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        ((RecyclerView) profile.findViewById(R.id.usersetting_recyclerview)).scrollToPosition(7);
        waitFor(() -> profile.findViewById(R.id.profile_save) != null);
        profile.findViewById(R.id.profile_save).performClick();
        waitFor(profile::isFinishing);
        JsonObject saved = new Gson().fromJson(new String(get(server.baseUrl() + "/v2/user/profile", token), "UTF-8"), JsonObject.class);
        assertEquals("Tess Ng", saved.get("name").getAsString());
        // Gender is stored as the string 2 for the female option.
        assertEquals("2", saved.get("gender").getAsString());
        assertArrayEquals(picture, get(saved.get("avatar").getAsString(), null));
        assertEquals("Tess Ng", ((TextView) user.findViewById(R.id.user_lessons_username_tv)).getText().toString());
        assertEquals("Tess Ng", ((TextView) main.findViewById(R.id.fragment_menu_username_tv)).getText().toString());
    }

    private static byte[] get(String url, String token) throws Exception {
        Request.Builder request = new Request.Builder().url(url);
        // Without a token the request carries no Authorization header, as for the public files
        // fetched here.
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        // The body is read whole as bytes, whatever the status code.
        return new OkHttpClient().newCall(request.build()).execute().body().bytes();
    }
}
