/*
 * Exercises the course page's enrol flow against the test server. A user with enough credit buys
 * course 2, and the buy bar then disappears and the stored credit drops. A user short of credit is
 * sent to the shop, and a guest is sent to sign in. An unknown course stops the refresh spinner
 * with an error toast. openCourse sends the same courseId extra the course lists use, buy waits
 * for the price bar before tapping Buy, and confirm taps a dialog's right button and waits until a
 * different dialog has become the latest.
 */
package com.dallario.show.muse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CoursePagerActivityTest extends AppTest {

    @Test
    public void buysACourseWithEnoughCredit() throws Exception {
        signIn("test@example.com", "secret123");
        final Activity course = openCourse("2");
        final RecyclerView list = course.findViewById(R.id.course_pager_recyclerview);
        waitFor(() -> texts(list).contains("Seventh chords"));
        // The assertion message prints the whole list text if it fails; the header's badge, title
        // and student count must come first, in that order.
        assertTrue(texts(list), texts(list).startsWith("NEW\nJazz Piano\n45 students\n"));
        // The price sits in its own view outside the list, and trim removes whitespace around its
        // text.
        assertEquals("HK$30.00", texts(course.findViewById(R.id.price_tv)).trim());
        // The header and the first group's two lessons; the second group is not listed.
        list.scrollToPosition(2);
        waitFor(() -> texts(list).contains("Rootless voicings"));
        assertEquals(3, list.getAdapter().getItemCount());

        // The first dialog only asks for confirmation; the purchase goes ahead after its right
        // button is tapped.
        Dialog confirm = buy(course);
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Do you want to enroll in this course?"));
        confirm.findViewById(R.id.bottom_right_bt).performClick();
        waitFor(() -> course.findViewById(R.id.buy_layout).getVisibility() == View.GONE);
        // The stored credit goes to HK$70 after a price of HK$30.00, so this account started with
        // HK$100; the stored string carries no cents.
        waitFor(() -> "HK$70".equals(PreferenceUtils.getString(course, "credit")));
    }

    @Test
    public void offersTheShopWhenCreditIsShortAndSignInToAGuest() throws Exception {
        signIn("mia@example.com", "mia-pass-2");
        Activity course = openCourse("2");
        // For this account, confirming opens a second dialog that refuses the purchase, which is
        // why confirm waits for a different dialog instead of reading the latest one at once.
        Dialog refused = confirm(buy(course));
        String shown = texts(refused.getWindow().getDecorView());
        assertTrue(shown, shown.contains("is not enough for this course") && shown.contains("Recharge"));
        // The refusal dialog's right button is the Recharge action, and it must open the shop with
        // isAutoBack set.
        refused.findViewById(R.id.bottom_right_bt).performClick();
        Intent shop = shadowOf(course).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertTrue(shop.getBooleanExtra("isAutoBack", false));

        // A guest reaches the course from the main screen, whose sync marks the guest.
        String guest = new Gson().fromJson(new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl()
                + "/oauth/v2/token?grant_type=guest&device_id=device-5").build()).execute().body().string(),
                JsonObject.class).get("access_token").getAsString();
        // Writing the token under the preference key the app reads makes the screens started next
        // act as that guest.
        PreferenceUtils.putString(course, "login_access_token", guest);
        final Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        final RecyclerView courses = main.findViewById(R.id.recyclerView);
        // The guest flag and the course rows come separately, so the tap waits until both are
        // there.
        waitFor(() -> PreferenceUtils.getBoolean(main, "guest") && courses.getChildCount() > 0);
        courses.getChildAt(0).performClick();
        Activity guestCourse = next(main, CoursePagerActivity.class);
        // For a guest, the Buy tap opens a login prompt at once, with no confirmation step before
        // it.
        Dialog login = buy(guestCourse);
        assertTrue(texts(login.getWindow().getDecorView()).contains("Please log in to enroll in this course."));
        login.findViewById(R.id.bottom_right_bt).performClick();
        Intent signIn = shadowOf(guestCourse).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("isAutoBack", false));
    }

    @Test
    public void aCourseThatFailsToLoadStopsTheSpinner() throws Exception {
        signIn("test@example.com", "secret123");
        final Activity course = openCourse("999");
        // Course 999 is unknown to the server; the spinner must stop even though nothing loads.
        waitFor(() -> !((SwipeRefreshLayout) course.findViewById(R.id.refreshLayout)).isRefreshing());
        // The failed load is reported by a toast reading "error".
        assertEquals("error", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the course page as the course lists do. */
    private static Activity openCourse(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoursePagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseId", id);
        intent.putExtras(bundle);
        return start(intent);
    }

    /** Taps Buy once the price shows; returns the dialog it opens. */
    private static Dialog buy(final Activity course) throws Exception {
        // The buy bar becomes visible once the course has loaded, so tapping before this wait
        // could hit a hidden view.
        waitFor(() -> course.findViewById(R.id.buy_layout).getVisibility() == View.VISIBLE);
        course.findViewById(R.id.buy_tv).performClick();
        // ShadowDialog gives the most recently shown dialog, so it is read right after the tap
        // that opens it.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the dialog's confirm button and returns the next dialog. */
    private static Dialog confirm(final Dialog dialog) throws Exception {
        dialog.findViewById(R.id.bottom_right_bt).performClick();
        // Identity comparison tells the new dialog from the old one, which stays the latest until
        // another is shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        return ShadowDialog.getLatestDialog();
    }
}
