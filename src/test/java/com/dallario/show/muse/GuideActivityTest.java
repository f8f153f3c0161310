/*
 * Walks the three-page first-run guide: tapping each page moves the pager on, and a tap on the
 * last page signs in as a guest and opens MainActivity. The host stored under appurl decides where
 * that guest request goes, so the tests seed it and the device id before starting the activity.
 * shown finds the current page by its left edge, since the pager's child order need not follow
 * page order.
 */
package com.dallario.show.muse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dallario.show.muse.activity.LoginActivity;
import com.dallario.show.muse.activity.RegisterActivity;
import com.dallario.show.muse.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GuideActivityTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void lastPageEntersAsGuest() throws Exception {
        PreferenceUtils.putString(app, "deviceid", "device-1");
        PreferenceUtils.putString(app, "appurl", server.baseUrl());
        Activity guide = start(new Intent(app, GuideActivity.class));
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        assertEquals(3, pager.getAdapter().getCount());
        for (int page = 0; page < 3; page++) {
            assertEquals(page, pager.getCurrentItem());
            shown(pager).performClick();
            // Letting a second pass after each tap gives the page change time to settle before the
            // next page is looked up by position.
            advance(1000);
        }
        next(guide, MainActivity.class);
        // The stored access token must belong to the server's Guest user.
        assertEquals("Guest", server.userOfToken(PreferenceUtils.getString(app, "login_access_token")));
        // Read with a default of true, so false means the guide wrote the flag.
        assertFalse(PreferenceUtils.getBoolean(app, "splash_frist_use", true));
    }

    @Test
    public void theLastPageAsksAgainAfterAFailedGuestRequest() throws Exception {
        PreferenceUtils.putString(app, "deviceid", "device-1");
        // The host with /down appended makes the guest request from the last page fail.
        PreferenceUtils.putString(app, "appurl", server.baseUrl() + "/down");
        final Activity guide = start(new Intent(app, GuideActivity.class));
        final ViewPager pager = guide.findViewById(R.id.guide_pager);
        for (int page = 0; page < 3; page++) {
            shown(pager).performClick();
            advance(1000);
        }
        // The first request finds no server; a later tap, once it answers, is sent again.
        PreferenceUtils.putString(app, "appurl", server.baseUrl());
        // Each poll taps the shown page again and stops once an activity has been started; peek
        // leaves the intent queued for next to check.
        waitFor(() -> {
            shown(pager).performClick();
            return shadowOf(guide).peekNextStartedActivity() != null;
        });
        next(guide, MainActivity.class);
    }

    /** The page the pager shows. */
    private static View shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page is shown when its left edge equals the current item times the pager width:
            // with a 480 wide pager on item 2, that is the child at left 960. If none lines up,
            // null is returned.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void loginAndRegisterOpenTheirScreens() throws Exception {
        Activity guide = start(new Intent(app, GuideActivity.class));
        guide.findViewById(R.id.guide_login).performClick();
        next(guide, LoginActivity.class);

        guide = start(new Intent(app, GuideActivity.class));
        guide.findViewById(R.id.guide_register).performClick();
        RegisterActivity register = next(guide, RegisterActivity.class);
        // The register screen learns which screen opened it through the mActivity extra.
        assertEquals("GuideActivity", register.getIntent().getStringExtra("mActivity"));
    }
}
