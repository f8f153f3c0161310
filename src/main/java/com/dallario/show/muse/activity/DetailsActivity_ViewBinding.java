/*
 * Looks up each view of DetailsActivity's inflated layout by resource id, stores it in the
 * matching activity field, and clears those fields again on unbind. The constructor must run after
 * the layout is set on the source view, because every lookup is required and fails when the id is
 * absent or the view has another type. The quoted field name is used only in that failure message.
 * unbind works once: it drops its reference to the activity before nulling the fields, so a second
 * call throws instead of touching the activity again.
 */
package com.dallario.show.muse.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Binder for one activity instance; its target field doubles as the flag that tells unbind whether
 * the bindings are still live.
 */
public class DetailsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as already cleared.
   */
  private DetailsActivity target;

  /**
   * Binds every field in one pass, in order; if a lookup throws, the fields assigned before it
   * stay set and the rest stay unassigned, because the exception leaves the constructor midway.
   */
  public DetailsActivity_ViewBinding(DetailsActivity target, View source) {
    this.target = target;

    // The declared class, not the field name, decides the cast, so these controls must be TextView
    // (or a subclass) in the layout.
    target.mDetailsIvBack = Utils.findRequiredViewAsType(source, R.id.details_iv_back, "field 'mDetailsIvBack'", TextView.class);
    target.mDetailsIvRight = Utils.findRequiredViewAsType(source, R.id.details_iv_right, "field 'mDetailsIvRight'", TextView.class);
    target.mDetailsTeacherTitleTv = Utils.findRequiredViewAsType(source, R.id.details_teacher_title_tv, "field 'mDetailsTeacherTitleTv'", TextView.class);
    target.mDetailsTeacherLikeIv = Utils.findRequiredViewAsType(source, R.id.details_teacher_like_iv, "field 'mDetailsTeacherLikeIv'", ImageButton.class);
    target.mDetailsTeacherIntroductionTv = Utils.findRequiredViewAsType(source, R.id.details_teacher_introduction_tv, "field 'mDetailsTeacherIntroductionTv'", TextView.class);
    target.mDetailsTeacherPicIv = Utils.findRequiredViewAsType(source, R.id.details_teacher_pic_iv, "field 'mDetailsTeacherPicIv'", CircleImageView.class);
    target.mDetailsTeacherNameTv = Utils.findRequiredViewAsType(source, R.id.details_teacher_name_tv, "field 'mDetailsTeacherNameTv'", TextView.class);
    target.mDetailsTeacherShareIv = Utils.findRequiredViewAsType(source, R.id.details_teacher_share_iv, "field 'mDetailsTeacherShareIv'", TextView.class);
    target.mDetailsTeacherShopIv = Utils.findRequiredViewAsType(source, R.id.details_teacher_shop_iv, "field 'mDetailsTeacherShopIv'", TextView.class);
    // Three separate RecyclerViews are bound here and at articles_recyclerview: details, comments
    // and articles; only the views are assigned, and no adapter is attached by this code.
    target.mDetailsRecyclerview = Utils.findRequiredViewAsType(source, R.id.details_recyclerview, "field 'mDetailsRecyclerview'", RecyclerView.class);
    target.mDetailsCommentsRecyclerview = Utils.findRequiredViewAsType(source, R.id.details_comments_recyclerview, "field 'mDetailsCommentsRecyclerview'", RecyclerView.class);
    target.mDetailsNumComments = Utils.findRequiredViewAsType(source, R.id.details_numcomments, "field 'mDetailsNumComments'", TextView.class);
    target.mDetailsFlowLayout = Utils.findRequiredViewAsType(source, R.id.details_flowlayout, "field 'mDetailsFlowLayout'", FlowLayout.class);
    target.mDetailsCommentsEt = Utils.findRequiredViewAsType(source, R.id.details_comments_et, "field 'mDetailsCommentsEt'", EditText.class);
    target.mDetailsCommentsBtn = Utils.findRequiredViewAsType(source, R.id.details_comments_btn, "field 'mDetailsCommentsBtn'", Button.class);
    target.mDetailsCommentsPb = Utils.findRequiredViewAsType(source, R.id.details_comments_pb, "field 'mDetailsCommentsPb'", ProgressBar.class);
    target.mDetailsCommentsDown = Utils.findRequiredViewAsType(source, R.id.details_comments_down, "field 'mDetailsCommentsDown'", LinearLayout.class);
    // The player area is bound as a plain FrameLayout, so any player view inside it must be added
    // by other code.
    target.mDetailsExoplayer = Utils.findRequiredViewAsType(source, R.id.details_exoplayer, "field 'mDetailsExoplayer'", FrameLayout.class);
    target.defaultPlayerImg = Utils.findRequiredViewAsType(source, R.id.default_player_img, "field 'defaultPlayerImg'", ImageView.class);
    target.picPlay = Utils.findRequiredViewAsType(source, R.id.pic_play, "field 'picPlay'", RelativeLayout.class);
    target.detailsTip = Utils.findRequiredViewAsType(source, R.id.details_tip, "field 'detailsTip'", LinearLayout.class);
    target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'loadingProgress'", ProgressBar.class);
    target.loading_frag = Utils.findRequiredViewAsType(source, R.id.loading_frag, "field 'loading_frag'", FrameLayout.class);
    // The field is filled from details_teacher_download_iv; the id, not the field name, decides
    // which view it receives.
    target.mDetailsDownloadIv = Utils.findRequiredViewAsType(source, R.id.details_teacher_download_iv, "field 'mDetailsDownloadIv'", TextView.class);
    target.playerTrailerTips = Utils.findRequiredViewAsType(source, R.id.player_trailer_tips, "field 'playerTrailerTips'", TextView.class);
    target.articlesRecyclerview = Utils.findRequiredViewAsType(source, R.id.articles_recyclerview, "field 'articlesRecyclerview'", RecyclerView.class);
    target.articlesLl = Utils.findRequiredViewAsType(source, R.id.articles_ll, "field 'articlesLl'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    // Bound with findRequiredView rather than the typed variant, so it is held as a plain View and
    // no cast is checked.
    target.scrollBottomView = Utils.findRequiredView(source, R.id.scrollBottomView, "field 'scrollBottomView'");
    target.tagRelative = Utils.findRequiredViewAsType(source, R.id.tag_relative, "field 'tagRelative'", RelativeLayout.class);
    target.play_iv = Utils.findRequiredViewAsType(source, R.id.play_iv, "field 'play_iv'", ImageView.class);
    target.relatedProductsItemList = Utils.findRequiredViewAsType(source, R.id.related_Products_itemList, "field 'relatedProductsItemList'", LinearLayout.class);
    // arrayDown gets the 'more' button and arrayUp the 'less' button of the related-products
    // block; swapping these ids swaps which field each button lands in.
    target.arrayDown = Utils.findRequiredViewAsType(source, R.id.details_related_Products_more, "field 'arrayDown'", ImageButton.class);
    target.arrayUp = Utils.findRequiredViewAsType(source, R.id.details_related_Products_less, "field 'arrayUp'", ImageButton.class);
    target.relatedProducts = Utils.findRequiredViewAsType(source, R.id.related_Products, "field 'relatedProducts'", RelativeLayout.class);
    target.details_comments_bottom_view = Utils.findRequiredViewAsType(source, R.id.details_comments_bottom_view, "field 'details_comments_bottom_view'", RelativeLayout.class);
    target.camera_iv = Utils.findRequiredViewAsType(source, R.id.camera_iv, "field 'camera_iv'", ImageView.class);
    target.photo_iv = Utils.findRequiredViewAsType(source, R.id.photo_iv, "field 'photo_iv'", ImageView.class);
    // The comment image and its container use ids that differ from their field names
    // (comment_imageView, image_container).
    target.comment_iv = Utils.findRequiredViewAsType(source, R.id.comment_imageView, "field 'comment_iv'", ImageView.class);
    target.comment_iv_container = Utils.findRequiredViewAsType(source, R.id.image_container, "field 'comment_iv_container'", LinearLayout.class);
  }

  /**
   * Nulls every field set in the constructor so the activity no longer holds the views; it may be
   * called only once per binding.
   */
  @Override
  public void unbind() {
    // The stored target is read and cleared before the fields, so the guard throws on any later
    // call.
    DetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This list must match the fields the constructor sets; a field assigned there but missing
    // here keeps its view reference after unbind.
    target.mDetailsIvBack = null;
    target.mDetailsIvRight = null;
    target.mDetailsTeacherTitleTv = null;
    target.mDetailsTeacherLikeIv = null;
    target.mDetailsTeacherIntroductionTv = null;
    target.mDetailsTeacherPicIv = null;
    target.mDetailsTeacherNameTv = null;
    target.mDetailsTeacherShareIv = null;
    target.mDetailsTeacherShopIv = null;
    target.mDetailsRecyclerview = null;
    target.mDetailsCommentsRecyclerview = null;
    target.mDetailsNumComments = null;
    target.mDetailsFlowLayout = null;
    target.mDetailsCommentsEt = null;
    target.mDetailsCommentsBtn = null;
    target.mDetailsCommentsPb = null;
    target.mDetailsCommentsDown = null;
    target.mDetailsExoplayer = null;
    target.defaultPlayerImg = null;
    target.picPlay = null;
    target.detailsTip = null;
    target.loadingProgress = null;
    target.loading_frag = null;
    target.mDetailsDownloadIv = null;
    target.playerTrailerTips = null;
    target.articlesRecyclerview = null;
    target.articlesLl = null;
    target.scrollView = null;
    target.scrollBottomView = null;
    target.tagRelative = null;
    target.play_iv = null;
    target.relatedProductsItemList = null;
    target.arrayDown = null;
    target.arrayUp = null;
    target.relatedProducts = null;
    target.details_comments_bottom_view = null;
    target.camera_iv = null;
    target.photo_iv = null;
    target.comment_iv = null;
    target.comment_iv_container = null;
  }
}
