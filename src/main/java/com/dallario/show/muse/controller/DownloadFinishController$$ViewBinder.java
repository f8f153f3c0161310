/*
 * Copies ten views of the download list layout into the matching fields of a
 * DownloadFinishController by resource id, and nulls those same ten fields on unbind.
 */
package com.dallario.show.muse.controller;

import android.view.View;

import butterknife.ButterKnife;

import com.dallario.show.muse.R;

public class DownloadFinishController$$ViewBinder<T extends com.dallario.show.muse.controller.DownloadFinishController> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: if the id is absent from the inflated layout, binding stops with an
    // error naming the field in the description string.
    view = finder.findRequiredView(source, R.id.download_smr, "field 'mDownloadSmr'");
    // castView converts the view to the target field's declared type, so a widget of another type
    // in the layout fails here with the same field description.
    target.mDownloadSmr = finder.castView(view, R.id.download_smr, "field 'mDownloadSmr'");
    view = finder.findRequiredView(source, R.id.alldownload_memory, "field 'mAlldownloadMemory'");
    target.mAlldownloadMemory = finder.castView(view, R.id.alldownload_memory, "field 'mAlldownloadMemory'");
    view = finder.findRequiredView(source, R.id.alldownload_pb, "field 'mAlldownloadPb'");
    target.mAlldownloadPb = finder.castView(view, R.id.alldownload_pb, "field 'mAlldownloadPb'");
    view = finder.findRequiredView(source, R.id.alldownload_rt_stop, "field 'mAlldownloadRtStop'");
    target.mAlldownloadRtStop = finder.castView(view, R.id.alldownload_rt_stop, "field 'mAlldownloadRtStop'");
    view = finder.findRequiredView(source, R.id.alldownload_rt_start, "field 'mAlldownloadRtStart'");
    target.mAlldownloadRtStart = finder.castView(view, R.id.alldownload_rt_start, "field 'mAlldownloadRtStart'");
    view = finder.findRequiredView(source, R.id.alldownload_rg, "field 'mAlldownloadRg'");
    target.mAlldownloadRg = finder.castView(view, R.id.alldownload_rg, "field 'mAlldownloadRg'");
    view = finder.findRequiredView(source, R.id.memory_rl, "field 'memoryRl'");
    target.memoryRl = finder.castView(view, R.id.memory_rl, "field 'memoryRl'");
    // The id is used exactly as declared, with the double underscore; the field it fills is a
    // LinearLayout, and the layout must supply a view of that type.
    view = finder.findRequiredView(source, R.id.download_edit__rg, "field 'downloadEditRg'");
    target.downloadEditRg = finder.castView(view, R.id.download_edit__rg, "field 'downloadEditRg'");
    view = finder.findRequiredView(source, R.id.download_edit_left_rb, "field 'downloadEditLeftRb'");
    target.downloadEditLeftRb = finder.castView(view, R.id.download_edit_left_rb, "field 'downloadEditLeftRb'");
    view = finder.findRequiredView(source, R.id.download_edit_right_rb, "field 'downloadEditRightRb'");
    target.downloadEditRightRb = finder.castView(view, R.id.download_edit_right_rb, "field 'downloadEditRightRb'");
  }

  /**
   * Unbinding clears every field set in bind so the controller holds no views after its layout is
   * released.
   */
  @Override public void unbind(T target) {
    target.mDownloadSmr = null;
    target.mAlldownloadMemory = null;
    target.mAlldownloadPb = null;
    target.mAlldownloadRtStop = null;
    target.mAlldownloadRtStart = null;
    target.mAlldownloadRg = null;
    target.memoryRl = null;
    target.downloadEditRg = null;
    target.downloadEditLeftRb = null;
    target.downloadEditRightRb = null;
  }
}
