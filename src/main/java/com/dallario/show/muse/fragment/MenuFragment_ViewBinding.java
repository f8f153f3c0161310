/*
 * Assigns MenuFragment's view fields from the views of an inflated menu layout, and clears them
 * again on unbind. The constructor looks up each id under the given root view, casts it to the
 * field's type and stores it on the fragment, so the layout must contain every listed id with a
 * matching widget class or binding fails at once. The register and login buttons also get click
 * listeners that forward to the fragment's single onClick. Their views are kept here so that
 * unbind can detach those listeners, and unbind may be called at most once after the constructor.
 */
package com.dallario.show.muse.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MenuFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private MenuFragment target;

  /**
   * Kept only so unbind can remove the click listener set in the constructor, because by then the
   * fragment's own field has already been nulled.
   */
  private View menuRegisterView;

  private View menuLoginView;

  public MenuFragment_ViewBinding(final MenuFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException naming the field from the quoted text when the id
    // is missing or the view has another class, so a layout change fails here rather than as a
    // later NullPointerException.
    target.mFragmentMenuUserpicIv = Utils.findRequiredViewAsType(source, R.id.fragment_menu_userpic_iv, "field 'mFragmentMenuUserpicIv'", CircleImageView.class);
    target.mFragmentMenuUsernameTv = Utils.findRequiredViewAsType(source, R.id.fragment_menu_username_tv, "field 'mFragmentMenuUsernameTv'", TextView.class);
    target.mFragmentMenuMessageBtn = Utils.findRequiredViewAsType(source, R.id.fragment_menu_message_btn, "field 'mFragmentMenuMessageBtn'", TextView.class);
    target.mContentMenuBtnRl = Utils.findRequiredViewAsType(source, R.id.content_menu_message_layout, "field 'mContentMenuBtnRl'", RelativeLayout.class);
    target.mContentMenuRedDotTv = Utils.findRequiredViewAsType(source, R.id.content_menu_reddot_tv, "field 'mContentMenuRedDotTv'", TextView.class);
    target.mContentMenuRedDot = Utils.findRequiredViewAsType(source, R.id.content_menu_reddot, "field 'mContentMenuRedDot'", FrameLayout.class);
    target.menuRecycle = Utils.findRequiredViewAsType(source, R.id.menu_recycle_view, "field 'menuRecycle'", RecyclerView.class);
    target.contentMenuTop = Utils.findRequiredViewAsType(source, R.id.content_menu_top, "field 'contentMenuTop'", LinearLayout.class);
    target.contentMenuBottom = Utils.findRequiredViewAsType(source, R.id.content_menu_bottom, "field 'contentMenuBottom'", LinearLayout.class);
    target.contentMenuVipTv = Utils.findRequiredViewAsType(source, R.id.content_menu_vip_tv, "field 'contentMenuVipTv'", TextView.class);
    target.menuRecycleItemOne = Utils.findRequiredViewAsType(source, R.id.menu_recycle_item_one, "field 'menuRecycleItemOne'", RelativeLayout.class);
    target.contentMenuTeacherTv = Utils.findRequiredViewAsType(source, R.id.content_menu_teacher_tv, "field 'contentMenuTeacherTv'", TextView.class);
    target.menuRecycleItemTwo = Utils.findRequiredViewAsType(source, R.id.menu_recycle_item_two, "field 'menuRecycleItemTwo'", RelativeLayout.class);
    target.menu_recycle_item_four = Utils.findRequiredViewAsType(source, R.id.menu_recycle_item_four, "field 'menu_recycle_item_four'", RelativeLayout.class);
    target.contentMenuDownloadTv = Utils.findRequiredViewAsType(source, R.id.content_menu_download_tv, "field 'contentMenuDownloadTv'", TextView.class);
    target.menuRecycleItemDownload = Utils.findRequiredViewAsType(source, R.id.menu_recycle_item_download, "field 'menuRecycleItemDownload'", LinearLayout.class);
    target.guideTipFl = Utils.findRequiredViewAsType(source, R.id.guide_tip_fl, "field 'guideTipFl'", RelativeLayout.class);
    target.menuTipsTv = Utils.findRequiredViewAsType(source, R.id.menu_tips_tv, "field 'menuTipsTv'", TextView.class);
    // The view is fetched untyped first so the same instance can be cast into the field and also
    // given a listener; the quoted text names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.menu_register, "field 'menuRegister' and method 'onClick'");
    target.menuRegister = Utils.castView(view, R.id.menu_register, "field 'menuRegister'", RadioButton.class);
    menuRegisterView = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable post runs on the main
    // thread, so a fast double tap reaches onClick once. The listener captures target, which keeps
    // the fragment reachable until unbind detaches it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Login forwards to the same onClick as register, so the fragment must tell the two apart by
    // the clicked view's id.
    view = Utils.findRequiredView(source, R.id.menu_login, "field 'menuLogin' and method 'onClick'");
    target.menuLogin = Utils.castView(view, R.id.menu_login, "field 'menuLogin'", RadioButton.class);
    menuLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.menuRg = Utils.findRequiredViewAsType(source, R.id.menu_rg, "field 'menuRg'", RadioGroup.class);
    target.menuScroll = Utils.findRequiredViewAsType(source, R.id.menu_scroll, "field 'menuScroll'", ScrollView.class);
    target.shopMenuLayout = Utils.findRequiredViewAsType(source, R.id.shop_menu_layout, "field 'shopMenuLayout'", RelativeLayout.class);
    target.userBalanceTv = Utils.findRequiredViewAsType(source, R.id.user_balance_tv, "field 'userBalanceTv'", TextView.class);
  }

  @Override
  public void unbind() {
    MenuFragment target = this.target;
    // A second unbind throws here instead of running on with a cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the view hierarchy be collected while the fragment object lives on;
    // code that reads these fields after unbind sees null.
    target.mFragmentMenuUserpicIv = null;
    target.mFragmentMenuUsernameTv = null;
    target.mFragmentMenuMessageBtn = null;
    target.mContentMenuBtnRl = null;
    target.mContentMenuRedDotTv = null;
    target.mContentMenuRedDot = null;
    target.menuRecycle = null;
    target.contentMenuTop = null;
    target.contentMenuBottom = null;
    target.contentMenuVipTv = null;
    target.menuRecycleItemOne = null;
    target.contentMenuTeacherTv = null;
    target.menuRecycleItemTwo = null;
    target.menu_recycle_item_four = null;
    target.contentMenuDownloadTv = null;
    target.menuRecycleItemDownload = null;
    target.guideTipFl = null;
    target.menuTipsTv = null;
    target.menuRegister = null;
    target.menuLogin = null;
    target.menuRg = null;
    target.menuScroll = null;
    target.shopMenuLayout = null;
    target.userBalanceTv = null;

    // Detaching the listeners drops their captured reference to the fragment.
    menuRegisterView.setOnClickListener(null);
    menuRegisterView = null;
    menuLoginView.setOnClickListener(null);
    menuLoginView = null;
  }
}
