/*
 * Checks that a session ended while a teacher's page is open sends the next request, the favourite
 * tap, to the login screen through the same login action.
 */
package com.dallario.show.muse.network;

import static com.dallario.show.muse.network.JsonCallbackTest.expire;
import static com.dallario.show.muse.network.JsonCallbackTest.loginAction;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.LoginActivity;
import com.dallario.show.muse.activity.TeacherActivity;
import com.dallario.show.muse.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class JustCallbackTest extends AppTest {

    @Test
    public void aSessionEndedWhileOnAPageOpensTheLoginScreen() throws Exception {
        String token = signIn("test@example.com", "secret123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherActivity.class);
        intent.putExtra("teacherId", "2");
        TeacherActivity teacher = (TeacherActivity) start(intent);
        View favourite = teacher.findViewById(R.id.teacher_favor);
        // Waits for the teacher's name so the page has loaded before the session ends.
        waitFor(() -> texts(teacher.getWindow().getDecorView()).contains("Ben Carter"));

        expire(token, server.baseUrl());
        // The favourite request is the first call after the logout, so its refusal leads to the
        // login action.
        favourite.performClick();
        LoginActivity login = loginAction();
        assertNull(PreferenceUtils.getString(login, "login_access_token"));
    }
}
