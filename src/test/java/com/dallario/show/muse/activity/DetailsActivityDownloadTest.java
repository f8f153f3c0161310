/*
 * Checks the lesson page's download cap. Five lessons are queued, and the test waits until each
 * task in the download manager has reached FINISH. A sixth request must then be refused with a
 * toast, leave the task list at five, and write no database row for lesson 301.
 */
package com.dallario.show.muse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dallario.show.muse.AppTest;
import com.dallario.show.muse.db.SQLOperateImpl;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The lesson page's download button (job 27). */
public class DetailsActivityDownloadTest extends AppTest {

    /**
     * Application context used to open the download database directly.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void refusesDownloadsPastTheLimit() throws Exception {
        startSignedIn();
        for (String lesson : new String[]{"101", "102", "103", "104", "201"}) {
            download(lesson);
        }
        final List<DownloadInfo> tasks = DownloadService.getDownloadManager().getAllTask();
        // The cap is checked only after all five have finished, so it must count completed
        // downloads, not just running ones.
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
        // The refused lesson must add no task and no row in the store SQLOperateImpl reads.
        assertEquals(5, tasks.size());
        assertNull(new SQLOperateImpl(app).findById(301));
    }
}
