/*
 * Binds four views of SplashActivity by id from the given root view and clears them again on
 * unbind. Each lookup is required, so a missing view or one of another type makes ButterKnife
 * throw while binding. unbind may run only once: the first call drops the target reference, and a
 * second call throws.
 */
package com.dallario.show.muse;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.bannerSkip = Utils.findRequiredViewAsType(source, R.id.banner_skip, "field 'bannerSkip'", RelativeLayout.class);
    target.bannerLoading = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'bannerLoading'", ProgressBar.class);
    target.closeTv = Utils.findRequiredViewAsType(source, R.id.close_tv, "field 'closeTv'", TextView.class);
    target.splashIv = Utils.findRequiredViewAsType(source, R.id.splash_iv, "field 'splashIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bannerSkip = null;
    target.bannerLoading = null;
    target.closeTv = null;
    target.splashIv = null;
  }
}
