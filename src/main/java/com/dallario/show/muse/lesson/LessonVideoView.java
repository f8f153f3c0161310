/*
 * Shows one lesson video tile: a thumbnail, a play icon, a download button with a progress label,
 * a category label and a related-video count. The download status works as a small state machine,
 * and setDownloadStatus applies a status's button image, enabled and selected flags and
 * visibilities only when the status changes. The thumbnail is loaded asynchronously by
 * LessonVideoImageDownloadTask, and getVideoThumbImage reads it back as a Bitmap from the image
 * view.
 */
package com.dallario.show.muse.lesson;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.network.ImageDownloadTask;

public class LessonVideoView extends RelativeLayout {
    /**
     * Download states shown by the download button and progress label.
     */
    public enum Status {
        NOT_DOWNLOADED,
        DOWNLOADING,
        DOWNLOADED,
        NOT_DOWNLOADABLE
    };

    private ImageView mVideoThumbImageView;
    private Button mVideoThumbButton;
    private ImageView mPlayImageView;
    private ImageButton mDownloadButton;
    private TextView mProgressTextView;
    private TextView mCategoryTextView;

    private LinearLayout mCategoryLinearLayout;

    /**
     * Status last applied by setDownloadStatus, starting as NOT_DOWNLOADED.
     */
    private Status mStatus;
    private TextView mLessonRelatedNumOfVideos;

    public LessonVideoView(Context context) {
        this(context, null, 0);
    }

    public LessonVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LessonVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    private void setupView() {
        // Set before inflation, so a first call with NOT_DOWNLOADED makes no change and the
        // layout's own initial look stays.
        mStatus = Status.NOT_DOWNLOADED;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_lesson_video, this, true);

        mVideoThumbImageView   = (ImageView)    findViewById( R.id.lesson_video_image_video_thumb );
        mVideoThumbButton      = (Button)       findViewById( R.id.lesson_video_button_video_thumb );
        mPlayImageView         = (ImageView)    findViewById( R.id.lesson_video_image_play );
        mDownloadButton        = (ImageButton)  findViewById( R.id.lesson_video_button_download );
        mProgressTextView      = (TextView)     findViewById( R.id.lesson_video_text_progress );
        mCategoryTextView      = (TextView)     findViewById( R.id.lesson_text_category );

        mCategoryLinearLayout = (LinearLayout) findViewById( R.id.lesson_category_layout );
        mLessonRelatedNumOfVideos = (TextView) findViewById( R.id.lesson_related_num_of_videos );
    }

    public Button getVideoThumButton() {
        return mVideoThumbButton;
    }

    public ImageButton getDownloadButton() {
        return mDownloadButton;
    }

    public void setCategoryTextView (String category) {
        mCategoryTextView.setText(category);
    }

    /**
     * Switches between the normal and highlighted play icon.
     */
    public void setPlayHighlighted(boolean highlighted) {
        int imageResId = R.drawable.lesson_play;
        if (highlighted) {
            imageResId = R.drawable.lesson_play_onclick;
        }

        mPlayImageView.setImageResource(imageResId);
    }

    /**
     * Status changes only take effect when the status differs from the current one; repeating the
     * same status leaves the views untouched.
     */
    public void setDownloadStatus(Status status) {
        if (mStatus != status) {
            mStatus = status;

            switch (mStatus) {
                case NOT_DOWNLOADED:
                    mDownloadButton.setImageResource(R.drawable.lesson_btn_download);
                    mDownloadButton.setEnabled(true);
                    mDownloadButton.setSelected(false);
                    mDownloadButton.setVisibility(VISIBLE);
                    mProgressTextView.setVisibility(INVISIBLE);
                    break;

                case DOWNLOADING:
                    mDownloadButton.setImageResource(R.drawable.lesson_btn_downloading);
                    mDownloadButton.setEnabled(false);
                    // Selected is true only while downloading, so a selector drawable can show the
                    // in-progress look; the progress label is visible only in this state.
                    mDownloadButton.setSelected(true);
                    mDownloadButton.setVisibility(VISIBLE);
                    mProgressTextView.setVisibility(VISIBLE);
                    break;

                case DOWNLOADED:
                    mDownloadButton.setImageResource(R.drawable.lesson_btn_downloaded);
                    mDownloadButton.setEnabled(false);
                    mDownloadButton.setSelected(false);
                    mDownloadButton.setVisibility(VISIBLE);
                    mProgressTextView.setVisibility(INVISIBLE);
                    break;

                // This case changes no image and just hides the button, so the image from the
                // previous state stays behind it.
                case NOT_DOWNLOADABLE:
                    mDownloadButton.setEnabled(false);
                    mDownloadButton.setSelected(false);
                    mDownloadButton.setVisibility(INVISIBLE);
                    mProgressTextView.setVisibility(INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Only updates the label text; the label is visible only while the status is DOWNLOADING.
     */
    public void setDownloadProgress(int progress) {
        String format = getContext().getString(R.string.LESSON_VIDEO_DOWNLOAD_PROGRESS);
        mProgressTextView.setText(String.format(format, progress));
    }

    /**
     * Unlike the tutor photo, no placeholder is set; a loading indicator shows instead, and the
     * default video image appears on failure.
     */
    public void loadVideoThumbImage(int lessonId) {
        ImageDownloadTask task = new LessonVideoImageDownloadTask(getContext(), lessonId);
        task.setFadeInOnComplete(true);
        task.setFailedResId(R.drawable.common_default_video);
        task.setImageView(mVideoThumbImageView);
        task.setShowLoadingIndicator(true);
        task.execute();
    }

    /**
     * Only valid once a bitmap-backed drawable is set: the cast fails for any other drawable type,
     * and getBitmap throws NullPointerException if the view has no drawable.
     */
    public Bitmap getVideoThumbImage() {
        BitmapDrawable thumbImageDrawable = (BitmapDrawable) mVideoThumbImageView.getDrawable();
        Bitmap thumbImageBitmap = thumbImageDrawable.getBitmap();
        return thumbImageBitmap;
    }

    /**
     * The caller supplies the format string, which receives the count as its one argument.
     */
    public void setRelatedNumOfVideos (String format, int num) {
        mLessonRelatedNumOfVideos.setText(String.format(format, num));
    }
}
