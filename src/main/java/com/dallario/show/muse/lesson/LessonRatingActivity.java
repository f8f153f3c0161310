/*
 * Shows a five-star rating popup for a Lesson passed in the launching Intent under "intentLesson".
 * Each star's Integer tag, 1 for filled and 0 for empty, holds the rating state. Taps fill or
 * clear runs of stars, and confirm counts the filled tags and sends the lesson id and that count
 * to AppManager.uploadLessonRate. Confirm leaves the popup open; it closes only when a local
 * broadcast with action LESSON_RATE_DID_COMPLETE arrives, and then fades out. The receiver is
 * registered in onCreate and unregistered in onDestroy, and touching outside the popup or pressing
 * cancel goes back.
 */
package com.dallario.show.muse.lesson;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.main.AppManager;

import java.util.ArrayList;
import java.util.List;

public class LessonRatingActivity extends Activity implements View.OnClickListener {

    public static final String DEBUG_TAG = LessonRatingActivity.class.getSimpleName();
    
    /**
     * onClick and calculateStars compare tags against these, while the fill and clear helpers
     * write literal 1 and 0, so the two must stay 1 and 0.
     */
    private static final int ACTIVE = 1;
    private static final int UNACTIVE = 0;
    
    private ViewGroup mOutsideBg;
    private TextView mPopTitleView;
    private ImageView mPopUpViewBg;
    private Button mCancelButton;
    private Button mConfirmButton;

    private List<ImageButton> mStarButtonList;

    private MessageReceiver mMessageReceiver;
    private IntentFilter mMessageFilter;
    
    /**
     * The Intent must carry a Lesson under "intentLesson", because comfirmRating calls getLessonId
     * on it.
     */
    private Lesson mLesson;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_rating);
        
        mLesson = getIntent().getParcelableExtra("intentLesson");
        
        mMessageReceiver = new MessageReceiver();
        mMessageFilter = new IntentFilter();
        mMessageFilter.addAction("com.dallario.show.muse.LESSON_RATE_DID_COMPLETE");
        // Registered through LocalBroadcastManager, so only broadcasts sent in this app's process
        // reach it; onDestroy undoes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);

        mOutsideBg = (RelativeLayout)findViewById(R.id.rating_outside_bg);
        // Any touch on the backdrop goes back; returning false leaves the event unconsumed.
        mOutsideBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.v(DEBUG_TAG, "rating on back press");
                onBackPressed();
                return false;
            }
        });
        
        mPopTitleView = (TextView) findViewById(R.id.rating_pop_title);
        mPopUpViewBg = (ImageView) findViewById(R.id.rating_pop_bg);
        // Returning true consumes every touch on the popup background, so those touches stay with
        // the popup and do not go back through the backdrop listener.
        mPopUpViewBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        mCancelButton = (Button) findViewById(R.id.rating_cancel_button);
        mCancelButton.setText(getResources().getString(R.string.COMMON_CANCEL));
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Greys the label as press feedback before leaving.
                mCancelButton.setTextColor(getResources().getColor(R.color.background_light_gray));
                onBackPressed();
            }
        });

        mConfirmButton = (Button) findViewById(R.id.rating_confirm_button);
        mConfirmButton.setText(getResources().getString(R.string.COMMON_CONFIRM));
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not close the popup; rateDidComplete does that when the completion
                // broadcast arrives.
                mConfirmButton.setTextColor(getResources().getColor(R.color.background_light_gray));
                comfirmRating();
            }
        });
        
        mPopTitleView.setText(getResources().getString(R.string.RATING_TITLE));
        
        ImageButton starOne = (ImageButton) findViewById(R.id.rating_star_button_one);
        // Every star starts empty, so the rating starts at 0.
        starOne.setTag(UNACTIVE);
        starOne.setOnClickListener(this);

        ImageButton starTwo = (ImageButton) findViewById(R.id.rating_star_button_two);
        starTwo.setTag(UNACTIVE);
        starTwo.setOnClickListener(this);

        ImageButton starThree = (ImageButton) findViewById(R.id.rating_star_button_three);
        starThree.setTag(UNACTIVE);
        starThree.setOnClickListener(this);

        ImageButton starFour = (ImageButton) findViewById(R.id.rating_star_button_four);
        starFour.setTag(UNACTIVE);
        starFour.setOnClickListener(this);

        ImageButton starFive = (ImageButton) findViewById(R.id.rating_star_button_five);
        starFive.setTag(UNACTIVE);
        starFive.setOnClickListener(this);
        
        // List order fixes the star indices 0 to 4, which the helpers find with indexOf.
        mStarButtonList = new ArrayList<ImageButton>();
        
        mStarButtonList.add(starOne);
        mStarButtonList.add(starTwo);
        mStarButtonList.add(starThree);
        mStarButtonList.add(starFour);
        mStarButtonList.add(starFive);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Each back navigation, including the backdrop and cancel paths, fades this screen out.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.fade_out);
    }

    public void onButtonClicked() {
    }
    
    /**
     * The tag picks the action: an empty star fills itself and every star before it, and a filled
     * star clears itself and every star after it. For example, with stars one to three filled,
     * tapping star two clears indices 1 to 4 and leaves one star.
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
            unactiveRelativeStarButtons(selectedButton);
            break;
        default:
            break;
        }
    }
    
    /**
     * The bound of 5 assumes exactly five stars; clearing from the index to the end keeps the
     * filled stars a run from the left.
     */
    private void unactiveRelativeStarButtons(ImageButton button) {
        int buttonIndex = mStarButtonList.indexOf(button);
        for (int i = buttonIndex; i < 5; i++) {
            ImageButton mButton = mStarButtonList.get(i);
            mButton.setImageResource(R.drawable.rate_stat_0);
            mButton.setTag(0);
        }
    }
    
    /**
     * Fills only up to the index and leaves later stars alone; since filled stars always form a
     * run from the left, a tapped empty star lies after all of them.
     */
    private void activeRelativeStarButtons(ImageButton button) {
        int buttonIndex = mStarButtonList.indexOf(button);
        for (int i = 0; i <= buttonIndex; i++) {
            ImageButton mButton = mStarButtonList.get(i);
            mButton.setImageResource(R.drawable.rate_stat_1);
            mButton.setTag(1);
        }
    }
    
    /**
     * Counts filled tags, which under the left-run rule equals the index of the last filled star
     * plus one; with no star tapped it returns 0.
     */
    private int calculateStars() {
        int result = 0;
        for (ImageButton button : mStarButtonList) {
            if ((Integer)button.getTag() == ACTIVE) {
                result++;
            }
        }
        return result;
    }
    
    /**
     * May send 0 when no star is filled.
     */
    private void comfirmRating() {
        AppManager.getInstance(this).uploadLessonRate(mLesson.getLessonId(), calculateStars());
    }
    
    /**
     * Runs from the receiver once the upload's completion broadcast arrives, closing with the same
     * fade used on back.
     */
    private void rateDidComplete() {
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }
    
    /**
     * Only logs the request and result codes; no result is acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(DEBUG_TAG, "share successfully." + requestCode + " " + resultCode);
    }
    
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits deliveries to this action; the case-insensitive check
            // repeats that match.
            if (intent.getAction().equalsIgnoreCase("com.dallario.show.muse.LESSON_RATE_DID_COMPLETE")) {
                rateDidComplete();
            }
        }
    }

}
