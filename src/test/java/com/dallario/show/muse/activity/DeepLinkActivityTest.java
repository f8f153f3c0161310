package com.dallario.show.muse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DeepLinkActivityTest extends AppTest {

    @Test
    public void eachLinkOpensItsScreenWithItsParametersAndBackReturnsToMain() throws Exception {
        signIn("test@example.com", "secret123");
        // link, screen, path parameters, a text the screen shows
        Object[][] links = {
                {"showmuse://page/courses/2/lessons-group/22", CoursePagerActivity.class, "id=2 groupId=22", "Jazz Piano"},
                {"showmuse://page/courses/1", CoursePagerActivity.class, "id=1", "Piano Basics"},
                {"showmuse://page/lessons/102", DetailsActivity.class, "id=102", "Finding middle C"},
                {"showmuse://page/teachers/2", TeacherActivity.class, "id=2", "Ben Carter"},
                {"showmuse://page/shop/subscriptions", ShopActivity.class, "", "Premium, 12 months"},
                {"showmuse://page/user/badges", UserLessonActivity.class, "", "Piano Starter"},
                {"showmuse://page/user/lessons", UserLessonActivity.class, "", "Piano Starter"},
                {"showmuse://page/user/subscriptions", UserLessonActivity.class, "", "No purchase records yet"},
                {"showmuse://page/user/messages", WebviewActivity.class, "", "Messages"},
                {"showmuse://page/home", MainActivity.class, "content=home", "Jazz Piano"},
        };
        // Each link starts a fresh DeepLinkActivity, set explicitly on the intent, so intent
        // filters play no part in the routing.
        for (Object[] link : links) {
            Activity deepLink = start(new Intent(Intent.ACTION_VIEW, Uri.parse((String) link[0]))
                    .setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity.class));
            assertTrue(deepLink.isFinishing());
            @SuppressWarnings("unchecked")
            final Activity screen = next(deepLink, (Class<? extends Activity>) link[1]);
            // Parameters are space-separated name=value pairs; split with limit -1 turns an empty
            // string into one empty element, which the isEmpty check skips. For "id=2 groupId=22",
            // the extras id and groupId must be "2" and "22".
            for (String param : ((String) link[2]).split(" ", -1)) {
                if (!param.isEmpty()) {
                    // The message names the link and the pair, so a failure shows which row broke.
                    assertEquals(link[0] + " " + param, param.split("=")[1], screen.getIntent().getStringExtra(param.split("=")[0]));
                }
            }
            final View shown = screen.getWindow().getDecorView();
            waitFor(() -> texts(shown).contains((String) link[3]));
            // The home link lands on MainActivity itself, so there is no back step to check for
            // it.
            if (!(screen instanceof MainActivity)) {
                screen.onBackPressed();
                assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }
}
