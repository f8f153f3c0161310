package com.dallario.show.muse.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.GuideActivity;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.media.MyMediaPlayer;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Steps shared by the lesson page tests: the app's start as a guest, opening a lesson as the
 * lesson lists do, and what the page shows. They run on a phone of today's size,
 * as the default screen is too small to show a whole comment thread.
 */
@Config(qualifiers = "w411dp-h891dp")
abstract class LessonPageSteps extends AppTest {

    /** Starts the app as a first-time user who tours the guide and enters as a guest. */
    protected MainActivity startAsGuest() throws Exception {
        Activity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        final GuideActivity guide = next(splash, GuideActivity.class);
        final ViewPager pager = guide.findViewById(R.id.guide_pager);
        waitFor(() -> {
            pager.getChildAt(pager.getChildCount() - 1).performClick();
            advance(100);
            return shadowOf(guide).peekNextStartedActivity() != null;
        });
        return next(guide, MainActivity.class);
    }

    /** Opens a lesson with the intent the lesson lists use and waits for its comments. */
    protected DetailsActivity openLesson(Activity from, int lessonId) throws Exception {
        Intent intent = new Intent(from, DetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("detailsId", String.valueOf(lessonId));
        intent.putExtras(bundle);
        final DetailsActivity lesson = (DetailsActivity) start(intent);
        waitFor(() -> texts(lesson.getWindow().getDecorView()).contains("Comments ("));
        return lesson;
    }

    /** Stores one of the user's settings on the server, as the settings screen does. */
    protected String storeSetting(String token, String name, String value) throws Exception {
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/v2/user/settings")
                .header("Authorization", "Bearer " + token)
                .post(new FormBody.Builder().add(name, value).build()).build()).execute().close();
        return token;
    }

    protected static MyMediaPlayer player(DetailsActivity lesson) {
        return ReflectionHelpers.getField(lesson, "mediaPlayer");
    }

    protected static String shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The list row (a direct child of a RecyclerView) holding this text. */
    protected static View row(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
