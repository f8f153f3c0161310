/*
 * Tests the legacy settings screen shown inside ContentActivity. Before each test the app is
 * reset, a user signs in through the older login, and the settings are opened through the side
 * menu. The helpers turn a string-resource key into its preference, click that preference's row in
 * the list, confirm a question dialog and redeem a promotion code. The tests cover switches that
 * must survive a new activity, clearing the image cache, codes that change coins both on the
 * server and in AppManager, showing the FAQ PDF, and logging out, which invalidates the token.
 */
package com.dallario.show.muse.settings;

import static com.dallario.show.muse.ContentActivityTest.seeDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.ContentActivity;
import com.dallario.show.muse.ContentActivityTest;
import com.dallario.show.muse.R;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.user.LoginActivity;
import com.dallario.show.muse.utils.DialogUtils;
import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingFragmentTest extends AppTest {

    /**
     * Both fields are set in openSettings, so every test starts on the settings page of this
     * activity.
     */
    private ContentActivity content;
    private SettingFragment settings;

    /** Signs in and opens the settings from the home's side menu. */
    @Before
    public void openSettings() throws Exception {
        freshApp();
        ContentActivityTest.legacySignIn("test@example.com", "secret123");
        content = (ContentActivity) start(new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class));
        settings = openFrom(content);
    }

    /**
     * The header's left button opens the side menu and the settings entry replaces the content
     * fragment. That replacement is not immediate, so the helper waits until the container holds a
     * SettingFragment.
     */
    private static SettingFragment openFrom(final ContentActivity content) throws Exception {
        content.findViewById(R.id.header_button_left).performClick();
        content.findViewById(R.id.menu_button_settings).performClick();
        waitFor(() -> content.getFragmentManager().findFragmentById(R.id.content_main_fragment_container) instanceof SettingFragment);
        return (SettingFragment) content.getFragmentManager().findFragmentById(R.id.content_main_fragment_container);
    }

    /**
     * Preference keys live in string resources, so the resource id is turned into its key text
     * first. A key the screen does not hold gives null.
     */
    private static Preference pref(SettingFragment settings, int key) {
        return settings.findPreference(settings.getString(key));
    }

    /** Taps the setting's row in the list. */
    private static void tap(SettingFragment settings, int key) {
        // Preferences react only through a click on their list row, so the row is found by
        // comparing each adapter item with the preference by identity. A preference with no row
        // raises an AssertionError.
        ListView list = settings.getView().findViewById(android.R.id.list);
        Preference preference = pref(settings, key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // The row view comes from the adapter, and the position also serves as the item
                // id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row for " + preference.getKey());
    }

    /** Waits for the question dialog the settings show and presses its positive button. */
    private static void confirm() throws Exception {
        // The lambda cannot assign a local variable, so the found dialog is passed out through a
        // one-element array.
        final AlertDialog[] shown = new AlertDialog[1];
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // ProgressDialog is a subclass of AlertDialog, so it is excluded to keep a spinner
            // from being taken for the question.
            shown[0] = d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
            return shown[0] != null;
        });
        shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void redeem(String code) throws Exception {
        tap(settings, R.string.SETTINGS_KEY_PROMOTION_CODE);
        // The code dialog exposes its text field through the static DialogUtils.input, which
        // exists only once the dialog is built.
        waitFor(() -> DialogUtils.input != null && DialogUtils.input.isShown());
        DialogUtils.input.setText(code);
        confirm();
    }

    @Test
    public void switchesPersistAndTheCacheClears() throws Exception {
        // Each tap toggles a checkbox that starts checked, so both switches end unchecked.
        tap(settings, R.string.SETTINGS_KEY_SUBRIP);
        tap(settings, R.string.SETTINGS_KEY_NOTIFICATION);
        assertFalse(AppManager.getInstance(content).isShowSubrip());
        // A second ContentActivity reads the settings again, which shows the values were stored
        // and not only held by the first fragment.
        SettingFragment again = openFrom((ContentActivity) start(new Intent(content, ContentActivity.class)));
        assertFalse(((CheckBoxPreference) pref(again, R.string.SETTINGS_KEY_SUBRIP)).isChecked());
        assertFalse(((CheckBoxPreference) pref(again, R.string.SETTINGS_KEY_NOTIFICATION)).isChecked());
        // The sound switch stays checked even though notifications were turned off.
        assertTrue(((CheckBoxPreference) pref(again, R.string.SETTINGS_KEY_NOTIFICATION_SOUND)).isChecked());

        // A 4096-byte file in a nested cache folder gives the clear action something to delete.
        // mkdirs is needed because the folder does not exist yet.
        final File cached = new File(content.getCacheDir(), "images/lesson/thumb_101.png");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        tap(settings, R.string.SETTINGS_KEY_CLEAR_CACHE);
        confirm();
        waitFor(() -> !cached.exists());
        // Once the cache is emptied, the summary shows the new size.
        assertEquals("0 B", pref(settings, R.string.SETTINGS_KEY_CLEAR_CACHE).getSummary());
    }

    @Test
    public void redeemsAPromotionCode() throws Exception {
        redeem("COINS200");
        seeDialog("The code COINS200 has been applied.");
        assertEquals(700, server.coins("test@example.com"));
        // The same balance must also reach the local user, so the app refreshes its copy after
        // redeeming.
        assertEquals(700, AppManager.getInstance(content).getCurrentUser().getCoins());
        // A lesson update from elsewhere afterwards brings no second success dialog.
        final boolean[] updated = new boolean[1];
        LocalBroadcastManager.getInstance(content).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updated[0] = true;
            }
        }, new IntentFilter("com.dallario.show.muse.BROADCAST_MSG_LESSON_DID_UPDATE"));
        // A lesson refresh sends the lesson-update broadcast. After it arrives, the latest dialog
        // must not be showing, so a later update does not show the success dialog again.
        AppManager.getInstance(content).getUpdatedLessonsFromServer();
        waitFor(() -> updated[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        redeem("NOSUCHCODE");
        seeDialog("The promotion code is not valid.");
        // A code that does not exist leaves the balance at 700.
        assertEquals(700, server.coins("test@example.com"));
    }

    @Test
    public void showsTheFaq() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // The FAQ file is fetched in the background after start, so the row is tapped only once
        // the file exists.
        waitFor(() -> new File(AppManager.getInstance(app).getFaqFilePath()).exists());
        tap(settings, R.string.SETTINGS_KEY_FAQ);
        final FaqActivity faq = next(content, FaqActivity.class);
        // The progress bar goes away when the PDF has loaded, and only then is the page count
        // meaningful.
        waitFor(() -> faq.findViewById(R.id.faq_progress_bar).getVisibility() == View.GONE);
        assertEquals(1, ((PDFView) faq.findViewById(R.id.faq_pdfview)).getPageCount());
    }

    @Test
    public void logoutReturnsToSignIn() throws Exception {
        // The token is read before logging out because the current user is null afterwards.
        String token = AppManager.getInstance(content).getCurrentUser().getAccessToken();
        tap(settings, R.string.SETTINGS_KEY_LOGOUT);
        LoginActivity login = next(content, LoginActivity.class);
        assertNull(AppManager.getInstance(login).getCurrentUser());
        assertNull(server.userOfToken(token));
    }
}
