/*
 * Finds ten views in a root view and assigns them to a DownloadFinishController's fields. Among
 * them are a SwipeMenuRecyclerView, a memory text view and progress bar, a radio group with start
 * and stop buttons, a LinearLayout row and two check boxes. Unbind sets all ten back to null. The
 * ids and types match those bound for DownloadProcessController, so both controllers expect
 * layouts carrying the same ids. Construct the binding once the layout is inflated, and call
 * unbind at most once.
 */
package com.dallario.show.muse.controller;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;
import com.tubb.smrv.SwipeMenuRecyclerView;

public class DownloadFinishController_ViewBinding implements Unbinder {
    /**
     * Holds the target between binding and unbind; null means unbind has already run.
     */
    private DownloadFinishController downloadFinishController;

    /**
     * Every lookup throws if its id is missing or the view is of another class, so a layout
     * lacking any one of the ten ids cannot be bound; the quoted text names the field in that
     * error.
     */
    public DownloadFinishController_ViewBinding(DownloadFinishController downloadFinishController, View view) {
        this.downloadFinishController = downloadFinishController;
        downloadFinishController.mDownloadSmr = Utils.findRequiredViewAsType(view, R.id.download_smr, "field 'mDownloadSmr'", SwipeMenuRecyclerView.class);
        downloadFinishController.mAlldownloadMemory = Utils.findRequiredViewAsType(view, R.id.alldownload_memory, "field 'mAlldownloadMemory'", TextView.class);
        downloadFinishController.mAlldownloadPb = Utils.findRequiredViewAsType(view, R.id.alldownload_pb, "field 'mAlldownloadPb'", ProgressBar.class);
        downloadFinishController.mAlldownloadRtStop = Utils.findRequiredViewAsType(view, R.id.alldownload_rt_stop, "field 'mAlldownloadRtStop'", RadioButton.class);
        downloadFinishController.mAlldownloadRtStart = Utils.findRequiredViewAsType(view, R.id.alldownload_rt_start, "field 'mAlldownloadRtStart'", RadioButton.class);
        downloadFinishController.mAlldownloadRg = Utils.findRequiredViewAsType(view, R.id.alldownload_rg, "field 'mAlldownloadRg'", RadioGroup.class);
        downloadFinishController.memoryRl = Utils.findRequiredViewAsType(view, R.id.memory_rl, "field 'memoryRl'", LinearLayout.class);
        // Bound as a LinearLayout, so the layout must declare download_edit__rg as that type or a
        // subclass.
        downloadFinishController.downloadEditRg = Utils.findRequiredViewAsType(view, R.id.download_edit__rg, "field 'downloadEditRg'", LinearLayout.class);
        downloadFinishController.downloadEditLeftRb = Utils.findRequiredViewAsType(view, R.id.download_edit_left_rb, "field 'downloadEditLeftRb'", CheckBox.class);
        downloadFinishController.downloadEditRightRb = Utils.findRequiredViewAsType(view, R.id.download_edit_right_rb, "field 'downloadEditRightRb'", CheckBox.class);
    }

    @Override
    public void unbind() {
        DownloadFinishController downloadFinishController = this.downloadFinishController;
        if (downloadFinishController == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.downloadFinishController = null;
        downloadFinishController.mDownloadSmr = null;
        downloadFinishController.mAlldownloadMemory = null;
        downloadFinishController.mAlldownloadPb = null;
        downloadFinishController.mAlldownloadRtStop = null;
        downloadFinishController.mAlldownloadRtStart = null;
        downloadFinishController.mAlldownloadRg = null;
        downloadFinishController.memoryRl = null;
        downloadFinishController.downloadEditRg = null;
        downloadFinishController.downloadEditLeftRb = null;
        downloadFinishController.downloadEditRightRb = null;
    }
}
