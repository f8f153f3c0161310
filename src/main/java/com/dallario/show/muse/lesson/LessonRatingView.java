/*
 * Compound LinearLayout that inflates view_lesson_rating and wires five star ImageButtons, each
 * keeping an Integer tag of 1 for filled or 0 for empty. A tap on any star fills it and every star
 * before it, empties every star after it, and then notifies the callback. calculateStars counts
 * the filled tags. setRating paints backgrounds only and leaves the tags as they are, so it does
 * not change what calculateStars returns.
 */
package com.dallario.show.muse.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dallario.show.muse.R;

import java.util.ArrayList;
import java.util.List;

public class LessonRatingView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = LessonRatingView.class.getSimpleName();

    private static final int ACTIVE = 1;
    private static final int UNACTIVE = 0;
    
    /**
     * Must be set before any star is tapped, because onClick calls it without a null check.
     */
    private LessonRatingViewCallback mCallback;
    private List<ImageButton> mStarList;

    private final String SEND_RATE_COMPLETE = "Your rate successfully sent";

    public LessonRatingView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        setupView();
    }

    public LessonRatingView(final Context context) {
        this(context, null, 0);
    }

    public LessonRatingView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setCallback(final LessonRatingViewCallback callback) {
        mCallback = callback;
    }

    
    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the stars its children, so the findViewById calls below
        // can find them.
        inflater.inflate(R.layout.view_lesson_rating, this, true);
        
        ImageButton starOne = (ImageButton) findViewById(R.id.lesson_rating_button_star_one);
        starOne.setTag(UNACTIVE);
        starOne.setOnClickListener(this);

        ImageButton starTwo = (ImageButton) findViewById(R.id.lesson_rating_button_star_two);
        starTwo.setTag(UNACTIVE);
        starTwo.setOnClickListener(this);

        ImageButton starThree = (ImageButton) findViewById(R.id.lesson_rating_button_star_three);
        starThree.setTag(UNACTIVE);
        starThree.setOnClickListener(this);

        ImageButton starFour = (ImageButton) findViewById(R.id.lesson_rating_button_star_four);
        starFour.setTag(UNACTIVE);
        starFour.setOnClickListener(this);

        ImageButton starFive = (ImageButton) findViewById(R.id.lesson_rating_button_star_five);
        starFive.setTag(UNACTIVE);
        starFive.setOnClickListener(this);
        
        mStarList = new ArrayList<ImageButton>();
        
        mStarList.add(starOne);
        mStarList.add(starTwo);
        mStarList.add(starThree);
        mStarList.add(starFour);
        mStarList.add(starFive);
    }
    /**
     * Fills up to min(point, 5) stars from the left: 3 fills indices 0 to 2, 7 fills all five, and
     * 0 or less fills none. Stars past point are not cleared.
     */
    public void setRating(int point) {
        for (int i = 0; i < point && i <= 4; i++) {
            setStarActive(mStarList.get(i));
        }
    }
    /**
     * Changes only the background; the tag stays as it was.
     */
    public void setStarActive(ImageButton star) {
        int resId = R.drawable.rate_stat_1;
        star.setBackgroundResource(resId);
    }
    /**
     * Counts filled tags; stars painted only by setRating or setStarActive are not counted.
     */
    public int calculateStars() {
        int result = 0;
        for (ImageButton button : mStarList) {
            if ((Integer) button.getTag() == ACTIVE) {
                result++;
            }
        }
        return result;
    }
    /**
     * Empties the given star and every star after it; onClick here does not call it.
     */
    public void unactiveRelativeStarButtons(ImageButton button) {
        int buttonIndex = mStarList.indexOf(button);
        for (int i = buttonIndex; i < 5; i++) {
            ImageButton mButton = mStarList.get(i);
            mButton.setBackgroundResource(R.drawable.rate_stat_0);
            mButton.setTag(0);
        }
    }
    
    /**
     * Tapping star three (index 2) gives tags 1,1,1,0,0, so calculateStars returns 3. For a button
     * not in the list, indexOf gives -1, the first loop does nothing and the second empties all
     * five.
     */
    public void activeRelativeStarButtons(ImageButton button) {
        int buttonIndex = mStarList.indexOf(button);
        int i;
        for (i = 0; i <= buttonIndex; i++) {
            ImageButton mButton = mStarList.get(i);
            mButton.setBackgroundResource(R.drawable.rate_stat_1);
            mButton.setTag(1);
        }
        for (i = buttonIndex + 1; i < 5; i++) {
            ImageButton mButton = mStarList.get(i);
            mButton.setBackgroundResource(R.drawable.rate_stat_0);
            mButton.setTag(0);
        }
    }
    
    /**
     * Both branches call the same helper, so tapping a filled star sets the rating to that star
     * rather than clearing it; the callback fires after every tap, once the tags are updated.
     */
    @Override
    public void onClick(View view) {
        ImageButton selectedButton = (ImageButton) view;
        int tag = (Integer) view.getTag();
        
        switch (tag) {
        case UNACTIVE:
            activeRelativeStarButtons(selectedButton);
            break;
        case ACTIVE:
            activeRelativeStarButtons(selectedButton);
            break;
        default:
            break;
        }
        mCallback.onLessonRatingButtonClicked();
    }

    /**
     * onLessonRatingButtonClicked is called after every star tap, once the tags are updated.
     */
    public interface LessonRatingViewCallback {

        public void onLessonRatingButtonClicked();

    }
}
