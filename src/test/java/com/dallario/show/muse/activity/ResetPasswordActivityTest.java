/*
 * Drives the reset-password screen from the login screen's forgot-password link. An address with
 * no account keeps the screen open and shows an error toast. A known address closes the screen and
 * confirms by toast that the link was sent.
 */
package com.dallario.show.muse.activity;

import static com.dallario.show.muse.activity.LoginActivityTest.openLogin;
import static com.dallario.show.muse.activity.LoginActivityTest.tap;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ResetPasswordActivityTest extends AppTest {

    @Test
    public void sendsTheResetLinkAndCloses() throws Exception {
        LoginActivity login = openLogin();
        tap(login.findViewById(R.id.login_forget_password));
        ResetPasswordActivity reset = next(login, ResetPasswordActivity.class);
        EditText email = reset.findViewById(R.id.resetpassword_account);

        email.setText("nobody@example.com");
        tap(reset.findViewById(R.id.resetpassword));
        waitFor(() -> "No account uses this email address.".equals(ShadowToast.getTextOfLatestToast()));
        // The unknown address must leave the screen open, so the same field can be filled again
        // for the second attempt.
        assertFalse(reset.isFinishing());

        email.setText("mia@example.com");
        tap(reset.findViewById(R.id.resetpassword));
        waitFor(reset::isFinishing);
        waitFor(() -> "A link to reset your password has been sent to mia@example.com.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
