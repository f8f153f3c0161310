/*
 * Drives the profile details screen end to end: it signs in, taps from the content screen to the
 * profile screen and on to the details form, then saves twice. The first save, with a blank
 * username, must end in the failure toast with the wait dialog closed. The second changes all
 * eight fields and must leave the synced user and a newly opened form showing the new values. The
 * form and summaries helpers locate the preference form and read its eight summaries in a fixed
 * order for comparison.
 */
package com.dallario.show.muse.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.ContentActivity;
import com.dallario.show.muse.ContentActivityTest;
import com.dallario.show.muse.R;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.utils.DatePickerPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileDetailsActivityTest extends AppTest {

    /**
     * Returns the first attached fragment that is a ProfileDetailsFragment. Throwing
     * AssertionError when none is attached makes the test fail with a clear message instead of a
     * NullPointerException later.
     */
    private static PreferenceFragment form(ProfileDetailsActivity details) {
        for (android.app.Fragment f : details.getFragmentManager().getFragments()) {
            if (f instanceof ProfileDetailsFragment) {
                return (PreferenceFragment) f;
            }
        }
        throw new AssertionError("no profile details form");
    }

    /** The summaries the form shows, in order. */
    private static String summaries(PreferenceFragment form) {
        StringBuilder sb = new StringBuilder();
        // The order of these keys fixes the order of the lines, username first and education last,
        // which the expected strings below depend on. Each summary ends with a newline, and a null
        // summary is appended as "null".
        for (int id : new int[]{R.string.PROFILE_DETAILS_KEY_USERNAME, R.string.PROFILE_DETAILS_KEY_FIRST_NAME,
                R.string.PROFILE_DETAILS_KEY_LAST_NAME, R.string.PROFILE_DETAILS_KEY_GENDER, R.string.PROFILE_DETAILS_KEY_DATE_OF_BIRTH,
                R.string.PROFILE_DETAILS_KEY_COUNTRY, R.string.PROFILE_DETAILS_KEY_MARITAL_STATUS, R.string.PROFILE_DETAILS_KEY_EDUCATION}) {
            sb.append(form.findPreference(form.getString(id)).getSummary()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void savesTheEditedFields() throws Exception {
        freshApp();
        ContentActivityTest.legacySignIn("test@example.com", "secret123");
        ContentActivity content = (ContentActivity) start(new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class));
        content.findViewById(R.id.menu_layout_profile).performClick();
        ProfileActivity profile = next(content, ProfileActivity.class);
        profile.findViewById(R.id.header_button_right).performClick();
        ProfileDetailsActivity details = next(profile, ProfileDetailsActivity.class);
        PreferenceFragment form = form(details);
        // Only the first three lines, username, first name and last name, are checked against the
        // signed-in test account, so a prefix match is enough.
        assertTrue(summaries(form).startsWith("Test User\nTest\nUser\n"));

        // The server refuses a blank name; the wait ends and the user is told.
        ((EditTextPreference) form.findPreference(form.getString(R.string.PROFILE_DETAILS_KEY_USERNAME))).setText(" ");
        details.findViewById(R.id.header_button_right).performClick();
        // Waits until the failure toast appears rather than asserting at once, because the save
        // answer arrives asynchronously.
        waitFor(() -> "Profile update failed.".equals(ShadowToast.getTextOfLatestToast()));
        // The wait dialog must be dismissed once the failure is reported, not left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((EditTextPreference) form.findPreference(form.getString(R.string.PROFILE_DETAILS_KEY_USERNAME))).setText("Tess");
        ((EditTextPreference) form.findPreference(form.getString(R.string.PROFILE_DETAILS_KEY_FIRST_NAME))).setText("Tessa");
        ((EditTextPreference) form.findPreference(form.getString(R.string.PROFILE_DETAILS_KEY_LAST_NAME))).setText("Tester");
        ((ListPreference) form.findPreference(form.getString(R.string.PROFILE_DETAILS_KEY_GENDER))).setValue("female");
        ((DatePickerPreference) form.findPreference(form.getString(R.string.PROFILE_DETAILS_KEY_DATE_OF_BIRTH))).setDate("1990-04-12");
        ((ListPreference) form.findPreference(form.getString(R.string.PROFILE_DETAILS_KEY_COUNTRY))).setValue("Japan");
        ((ListPreference) form.findPreference(form.getString(R.string.PROFILE_DETAILS_KEY_MARITAL_STATUS))).setValue("m");
        ((ListPreference) form.findPreference(form.getString(R.string.PROFILE_DETAILS_KEY_EDUCATION))).setValue("o");
        // The second save sends all eight changed fields together.
        details.findViewById(R.id.header_button_right).performClick();
        waitFor(() -> "Your profile has been saved.".equals(ShadowToast.getTextOfLatestToast()));

        // the server keeps them: the synced user holds them, and the form shows them again
        assertEquals("Tess", AppManager.getInstance(details).getCurrentUser().getUsername());
        // A new details activity loads its form from the stored user, so the edits are shown after
        // the round trip. The list values "female", "m" and "o" show as their labels "Female",
        // "Married" and "Other".
        ProfileDetailsActivity again = (ProfileDetailsActivity) start(new Intent(profile, ProfileDetailsActivity.class));
        assertEquals("Tess\nTessa\nTester\nFemale\n1990-04-12\nJapan\nMarried\nOther\n", summaries(form(again)));
    }
}
