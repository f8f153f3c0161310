/*
 * Drives the login screen the way a first-time user reaches it, through the privacy dialog and the
 * guide. It checks each way in: email and password after a missing and a wrong password, an
 * address with a long top-level domain that must reach the server, guest sign-in, and WeChat
 * through ShareSDK. Success means MainActivity starts next and the stored access token belongs to
 * the expected account, as the test server names it. openLogin and tap are public static so
 * RegisterActivityTest can reuse them.
 */
package com.dallario.show.muse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.GuideActivity;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /** From the start, as a first-time user: privacy dialog, then the guide's login button. */
    public static LoginActivity openLogin() throws Exception {
        // The first launch shows a privacy dialog; agreeing to it leads on to the guide.
        Activity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        GuideActivity guide = next(splash, GuideActivity.class);
        guide.findViewById(R.id.guide_login).performClick();
        return next(guide, LoginActivity.class);
    }

    /** The screen ignores a tap within 500 ms (real time) of the one before, as a person's taps are spaced. */
    public static void tap(View view) throws InterruptedException {
        // 600 ms leaves a 100 ms margin over the 500 ms window the screen enforces.
        Thread.sleep(600);
        view.performClick();
    }

    private String tokenOwner(Activity activity) {
        // The test server turns the stored token into its owner's display name, so the checks
        // don't depend on what the token looks like.
        return server.userOfToken(PreferenceUtils.getString(activity, "login_access_token"));
    }

    @Test
    public void signsInWithEmailAndPassword() throws Exception {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.login_account)).setText("test@example.com");
        // The password is still empty, so the screen's own check answers at once and needs no
        // wait.
        tap(login.findViewById(R.id.login));
        assertEquals(login.getString(R.string.user_email_password_not_null), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.login_password)).setText("wrong");
        tap(login.findViewById(R.id.login));
        waitFor(() -> "Invalid email or password.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed sign-in must not leave the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.login_password)).setText("secret123");
        tap(login.findViewById(R.id.login));
        next(login, MainActivity.class);
        assertEquals("Test User", tokenOwner(login));
    }

    @Test
    public void takesAnAddressWithALongTopLevelDomain() throws Exception {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.login_account)).setText("test@example.online");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret123");
        tap(login.findViewById(R.id.login));
        // The server is asked, and it knows no such account.
        waitFor(() -> "Invalid email or password.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signsInAsGuestWhereThePreferencesAllowIt() throws Exception {
        LoginActivity login = openLogin();
        View guest = login.findViewById(R.id.login_guest);
        assertEquals(View.VISIBLE, guest.getVisibility());
        guest.performClick();
        next(login, MainActivity.class);
        assertEquals("Guest", tokenOwner(login));
    }

    @Test
    public void signsInWithWechat() throws Exception {
        LoginActivity login = openLogin();
        tap(login.findViewById(R.id.login_wechat));
        // With no WeChat user prepared, the sign-in fails and the screen shows the exception's
        // name as a toast.
        waitFor(() -> "WechatClientNotExistException".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        // setNextUser prepares the account that the next WeChat authorization returns; the server
        // then names the user after the open id.
        ShareSDK.setNextUser(Wechat.NAME, "wx-openid-7", "wx-token-7", "Wei");
        tap(login.findViewById(R.id.login_wechat));
        next(login, MainActivity.class);
        assertEquals("weixin user wx-openid-7", tokenOwner(login));
    }
}
