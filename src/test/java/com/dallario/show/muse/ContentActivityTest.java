/*
 * Drives the older ContentActivity home screen against the test API server, and supplies static
 * helpers that other tests of the older screens call. legacySignIn marks the app active, waits
 * through waitForApiPaths until the login path is stored, then logs in and holds until AppManager
 * reports a current user, so a screen started afterwards sees a signed-in user. seeDialog polls
 * the shown dialogs for a message dialog with the given text and dismisses it so the test can go
 * on. The two tests share nothing but the app state that the @Before method resets.
 */
package com.dallario.show.muse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dallario.show.muse.advertisement.Advertisement;
import com.dallario.show.muse.category.ComingSoonActivity;
import com.dallario.show.muse.celebrity.CelebrityListFragment;
import com.dallario.show.muse.lesson.LessonListFragment;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.settings.SettingFragment;
import com.dallario.show.muse.shop.ShopFragment;
import com.dallario.show.muse.user.UserManager;
import com.dallario.show.muse.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The older generation's home. Its static helpers serve the other tests of the older screens.
 */
public class ContentActivityTest extends AppTest {

    /** Waits until the app update has stored the API paths the server names. */
    public static void waitForApiPaths() throws Exception {
        // Reads through the main package's PreferenceUtils, not the utils one imported above, and
        // polls until the login-email path key holds a value; null means the paths are not stored
        // yet.
        final Context app = RuntimeEnvironment.getApplication();
        waitFor(() -> com.dallario.show.muse.main.PreferenceUtils.getInstance(app).getStringValue("API_CONSTANT_PATH_USER_LOGIN_EMAIL") != null);
    }

    /** Signs in through the older generation's email login, after the app has its API paths. */
    public static void legacySignIn(String email, String password) throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // Order matters: the app is made active first, the paths are awaited second, and only then
        // is the login sent; the last wait keeps the caller here until the login has produced a
        // current user.
        AppManager.getInstance(app).handleAppDidBecomeActive(true);
        waitForApiPaths();
        UserManager.getInstance(app).userLogin(email, password, false);
        waitFor(() -> AppManager.getInstance(app).getCurrentUser() != null);
    }

    /** Waits for a message dialog (not a progress dialog) showing this message, and closes it. */
    public static void seeDialog(final String message) throws Exception {
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // ProgressDialog is itself an AlertDialog subclass, so it is excluded by name;
                // String.valueOf turns a missing message into the text "null", which never equals
                // a real message.
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                        && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    // Dismissing inside the poll means a later call with the same message waits
                    // for a new dialog instead of matching this one again, because a dismissed
                    // dialog is no longer showing.
                    d.dismiss();
                    return true;
                }
            }
            return false;
        });
    }

    @Before
    public void fresh() throws Exception {
        // Runs before each test, so sign-in and stored preferences from one test do not carry into
        // the next.
        freshApp();
    }

    private static String title(ContentActivity content) {
        // The single ContentActivity swaps fragments under one header, so the header's title is
        // how the tests tell which page is up.
        return ((TextView) content.findViewById(R.id.header_button_title)).getText().toString();
    }

    private static Fragment page(ContentActivity content) {
        // Whichever fragment fills the main container, or null before one is added; tests compare
        // its type to see which tab is active.
        return content.getFragmentManager().findFragmentById(R.id.content_main_fragment_container);
    }

    @Test
    public void homeShowsTheServersCategoriesAndAdsAndSwitchesPages() throws Exception {
        legacySignIn("test@example.com", "secret123");
        final ContentActivity content = (ContentActivity) start(new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class));
        final View main = content.findViewById(R.id.content_main_fragment_container);
        final ViewPager ads = content.findViewById(R.id.advertisement_view_pager);
        // All three conditions are awaited together because the ad click further down needs
        // ads.getChildAt(0) to exist, not only the adapter's two items.
        waitFor(() -> texts(main).contains("Vocals") && ads.getAdapter().getCount() == 2 && ads.getChildCount() > 0);
        assertEquals("Categories", title(content));
        // Each category name is followed by its count on its own line: Piano with 6, then Guitar
        // with 3.
        assertTrue(texts(main), texts(main).contains("Piano\n6\nGuitar\n3\n"));
        AppManager appManager = AppManager.getInstance(content);
        // The stored lists must match what the server sent: four categories and two
        // advertisements.
        assertEquals(4, appManager.loadAllCategories().size());
        assertEquals(2, appManager.loadAllAdvertisements().size());

        // a category still to come says so
        ViewGroup grid = content.findViewById(R.id.category_wrapper);
        // Clicks every row whose text begins with Drums; the loop does not stop at the first
        // match.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).startsWith("Drums")) {
                grid.getChildAt(i).performClick();
            }
        }
        ComingSoonActivity soon = next(content, ComingSoonActivity.class);
        assertTrue(texts(soon.getWindow().getDecorView()).contains("Drum lessons start this spring."));

        // the first advertisement leads to the lessons about its keyword
        View firstAd = ads.getChildAt(0);
        // The ad page carries its Advertisement as the view tag; id 1 is the ad whose click must
        // open the piano lessons below.
        assertEquals(1, ((Advertisement) firstAd.getTag()).getId());
        firstAd.performClick();
        waitFor(() -> page(content) instanceof LessonListFragment && texts(main).startsWith("Piano\nAnna Lee\n"));
        assertEquals("More lessons", title(content));
        // the header's title opens the choice of lesson lists
        content.findViewById(R.id.header_button_title).performClick();
        waitFor(() -> texts(content.findViewById(R.id.content_fragment_dropmenu)).equals("More lessons\nMy lessons\n"));
        ListView lists = content.findViewById(R.id.header_menu_list_view);
        // Position 1 picks the second entry of the drop menu, My lessons; the id argument is also
        // 1.
        lists.performItemClick(lists.getChildAt(1), 1, 1);
        waitFor(() -> title(content).equals("My lessons"));

        // Each tab button replaces the fragment and the header title; every wait checks the
        // fragment's type and its content before the title is compared.
        content.findViewById(R.id.tabbar_celebs_button).performClick();
        waitFor(() -> page(content) instanceof CelebrityListFragment && texts(main).contains("Ben Carter"));
        assertEquals("Celebrities", title(content));
        content.findViewById(R.id.tabbar_shop_button).performClick();
        waitFor(() -> page(content) instanceof ShopFragment && texts(main).contains("500"));
        assertEquals("Shop", title(content));
        content.findViewById(R.id.tabbar_category_button).performClick();
        waitFor(() -> title(content).equals("Categories") && texts(main).contains("Vocals"));

        // the left side menu shows the user and leads to the settings
        content.findViewById(R.id.header_button_left).performClick();
        // the newer menu's rows are not this menu's
        assertEquals(View.GONE, content.findViewById(R.id.menu_newer).getVisibility());
        // The profile part of the side menu shows the user's name with 500 on the next line.
        String menu = texts(content.findViewById(R.id.menu_layout_profile));
        assertTrue(menu, menu.contains("Test User\n500"));
        content.findViewById(R.id.menu_button_settings).performClick();
        waitFor(() -> page(content) instanceof SettingFragment);
        assertEquals("Settings", title(content));
    }

    @Test
    public void linksAndPushesOpenTheirPages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a fresh install: the splash has not stored the API host yet
        PreferenceUtils.putString(app, "appurl", null);

        // The link has to resolve to ContentActivity through the manifest's filters with the
        // package pinned, so only this app's activities can match; the same intent, with its data
        // URI kept, is then started with the class set explicitly.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("showmuse://contentview/lesson/guitar"));
        link.setPackage(app.getPackageName());
        assertEquals(ContentActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        final ContentActivity fromLink = (ContentActivity) start(link.setClass(app, ContentActivity.class));
        // the to-be-a-teacher lessons, searched for the link's keyword
        waitFor(() -> page(fromLink) instanceof LessonListFragment && texts(page(fromLink).getView()).startsWith("guitar\n"));
        assertEquals("Be a teacher", title(fromLink));

        legacySignIn("test@example.com", "secret123");

        Intent push = new Intent(app, ContentActivity.class);
        // These extras are the ones a jpush notification delivers: action 1, notification type 0,
        // and an EXTRA JSON naming the PACKAGE page with parameter 1, which must open that
        // bundle's page.
        push.putExtra("action", 1);
        push.putExtra("cn.jpush.android.NOTIFICATION_TYPE", "0");
        push.putExtra("cn.jpush.android.EXTRA", "{\"page\":\"PACKAGE\",\"parameter\":1}");
        final ContentActivity fromPush = (ContentActivity) start(push);
        waitFor(() -> title(fromPush).equals("Jazz bundle") && texts(page(fromPush).getView()).contains("Rootless voicings"));
    }
}
