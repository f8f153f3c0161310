/*
 * Checks the settings screen opened from the main screen's side menu. It covers the playback
 * toggles, which are saved on leaving and synced to the server, a language choice that restarts
 * the main screen, cache clearing, the web page and store rows, and logout. signInToMain stores
 * the session token in a field that sync and the feedback url read, so it must run before either.
 * Rows ignore quick repeat taps, so each later tap first waits past that guard. recordDownload
 * seeds both a download table row and a download task, so clearing and logout are checked against
 * both.
 */
package com.dallario.show.muse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.bean.DownLoadNetInf;
import com.dallario.show.muse.db.SQLOperateImpl;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lzy.okhttpserver.download.DownloadService;
import com.lzy.okhttputils.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SystemSettingActivityTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by signInToMain; null until then.
     */
    private String token;

    private MainActivity signInToMain() throws Exception {
        token = signIn("test@example.com", "secret123");
        return (MainActivity) start(new Intent(app, MainActivity.class));
    }

    /** Opens the settings from the side menu's settings row, once the main screen's sync has filled the menu. */
    private SystemSettingActivity openSettings(MainActivity main) throws Exception {
        final View row = main.findViewById(R.id.menu_recycle_item_four);
        waitFor(row::hasOnClickListeners);
        row.performClick();
        SystemSettingActivity settings = next(main, SystemSettingActivity.class);
        // opened over the main screen, in its task
        shadowOf(settings).setIsTaskRoot(false);
        return settings;
    }

    /** A lesson downloaded as the lesson page records it: a row in the download table and a download task. */
    private void recordDownload() {
        DownLoadNetInf record = new DownLoadNetInf();
        // Id 101 is what the later checks look up, by findById and as the task key.
        record.setId("101");
        record.setUrl(server.baseUrl() + "/files/video/101.mp4");
        new SQLOperateImpl(app).insert(record);
        // The task key is the same id string, so the lesson has one record and one task.
        DownloadService.getDownloadManager().addTask("101", OkHttpUtils.get(record.getUrl()), null);
    }

    private Response sync() throws Exception {
        // A POST with an empty form and the bearer token. The response body carries the server's
        // stored settings, and after logout its status code shows whether the token still works.
        Request request = new Request.Builder().url(server.baseUrl() + "/v2/user/sync")
                .header("Authorization", "Bearer " + token).post(new FormBody.Builder().build()).build();
        return new OkHttpClient().newCall(request).execute();
    }

    /** The screen refuses a tap that comes within 500 ms of the one before. */
    private static void pastClickGuard() throws InterruptedException {
        Thread.sleep(600);
    }

    @Test
    public void playbackTogglesAreSavedOnLeavingAndReadByTheLessonPage() throws Exception {
        MainActivity main = signInToMain();
        SystemSettingActivity settings = openSettings(main);
        CheckBox subtitles = settings.findViewById(R.id.system_setting_subtitle_cb);
        CheckBox autoPlay = settings.findViewById(R.id.system_setting_auto_play_cb);
        // Both toggles start on for this account.
        assertTrue(subtitles.isChecked());
        assertTrue(autoPlay.isChecked());

        subtitles.performClick();
        autoPlay.performClick();
        // Values are saved on leaving, not on each click, so the wait is on the preference after
        // back.
        settings.onBackPressed();
        // 0 means off. The server copy is then read through sync, under its settings object.
        waitFor(() -> PreferenceUtils.getInt(app, "video_subtitles_on") == 0);
        JsonObject saved = new Gson().fromJson(sync().body().string(), JsonObject.class).getAsJsonObject("settings");
        assertEquals(0, saved.get("video_subtitles_on").getAsInt());
        assertEquals(0, saved.get("auto_play_on_wifi").getAsInt());

        // the side menu opens the settings again with the saved values
        waitFor(() -> !MainActivity.isSyncing);
        SystemSettingActivity again = openSettings(main);
        assertFalse(((CheckBox) again.findViewById(R.id.system_setting_subtitle_cb)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.system_setting_auto_play_cb)).isChecked());

        // the lesson page waits for a tap on play, then plays without subtitles
        DetailsActivity lesson = (DetailsActivity) start(new Intent(app, DetailsActivity.class).putExtra("detailsId", "101"));
        View play = lesson.findViewById(R.id.pic_play);
        waitFor(play::hasOnClickListeners);
        // The subtitles view exists only after play is tapped. Its parent is then hidden because
        // subtitles are off.
        assertNull(lesson.findViewById(R.id.subtitles));
        play.performClick();
        assertEquals(View.GONE, ((View) lesson.findViewById(R.id.subtitles).getParent()).getVisibility());
    }

    @Test
    public void choosingALanguageRestartsTheMainScreenInIt() throws Exception {
        MainActivity main = signInToMain();
        // Each label is indexed by the dialog item that selects it.
        String[] labels = {"New courses", "新课程", "新課程"};
        // Choices run 2, 1, 0, so each pass changes the language and the loop ends on item 0.
        for (int choice : new int[]{2, 1, 0}) {
            SystemSettingActivity settings = openSettings(main);
            settings.findViewById(R.id.system_change_language).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(dialog).clickOnItem(choice);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The confirm finishes the settings and starts a new main screen, and the next pass
            // opens the settings from that screen.
            waitFor(settings::isFinishing);
            main = next(settings, MainActivity.class);
            assertEquals(labels[choice], ((TextView) main.findViewById(R.id.content_rb_new_course)).getText().toString());
        }
    }

    @Test
    public void clearingTheCacheDropsItsSizeAndTheDownloadRecords() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "pages"))) {
            // 300 KB of zero bytes in the cache directory, so the size label differs from the zero
            // size.
            out.write(new byte[300 * 1024]);
        }
        recordDownload();
        SystemSettingActivity settings = openSettings(signInToMain());
        TextView size = settings.findViewById(R.id.system_setting_cache_tv);
        assertNotEquals(Formatter.formatFileSize(app, 0), size.getText().toString());

        pastClickGuard();
        settings.findViewById(R.id.system_setting_cache).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The clear-ok toast marks the end of the clear; only then are the label, the table row
        // and the task list checked.
        waitFor(() -> settings.getString(R.string.clear_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Formatter.formatFileSize(app, 0), size.getText().toString());
        assertNull(new SQLOperateImpl(app).findById(101));
        assertTrue(DownloadService.getDownloadManager().getAllTask().isEmpty());
    }

    @Test
    public void legalFeedbackTeacherAndRatingRowsOpenTheirPages() throws Exception {
        SystemSettingActivity settings = openSettings(signInToMain());
        assertPage(settings, R.id.terms_privacy_policy, "http://www.videoapp.example/terms/privacy-policy", "Privacy Policy");
        assertPage(settings, R.id.terms_condition, "http://www.videoapp.example/v2/app/terms", "Terms of Use");
        // Of the pages checked here, only feedback carries the session token, as an access_token
        // query parameter.
        String feedback = server.baseUrl() + "/v2/app/feedback?access_token=" + token;
        assertPage(settings, R.id.system_setting_feedback, feedback, "Feedback");
        assertEquals("Be a teacher", ((TextView) settings.findViewById(R.id.system_be_teacher)).getText().toString());
        assertPage(settings, R.id.system_setting_invite, server.baseUrl() + "/v2/app/be-a-teacher", "Be a teacher");

        pastClickGuard();
        settings.findViewById(R.id.system_setting_ratting).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The rating row opens the store listing for the app's package through an ACTION_VIEW
        // market link.
        assertEquals("market://details?id=com.dallario.show.muse", store.getDataString());
    }

    /** Taps a row and checks that the web page screen opens on the url, under the title. */
    private void assertPage(SystemSettingActivity settings, int row, String url, String title) throws Exception {
        pastClickGuard();
        settings.findViewById(row).performClick();
        WebviewActivity page = next(settings, WebviewActivity.class);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.beateacher_webview)).getLastLoadedUrl());
        // Url and title are read from the WebView shadow's last load and from the title view, not
        // from the intent extras.
        assertEquals(title, ((TextView) page.findViewById(R.id.beateacher_tv_title)).getText().toString());
    }

    @Test
    public void loggingOutEndsTheSessionClearsLocalDataAndOpensLogin() throws Exception {
        SystemSettingActivity settings = openSettings(signInToMain());
        recordDownload();

        pastClickGuard();
        settings.findViewById(R.id.system_setting_exit).performClick();
        // Logout opens the login screen. The token preference is waited for rather than asserted
        // at once.
        next(settings, LoginActivity.class);
        waitFor(() -> PreferenceUtils.getString(app, "login_access_token") == null);
        // A 401 from the server shows that the session ended there too, not only on the device.
        assertEquals(401, sync().code());
        assertNull(new SQLOperateImpl(app).findById(101));
        assertTrue(DownloadService.getDownloadManager().getAllTask().isEmpty());
    }
}
