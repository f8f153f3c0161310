package com.dallario.show.muse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start runner (README): starts the API server, launches the manifest's launcher as Android
 * would, and prints what each screen shows on the way to the main screen, agreeing to the privacy
 * dialog and tapping through the guide as a first-time user does.
 */
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        System.out.println("API server: " + server.baseUrl());
        Activity activity = launch();
        while (activity != null) {
            advance(1000);
            System.out.println("== " + activity.getClass().getSimpleName());
            System.out.println(texts(activity.getWindow().getDecorView()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("-- dialog");
                System.out.println(texts(dialog.getWindow().getDecorView()));
                dialog.findViewById(R.id.tv_agree).performClick();
            }
            if (activity instanceof MainActivity) {
                final View screen = activity.getWindow().getDecorView();
                waitFor(() -> texts(screen).split("\n").length > 4);
                System.out.println(texts(screen));
                return;
            }
            Intent next = null;
            for (int i = 0; i < 200 && next == null; i++) {
                if (activity instanceof GuideActivity) {
                    ViewPager pager = activity.findViewById(R.id.guide_pager);
                    View page = pager.getChildAt(pager.getChildCount() - 1);
                    page.performClick();
                }
                advance(100);
                Thread.sleep(20);
                next = shadowOf(activity).getNextStartedActivity();
            }
            activity = next == null ? null : start(next);
        }
    }
}
