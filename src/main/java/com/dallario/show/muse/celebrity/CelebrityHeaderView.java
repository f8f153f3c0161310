/*
 * Acts as a compound header showing a celebrity's thumbnail, cover image, name and description.
 * Construction inflates the header_celebrity layout into this RelativeLayout and keeps references
 * to its child views. Callers then set text and start image loads. Each image load builds a
 * download task for the given celebrity id, uses one default drawable as both placeholder and
 * failure image, binds it to the view and executes it.
 */
package com.dallario.show.muse.celebrity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.network.ImageDownloadTask;

public class CelebrityHeaderView extends RelativeLayout {

    private ImageView mTutorThumbImageView;
    private ImageView mCoverImageView;
    private TextView mTutorTextView;
    private TextView mTutorDescriptionTextView;

    /**
     * All constructors chain to the three-argument one, so setupView runs once whether the view is
     * built in code or inflated from XML.
     */
    public CelebrityHeaderView(Context context) {
        this(context, null, 0);
    }

    public CelebrityHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CelebrityHeaderView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        setupView();
    }

    public void setupView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated children directly to this view, which is why the
        // findViewById calls below can find them on this.
        layoutInflater.inflate(R.layout.header_celebrity, this, true);

        mTutorThumbImageView = (ImageView) findViewById(
                R.id.celebrity_header_image_tutor);
        mCoverImageView = (ImageView) findViewById(R.id.celebrity_header_cover);
        mTutorTextView = (TextView) findViewById(R.id.celebrity_header_tutor);
        mTutorDescriptionTextView = (TextView) findViewById(
                R.id.celebrity_header_description);
    }

    public void setTutor(String tutor) {
        mTutorTextView.setText(tutor);
    }

    /**
     * Each call starts a new task loading the profile image for that id. The thumbnail shows
     * common_default_celeb while loading and if the load fails.
     */
    public void loadTutorThumbImage(int celebrityId, boolean fadeInOnComplete) {
        ImageDownloadTask imageDownloadTask = new CelebrityImageDownloadTask(
                getContext(), celebrityId);
        imageDownloadTask.setFadeInOnComplete(fadeInOnComplete);
        imageDownloadTask.setFailedResId(R.drawable.common_default_celeb);
        imageDownloadTask.setImageView(mTutorThumbImageView);
        imageDownloadTask.setPlaceHolderResId(R.drawable.common_default_celeb);
        imageDownloadTask.execute();
    }

    public void setOnThumbClicked(View.OnClickListener onClickListener) {
        mTutorThumbImageView.setOnClickListener(onClickListener);
    }

    public void setTutorDescription(String tutorDes) {
        mTutorDescriptionTextView.setText(tutorDes);
    }

    /**
     * Uses the cover task's paths rather than the profile ones, with default_celeb_cover as the
     * placeholder and failure image.
     */
    public void loadCoverImage(int celebrityId, boolean fadeInOnComplete) {
        ImageDownloadTask coverImgTask = new CelebrityCoverDownloadTask(
                getContext(), celebrityId);
        coverImgTask.setFadeInOnComplete(fadeInOnComplete);
        coverImgTask.setFailedResId(R.drawable.default_celeb_cover);
        coverImgTask.setImageView(mCoverImageView);
        coverImgTask.setPlaceHolderResId(R.drawable.default_celeb_cover);
        coverImgTask.execute();
    }
}
