package com.dallario.show.muse.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.db.SQLOperateImpl;
import com.dallario.show.muse.utils.PreferenceUtils;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The lesson page's download button (job 27). */
public class DetailsActivityDownloadTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void downloadsTheLessonVideo() throws Exception {
        startApp();
        download("101");
        waitFor(() -> "Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(DownloadManager.FINISH, DownloadService.getDownloadManager().getAllTask().get(0).getState());
        assertEquals("Sitting at the piano", new SQLOperateImpl(app).findById(101).getTitle());
        File[] files = new File(app.getFilesDir(), "download").listFiles();
        assertEquals(1, files.length);
        assertArrayEquals(get("/files/video/101.mp4"), Files.readAllBytes(files[0].toPath()));
    }

    @Test
    public void refusesDownloadsPastTheLimit() throws Exception {
        startApp();
        for (String lesson : new String[]{"101", "102", "103", "104", "201"}) {
            download(lesson);
        }
        final List<DownloadInfo> tasks = DownloadService.getDownloadManager().getAllTask();
        waitFor(() -> {
            for (DownloadInfo task : tasks) {
                if (task.getState() != DownloadManager.FINISH) {
                    return false;
                }
            }
            return true;
        });
        download("301");
        assertTrue(ShadowToast.showedToast("You can keep up to 5 downloads. Delete one in Downloads to add another."));
        assertEquals(5, tasks.size());
        assertNull(new SQLOperateImpl(app).findById(301));
    }

    /** Signs in and starts the app, whose splash stores the server's download settings. */
    private void startApp() throws Exception {
        String token = signIn("test@example.com", "secret123");
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/v2/ads/full-screen-banners/1/read")
                .header("Authorization", "Bearer " + token).post(RequestBody.create(null, new byte[0])).build()).execute().close();
        PreferenceUtils.putBoolean(app, "splash_frist_use", false);
        next(launch(), MainActivity.class);
    }

    /** Opens the lesson page as the lesson lists do and taps its download button. */
    private void download(String lessonId) throws Exception {
        Intent intent = new Intent(app, DetailsActivity.class);
        intent.putExtra("detailsId", lessonId);
        DetailsActivity details = (DetailsActivity) start(intent);
        final TextView title = details.findViewById(R.id.details_teacher_title_tv);
        waitFor(() -> title.length() > 0);
        details.findViewById(R.id.details_teacher_download_iv).performClick();
    }

    private byte[] get(String path) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + path).build()).execute().body().bytes();
    }
}
