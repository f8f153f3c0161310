/*
 * Draws one category cell: it inflates its layout, and once given a summary starts a thumbnail
 * download for the category's latest lesson, shows the localized title, the video count (hidden
 * when coming soon), a new-video badge, and an icon and background colour chosen by category id. A
 * click on the cell hands the stored summary to the registered listener, so configView must have
 * been called for a click to do anything and onClick assumes setListener was called first.
 */
package com.dallario.show.muse.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.lesson.CategorySummary;
import com.dallario.show.muse.lesson.LessonVideoImageDownloadTask;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.network.ImageDownloadTask;

/**
 * View that represents a category.
 */
public class CategorySummaryView extends RelativeLayout implements View.OnClickListener {

    public interface CategorySummaryViewListener {
        void onCategorySummaryViewClicked(CategorySummary view);
    }
    private ImageView mThumbImageView;
    private TextView mTitleTextView;
    private TextView mNumberTextView;
    private TextView mNewVideoCount;
    private ImageView mCategoryIcon;
    private LinearLayout mBackground;
    private CategorySummary mSummary;
    private CategorySummaryViewListener mListener;

    // background color indexed by category id
    private int[] back_color = {
            R.color.category_back_default,
            R.color.category_back_f_b_knowledge,
            R.color.category_back_family_relationship,
            R.color.category_back_self_improvement,
            R.color.category_back_default,
            R.color.category_back_default,
            R.color.category_back_default,
            R.color.category_back_default,
            R.color.category_back_entrepreneurship
    };
    /**
     * All constructors funnel into the three-argument one, so initView runs however the view is
     * created.
     */
    public CategorySummaryView(Context context) {
        this(context, null);
    }

    public CategorySummaryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public CategorySummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    
    public void setListener(CategorySummaryViewListener listener) {
        mListener = listener;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_category_summary, this, true);
        mThumbImageView = (ImageView) findViewById(R.id.category_summary_image);
        mTitleTextView = (TextView) findViewById(R.id.category_summary_title);
        mNumberTextView = (TextView) findViewById(R.id.category_summary_number);
        mBackground = (LinearLayout) findViewById(R.id.category_summary_background);
        mCategoryIcon = (ImageView) findViewById(R.id.category_summary_icon);
        mNewVideoCount = (TextView) findViewById(R.id.category_notif_new_video_count);

        // The whole cell is the click target; child views do not need their own listeners.
        setOnClickListener(this);
    }

    public void configView(CategorySummary summary) {
        mSummary = summary;
        configView();
    }
    
    /**
     * Starts a new thumbnail download on every call, which is why the adapter only reconfigures a
     * view when its summary changes.
     */
    public void configView() {
        if (mSummary != null) {
            ImageDownloadTask imageDownloadTask = new LessonVideoImageDownloadTask(getContext(), mSummary.getLatestLessonId());

            // The thumbnail fades in on success and falls back to the small default video drawable
            // on failure, with a loading indicator while it downloads.
            imageDownloadTask.setFadeInOnComplete(true);
            imageDownloadTask.setFailedResId(R.drawable.common_default_video_small);
            imageDownloadTask.setImageView(mThumbImageView);
            imageDownloadTask.setShowLoadingIndicator(true);
            imageDownloadTask.execute();

            String title = AppManager.getInstance(getContext()).getLocalizedString(mSummary.getName());
            mTitleTextView.setText(title);

            // Coming-soon categories hide the count entirely rather than showing 0.
            if (mSummary.ismComingSoon()) {
                mNumberTextView.setVisibility(GONE);
            } else {
                mNumberTextView.setVisibility(VISIBLE);
                mNumberTextView.setText(String.valueOf(mSummary.getVideoCount()));
            }
            // The badge appears only for a positive count; zero or a negative count hides it.
            if(mSummary.getNewVideoCount()>0) {
                mNewVideoCount.setVisibility(VISIBLE);
                mNewVideoCount.setText(Integer.toString(mSummary.getNewVideoCount()));
            }else{
                mNewVideoCount.setVisibility(GONE);
            }
            mCategoryIcon.setImageResource(getResourceForIcon());
            mBackground.setBackgroundResource(getColorForBackground());
        }
    }

    @Override
    public void onClick(View v) {
        if (mSummary != null) {
            mListener.onCategorySummaryViewClicked(mSummary);
        }
    }
    
    /**
     * Only ids 1, 2, 3 and 8 have icons; any other id returns 0, which leaves the icon view with
     * no image.
     */
    private int getResourceForIcon() {
        int res = 0;
        switch (mSummary.getId()) {
            case 8:
                res = R.drawable.category_icon_entrepreneurship;
                break;
            case 2:
                res = R.drawable.category_icon_family_relationship;
                break;
            case 1:
                res = R.drawable.category_icon_f_b_knowledge;
                break;
            case 3:
                res = R.drawable.category_icon_self_improvement;
                break;
        }
        
        return res;
    }
    
    private int getColorForBackground() {
        int id = mSummary.getId();
        // Ids outside the array fall back to the default colour, e.g. id 12 or -1 gives
        // category_back_default while id 8 reads back_color[8].
        if (id < 0 || id >= back_color.length) {
            return R.color.category_back_default;
        }
        return back_color[id];
    }
}
