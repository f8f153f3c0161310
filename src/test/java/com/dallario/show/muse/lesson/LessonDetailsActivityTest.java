/*
 * Drives the older lesson-details screen the way a student would, against the test server, and
 * checks both the screen and the server's records afterwards. The static helpers open and answer
 * are reused by other tests: open signs in and goes from the lessons tab to one lesson's details,
 * and answer confirms the next message dialog that shows a given text. Each purchase or action is
 * followed by answer calls for its question and then its result, so dialogs are matched by exact
 * message text and confirmed in that order. The class-level shadow replaces every WebView's
 * postUrl, so the e-shop address can be read without a page being loaded.
 */
package com.dallario.show.muse.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.ContentActivity;
import com.dallario.show.muse.ContentActivityTest;
import com.dallario.show.muse.R;
import com.dallario.show.muse.badge.PieBadgeView;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.sns.WeiboShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** An older lesson's details: buying with coins, download, rating, e-shop, badges and sharing. */
@Config(qualifiers = "w400dp-h2400dp", shadows = LessonDetailsActivityTest.PostingWebView.class)
public class LessonDetailsActivityTest extends AppTest {

    /** A web view that keeps the URL it was asked to post to (the e-shop page is opened so). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Stays null until postUrl is called; the shop test polls for it to become non-null.
         */
        String postedUrl;

        /**
         * Only records the URL, so no page is loaded and the post body is dropped.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
        }
    }

    @Before
    public void fresh() throws Exception {
        freshApp();
    }

    /** Signs in, opens the lessons tab and taps the lesson with this title, as a student does. */
    public static LessonDetailsActivity open(String email, String password, String title) throws Exception {
        ContentActivityTest.legacySignIn(email, password);
        final Activity content = start(new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class));
        content.findViewById(R.id.tabbar_lessons_button).performClick();
        // The list fills asynchronously, so the tap waits until the title is among the adapter's
        // lessons; tapRow then scrolls it into view.
        waitFor(() -> LessonListFragmentTest.titles(content).contains(title));
        LessonListFragmentTest.tapRow(content.findViewById(R.id.lesson_list_view), title);
        // The activity returned is the details screen that the row tap starts from the content
        // screen.
        return next(content, LessonDetailsActivity.class);
    }

    /** Waits for a message dialog with this message and taps its positive button. */
    public static void answer(final String message) throws Exception {
        // A one-slot array lets the polling lambda hand the dialog out, since a lambda can only
        // capture effectively final locals.
        final AlertDialog[] shown = new AlertDialog[1];
        waitFor(() -> {
            // Every shown dialog is checked on each poll; if several match, the last one in the
            // list is kept.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // ProgressDialog extends AlertDialog, so it is excluded explicitly, and isShowing
                // skips dialogs already dismissed. String.valueOf turns a null message into the
                // text "null", which no expected message equals.
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                        && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    shown[0] = (AlertDialog) d;
                }
            }
            return shown[0] != null;
        });
        // The positive button accepts the question, e.g. confirms a purchase or closes a result
        // notice.
        shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click queued, so the next answer call or
        // assertion sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buysAPackageALessonAndACourseWithCoins() throws Exception {
        ContentActivityTest.legacySignIn("test@example.com", "secret123");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class);
        // These extras mimic a push notification whose payload asks the content screen to go to
        // package 1, whose list shows two lessons.
        push.putExtra(ContentActivity.INTENT_KEY_ACTION, ContentActivity.INTENT_ACTION_GO_TO);
        push.putExtra("cn.jpush.android.NOTIFICATION_TYPE", "0");
        push.putExtra("cn.jpush.android.EXTRA", "{\"page\":\"PACKAGE\",\"parameter\":1}");
        final Activity pack = start(push);
        waitFor(() -> LessonListFragmentTest.titles(pack).size() == 2);
        LessonListFragmentTest.tapRow(pack.findViewById(R.id.lesson_list_view), "Rootless voicings");
        LessonDetailsActivity packageLesson = next(pack, LessonDetailsActivity.class);
        // On a lesson opened from a package, the course button buys the whole package; the balance
        // after it, 470, is 30 below the starting one.
        packageLesson.findViewById(R.id.lesson_tutor_info_button_buy_course).performClick();
        answer("Buy the package \"Jazz bundle\" for 30 coins?");
        answer("Purchase complete.");
        assertEquals(470, server.coins("test@example.com"));

        // The lessons tab shows the full catalogue again, 11 lessons, before a single lesson is
        // bought.
        pack.findViewById(R.id.tabbar_lessons_button).performClick();
        waitFor(() -> LessonListFragmentTest.titles(pack).size() == 11);
        LessonListFragmentTest.tapRow(pack.findViewById(R.id.lesson_list_view), "Five-minute warm-up");
        LessonDetailsActivity details = next(pack, LessonDetailsActivity.class);
        // One lesson costs 25 coins: 470 - 25 = 445.
        details.findViewById(R.id.lesson_tutor_info_button_buy_lesson).performClick();
        answer("Buy the lesson \"Five-minute warm-up\" for 25 coins?");
        answer("Purchase complete.");
        assertEquals(445, server.coins("test@example.com"));

        // Its course costs 75 more: 445 - 75 = 370, and its result message differs from the
        // package and lesson purchases.
        details.findViewById(R.id.lesson_tutor_info_button_buy_course).performClick();
        answer("Buy the course \"Singing Warm-ups\" for 75 coins?");
        answer("The lesson has been added to your lessons.");
        assertEquals(370, server.coins("test@example.com"));
    }

    @Test
    public void shortCoinsShowTheServersMessageAndLeadToTheShop() throws Exception {
        LessonDetailsActivity details = open("mia@example.com", "mia-pass-2", "Rootless voicings");
        details.findViewById(R.id.lesson_tutor_info_button_buy_lesson).performClick();
        answer("Buy the lesson \"Rootless voicings\" for 20 coins?");
        // The server refuses because 10 coins are short of 20; the screen shows the server's own
        // text and, once it is confirmed, starts the content screen with the go-shop flag, while
        // the balance stays at 10.
        answer("You need 20 coins for this lesson and have 10, please buy more coins");
        Intent shop = shadowOf(details).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), shop.getComponent().getClassName());
        assertTrue(shop.getBooleanExtra(LessonDetailsActivity.INTENT_KEY_GO_SHOP, false));
        assertEquals(10, server.coins("mia@example.com"));
    }

    @Test
    public void downloadsRatesVisitsTheShopShowsBadgesAndShares() throws Exception {
        final LessonDetailsActivity details = open("test@example.com", "secret123", "Seventh chords");
        ViewGroup badges = details.findViewById(R.id.lesson_tutor_info_layout_badge_wrapper);
        // The badge wrapper holds one pie badge for this student, named Jazz Cat.
        assertEquals(1, badges.getChildCount());
        assertEquals("Jazz Cat", ((PieBadgeView) badges.getChildAt(0)).getBadgeProgress().getBadge().getName());

        // The first tap on download adds the lesson to the student's lessons; only the second asks
        // to download the video, naming its size.
        details.findViewById(R.id.lesson_video_button_download).performClick();
        answer("The lesson has been added to your lessons.");
        details.findViewById(R.id.lesson_video_button_download).performClick();
        answer("Download this video (69.63 kB)?");
        final Lesson lesson = AppManager.getInstance(details).getLessonById(104);
        // Both conditions are polled together: the video file exists and the download button is
        // disabled.
        waitFor(() -> AppManager.getInstance(details).isLessonVideoExists(lesson) && !details.findViewById(R.id.lesson_video_button_download).isEnabled());
        // The download also leaves a log entry for lesson 104 on the server.
        waitFor(() -> server.legacyLogs("test@example.com").contains("logs/download 104"));

        // The fourth star sends a rating of 4, confirmed by a toast and stored on the server for
        // this student and lesson.
        details.findViewById(R.id.lesson_rating_button_star_four).performClick();
        waitFor(() -> "Thank you for rating this lesson.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Integer.valueOf(4), server.lessonRating("test@example.com", 104));

        details.findViewById(R.id.lesson_tutor_info_online_shop_button).performClick();
        answer("You are about to leave the app to visit the online shop.");
        // the shop's link comes while the shop page is not in front (started, not resumed)
        final Intent[] shop = new Intent[1];
        // The shop activity is started asynchronously after the dialog, so the started-activity
        // queue is polled rather than read once.
        waitFor(() -> (shop[0] = shadowOf(details).getNextStartedActivity()) != null);
        assertEquals(LessonEshopActivity.class.getName(), shop[0].getComponent().getClassName());
        // The shop activity is created and started but not yet resumed, matching the moment its
        // link arrives.
        ActivityController<LessonEshopActivity> eshop = Robolectric.buildActivity(LessonEshopActivity.class, shop[0]).create().start();
        final PostingWebView page = Shadow.extract(eshop.get().findViewById(R.id.lesson_eshop_webview));
        // Resuming waits until the web view has its client, so the post below reaches the shadowed
        // view.
        waitFor(() -> page.getWebViewClient() != null);
        eshop.resume().visible();
        waitFor(() -> page.postedUrl != null);
        // The shop page is posted to the legacy e-shop path with the lesson's id as a query
        // parameter.
        assertEquals(server.baseUrl() + "/legacy/eshop?lesson_id=104", page.postedUrl);

        // sharing waits for the lesson's picture
        final LessonVideoView video = ReflectionHelpers.getField(details, "mVideoView");
        waitFor(() -> video.getVideoThumbImage() != null);
        details.findViewById(R.id.header_button_right).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        // The share dialog lists the lesson title followed by one button per network, in this
        // order.
        assertTrue(texts(share.getWindow().getDecorView()).contains("Seventh chords\nFacebook\nWeibo\nTwitter\n"));
        // The Weibo button is found by its text among the dialog's touchable views.
        for (android.view.View button : share.getWindow().getDecorView().getTouchables()) {
            if (button instanceof android.widget.Button && ((android.widget.Button) button).getText().toString().equals("Weibo")) button.performClick();
        }
        next(details, WeiboShareActivity.class);
        // Sharing is logged on the server under lesson 104.
        waitFor(() -> server.legacyLogs("test@example.com").contains("logs/share 104"));
    }
}
