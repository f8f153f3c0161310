/*
 * Exercises the downloads screen opened from the main side menu. One test slows the server's video
 * stream so it can pause and resume a single row and then the whole list, and checks that both
 * files exist once the downloads finish. The others start from two finished downloads on the
 * finished tab. They check opening a lesson from a row, deleting a ticked row in edit mode, and
 * that after a swipe delete the row that moves up is the one a later tick removes. Results are
 * checked in the DownloadService task list, the download database and the files under the app's
 * download folder.
 */
package com.dallario.show.muse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.MainActivity;
import com.dallario.show.muse.R;
import com.dallario.show.muse.db.SQLOperateImpl;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The downloads screen (job 28), reached from the side menu. */
public class DownloadActivityTest extends AppTest {

    /**
     * Used both for the download database and for the app's files folder.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by startSignedIn at the start of each test; openDownloads taps through it.
     */
    private MainActivity main;

    @Test
    public void pausesAndResumesDownloadsInProgress() throws Exception {
        main = startSignedIn();
        // The slowed stream keeps the first task running when it is tapped; the later call with 0
        // lets both downloads complete.
        server.setVideoRate(2000);
        download("101");
        download("102");
        final List<DownloadInfo> tasks = DownloadService.getDownloadManager().getAllTask();
        DownloadActivity downloads = openDownloads();
        final RecyclerView list = downloads.findViewById(R.id.download_smr);
        // Both running downloads are listed, in the order they were queued: 101 first, then 102.
        assertEquals(2, list.getAdapter().getItemCount());
        final View first = row(list, 0);
        assertTrue(texts(first).startsWith("Sitting at the piano\n"));

        // Waiting for some bytes makes the pause interrupt a transfer that is under way rather
        // than a queued one.
        waitFor(() -> tasks.get(0).getState() == DownloadManager.DOWNLOADING && tasks.get(0).getDownloadLength() > 0);
        first.performClick();
        // The task's state changes on the tap itself; the row's label needs pending main-thread
        // work run first, hence advance(0).
        assertEquals(DownloadManager.PAUSE, tasks.get(0).getState());
        advance(0);
        assertTrue(texts(first).contains("Paused\n"));
        first.performClick();
        waitFor(() -> tasks.get(0).getState() == DownloadManager.DOWNLOADING);

        // The stop-all button must pause every task, not just the one in the first row.
        downloads.findViewById(R.id.alldownload_rt_stop).performClick();
        assertEquals(DownloadManager.PAUSE, tasks.get(0).getState());
        assertEquals(DownloadManager.PAUSE, tasks.get(1).getState());
        downloads.findViewById(R.id.alldownload_rt_start).performClick();
        server.setVideoRate(0);
        // Finished tasks leave the in-progress list, so an empty list means both downloads
        // completed.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(DownloadManager.FINISH, tasks.get(0).getState());
        assertEquals(DownloadManager.FINISH, tasks.get(1).getState());
        // Files are named by lesson id followed by an underscore, which file() matches.
        assertTrue(file("101").toFile().exists());
        assertTrue(file("102").toFile().exists());
    }

    @Test
    public void listsOpensAndDeletesFinishedDownloads() throws Exception {
        DownloadActivity downloads = openFinishedDownloads();
        List<DownloadInfo> tasks = DownloadService.getDownloadManager().getAllTask();
        RecyclerView list = downloads.findViewById(R.id.download_smr);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(row(list, 1)).startsWith("Finding middle C\n"));

        // Tapping a finished row opens that lesson, with its id passed as the string extra
        // detailsId.
        row(list, 1).performClick();
        DetailsActivity details = next(downloads, DetailsActivity.class);
        assertEquals("102", details.getIntent().getStringExtra("detailsId"));

        // download_tv_right switches to edit mode, where rows show a checkbox;
        // download_edit_right_rb then deletes the ticked rows.
        downloads.findViewById(R.id.download_tv_right).performClick();
        row(list, 1).findViewById(R.id.download_finished_cb).performClick();
        downloads.findViewById(R.id.download_edit_right_rb).performClick();
        advance(0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(row(list, 0)).startsWith("Sitting at the piano\n"));
        assertEquals(1, tasks.size());
        // The deletion must reach the task list, the database row and the file on disk, leaving
        // only lesson 101's file.
        assertNull(new SQLOperateImpl(app).findById(102));
        assertEquals(1, new File(app.getFilesDir(), "download").listFiles().length);
        assertTrue(file("101").toFile().exists());
    }

    @Test
    public void aRowTickedAfterASwipeDeleteIsTheOneDeleted() throws Exception {
        DownloadActivity downloads = openFinishedDownloads();
        List<DownloadInfo> tasks = DownloadService.getDownloadManager().getAllTask();
        RecyclerView list = downloads.findViewById(R.id.download_smr);
        downloads.findViewById(R.id.download_tv_right).performClick();
        // The swipe delete removes the first row at once, and the other finished row moves up to
        // position 0.
        row(list, 0).findViewById(R.id.delete_bt).performClick();
        // The row that moved up is ticked and deleted, not the position it was bound at.
        row(list, 0).findViewById(R.id.download_finished_cb).performClick();
        downloads.findViewById(R.id.download_edit_right_rb).performClick();
        advance(0);
        // Both rows are gone: the one swiped away and the one ticked after it.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, tasks.size());
    }

    /** Downloads lessons 101 and 102 and opens the finished tab once both have finished. */
    private DownloadActivity openFinishedDownloads() throws Exception {
        main = startSignedIn();
        download("101");
        download("102");
        final List<DownloadInfo> tasks = DownloadService.getDownloadManager().getAllTask();
        // Indexes 0 and 1 follow the download order, 101 then 102.
        waitFor(() -> tasks.get(0).getState() == DownloadManager.FINISH && tasks.get(1).getState() == DownloadManager.FINISH);
        DownloadActivity downloads = openDownloads();
        // The screen starts on the in-progress list; this switches it to the finished one.
        downloads.findViewById(R.id.download_rt_finish).performClick();
        return downloads;
    }

    private DownloadActivity openDownloads() throws Exception {
        main.findViewById(R.id.menu_recycle_item_download).performClick();
        return next(main, DownloadActivity.class);
    }

    private static View row(RecyclerView list, int position) {
        // Running pending layout first makes sure a holder exists at that position;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        advance(0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private java.nio.file.Path file(String lessonId) {
        // Takes the first file whose name starts with the id plus an underscore, so "101" matches
        // 101_... but not 1010_...; returns null when none matches.
        for (File f : new File(app.getFilesDir(), "download").listFiles()) {
            if (f.getName().startsWith(lessonId + "_")) {
                return f.toPath();
            }
        }
        return null;
    }
}
