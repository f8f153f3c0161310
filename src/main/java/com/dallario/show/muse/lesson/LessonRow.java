/*
 * A list row view that inflates the row_lesson layout into itself and fills it from one
 * LessonCellData through updateViews. It starts asynchronous downloads for the tutor picture and
 * the video thumbnail. It passes taps on the tutor picture, buy button and video thumbnail to a
 * LessonRowListener. updateViews stores the cell data that onClick later reads. So a row must be
 * bound with updateViews, and given a listener, before any of its views is tapped.
 */
package com.dallario.show.muse.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.celebrity.CelebrityImageDownloadTask;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.network.ImageDownloadTask;

public class LessonRow extends RelativeLayout implements View.OnClickListener {

    public static final String DEBUG_TAG = LessonRow.class.getSimpleName();

    private View mIconWraperView;
    private ImageView mTutorThumbImageView;
    private TextView mTutorTextView;
    private TextView mTitleTextView;
    private TextView mPriceTextView;
    private TextView mIntroTextView;
    private LessonProgressView mProgressView;
    private ImageButton mDetailsButton;
    private TextView mProgressTextView;
    private ImageButton mBuyButton;
    private ImageView mVideoThumbImageView;
    private ImageView mPlayImageView;
    private ProgressBar mProgressBar;
    /**
     * Written by updateViews and read without a null check in onClick. It is the only link between
     * the shown data and the click callbacks.
     */
    private LessonCellData mLessonCellData;
    private LessonRowListener mListener;
    private ImageView mRateStat;
    /**
     * Eleven rating images at indices 0 to 10. setRating only ever picks even indices, two steps
     * per whole rating point.
     */
    public static final int[] ratingImg = {
            R.drawable.rate_stat_s0,
            R.drawable.rate_stat_s1,
            R.drawable.rate_stat_s2,
            R.drawable.rate_stat_s3,
            R.drawable.rate_stat_s4,
            R.drawable.rate_stat_s5,
            R.drawable.rate_stat_s6,
            R.drawable.rate_stat_s7,
            R.drawable.rate_stat_s8,
            R.drawable.rate_stat_s9,
            R.drawable.rate_stat_s10 };

    public View getIconWrapperView() {
        return mIconWraperView;
    }

    public ImageButton getDetailsButton() {
        return mDetailsButton;
    }

    public ImageButton getBuyButton() {
        return mBuyButton;
    }

    public void setListener(LessonRowListener listener) {
        mListener = listener;
    }

    public LessonCellData getLessonCellData() {
        return mLessonCellData;
    }

    public LessonRow(Context context) {
        this(context, null);
    }

    public LessonRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LessonRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupView();
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the layout's children children of this row. That
        // is why the findViewById calls below, run on this view, can find them.
        inflater.inflate(R.layout.row_lesson, this, true);

        mIconWraperView = findViewById(R.id.lesson_row_info_celeb_icon_wrapper);
        mTutorThumbImageView = (ImageView) findViewById(R.id.lesson_image_tutor);

        mTutorTextView = (TextView) findViewById(R.id.lesson_text_tutor);
        mTitleTextView = (TextView) findViewById(R.id.lesson_text_title);
        mPriceTextView = (TextView) findViewById(R.id.lesson_text_price);
        mIntroTextView = (TextView) findViewById(R.id.lesson_text_intro);
        mProgressView = (LessonProgressView) findViewById(R.id.lesson_view_progress);
        mDetailsButton = (ImageButton) findViewById(R.id.lesson_button_details);
        mProgressTextView = (TextView) findViewById(R.id.lesson_text_progress);
        mBuyButton = (ImageButton) findViewById(R.id.lesson_button_buy);

        mVideoThumbImageView = (ImageView) findViewById(R.id.lesson_image_video_thumb);
        mPlayImageView = (ImageView) findViewById(R.id.lesson_image_play);
        mProgressBar = (ProgressBar) findViewById(R.id.lesson_progress_bar);
        mRateStat=(ImageView) findViewById(R.id.lesson_row_rate_stat);

        // Only these three views send clicks to onClick, and each matches a case there. The
        // details button gets no listener here.
        mTutorThumbImageView.setOnClickListener(this);

        mBuyButton.setOnClickListener(this);
        mVideoThumbImageView.setOnClickListener(this);

    }

    /**
     * Rebinds a row, which may be recycled, to new data: it stores cellData, resets the play icon,
     * fills the texts, price and rating, then clears both images. Clearing stops the previous
     * lesson's pictures from showing. Callers load fresh images afterwards, and the two is-empty
     * checks report true until those arrive.
     */
    public void updateViews(LessonCellData cellData) {
        mLessonCellData = cellData;
        setPlayHighLighted(false);
        setTutor(AppManager.getInstance(getContext()).getLocalizedString(cellData.getCelebrityName()));
        setTitle(AppManager.getInstance(getContext()).getLocalizedString(cellData.getLesson().getTitle()));
        setIntro(AppManager.getInstance(getContext()).getLocalizedString(cellData.getLesson().getIntroduction()));
        setLessonPrice(cellData.getLesson().getPrice(), cellData.isPurchased(),cellData.isLimitedFree());
        setProgress(cellData.getProgress());
        setRating(cellData.getLesson().getRate());
        
        mVideoThumbImageView.setImageBitmap(null);
        mTutorThumbImageView.setImageBitmap(null);
    }

    public void setTutor(String tutor) {
        mTutorTextView.setText(tutor);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    public void setIntro(String intro) {
        mIntroTextView.setText(intro);
    }

    /**
     * Price is cast to int, which cuts toward zero: 2.9 shows as "2" and 0.5 as "0". The price
     * still counts as free only when it is 0 or less.
     */
    public void setLessonPrice(float price, boolean isPurchased,boolean isLimitedFree) {
    	
        String priceText = Integer.toString((int) price);
        mPriceTextView.setText(priceText);
        
        boolean isFree = (price <= 0);
        updateBuyButtonFreeImage(isFree);
        // Runs after the free/buy choice, so the limited-free image wins when both apply.
        updateBuyButtonLimitedFreeImage(isLimitedFree);
        
        // Purchased rows hide the buy button and the price text, and show the progress bar, the
        // details button and the progress text. Unpurchased rows show the reverse.
        mBuyButton.setVisibility(isPurchased ? INVISIBLE : VISIBLE);
        mBuyButton.setEnabled(!isPurchased);

        mPriceTextView.setVisibility((isFree || isPurchased || isLimitedFree) ? INVISIBLE : VISIBLE);

        mProgressView.setVisibility(!isPurchased ? INVISIBLE : VISIBLE);

        mDetailsButton.setVisibility(!isPurchased ? INVISIBLE : VISIBLE);
        mDetailsButton.setEnabled(isPurchased ? false : true);

    	mProgressTextView.setVisibility(isPurchased ? VISIBLE : INVISIBLE);
    }

    /**
     * Progress is a percentage. For example, 45 is put into the LESSON_PROGRESS format string and
     * also becomes the fraction 0.45 for the progress view.
     */
    public void setProgress(int progress) {
        String progressFormat = getResources().getString(R.string.LESSON_PROGRESS);
        String progressText = String.format(progressFormat, progress);

        mProgressTextView.setText(progressText);
        mProgressView.setPercent(progress / 100f);
    }

    /**
     * Rounds up, then doubles: 3.2 → 4 → index 8, and 0 → index 0. Only rates from 0 through 5
     * give an index inside the 11-entry array.
     */
    public void setRating(double rate){
        mRateStat.setImageResource(ratingImg[(int) Math.ceil(rate) * 2]);
    }
    
    public void setPlayHighLighted(boolean isHighlighted) {
        int id = isHighlighted ? R.drawable.lesson_play_onclick : R.drawable.lesson_play;

        mPlayImageView.setImageResource(id);
    }

    public void showDefaultTutorImage() {
        mTutorThumbImageView.setImageResource(R.drawable.common_default_celeb);
    }

    /**
     * Resource id 0 clears the thumbnail while the spinner is shown.
     */
    public void showVideoThumbLoading() {
        mVideoThumbImageView.setImageResource(0);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The default celebrity image serves as both the placeholder and the failure image for the
     * tutor picture.
     */
    public void loadCelebrityImage(int celebrityId) {

        ImageDownloadTask task = new CelebrityImageDownloadTask(getContext(), celebrityId);
        task.setFadeInOnComplete(true);
        task.setFailedResId(R.drawable.common_default_celeb);
        task.setImageView(mTutorThumbImageView);
        task.setPlaceHolderResId(R.drawable.common_default_celeb);
        task.execute();
    }

    /**
     * Unlike the tutor picture, no placeholder is set. The task is asked to show a loading
     * indicator, and falls back to the default video image on failure.
     */
    public void loadVideoThumbImage(int lessonId) {
        ImageDownloadTask task = new LessonVideoImageDownloadTask(getContext(), lessonId);
        task.setFadeInOnComplete(true);
        task.setFailedResId(R.drawable.common_default_video);
        task.setImageView(mVideoThumbImageView);
        task.setShowLoadingIndicator(true);
        task.execute();
    }

    public boolean isCelebrityIconEmpty() {
        return mTutorThumbImageView.getDrawable() == null;
    }

    public boolean isVideoThumbImageEmpty() {
        return mVideoThumbImageView.getDrawable() == null;
    }

    private void updateBuyButtonFreeImage(boolean isFree) {
        int resId = isFree ? R.drawable.lesson_btn_free : R.drawable.lesson_btn_buy;

        mBuyButton.setImageResource(resId);
    }

    /**
     * When false, this leaves the image chosen by updateBuyButtonFreeImage in place.
     */
    private void updateBuyButtonLimitedFreeImage(boolean isLimitedFree) {
        if(isLimitedFree){
        	int resId = R.drawable.btn_limited_free;
        	mBuyButton.setImageResource(resId);
        }

    }
    
    /**
     * GONE also removes the button from layout, unlike the INVISIBLE used by setLessonPrice.
     * setLessonPrice sets the visibility again, so this call must come after updateViews to take
     * effect.
     */
    public void hideBuyButton () {
    	mBuyButton.setVisibility(View.GONE);
    }
    
    /**
     * Dispatches by view id. The tutor tap passes only the celebrity id, while the buy and
     * thumbnail taps pass the whole cell data. mListener and mLessonCellData are used unchecked,
     * so both must be set first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lesson_image_tutor:
            int celebId = mLessonCellData.getCelebrityId();

            mListener.onCelebIconClicked(celebId);

            break;
        case R.id.lesson_button_buy:
            mListener.onLessonPurchaseButtonClicked(mLessonCellData);

            break;
        case R.id.lesson_image_video_thumb:
            int lessonId = mLessonCellData.getLesson().getLessonId();
            
            mListener.onLessonThumbnailClicked(mLessonCellData);
            
            break;
        default:
            break;
        }
    }

    /**
     * Receives the three row taps; the adapter gives every row the same listener instance.
     */
    public interface LessonRowListener {
        
        public void onLessonPurchaseButtonClicked (LessonCellData lessonData);
        
        public void onCelebIconClicked(int celebrityId);
        
        public void onLessonThumbnailClicked(LessonCellData cellData);
    }
}
