/*
 * Checks that an expired token sends the app to the login screen: the session is ended on the
 * server, a request from the main screen is refused, and the callbacks start a login action. The
 * two static helpers are shared with the other callback test.
 */
package com.dallario.show.muse.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.LoginActivity;
import com.dallario.show.muse.utils.PreferenceUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class JsonCallbackTest extends AppTest {

    /** Ends the session on the server, as a sign-out on another device does. */
    static void expire(String token, String base) throws Exception {
        // Logout is called directly with the bearer token and the response is closed at once; its
        // status is not checked.
        new OkHttpClient().newCall(new Request.Builder().url(base + "/v2/user/logout")
                .header("Authorization", "Bearer " + token).post(new FormBody.Builder().build()).build()).execute().close();
    }

    /** Waits for the login action the callbacks send on a 401, and opens the screen the manifest names for it. */
    static LoginActivity loginAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] sent = new Intent[1];
        // The login action is started from the application context, so it is read from the
        // application's started-activity queue.
        waitFor(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("com.dallario.show.muse.login", sent[0].getAction());
        Intent intent = new Intent(sent[0]);
        // The action is implicit, so a copy is pinned to the activity the package manager resolves
        // for it before being started.
        intent.setClassName(app, app.getPackageManager().resolveActivity(sent[0], 0).activityInfo.name);
        return (LoginActivity) start(intent);
    }

    @Test
    public void anExpiredTokenOpensTheLoginScreen() throws Exception {
        expire(signIn("test@example.com", "secret123"), server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        start(new Intent(app, MainActivity.class));

        LoginActivity login = loginAction();
        // The stored access token is gone and the toast shows the invalid-token text.
        assertNull(PreferenceUtils.getString(login, "login_access_token"));
        assertEquals(login.getString(R.string.token_invalid), ShadowToast.getTextOfLatestToast());
    }
}
