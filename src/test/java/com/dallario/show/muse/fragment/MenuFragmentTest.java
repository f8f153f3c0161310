/*
 * Tests the side menu of the newer MainActivity. It checks the account name, balance, unread count
 * and category rows, which screen each row opens, the guest's login and register choices, and
 * coupon redemption. startSignedIn goes through the splash to the main screen. openMenu opens the
 * sliding menu and waits for the sync to fill in the user name, so later checks see loaded data.
 * opens advances the clock, taps a view and checks which activity the tap started.
 */
package com.dallario.show.muse.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.CategoryActivity;
import com.dallario.show.muse.activity.DownloadActivity;
import com.dallario.show.muse.activity.LoginActivity;
import com.dallario.show.muse.activity.LoginActivityTest;
import com.dallario.show.muse.activity.RegisterActivity;
import com.dallario.show.muse.activity.ShopActivity;
import com.dallario.show.muse.activity.SystemSettingActivity;
import com.dallario.show.muse.activity.UserLessonActivity;
import com.dallario.show.muse.activity.WebviewActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuFragmentTest extends AppTest {

    /** A signed-in start: privacy dialog, app preferences, the banner skipped, then the main screen. */
    private MainActivity startSignedIn(String email, String password) throws Exception {
        // Signing in before the launch makes the app start as that account.
        signIn(email, password);
        Activity splash = launch();
        // The privacy dialog must be agreed to before the splash goes on to its banner.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        View skip = splash.findViewById(R.id.banner_skip);
        // The skip button appears only after the banner has loaded.
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        return next(splash, MainActivity.class);
    }

    /** Opens the side menu with the title bar's menu button and waits for the sync to fill it. */
    private static void openMenu(MainActivity main, String name) throws Exception {
        main.findViewById(R.id.tab_iv_menu).performClick();
        // The sliding menu wraps the content as the first child of android.R.id.content.
        SlidingMenu sliding = (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(sliding.isMenuShowing());
        TextView shown = main.findViewById(R.id.fragment_menu_username_tv);
        waitFor(() -> name.equals(shown.getText().toString()));
    }

    private static Intent opens(Activity main, View row, Class<? extends Activity> screen) {
        advance(0); // lets the menu's login and register buttons take a tap again (ButterKnife's debounce)
        row.performClick();
        // Each started intent is taken off the queue here, so each call sees only the activity its
        // own tap started; if nothing started, getComponent throws on null.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountAndOpensEachRow() throws Exception {
        MainActivity main = startSignedIn("test@example.com", "secret123");
        ImageView avatar = main.findViewById(R.id.fragment_menu_userpic_iv);
        openMenu(main, "Test User");
        // the older menu's buttons are not this menu's
        assertEquals(View.GONE, main.findViewById(R.id.menu_older).getVisibility());
        assertEquals("HK$100", text(main, R.id.user_balance_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.content_menu_reddot).getVisibility());
        assertEquals("1", text(main, R.id.content_menu_reddot_tv));
        RecyclerView categories = main.findViewById(R.id.menu_recycle_view);
        // Piano shows a count of 3 and Vocals 2, while Guitar shows none, so a category's count is
        // left out in some cases.
        assertEquals("Piano\n3\nGuitar\nVocals\n2\n", texts(categories));
        // Child 1 is the Guitar row; its tap is checked last, as the category screen.
        View guitar = categories.getChildAt(1).findViewById(R.id.menu_recycle_item_three);
        Drawable.ConstantState placeholder = main.getDrawable(R.drawable.default_uer_icon).getConstantState();
        // Drawables are compared by constant state, since a fresh drawable of the placeholder
        // would never be the same instance.
        waitFor(() -> avatar.getDrawable() != null && avatar.getDrawable().getConstantState() != placeholder);

        opens(main, avatar, UserLessonActivity.class);
        assertEquals(server.baseUrl() + "/v2/user/messages",
                opens(main, main.findViewById(R.id.content_menu_message_layout), WebviewActivity.class).getStringExtra("url"));
        opens(main, main.findViewById(R.id.menu_recycle_item_one), ShopActivity.class);
        assertEquals(server.baseUrl() + "/v2/app/shop",
                opens(main, main.findViewById(R.id.shop_menu_layout), WebviewActivity.class).getStringExtra("url"));
        // isGuest defaults to true here, so reading false shows the menu set it explicitly for a
        // signed-in user.
        assertFalse(opens(main, main.findViewById(R.id.menu_recycle_item_four), SystemSettingActivity.class)
                .getBooleanExtra("isGuest", true));
        opens(main, main.findViewById(R.id.menu_recycle_item_download), DownloadActivity.class);
        Intent category = opens(main, guitar, CategoryActivity.class);
        // The Guitar row passes its category id and title to the category screen.
        assertEquals("2", category.getStringExtra("categoryId"));
        assertEquals("Guitar", category.getStringExtra("title"));
    }

    @Test
    public void aGuestIsOfferedLoginAndRegister() throws Exception {
        LoginActivity login = LoginActivityTest.openLogin();
        login.findViewById(R.id.login_guest).performClick();
        MainActivity main = next(login, MainActivity.class);
        openMenu(main, "Guest");
        // A guest does not see the row that opens the shop screen.
        assertEquals(View.GONE, main.findViewById(R.id.menu_recycle_item_one).getVisibility());

        // A guest's avatar tap shows a login dialog and starts no activity.
        main.findViewById(R.id.fragment_menu_userpic_iv).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_bt).isShown());
        assertNull(shadowOf(main).getNextStartedActivity());
        opens(main, main.findViewById(R.id.menu_login), LoginActivity.class);
        // The register screen is given "menu" in its mActivity extra.
        assertEquals("menu", opens(main, main.findViewById(R.id.menu_register), RegisterActivity.class).getStringExtra("mActivity"));
    }

    @Test
    public void redeemsACoupon() throws Exception {
        MainActivity main = startSignedIn("mia@example.com", "mia-pass-2");
        openMenu(main, "Mia Chen");
        // The second account starts at HK$5; the valid coupon adds HK$50, so the balance becomes
        // HK$55.
        assertEquals("HK$5", text(main, R.id.user_balance_tv));

        // An unknown code shows a toast naming the code and leaves the balance as it was.
        redeem(main, "NOPE");
        waitFor(() -> "The coupon code NOPE is not valid.".equals(ShadowToast.getTextOfLatestToast()));
        redeem(main, "WELCOME50");
        waitFor(() -> "HK$55".equals(text(main, R.id.user_balance_tv)));
        assertEquals("Coupon redeemed: HK$50 added to your credit.", ShadowToast.getTextOfLatestToast());
        // The server's stored credit must match the shown balance, within 0.001.
        assertEquals(55.0, server.credit("mia@example.com"), 0.001);
    }

    private static void redeem(MainActivity main, String code) {
        // The coupon row opens an AlertDialog, whose positive button submits the entered code.
        main.findViewById(R.id.menu_recycle_item_two).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.systemsetting_dialog_invite_et)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
