/*
 * Checks the teacher page opened as the teacher lists open it, with a teacherId and a position in
 * the extras. It covers the profile, the badge dialog and course tab, the gift and shop links, a
 * favourite that the server keeps, and sharing to two platforms through ShareSDK, whose last share
 * per platform is read back. The second test opens id 999 and taps share before the page has
 * loaded, and expects the screen to stay open.
 */
package com.dallario.show.muse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class TeacherActivityTest extends AppTest {

    @Test
    public void showsATeacherAndKeepsTheFavourite() throws Exception {
        signIn("mia@example.com", "mia-pass-2");
        final Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.content_rb_teacher).performClick();
        // The teachers tab shows this account's own list, which at first holds one teacher; the
        // favourite added later must join it.
        waitFor(() -> texts(main.findViewById(R.id.content_teacher_my)).equals("Ben Carter\n"));

        final Activity teacher = openTeacher("1");
        final View page = teacher.getWindow().getDecorView();
        waitFor(() -> texts(page).contains("Sitting at the piano"));
        // The name appears twice in the page text, from two views, before the progress and the
        // biography.
        assertTrue(texts(page).startsWith("Anna Lee\nAnna Lee\n0%\nAnna teaches classical and jazz piano.\n"));
        teacher.findViewById(R.id.teacher_badge).performClick();
        Dialog badge = ShadowDialog.getLatestDialog();
        assertEquals("Watch every lesson of Piano Basics.\nKeep learning\n", texts(badge.getWindow().getDecorView()));
        badge.findViewById(R.id.dialog_close).performClick();
        teacher.findViewById(R.id.courses_tv).performClick();
        waitFor(() -> texts(teacher.findViewById(R.id.teacher_recyclerview)).contains("Piano Basics"));

        teacher.findViewById(R.id.item_gift).performClick();
        // The gift and shop rows open the web page with urls that carry the teacher id as a query
        // parameter.
        assertTrue(shadowOf(teacher).getNextStartedActivity().getStringExtra("url").endsWith("/v2/app/gifts?teacher=1"));
        teacher.findViewById(R.id.shop_url).performClick();
        assertTrue(shadowOf(teacher).getNextStartedActivity().getStringExtra("url").endsWith("/v2/app/shop?teacher=1"));

        // The favourite is kept by the server: the main screen's teachers tab and the page opened again show it.
        teacher.findViewById(R.id.teacher_favor).performClick();
        waitFor(() -> texts(main.findViewById(R.id.content_teacher_my)).contains("Anna Lee"));
        final Activity again = openTeacher("1");
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("Sitting at the piano"));
        ImageView favor = again.findViewById(R.id.teacher_favor);
        // The favourite state is checked by the drawable resource the icon was created from.
        assertEquals(R.drawable.teacher_isfavor, shadowOf(favor.getDrawable()).getCreatedFromResId());

        again.findViewById(R.id.teacher_iv_share).performClick();
        Platform.ShareParams wechat = ShareSDK.getLastShare(Wechat.NAME);
        assertEquals("Anna Lee teaches on the app", wechat.getTitle());
        // The Weibo share ends its text with the same url as the WeChat share.
        assertTrue(ShareSDK.getLastShare(SinaWeibo.NAME).getText().endsWith(wechat.getUrl()));
    }

    @Test
    public void sharingBeforeTheTeacherHasLoadedDoesNothing() throws Exception {
        signIn("mia@example.com", "mia-pass-2");
        Activity teacher = openTeacher("999");
        teacher.findViewById(R.id.teacher_iv_share).performClick();
        // Share must do nothing here; the page staying open is the only check.
        assertFalse(teacher.isFinishing());
    }

    /** Opens the teacher page as the teacher lists do. */
    private static Activity openTeacher(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("teacherId", id);
        // Position is part of the bundle the lists send, and here it is always 0.
        bundle.putInt("position", 0);
        intent.putExtras(bundle);
        return start(intent);
    }
}
