/*
 * Shows a lesson's tutor header: tutor photo, title, lesson and course prices, buy and details
 * buttons, progress, rating and a row of badge icons. The layout is inflated once in the
 * constructor, and each setter updates the cached child views. setLessonPrice and
 * onPurchaseLessonComplete both drive the same buy-versus-bought state, turning on the details
 * button and progress area once the lesson is owned. displayBadges rebuilds the badge row from a
 * list and registers this view as each badge's click listener, so a tap opens a badge popup
 * through BadgeManager.
 */
package com.dallario.show.muse.lesson;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.badge.Badge;
import com.dallario.show.muse.badge.BadgeManager;
import com.dallario.show.muse.badge.BadgeProgress;
import com.dallario.show.muse.badge.PieBadgeView;
import com.dallario.show.muse.celebrity.CelebrityImageDownloadTask;
import com.dallario.show.muse.network.ImageDownloadTask;

import java.util.List;

public class LessonTutorInfoView extends RelativeLayout implements PieBadgeView.BadgeClickListener {
    private ImageView mTutorThumbImageView;
    private TextView mTutorTextView;
    private TextView mTitleTextView;
    private TextView mLessonPriceTextView;
    private TextView mCoursePriceTextView;
    private LessonProgressView mProgressView;
    private ImageButton mDetailsButton;
    private ImageButton mBuyLessonButton;
    private ImageButton mBuyCourseButton;
    private TextView mProgressTextView;
    private ImageButton mEShopButton;
    private LinearLayout mBadgesLayout;

    private ViewGroup mBuyLessonButtonWrapper;
    private ViewGroup mBuyCourseButtonWrapper;
    private ViewGroup mProgressViewWrapper;
    /**
     * List last passed to displayBadges or setBadgeList; it can be null before either is called.
     */
    private List<BadgeProgress> mBadgeList;

    /**
     * Stored and returned only through the accessors; nothing in this class calls it.
     */
    private LessonTutorInfoViewCallback mCallback;

    private ImageView mRateStat;

    public LessonTutorInfoView(Context context) {
        this(context, null, 0);
    }

    public LessonTutorInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LessonTutorInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this view and the
     * findViewById lookups below resolve against them; the lookups must come after inflate.
     */
    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_lesson_tutor_info, this, true);

        mTutorThumbImageView = (ImageView) findViewById(R.id.lesson_image_tutor);
        mTutorTextView = (TextView) findViewById(R.id.lesson_tutor_info_text_tutor);
        mTitleTextView = (TextView) findViewById(R.id.lesson_tutor_info_text_title);
        mLessonPriceTextView = (TextView) findViewById(R.id.lesson_tutor_info_text_lesson_price);
        mCoursePriceTextView = (TextView) findViewById(R.id.lesson_tutor_info_text_course_price);
        mProgressView = (LessonProgressView) findViewById(R.id.lesson_tutor_info_view_progress);
        mDetailsButton = (ImageButton) findViewById(R.id.lesson_tutor_info_button_details);
        mProgressTextView = (TextView) findViewById(R.id.lesson_tutor_info_text_progress);
        mBuyLessonButton = (ImageButton) findViewById(R.id.lesson_tutor_info_button_buy_lesson);
        mBuyCourseButton = (ImageButton) findViewById(R.id.lesson_tutor_info_button_buy_course);
        mEShopButton = (ImageButton)findViewById(R.id.lesson_tutor_info_online_shop_button);

        mBadgesLayout = (LinearLayout) findViewById(R.id.lesson_tutor_info_layout_badge_wrapper);

        // Each wrapper is cast to its layout type but stored as a ViewGroup, because only its
        // visibility is changed.
        mBuyLessonButtonWrapper = (RelativeLayout)findViewById(R.id.lesson_tutor_info_buy_lesson_wrapper);
        mBuyCourseButtonWrapper = (RelativeLayout)findViewById(R.id.lesson_tutor_info_buy_course_wrapper);
        mProgressViewWrapper = (LinearLayout)findViewById(R.id.lesson_tutor_info_progress_wrapper);

        mRateStat = (ImageView)findViewById(R.id.lesson_tutor_rating_stat);
    }

    public ImageView getTutorThumbImageView() {
        return mTutorThumbImageView;
    }

    public ImageButton getDetailsButton() {
        return mDetailsButton;
    }

    public ImageButton getBuyLessonButton() {
        return mBuyLessonButton;
    }

    public ImageButton getBuyCourseButton() {
        return mBuyCourseButton;
    }

    public ImageButton getEShopLessonButton(){return mEShopButton;}

    public LessonTutorInfoViewCallback getCallback() {
        return mCallback;
    }

    public void setCallback(LessonTutorInfoViewCallback callback) {
        mCallback = callback;
    }

    public List<BadgeProgress> getBadgeList() {
        return mBadgeList;
    }

    public void setBadgeList(List<BadgeProgress> badgeList) {
        mBadgeList = badgeList;
    }

    /**
     * Sets the buy button image to the free image when isFree is true, otherwise to the regular
     * buy image.
     */
    private void updateBuyButtonFreeImage(boolean isFree) {
        int imageResId = R.drawable.lesson_btn_buy;
        if (isFree) {
            imageResId = R.drawable.lesson_btn_free;
        }

        mBuyLessonButton.setImageResource(imageResId);
    }

    /**
     * Changes the image only when isLimitedFree is true; otherwise the image set by
     * updateBuyButtonFreeImage is kept.
     */
    private void updateBuyButtonLimitedFreeImage(boolean isLimitedFree) {
        if(isLimitedFree) {
            int resId = R.drawable.btn_limited_free;
            mBuyLessonButton.setImageResource(resId);
        }
    }

    public void setTutor(String tutor) {
        mTutorTextView.setText(tutor);
    }


    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * The argument is a 1/0 flag, not a View visibility constant: 1 shows the button, 0 removes it
     * from layout, and any other value leaves it as it is.
     */
    public void setEshopVisibility(int visibility){

        if( visibility == 1 )
            mEShopButton.setVisibility( VISIBLE );
        else if( visibility == 0 )
            mEShopButton.setVisibility( GONE );
    }

    /**
     * The price is truncated toward zero for display, so 2.9 shows as "2"; any price at or below
     * zero counts as free.
     */
    public void setLessonPrice(float price, boolean isBought, boolean isLimitedFree) {
        String priceString;
        priceString = Integer.toString((int)price);
        mLessonPriceTextView.setText(priceString);

        boolean isFree = (price <= 0);

        // Order matters: the free or buy image is set first, and the limited-free image then
        // overrides it when that flag is set.
        updateBuyButtonFreeImage(isFree);
        updateBuyButtonLimitedFreeImage(isLimitedFree);

        // Bought state hides the buy wrapper and shows the progress wrapper and details button;
        // unbought is the reverse. For example, price 0 and not bought shows the free button with
        // its price text hidden.
        mBuyLessonButton.setEnabled( ! isBought );
        mLessonPriceTextView.setVisibility( (isFree || isLimitedFree) ? INVISIBLE : VISIBLE );
        mBuyLessonButtonWrapper.setVisibility( isBought ? INVISIBLE : VISIBLE );
        mDetailsButton.setEnabled( isBought );
        mProgressViewWrapper.setVisibility(isBought ? VISIBLE : INVISIBLE);
    }

    /**
     * Truncates the course price to an integer, so 12.75 displays as "12"; only the wrapper
     * visibility reflects isBought, and the button itself is left enabled.
     */
    public void setCoursePrice(double coursePrice, boolean isBought) {
        // get the integer value
        int coursePriceInteger = (int)coursePrice;
        String priceString = String.valueOf(coursePriceInteger);
        mCoursePriceTextView.setText(priceString);
        mBuyCourseButtonWrapper.setVisibility( isBought ? INVISIBLE : VISIBLE );

    }

    /**
     * The percent goes into the localized format string for the text and is divided by 100 for the
     * bar, so 45 becomes 0.45.
     */
    public void setProgress(int progressPercent) {
        String progressFormat = getResources().getString(R.string.LESSON_PROGRESS);
        String string = String.format(progressFormat, progressPercent);
        mProgressTextView.setText(string);
        mProgressView.setPercent((float) progressPercent / 100);
    }

    /**
     * The same default image is the placeholder while loading and the image after a failure, and
     * the result fades in.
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
     * Stores the list, clears the row and adds one fixed-size square badge view per visible entry;
     * badgeList must not be null because its size is read at once.
     */
    public void displayBadges(List<BadgeProgress> badgeList) {
        setBadgeList(badgeList);
        mBadgesLayout.removeAllViews();

        int count = badgeList.size();
        int width = (int) getResources().getDimensionPixelSize(R.dimen.lesson_tutor_info_badge_size);
        int height = (int) getResources().getDimensionPixelSize(R.dimen.lesson_tutor_info_badge_size);
        int contentMargin = (int) getResources().getDimensionPixelOffset(R.dimen.lesson_tutor_info_badge_scroll_content_margin);

        for (int i = 0; i < count; ++i) {
            BadgeProgress badgeProgress = mBadgeList.get(i);
            Badge badge = badgeProgress.getBadge();

            // Hidden badges appear only once completed; a hidden badge still in progress is
            // skipped.
            if (badge.isHidden() && ! badgeProgress.isCompleted()) {
                continue;
            }

            // A new LayoutParams object for each badge, sized by the same dimension for width and
            // height and spaced by a right margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.rightMargin = contentMargin;

            Log.v("View", "badge progress " + badgeProgress.getProgress());

            PieBadgeView badgeView = new PieBadgeView(getContext());
            badgeView.setBadgeProgress(badgeProgress);
            badgeView.setBackgroundColor(Color.TRANSPARENT);
            // Registers this view, so a tap reaches onBadgeClick below and not the stored
            // LessonTutorInfoViewCallback.
            badgeView.setCallback(this);
            badgeView.setTextVisible(false);
            badgeView.setLayoutParams(params);
            badgeView.requestLayout();

            mBadgesLayout.addView(badgeView);
        }
    }

    /**
     * Moves the view straight into the bought state without calling setLessonPrice again. It hides
     * the buy button itself rather than its wrapper and turns on the details button, progress area
     * and progress text.
     */
    public void onPurchaseLessonComplete() {
        mBuyLessonButton.setVisibility(INVISIBLE);
        mBuyLessonButton.setEnabled(false);
        mLessonPriceTextView.setVisibility(INVISIBLE);
        mProgressViewWrapper.setVisibility(VISIBLE);
        mDetailsButton.setVisibility(VISIBLE);
        mDetailsButton.setEnabled(true);
        mProgressTextView.setVisibility(VISIBLE);
    }

    public void setRating(double rate)
    {
        // The rating is rounded up, then doubled to pick a LessonRow.ratingImg entry: 3.2 becomes
        // 4 and then index 8, so only even indices are used.
        mRateStat.setImageResource(LessonRow.ratingImg[(int)Math.ceil(rate)*2]);
    }

    /**
     * GONE, unlike the INVISIBLE used elsewhere, so the button no longer takes up layout space.
     */
    public void hideLessonBuyButton() {
        mBuyLessonButton.setVisibility(GONE);
    }

    public void showPackagePrice() {
        mBuyCourseButton.setImageResource(R.drawable.lesson_btn_buy_pack);
    }

    /**
     * Casts the context to Activity, so this view must be created with an Activity context for the
     * popup to open.
     */
    @Override
    public void onBadgeClick(BadgeProgress badgeProgress) {
        int SELF_MODE = 1;
        BadgeManager.getInstance(getContext()).showBadgePopup((Activity)getContext(), badgeProgress, SELF_MODE);
    }

    public interface LessonTutorInfoViewCallback {
        public void onBadgeClick(Badge badge);
    }
}
