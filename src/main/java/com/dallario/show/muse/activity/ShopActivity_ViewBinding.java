/*
 * Connects ShopActivity's annotated view fields to the views of its layout. The constructor looks
 * up each required view by id and casts it, failing with the field's name if one is missing, and
 * unbind sets those fields back to null. Each instance serves one activity, and a second unbind
 * throws IllegalStateException.
 */
package com.dallario.show.muse.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ShopActivity_ViewBinding implements Unbinder {
  private ShopActivity target;

  public ShopActivity_ViewBinding(ShopActivity target, View source) {
    this.target = target;

    target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loadingProgress'", ProgressBar.class);
    target.mShopBackIv = Utils.findRequiredViewAsType(source, R.id.shop_back_iv, "field 'mShopBackIv'", TextView.class);
    target.mShopUserpicIv = Utils.findRequiredViewAsType(source, R.id.shop_userpic_iv, "field 'mShopUserpicIv'", CircleImageView.class);
    target.mShopUsernameTv = Utils.findRequiredViewAsType(source, R.id.shop_username_tv, "field 'mShopUsernameTv'", TextView.class);
    target.mBalanceTv = Utils.findRequiredViewAsType(source, R.id.user_balance_tv, "field 'mBalanceTv'", TextView.class);
    target.mShopRecyclerview = Utils.findRequiredViewAsType(source, R.id.shop_recyclerview, "field 'mShopRecyclerview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ShopActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call fail instead of silently
    // repeating.
    this.target = null;

    target.loadingProgress = null;
    target.mShopBackIv = null;
    target.mShopUserpicIv = null;
    target.mShopUsernameTv = null;
    target.mBalanceTv = null;
    target.mShopRecyclerview = null;
  }
}
