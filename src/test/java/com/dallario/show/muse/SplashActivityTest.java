/*
 * Covers the splash screen's launch paths: the first-run privacy consent, the settings and update
 * prompt the server sends, the forced update, and the countdown banner for a signed-in user. Tests
 * that skip consent first set splash_frist_use to false, and the server is told in advance which
 * update or banner to offer. Each test then follows where the splash goes with next, or checks
 * that it finished and started nothing.
 */
package com.dallario.show.muse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dallario.show.muse.activity.WebviewActivity;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.lzy.okhttputils.OkHttpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunAsksForConsent() throws Exception {
        Activity splash = launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        TextView content = privacy.findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().contains("《Privacy Policy》"));

        // The consent text holds three clickable spans; the second opens WebviewActivity with the
        // privacy policy's address as its url extra.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(3, links.length);
        links[1].onClick(content);
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.examplevid.example/terms/privacy-policy", page.getStringExtra("url"));

        // Cancelling finishes the splash without starting any screen.
        privacy.findViewById(R.id.tv_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Because the first dialog was cancelled rather than agreed to, the next launch shows it
        // again.
        Activity again = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        next(again, GuideActivity.class);
        // the agreement holds at the next launch, before the guide has been left
        next(launch(), GuideActivity.class);
    }

    @Test
    public void storesPreferencesAndOffersAnUpdate() throws Exception {
        PreferenceUtils.putBoolean(app, "splash_frist_use", false);
        server.offerUpdate("Version 2 is out.", false);
        Activity splash = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The launch stores the server's answer in preferences: host, download limit and switch,
        // shop URL, and the message under value40302.
        assertEquals(server.baseUrl(), PreferenceUtils.getString(app, "appurl"));
        assertEquals(5, PreferenceUtils.getInt(app, "downloadlimit"));
        assertTrue(PreferenceUtils.getBoolean(app, "downloadenable"));
        assertEquals(server.baseUrl() + "/v2/app/shop", PreferenceUtils.getString(app, "shop_url"));
        assertEquals("Please log in to watch this lesson.", PreferenceUtils.getString(app, "value40302"));

        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 2 is out.", shadowOf(optional).getMessage().toString());
        // Back leaves the optional dialog showing; only its negative button dismisses it, and the
        // splash then goes on to the guide.
        optional.onBackPressed();
        assertTrue(optional.isShowing());
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        next(splash, GuideActivity.class);
    }

    @Test
    public void forcedUpdateCannotBeSkipped() throws Exception {
        PreferenceUtils.putBoolean(app, "splash_frist_use", false);
        server.offerUpdate("Please update to go on.", true);
        Activity forced = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please update to go on.", shadowOf(dialog).getMessage().toString());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // The forced dialog also ignores back; its negative button finishes the splash once posted
        // tasks run through advance(0), and nothing is started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        advance(0);
        assertTrue(forced.isFinishing());
        assertNull(shadowOf(forced).getNextStartedActivity());
    }

    @Test
    public void showsTheBannerOnceWithItsCountdown() throws Exception {
        String token = signIn("test@example.com", "secret123");
        PreferenceUtils.putBoolean(app, "splash_frist_use", false);
        Activity splash = launch();
        final TextView countdown = splash.findViewById(R.id.close_tv);
        final View skip = splash.findViewById(R.id.banner_skip);
        final View loading = splash.findViewById(R.id.loading_progress);
        // The banner is ready when skip shows and the loading spinner is gone; each second then
        // lowers the countdown by one, from Skip 3 to Skip 2.
        waitFor(() -> skip.getVisibility() == View.VISIBLE && loading.getVisibility() == View.GONE);
        advance(1000);
        assertEquals("Skip 3", countdown.getText().toString());
        advance(1000);
        assertEquals("Skip 2", countdown.getText().toString());

        skip.performClick();
        next(splash, MainActivity.class);
        // Skipping opens the main screen and reports banner 1 as read for this token.
        waitFor(() -> server.bannerRead(token, 1));

        Activity again = launch();
        next(again, MainActivity.class);
        // The second launch goes straight to the main screen with skip hidden, so the banner shows
        // only once.
        assertFalse(again.findViewById(R.id.banner_skip).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedReadReportOpensTheMainScreenOnce() throws Exception {
        signIn("test@example.com", "secret123");
        PreferenceUtils.putBoolean(app, "splash_frist_use", false);
        Activity splash = launch();
        final View skip = splash.findViewById(R.id.banner_skip);
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        // Stopping the server makes the read report sent on skip fail after MainActivity has
        // already been opened.
        server.stop();
        skip.performClick();
        next(splash, MainActivity.class);
        // Waits until the OkHttpUtils client has no calls running, and advance(0) runs any posted
        // work, so the failed report's callback has run before the check that no second
        // MainActivity started.
        waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        advance(0);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
