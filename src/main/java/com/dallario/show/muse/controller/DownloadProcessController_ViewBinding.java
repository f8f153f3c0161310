/*
 * Binds the same ten ids and types as DownloadFinishController's binding, this time into a
 * DownloadProcessController. These are a swipe-menu list, a memory text view and progress bar, a
 * start/stop radio group with its two buttons, a LinearLayout row and two check boxes. Unbind
 * hands the fields back as null, and the binding drops its own reference first so it can be
 * unbound only once.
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

public class DownloadProcessController_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; the null check in unbind relies on this.
     */
    private DownloadProcessController downloadProcessController;

    /**
     * The controller fields are written directly, so they must be accessible from this package. A
     * missing id or a wrong view class throws and stops at that lookup, with the earlier fields
     * already set.
     */
    public DownloadProcessController_ViewBinding(DownloadProcessController downloadProcessController, View view) {
        this.downloadProcessController = downloadProcessController;
        downloadProcessController.mDownloadSmr = Utils.findRequiredViewAsType(view, R.id.download_smr, "field 'mDownloadSmr'", SwipeMenuRecyclerView.class);
        downloadProcessController.mAlldownloadMemory = Utils.findRequiredViewAsType(view, R.id.alldownload_memory, "field 'mAlldownloadMemory'", TextView.class);
        downloadProcessController.mAlldownloadPb = Utils.findRequiredViewAsType(view, R.id.alldownload_pb, "field 'mAlldownloadPb'", ProgressBar.class);
        downloadProcessController.mAlldownloadRtStop = Utils.findRequiredViewAsType(view, R.id.alldownload_rt_stop, "field 'mAlldownloadRtStop'", RadioButton.class);
        downloadProcessController.mAlldownloadRtStart = Utils.findRequiredViewAsType(view, R.id.alldownload_rt_start, "field 'mAlldownloadRtStart'", RadioButton.class);
        downloadProcessController.mAlldownloadRg = Utils.findRequiredViewAsType(view, R.id.alldownload_rg, "field 'mAlldownloadRg'", RadioGroup.class);
        downloadProcessController.memoryRl = Utils.findRequiredViewAsType(view, R.id.memory_rl, "field 'memoryRl'", LinearLayout.class);
        downloadProcessController.downloadEditRg = Utils.findRequiredViewAsType(view, R.id.download_edit__rg, "field 'downloadEditRg'", LinearLayout.class);
        downloadProcessController.downloadEditLeftRb = Utils.findRequiredViewAsType(view, R.id.download_edit_left_rb, "field 'downloadEditLeftRb'", CheckBox.class);
        downloadProcessController.downloadEditRightRb = Utils.findRequiredViewAsType(view, R.id.download_edit_right_rb, "field 'downloadEditRightRb'", CheckBox.class);
    }

    @Override
    public void unbind() {
        // Copying the field into a local lets the method clear this.downloadProcessController and
        // still reach the controller's fields.
        DownloadProcessController downloadProcessController = this.downloadProcessController;
        if (downloadProcessController == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // After this, another unbind call throws IllegalStateException rather than silently
        // repeating.
        this.downloadProcessController = null;
        downloadProcessController.mDownloadSmr = null;
        downloadProcessController.mAlldownloadMemory = null;
        downloadProcessController.mAlldownloadPb = null;
        downloadProcessController.mAlldownloadRtStop = null;
        downloadProcessController.mAlldownloadRtStart = null;
        downloadProcessController.mAlldownloadRg = null;
        downloadProcessController.memoryRl = null;
        downloadProcessController.downloadEditRg = null;
        downloadProcessController.downloadEditLeftRb = null;
        downloadProcessController.downloadEditRightRb = null;
    }
}
