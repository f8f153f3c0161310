/*
 * Registers a new account from the login screen. The test server refuses an address already in use
 * and a password shorter than six characters, then accepts a new account. The register screen
 * finishes with result code 101, and the test hands that result back to login by hand, since
 * Robolectric does not pass results between activities on its own. Login must then fill in the
 * email, show a ready message, and sign in with the new password.
 */
package com.dallario.show.muse.activity;

import static com.dallario.show.muse.activity.LoginActivityTest.openLogin;
import static com.dallario.show.muse.activity.LoginActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTest {

    /**
     * Fills both fields and taps register at once, without the pause that tap() adds.
     */
    private static void register(RegisterActivity register, String email, String password) {
        ((EditText) register.findViewById(R.id.register_account)).setText(email);
        ((EditText) register.findViewById(R.id.register_password)).setText(password);
        register.findViewById(R.id.register).performClick();
    }

    @Test
    public void registersAndHandsTheEmailBackToLogin() throws Exception {
        LoginActivity login = openLogin();
        tap(login.findViewById(R.id.login_register));
        RegisterActivity register = next(login, RegisterActivity.class);

        register(register, "test@example.com", "another1");
        // Each refusal comes back as a toast, and the screen stays open for the next try.
        waitFor(() -> "This email address is already registered.".equals(ShadowToast.getTextOfLatestToast()));
        register(register, "new@example.com", "abc");
        waitFor(() -> "The password needs at least 6 characters.".equals(ShadowToast.getTextOfLatestToast()));

        register(register, "new@example.com", "newpass1");
        // The screen finishing is the sign that registration succeeded.
        waitFor(register::isFinishing);
        assertEquals(101, shadowOf(register).getResultCode());
        // The request intent only has to name RegisterActivity; the email travels in the result
        // intent the register screen set.
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), 101, shadowOf(register).getResultIntent());
        assertEquals("new@example.com", ((EditText) login.findViewById(R.id.login_account)).getText().toString());
        // The ready message is shown in a dialog on the login screen, naming the new address.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_userSync_text_tv);
        assertEquals("Your account new@example.com is ready. Please log in.", message.getText().toString());

        // the account is stored: it signs in
        ((EditText) login.findViewById(R.id.login_password)).setText("newpass1");
        tap(login.findViewById(R.id.login));
        next(login, MainActivity.class);
    }
}
