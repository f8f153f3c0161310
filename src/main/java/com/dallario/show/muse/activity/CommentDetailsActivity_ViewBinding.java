/*
 * Binds the comment-details screen's views into a CommentDetailsActivity and later clears them.
 * The constructor looks up each view by id in the given root view, casts it to the field's type
 * and stores it in the activity's field. The error text passed with each lookup names the field,
 * so a missing or wrongly typed view fails with a message pointing at that field. unbind sets the
 * same fields back to null and may run only once per binding.
 */
package com.dallario.show.muse.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallario.show.muse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CommentDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound; null once unbind has run, which is how a second unbind is detected.
     */
    private CommentDetailsActivity target;

    /**
     * Must run after the activity's layout is inflated into source, since every lookup here is
     * required and none may come back absent.
     */
    public CommentDetailsActivity_ViewBinding(CommentDetailsActivity target, View source) {
        this.target = target;
        target.mCommentRecyclerView = Utils.findRequiredViewAsType(source, R.id.comment_recyclerView, "field 'mCommentRecyclerView'", RecyclerView.class);
        target.mBackTv = Utils.findRequiredViewAsType(source, R.id.details_tv_back, "field 'mBackTv'", TextView.class);
        target.mDetailsCommentsEt = Utils.findRequiredViewAsType(source, R.id.details_comments_et, "field 'mDetailsCommentsEt'", EditText.class);
        target.mDetailsCommentsBtn = Utils.findRequiredViewAsType(source, R.id.details_comments_btn, "field 'mDetailsCommentsBtn'", Button.class);
        target.mDetailsCommentsPb = Utils.findRequiredViewAsType(source, R.id.details_comments_pb, "field 'mDetailsCommentsPb'", ProgressBar.class);
        target.mDetailsCommentsDown = Utils.findRequiredViewAsType(source, R.id.details_comments_down, "field 'mDetailsCommentsDown'", LinearLayout.class);
        target.details_comments_bottom_view = Utils.findRequiredViewAsType(source, R.id.details_comments_bottom_view, "field 'details_comments_bottom_view'", RelativeLayout.class);
        target.camera_iv = Utils.findRequiredViewAsType(source, R.id.camera_iv, "field 'camera_iv'", ImageView.class);
        target.photo_iv = Utils.findRequiredViewAsType(source, R.id.photo_iv, "field 'photo_iv'", ImageView.class);
        // Field and layout id names differ here and on the next line, so renaming either side
        // means editing this mapping too.
        target.comment_iv = Utils.findRequiredViewAsType(source, R.id.comment_imageView, "field 'comment_iv'", ImageView.class);
        target.comment_iv_container = Utils.findRequiredViewAsType(source, R.id.image_container, "field 'comment_iv_container'", LinearLayout.class);
        target.userIv = Utils.findRequiredViewAsType(source, R.id.details_comments_user_pic_iv, "field 'userIv'", CircleImageView.class);
        target.userNameTv = Utils.findRequiredViewAsType(source, R.id.details_comments_user_name_tv, "field 'userNameTv'", TextView.class);
        target.timeTv = Utils.findRequiredViewAsType(source, R.id.details_comments_time_tv, "field 'timeTv'", TextView.class);
        target.commentTv = Utils.findRequiredViewAsType(source, R.id.details_comments_write_tv, "field 'commentTv'", TextView.class);
        target.commentIv = Utils.findRequiredViewAsType(source, R.id.details_comments_iv, "field 'commentIv'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Copied to a local so the fields can still be cleared after the shared reference is
        // nulled below.
        CommentDetailsActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so a repeated unbind hits the check above and throws instead
        // of silently succeeding.
        this.target = null;
        target.mCommentRecyclerView = null;
        target.mBackTv = null;
        target.mDetailsCommentsEt = null;
        target.mDetailsCommentsBtn = null;
        target.mDetailsCommentsPb = null;
        target.mDetailsCommentsDown = null;
        target.details_comments_bottom_view = null;
        target.camera_iv = null;
        target.photo_iv = null;
        target.comment_iv = null;
        target.comment_iv_container = null;
        target.userIv = null;
        target.userNameTv = null;
        target.timeTv = null;
        target.commentTv = null;
        target.commentIv = null;
    }
}
