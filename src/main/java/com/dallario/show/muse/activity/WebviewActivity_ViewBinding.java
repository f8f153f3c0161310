/*
 * Fills six WebviewActivity view fields by id: the header back, title and right views, the top
 * bar, the WebView and the progress bar. Each lookup searches under source, casts to the given
 * class, and throws if the view is missing or of another type. unbind clears the same six fields,
 * and because it clears target first, a second call throws.
 */
package com.dallario.show.muse.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

public class WebviewActivity_ViewBinding implements Unbinder {
  private WebviewActivity target;

  public WebviewActivity_ViewBinding(WebviewActivity target, View source) {
    this.target = target;

    target.mBeateacherIvBack = Utils.findRequiredViewAsType(source, R.id.beateacher_iv_back, "field 'mBeateacherIvBack'", TextView.class);
    target.mBeateacherTvTitle = Utils.findRequiredViewAsType(source, R.id.beateacher_tv_title, "field 'mBeateacherTvTitle'", TextView.class);
    target.mBeateacherIvRight = Utils.findRequiredViewAsType(source, R.id.beateacher_iv_right, "field 'mBeateacherIvRight'", TextView.class);
    target.mBeateacherTop = Utils.findRequiredViewAsType(source, R.id.beateacher_top, "field 'mBeateacherTop'", RelativeLayout.class);
    // WebviewActivity calls methods on this view in onCreate, so the bind must succeed before any
    // of that runs.
    target.mBeateacherWebview = Utils.findRequiredViewAsType(source, R.id.beateacher_webview, "field 'mBeateacherWebview'", WebView.class);
    target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loadingProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    WebviewActivity target = this.target;
    // Reached when unbind runs a second time; WebviewActivity calls it once, from onDestroy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBeateacherIvBack = null;
    target.mBeateacherTvTitle = null;
    target.mBeateacherIvRight = null;
    target.mBeateacherTop = null;
    // Nulled only after WebviewActivity.onDestroy has destroyed the WebView, which relies on this
    // order.
    target.mBeateacherWebview = null;
    target.loadingProgress = null;
  }
}
