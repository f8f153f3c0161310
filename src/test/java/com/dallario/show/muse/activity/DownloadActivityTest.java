package com.dallario.show.muse.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

/** The downloads screen (job 28), reached from the side menu. */
public class DownloadActivityTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Test
    public void pausesAndResumesDownloadsInProgress() throws Exception {
        startApp();
        server.setVideoRate(2000);
        download("101");
        download("102");
        final List<DownloadInfo> tasks = DownloadService.getDownloadManager().getAllTask();
        DownloadActivity downloads = openDownloads();
        final RecyclerView list = downloads.findViewById(R.id.download_smr);
        assertEquals(2, list.getAdapter().getItemCount());
        final View first = row(list, 0);
        assertTrue(texts(first).startsWith("Sitting at the piano\n"));

        waitFor(() -> tasks.get(0).getState() == DownloadManager.DOWNLOADING && tasks.get(0).getDownloadLength() > 0);
        first.performClick();
        assertEquals(DownloadManager.PAUSE, tasks.get(0).getState());
        advance(0);
        assertTrue(texts(first).contains("Paused\n"));
        first.performClick();
        waitFor(() -> tasks.get(0).getState() == DownloadManager.DOWNLOADING);

        downloads.findViewById(R.id.alldownload_rt_stop).performClick();
        assertEquals(DownloadManager.PAUSE, tasks.get(0).getState());
        assertEquals(DownloadManager.PAUSE, tasks.get(1).getState());
        downloads.findViewById(R.id.alldownload_rt_start).performClick();
        server.setVideoRate(0);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(DownloadManager.FINISH, tasks.get(0).getState());
        assertEquals(DownloadManager.FINISH, tasks.get(1).getState());
        assertArrayEquals(get("/files/video/101.mp4"), Files.readAllBytes(file("101")));
        assertArrayEquals(get("/files/video/102.mp4"), Files.readAllBytes(file("102")));
    }

    @Test
    public void listsOpensAndDeletesFinishedDownloads() throws Exception {
        startApp();
        download("101");
        download("102");
        final List<DownloadInfo> tasks = DownloadService.getDownloadManager().getAllTask();
        waitFor(() -> tasks.get(0).getState() == DownloadManager.FINISH && tasks.get(1).getState() == DownloadManager.FINISH);
        DownloadActivity downloads = openDownloads();
        downloads.findViewById(R.id.download_rt_finish).performClick();
        RecyclerView list = downloads.findViewById(R.id.download_smr);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(row(list, 1)).startsWith("Finding middle C\n"));

        row(list, 1).performClick();
        DetailsActivity details = next(downloads, DetailsActivity.class);
        assertEquals("102", details.getIntent().getStringExtra("detailsId"));

        downloads.findViewById(R.id.download_tv_right).performClick();
        row(list, 1).findViewById(R.id.download_finished_cb).performClick();
        downloads.findViewById(R.id.download_edit_right_rb).performClick();
        advance(0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(row(list, 0)).startsWith("Sitting at the piano\n"));
        assertEquals(1, tasks.size());
        assertNull(new SQLOperateImpl(app).findById(102));
        assertEquals(1, new File(app.getFilesDir(), "download").listFiles().length);
        assertTrue(file("101").toFile().exists());
    }

    /** Signs in and starts the app, whose splash stores the server's download settings. */
    private void startApp() throws Exception {
        String token = signIn("test@example.com", "secret123");
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/v2/ads/full-screen-banners/1/read")
                .header("Authorization", "Bearer " + token).post(RequestBody.create(null, new byte[0])).build()).execute().close();
        PreferenceUtils.putBoolean(app, "splash_frist_use", false);
        main = next(launch(), MainActivity.class);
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

    private DownloadActivity openDownloads() throws Exception {
        main.findViewById(R.id.menu_recycle_item_download).performClick();
        return next(main, DownloadActivity.class);
    }

    private static View row(RecyclerView list, int position) {
        advance(0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private java.nio.file.Path file(String lessonId) {
        for (File f : new File(app.getFilesDir(), "download").listFiles()) {
            if (f.getName().startsWith(lessonId + "_")) {
                return f.toPath();
            }
        }
        return null;
    }

    private byte[] get(String path) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + path).build()).execute().body().bytes();
    }
}
