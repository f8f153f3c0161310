/*
 * Shows the replies to a comment, each with an avatar, name, time and body text, plus an optional
 * embedded image that opens in a dialog. Holders are inflated in inflateViewHolder and filled in
 * bindReply. Because RecyclerView reuses holders, every visual change made for one reply is undone
 * in the other branch, using default name styling captured once in the holder's constructor. The
 * user id given to the constructor marks replies written by that user with a highlighted name.
 */
package com.dallario.show.muse.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallario.show.muse.R;
import com.dallario.show.muse.activity.CommentDetailsActivity;
import com.dallario.show.muse.bean.DetailsCommentsBean;
import com.dallario.show.muse.view.DialogCreator;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CommentReplyDetailsRecyclerViewAdapter extends RecyclerView.Adapter {
    private CommentDetailsActivity activity;
    private List<DetailsCommentsBean.CommentsBean> comments;
    /**
     * Compared with each reply author's id to choose the highlighted name style.
     */
    private int currentUserId;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReply((ReplyViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }


    public static class ReplyViewHolder extends RecyclerView.ViewHolder{
        private CircleImageView avatarView;
        private TextView userNameView;
        private TextView timeView;
        private TextView contentView;

        private ImageView imageView;

        /**
         * These defaults are read from the freshly inflated layout before any binding changes
         * them, so a reused holder can be put back to its original look.
         */
        private float defaultNameTextSize;
        private int defaultNameGravity;
        private Drawable defaultNameBackground;
        private ColorStateList defaultNameTextColors;


        public ReplyViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView)itemView.findViewById(R.id.user_pic_iv);
            userNameView = (TextView)itemView.findViewById(R.id.reply_user_name_tv);
            timeView = (TextView)itemView.findViewById(R.id.reply_time_tv);
            contentView = (TextView)itemView.findViewById(R.id.reply_comments_write_tv);
            imageView = (ImageView)itemView.findViewById(R.id.reply_comments_iv);
            // getTextSize returns pixels, which is why the restore path sets the size with
            // COMPLEX_UNIT_PX.
            defaultNameTextSize = userNameView.getTextSize();
            defaultNameGravity = userNameView.getGravity();
            defaultNameBackground = userNameView.getBackground();
            defaultNameTextColors = userNameView.getTextColors();
        }
    }

    public CommentReplyDetailsRecyclerViewAdapter(CommentDetailsActivity activity, List<DetailsCommentsBean.CommentsBean> comments, int userId) {
        this.activity = activity;
        this.comments = comments;
        currentUserId = userId;
    }

    public ReplyViewHolder inflateViewHolder(ViewGroup parent,int viewType){
        View inflaterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reply_cyclerview_item,parent,false);
        return new ReplyViewHolder(inflaterView);
    }

    public void bindReply(ReplyViewHolder holder, final int position){
        //获取回复列表的头像
        Glide.with(activity).load(comments.get(position).getComment().getUser().getAvatar()).into(holder.avatarView);
        //获取回复列表的名称
        holder.userNameView.setText(comments.get(position).getComment().getUser().getName());
        //获取回复列表的时间
        holder.timeView.setText(comments.get(position).getComment().getCreatedAt());
        //获取回复列表的内容部分,分图片和文字判断
        final String body = comments.get(position).getComment().getBody();
        // The body is assumed to be non-null. A body such as "Nice{'image':'pic.png'}" is treated
        // as text followed by an image marker.
        if (body.contains("{'image':'")){
            // The brace is escaped because split takes a regex. The example gives contents[0]
            // "Nice" and contents[1] "pic.png'}". If the marker appears more than once, only the
            // first two parts are used.
            final String [] contents = body.split("\\{'image':'");
            //获取评论的文字内容
            holder.contentView.setText(contents[0]);
            // Removing the closing quote and brace leaves "pic.png" as the address to load.
            final String imageUrl = contents[1].replace("'}","");
            //获取评论的图片
            holder.imageView.setVisibility(View.VISIBLE);
            Glide.with(activity).load(imageUrl).into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    DialogCreator.showImageDialog(activity,imageUrl);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

        }else {
            // For plain text the image view is hidden and its listener dropped, since the holder
            // may have shown an image for an earlier reply.
            holder.contentView.setText(body);
            holder.imageView.setVisibility(View.GONE);
            holder.imageView.setOnClickListener(null);
        }

        //---与传入的用户id相同时显示背景框
        if(comments.get(position).getComment().getUser().getId() == currentUserId){

            // Size, gravity, background and color are set for matching authors and restored otherwise.
            holder.userNameView.setTextSize(10);
            holder.userNameView.setGravity(Gravity.CENTER);
            holder.userNameView.setBackground(activity.getResources().getDrawable(R.drawable.teacher_name_tv_bg));
            holder.userNameView.setTextColor(activity.getResources().getColor(R.color.white));
        }else {
            // The restore uses pixel units to match the stored default. The highlight's size of 10
            // goes through the one-argument setTextSize and so is in scaled pixels.
            holder.userNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultNameTextSize);
            holder.userNameView.setGravity(holder.defaultNameGravity);
            holder.userNameView.setBackground(holder.defaultNameBackground);
            holder.userNameView.setTextColor(holder.defaultNameTextColors);
        }
    }



    @Override
    public int getItemCount() {
        return comments != null ? comments.size() : 0;
    }


}
