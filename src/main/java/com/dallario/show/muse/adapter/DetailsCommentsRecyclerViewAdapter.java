/*
 * Binds a list of comment records to rows, each showing the commenter's avatar, name, time and
 * body, plus an inline image when the body carries an image marker. onBindViewHolder hands every
 * row to bindCommentsItem, which also previews the first child reply, shows a "check replies" link
 * when there is more than one child, and shows a reply button when the adapter was built with
 * reply set to true. Image taps open a dialog through DialogCreator. Reply and check-replies taps
 * go back to the CommentReplyInterface passed to the constructor, carrying the parent comment.
 */
package com.dallario.show.muse.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.DetailsActivity;
import com.dallario.show.muse.bean.DetailsCommentsBean;
import com.dallario.show.muse.view.DialogCreator;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class DetailsCommentsRecyclerViewAdapter extends RecyclerView.Adapter<DetailsCommentsRecyclerViewAdapter.CommentsViewHolder> {

    /**
     * Used as the Glide context for every image load and as the source of the check-replies string
     * resource.
     */
    private DetailsActivity activity;
    /**
     * Held by reference, so changes the caller makes to this list show up after the next notify
     * call.
     */
    private List<DetailsCommentsBean.CommentsBean> mCommentsBeanList;
    /**
     * Fixed at construction; when true, every bound row gets a visible, wired reply button.
     */
    private boolean reply;

    /**
     * Called without a null check, so it must be non-null whenever reply is true or any comment
     * has more than one child.
     */
    private CommentReplyInterface replyListener;

    public DetailsCommentsRecyclerViewAdapter(DetailsActivity activity, List<DetailsCommentsBean.CommentsBean> list, boolean reply, CommentReplyInterface listener) {
        this.activity = activity;
        this.mCommentsBeanList = list;
        this.reply = reply;
        this.replyListener = listener;
    }

    @Override
    public CommentsViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View bookmarkView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.detatils_comments_recyclerview_item, parent, false);
        return new CommentsViewHolder(bookmarkView);
    }

    @Override
    public void onBindViewHolder(CommentsViewHolder holder, final int position) {
        CommentsViewHolder mCommentsViewHolder = (CommentsViewHolder) holder;
        bindCommentsItem(mCommentsViewHolder, position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return mCommentsBeanList != null ? mCommentsBeanList.size() : 0;
    }

    /**
     * Fills every view of the holder from the comment at position, then the first child reply,
     * then the reply button. Visibility is set on both sides of each branch because holders are
     * reused for other positions.
     */
    private void bindCommentsItem(CommentsViewHolder holder, final int position) {
        Glide.with(activity).load(mCommentsBeanList.get(position).getComment().getUser().getAvatar()).into(holder.avatarImage);
        holder.userName.setText(mCommentsBeanList.get(position).getComment().getUser().getName());
        holder.commentTime.setText(mCommentsBeanList.get(position).getComment().getCreatedAt());

        String content = mCommentsBeanList.get(position).getComment().getBody();

        // A body may end with an image marker, as in "Nice{'image':'pic.png'}"; the text before
        // the marker is shown and the rest becomes the image address.
        if (content.contains("{'image':'")) {
            // split takes a regular expression, so the opening brace is escaped; the example
            // splits into "Nice" and "pic.png'}".
            String[] strs = content.split("\\{'image':'");

            holder.commentText.setText(strs[0]);

            // Stripping the closing quote and brace turns "pic.png'}" into "pic.png"; only the
            // piece after the first marker is used.
            final String imageUrl = strs[1].replace("'}", "");
            holder.commentImage.setVisibility(View.VISIBLE);
            Glide.with(activity).load(imageUrl).into(holder.commentImage);
            holder.commentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    DialogCreator.showImageDialog(activity, imageUrl);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            // Bodies without the marker are shown whole, and the image view is hidden so a reused
            // holder does not keep an earlier row's picture.
            holder.commentText.setText(mCommentsBeanList.get(position).getComment().getBody());
            holder.commentImage.setVisibility(View.GONE);
        }

        // getChildren must return a non-null list; an empty list hides both the reply preview and
        // the more-replies link.
        if (!mCommentsBeanList.get(position).getChildren().isEmpty()) {
            holder.teacherItem.setVisibility(View.VISIBLE);
            // Only the first child is previewed, using the same image-marker parsing as the parent
            // comment.
            if (mCommentsBeanList.get(position).getChildren().get(0) != null) {
                Glide.with(activity).load(mCommentsBeanList.get(position).getChildren().get(0).getComment().getUser().getAvatar()).into(holder.teacherAvatar);
                holder.teacherName.setText(mCommentsBeanList.get(position).getChildren().get(0).getComment().getUser().getName());
                holder.teacherTime.setText(mCommentsBeanList.get(position).getChildren().get(0).getComment().getCreatedAt());
                String reply_content = mCommentsBeanList.get(position).getChildren().get(0).getComment().getBody();
                if (reply_content.contains("{'image':'")) {
                    String[] strs = reply_content.split("\\{'image':'");

                    holder.teacherText.setText(strs[0]);

                    final String imageUrl = strs[1].replace("'}", "");
                    holder.replyImage.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(imageUrl).into(holder.replyImage);
                    holder.replyImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            DialogCreator.showImageDialog(activity, imageUrl);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                } else {
                    holder.teacherText.setText(mCommentsBeanList.get(position).getChildren().get(0).getComment().getBody());
                    holder.replyImage.setVisibility(View.GONE);
                }
            }

            // The link appears only when there are at least two children, since a single child is
            // already fully shown in the preview.
            if (mCommentsBeanList.get(position).getChildren().size() > 1) {
                holder.checkMoreText.setVisibility(View.VISIBLE);
                // Every literal "x" in the resource text is replaced by the total child count, so
                // with 3 children an "x" becomes "3".
                String replyNum = activity.getString(R.string.check_replies).replace("x", "" + mCommentsBeanList.get(position).getChildren().size());
                holder.checkMoreText.setText(replyNum);
                holder.checkMoreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        //check replies for more
                        replyListener.onCheckReplies(mCommentsBeanList.get(position).getComment());
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                holder.checkMoreText.setVisibility(View.GONE);
            }
        } else {
            holder.teacherItem.setVisibility(View.GONE);
            holder.checkMoreText.setVisibility(View.GONE);
        }

        // Only the true case is handled, so the button's visibility depends on the layout's
        // default when reply is false.
        if (reply) {
            holder.replyButton.setVisibility(View.VISIBLE);
            holder.replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Passes the parent comment, so the listener replies to the top-level comment
                    // and not to the previewed child.
                    replyListener.onReply(mCommentsBeanList.get(position).getComment());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    /**
     * Caches the row's view lookups once per inflated layout; the teacher-prefixed views make up
     * the first-reply preview block.
     */
    public static class CommentsViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatarImage;
        private TextView userName;
        private TextView commentTime;
        private TextView commentText;
        private ImageButton replyButton;
        private TextView checkMoreText;
        private ImageView commentImage;

        private CircleImageView teacherAvatar;
        private TextView teacherName;
        private TextView teacherTime;
        private TextView teacherText;
        private ImageView replyImage;

        /**
         * Container for the whole reply preview, toggled as one unit by bindCommentsItem.
         */
        private RelativeLayout teacherItem;

        public CommentsViewHolder(View view) {
            super(view);
            avatarImage = (CircleImageView) view.findViewById(R.id.details_comments_user_pic_iv);
            userName = (TextView) view.findViewById(R.id.details_comments_user_name_tv);
            commentTime = (TextView) view.findViewById(R.id.details_comments_time_tv);
            commentText = (TextView) view.findViewById(R.id.details_comments_write_tv);
            replyButton = (ImageButton) view.findViewById(R.id.replyButton);
            checkMoreText = (TextView) view.findViewById(R.id.check_more_tv);
            commentImage = (ImageView) view.findViewById(R.id.details_comments_iv);

            teacherAvatar = (CircleImageView) view.findViewById(R.id.teacher_comments_user_pic_iv);
            teacherName = (TextView) view.findViewById(R.id.teacher_comments_user_name_tv);
            teacherTime = (TextView) view.findViewById(R.id.teacher_comments_time_tv);
            teacherText = (TextView) view.findViewById(R.id.teacher_comments_write_tv);
            replyImage = (ImageView) view.findViewById(R.id.reply_commments_iv);

            teacherItem = (RelativeLayout) view.findViewById(R.id.teacher_item);

        }
    }


    /**
     * Receives the parent comment for a reply tap and for a check-replies tap.
     */
    public interface CommentReplyInterface {
        void onReply(DetailsCommentsBean.CommentsBean.CommentBean commentBean);

        void onCheckReplies(DetailsCommentsBean.CommentsBean.CommentBean commentBean);
    }
}
