/*
 * Checks the inbox path end to end against the local test server. A reply from a second account
 * leaves a notice, and the main screen's red dot then shows a count. The messages row opens a web
 * view that loads the inbox URL with the bearer token. Finishing the page hides the dot, and a
 * reply link in the page opens the lesson details at that reply instead of moving the web view.
 * The shadow web view fetches nothing itself, so the test requests the same URL with the same
 * headers to get the HTML whose links it follows.
 */
package com.dallario.show.muse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class WebviewActivityMessagesTest extends AppTest {

    @Test
    public void inboxLoadsWithTokenOpensCommentAndClearsDot() throws Exception {
        // Mia answers a comment of the test user, which leaves a notice in the test user's inbox.
        String mia = signIn("mia@example.com", "mia-pass-2");
        // parentId=3 makes this a reply under an existing comment rather than a new top-level
        // comment on the thread.
        call(new Request.Builder().url(server.baseUrl() + "/v2/lessons/threads/5101/comments?parentId=3")
                .header("Authorization", "Bearer " + mia)
                .post(new FormBody.Builder().add("fos_comment_comment[body]", "Twenty minutes a day.").build()));
        String token = signIn("test@example.com", "secret123");
        MainActivity main = startMain();
        final View dot = main.findViewById(R.id.tab_iv_reddot);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        // The count is 2 although only one reply is posted here: the account starts with one
        // unread notice (MenuFragmentTest sees "1"), and this reply adds the second.
        assertEquals("2", ((TextView) main.findViewById(R.id.content_menu_reddot_tv)).getText().toString());

        main.findViewById(R.id.content_menu_message_layout).performClick();
        WebviewActivity messages = next(main, WebviewActivity.class);
        WebView web = messages.findViewById(R.id.beateacher_webview);
        ShadowWebView shadow = shadowOf(web);
        // The activity must load the inbox with extra HTTP headers, since
        // getLastAdditionalHttpHeaders only reports headers passed to the loadUrl call.
        assertEquals(server.baseUrl() + "/v2/user/messages", shadow.getLastLoadedUrl());
        Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
        assertEquals("Bearer " + token, headers.get("Authorization"));

        // What the web view loads: the page the server answers to that request, which links the reply.
        Request.Builder page = new Request.Builder().url(shadow.getLastLoadedUrl());
        // Every header is copied so the server answers as it would to the web view, with the same
        // Authorization.
        for (Map.Entry<String, String> h : headers.entrySet()) {
            page.header(h.getKey(), h.getValue());
        }
        String html = call(page);
        WebViewClient client = shadow.getWebViewClient();
        // The shadow never completes a load, so the client's finish callback is called directly;
        // the dot then turning GONE shows the activity clears the unread state when the page
        // finishes.
        client.onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, dot.getVisibility());

        // Group 1 captures the whole link URL, which is what the web view would be asked to load;
        // group 2 captures the reply id at its end.
        Matcher link = Pattern.compile("href=\"([^\"]*/lessons/101/comments/(\\d+))\"").matcher(html);
        assertTrue(html, link.find());
        // The return value is not checked; the unchanged last URL and the started DetailsActivity
        // that follow show the link was intercepted.
        client.shouldOverrideUrlLoading(web, link.group(1));
        // The link opens the lesson only; the inbox stays where it was.
        assertEquals(server.baseUrl() + "/v2/user/messages", shadow.getLastLoadedUrl());
        DetailsActivity lesson = next(messages, DetailsActivity.class);
        // The lesson id comes from the link's path, /lessons/101/, and the reply id from its last
        // segment.
        assertEquals("101", lesson.getIntent().getStringExtra("detailsId"));
        assertEquals(link.group(2), lesson.getIntent().getStringExtra("replyId"));
        final View lessonPage = lesson.getWindow().getDecorView();
        // Waits until the reply's body appears anywhere in the lesson screen's view tree.
        waitFor(() -> texts(lessonPage).contains("Twenty minutes a day."));
    }
}
