/*
 * Tests signing in and registering. Before each test the app starts without a user, so the home
 * screen opens LoginActivity, and the test waits until the app has its API paths. The email tests
 * use LoginRegisterActivity, whose login, register and forgotten-password views sit in one screen
 * and are switched by buttons. The guest test checks that the server knows the guest's token. The
 * WeChat tests go through WXEntryActivity, both for a cancelled answer and for a code that signs
 * the user in.
 */
package com.dallario.show.muse.user;

import static com.dallario.show.muse.ContentActivityTest.seeDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.ContentActivity;
import com.dallario.show.muse.ContentActivityTest;
import com.dallario.show.muse.R;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    private LoginActivity login;

    /** The home without a user asks for a sign-in; the app has fetched its API paths by then. */
    @Before
    public void openLogin() throws Exception {
        // Without a signed-in user, ContentActivity starts the login screen itself.
        freshApp();
        ContentActivity content = (ContentActivity) start(new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class));
        login = next(content, LoginActivity.class);
        // Requests made before the API paths arrive would have no address to go to, so the tests
        // wait for them.
        ContentActivityTest.waitForApiPaths();
    }

    private LoginRegisterActivity openEmail() throws Exception {
        login.findViewById(R.id.login_register_button).performClick();
        return next(login, LoginRegisterActivity.class);
    }

    private static void type(LoginRegisterActivity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void signsInByEmailOnceTheInputIsRight() throws Exception {
        LoginRegisterActivity email = openEmail();
        // With empty fields the check fails before any request, asking for an email first.
        email.findViewById(R.id.login_view_login_button).performClick();
        seeDialog("Please enter a valid email address.");

        type(email, R.id.login_view_email, "test@example.com");
        // "secret12" is one character short of the right password, which gives the server's
        // failure answer.
        type(email, R.id.login_view_password, "secret12");
        // Remember me keeps only an account that signs in.
        email.findViewById(R.id.login_view_remember_me_button).performClick();
        email.findViewById(R.id.login_view_login_button).performClick();
        seeDialog("Wrong email or password.");
        assertEquals("Login failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(AppManager.getInstance(email).isUserPasswordSaved());

        type(email, R.id.login_view_password, "secret123");
        email.findViewById(R.id.login_view_login_button).performClick();
        next(login, ContentActivity.class);
        assertEquals("Test User", AppManager.getInstance(login).getCurrentUser().getUsername());
        // Remember me is still on, so the successful login stores the password.
        assertEquals("secret123", AppManager.getInstance(login).getUserSavedPassword());
    }

    @Test
    public void signsInAsGuest() throws Exception {
        login.findViewById(R.id.login_button_guest).performClick();
        next(login, ContentActivity.class);
        User guest = AppManager.getInstance(login).getCurrentUser();
        assertEquals(User.LOGIN_TYPE_GUEST, guest.getLoginType());
        // The guest account exists on the server, so the app registered it rather than inventing a
        // local token.
        assertNotNull(server.userOfToken(guest.getAccessToken()));
    }

    @Test
    public void registersResendsAndResetsAPassword() throws Exception {
        LoginRegisterActivity email = openEmail();
        email.findViewById(R.id.login_view_register_button).performClick();
        type(email, R.id.register_view_email, "newcomer@example.com");
        email.findViewById(R.id.register_view_register_button).performClick();
        seeDialog("Please check your email to activate your account.");
        // Resending gives the same prompt as the first registration.
        email.findViewById(R.id.register_view_resend_button).performClick();
        seeDialog("Please check your email to activate your account.");
        // A second registration with the same address is refused.
        email.findViewById(R.id.register_view_register_button).performClick();
        seeDialog("This email address is already registered.");

        email.findViewById(R.id.register_view_close).performClick();
        // Closing the register view copies the entered email into the login field.
        assertEquals("newcomer@example.com", ((EditText) email.findViewById(R.id.login_view_email)).getText().toString());
        email.findViewById(R.id.login_view_forget_password_button).performClick();
        type(email, R.id.forget_password_view_email, "nobody@example.com");
        email.findViewById(R.id.forget_password_view_send_button).performClick();
        // An unknown address gets its own message, and no mail is sent.
        seeDialog("No account uses this email address.");
        type(email, R.id.forget_password_view_email, "newcomer@example.com");
        email.findViewById(R.id.forget_password_view_send_button).performClick();
        seeDialog("We have sent you an email with a link to reset your password.");
    }

    /** WeChat's answer comes back through its callback screen to the login screen that asked. */
    @Test
    public void weChatCallbackAnswersTheLoginScreen() throws Exception {
        // WeChat is not installed under Robolectric, so WXEntryActivity shows a toast and finishes
        // at once while the login screen's progress dialog keeps showing.
        login.findViewById(R.id.login_button_wechat).performClick();
        WXEntryActivity wechat = next(login, WXEntryActivity.class);
        assertTrue(wechat.isFinishing());
        assertEquals("Please install WeChat first.", ShadowToast.getTextOfLatestToast());
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The answer is handed to the callback screen directly, as WeChat would deliver it.
        wechat.onResp(cancelled);
        waitFor(() -> !progress.isShowing());
        // A cancelled answer only hides the progress dialog; the login screen stays open.
        assertFalse(login.isFinishing());
    }

    /** WeChat's answer with a code is exchanged at WeChat's sign-in service, then signs in through the older login. */
    @Test
    public void weChatCodeSignsIn() throws Exception {
        login.findViewById(R.id.login_button_wechat).performClick();
        next(login, WXEntryActivity.class);
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "code-from-wechat";
        // The answer carries only a code, which must be exchanged before the app can sign in.
        answerFromWeChat(WXEntryActivity.class, answer);
        next(login, ContentActivity.class);
        User user = AppManager.getInstance(login).getCurrentUser();
        assertEquals(User.LOGIN_TYPE_WECHAT, user.getLoginType());
        // The server links the new token to the same username the app stores.
        assertEquals(user.getUsername(), server.userOfToken(user.getAccessToken()));
    }
}
