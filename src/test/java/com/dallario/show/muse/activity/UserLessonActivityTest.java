/*
 * Checks the user page, reached from the menu avatar or a deep link. A signed-in account sees its
 * balance, badges, enrolled courses and payment records. An account without records is offered the
 * shop, and a guest sees badges only. Each account is prepared directly against the test server
 * before the main screen starts, either by an enrol call or by a guest token written into
 * preferences.
 */
package com.dallario.show.muse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class UserLessonActivityTest extends AppTest {

    @Test
    public void showsBadgesCoursesAndRecordsOfTheUser() throws Exception {
        String token = signIn("test@example.com", "secret123");
        // Enrols in Jazz Piano (HK$30), as the course page's buy button does.
        call(new Request.Builder().url(server.baseUrl() + "/v2/courses/2/enroll")
                .header("Authorization", "Bearer " + token).put(RequestBody.create(null, new byte[0])));
        UserLessonActivity user = openFromMenu();
        final View screen = user.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("Enrolled: Jazz Piano") && texts(screen).contains("Piano Starter")
                && find(screen, "Jazz Piano") != null);
        String shown = texts(screen);
        assertTrue(shown, shown.contains("Test User\nBalance: HK$70\n"));
        // Badges show progress as count over total, here 0 of 3 for both.
        assertTrue(shown, shown.contains("Piano Starter 0/3\nJazz Cat 0/3\n"));
        // The enrolment appears as a record with a negative two-decimal amount.
        assertTrue(shown, shown.contains("HK$\n-30.00\n"));

        click(screen, "Jazz Piano");
        CoursePagerActivity course = next(user, CoursePagerActivity.class);
        // The course page gets the course id as a string extra.
        assertEquals("2", course.getIntent().getStringExtra("courseId"));
        final View coursePage = course.getWindow().getDecorView();
        waitFor(() -> texts(coursePage).contains("Seventh chords"));
    }

    @Test
    public void emptyRecordsOfferTheShop() throws Exception {
        signIn("sam@example.com", "sam-pass-3");
        UserLessonActivity user = openFromMenu();
        final TextView goShop = user.findViewById(R.id.user_record_tv);
        // The shop link's visibility is waited for, not asserted at once.
        waitFor(() -> goShop.getVisibility() == View.VISIBLE);
        goShop.performClick();
        next(user, ShopActivity.class);
    }

    @Test
    public void guestSeesOnlyBadges() throws Exception {
        // The guest token comes from the OAuth token endpoint with the guest grant and a device
        // id, with no account signed in.
        JsonObject token = new Gson().fromJson(call(new Request.Builder().url(server.baseUrl()
                + "/oauth/v2/token?grant_type=guest&device_id=d1")), JsonObject.class);
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "login_access_token", token.get("access_token").getAsString());
        // The app's server address is stored next to the token, pointing the app at the test
        // server.
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "appurl", server.baseUrl());
        MainActivity main = startMain();
        // The menu's avatar asks a guest to log in; a deep link still opens the page.
        main.findViewById(R.id.fragment_menu_userpic_iv).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Activity link = start(new Intent(Intent.ACTION_VIEW, Uri.parse("showmuse://page/user/badges"))
                .setClass(main, DeepLinkActivity.class));
        UserLessonActivity user = next(link, UserLessonActivity.class);
        final View screen = user.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("Piano Starter"));
        assertFalse(texts(screen).contains("Balance"));
        assertEquals(View.GONE, user.findViewById(R.id.fragment_lessons_rb_new_course).getVisibility());
        // For a guest, the course and record tabs are gone, not merely empty.
        assertEquals(View.GONE, user.findViewById(R.id.fragment_user_lessons_rb_record).getVisibility());
    }

    /** The user page, as the menu's avatar opens it. */
    private static UserLessonActivity openFromMenu() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.fragment_menu_userpic_iv).performClick();
        return next(main, UserLessonActivity.class);
    }
}
