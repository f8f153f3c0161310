/*
 * Binds DownloadActivity's eight view fields from its inflated layout by resource id and nulls
 * them again on unbind. Each lookup is required and typed, so a missing id or a view of another
 * class throws in the constructor; the field name string only feeds that message. unbind clears
 * its own target first, so calling it twice throws IllegalStateException.
 */
package com.dallario.show.muse.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

public class DownloadActivity_ViewBinding implements Unbinder {
  private DownloadActivity target;

  /**
   * Reached through ButterKnife.bind in DownloadActivity.onCreate after setContentView;
   * setupListeners there relies on these fields already being set.
   */
  public DownloadActivity_ViewBinding(DownloadActivity target, View source) {
    this.target = target;

    target.mDownloadBackMenu = Utils.findRequiredViewAsType(source, R.id.download_back_menu, "field 'mDownloadBackMenu'", TextView.class);
    target.mDownloadTvTitle = Utils.findRequiredViewAsType(source, R.id.download_tv_title, "field 'mDownloadTvTitle'", TextView.class);
    target.mDownloadTvRight = Utils.findRequiredViewAsType(source, R.id.download_tv_right, "field 'mDownloadTvRight'", TextView.class);
    target.mDownloadRtFinish = Utils.findRequiredViewAsType(source, R.id.download_rt_finish, "field 'mDownloadRtFinish'", RadioButton.class);
    target.mDownloadRtProcess = Utils.findRequiredViewAsType(source, R.id.download_rt_process, "field 'mDownloadRtProcess'", RadioButton.class);
    target.mDownloadTitleRg = Utils.findRequiredViewAsType(source, R.id.download_rg, "field 'mDownloadTitleRg'", RadioGroup.class);
    target.mDownloadContainer = Utils.findRequiredViewAsType(source, R.id.download_container, "field 'mDownloadContainer'", FrameLayout.class);
    target.finishedPlay = Utils.findRequiredViewAsType(source, R.id.finished_play, "field 'finishedPlay'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    DownloadActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDownloadBackMenu = null;
    target.mDownloadTvTitle = null;
    target.mDownloadTvRight = null;
    target.mDownloadRtFinish = null;
    target.mDownloadRtProcess = null;
    target.mDownloadTitleRg = null;
    target.mDownloadContainer = null;
    target.finishedPlay = null;
  }
}
