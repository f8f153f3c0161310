/*
 * Checks how the app handles JPush broadcasts under Robolectric by sending the intents the push
 * service would send and looking at what the receiver starts. The push helper sends a broadcast
 * with a fixed alert, a fixed message and a JSON extra, then drains the main looper so the
 * receiver has run before any assertion. One test follows an opened notification through the
 * deep-link resolver to the teacher screen, and to the main screen when the extra holds no link.
 * The other follows a sync message through MessageService to MessageActivity and its popup.
 */
package com.dallario.show.muse.receiverservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.DeepLinkActivity;
import com.dallario.show.muse.activity.MessageActivity;
import com.dallario.show.muse.activity.TeacherActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class JpushReceiverTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends a JPush broadcast as the push service does, and lets the receiver handle it. */
    private void push(String action, String extra) {
        // The app's package name goes on as the category so the broadcast matches a receiver
        // filter that declares that category.
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_ALERT, "New lessons").putExtra(JPushInterface.EXTRA_MESSAGE, "Your account")
                .putExtra(JPushInterface.EXTRA_EXTRA, extra));
        // sendBroadcast only queues delivery on the main looper, so the started activity or
        // service would not be recorded yet without this drain.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingANotificationOpensItsDeepLinkOrElseTheMainScreen() throws Exception {
        signIn("test@example.com", "secret123");
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"deeplink\":\"showmuse://page/teachers/2\"}");
        Intent view = shadowOf(app).getNextStartedActivity();
        // The started intent is implicit, so resolving it through the package manager checks that
        // the manifest routes the link to DeepLinkActivity.
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(DeepLinkActivity.class.getName(), handler.activityInfo.name);
        // Robolectric does not resolve implicit intents when starting, so the resolved class name
        // is set explicitly.
        Activity deepLink = start(view.setClassName(app, handler.activityInfo.name));
        // The last path segment of the link, 2, must reach TeacherActivity as its "id" extra.
        assertEquals("2", next(deepLink, TeacherActivity.class).getIntent().getStringExtra("id"));

        // An extra of "{}" has no deeplink key, which is the case that falls back to MainActivity.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{}");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSyncMessageWhileTheAppIsNotRunningShowsTheSyncPopupsThroughMessageService() throws Exception {
        // a new account has a welcome popup waiting
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/v2/user/register")
                .post(new FormBody.Builder().add("email", "lee@example.com").add("password", "lee-pass-1").build()).build()).execute();
        signIn("lee@example.com", "lee-pass-1");
        // no main screen, so no sync under way
        MainActivity.isSyncing = false;

        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"doUserSync\"}");
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MessageService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the test builds MessageService from the
        // recorded intent and runs one start command (flags 0, start id 1).
        Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
        Intent host = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), host.getComponent().getClassName());
        Activity message = start(host);

        // The popup appears after the account's pending popups arrive, so the test polls rather
        // than checking at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) popup.findViewById(R.id.dialog_userSync_text_tv)).getText().toString().startsWith("Welcome, lee!"));
        popup.findViewById(R.id.dialog_close).performClick();
        // Closing the only popup must also finish the host screen, which exists only to show it.
        assertTrue(message.isFinishing());
    }
}
