/*
 * Builds a lesson tile by inflating a layout into itself, and exposes the thumbnail and download
 * buttons so callers can attach their own listeners. setDownloadStatus switches the download
 * button and the progress text together according to the Status enum, while setDownloadProgress
 * only changes the text. The thumbnail is filled by a configured download task, and
 * getVideoThumbImage reads back whatever that view currently shows. The bonus area has two modes:
 * setBonusStatus shows a bar between the thresholds around the view count, and setBonusFinal
 * replaces it with one final amount.
 */
package com.dallario.show.muse.lesson;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.network.ImageDownloadTask;

import java.util.ArrayList;

public class GuruLessonVideoView extends RelativeLayout {
	private ImageView mVideoThumbImageView;
	private Button mVideoThumbButton;
	private ImageView mPlayImageView;
	private ImageButton mDownloadButton;
	private TextView mProgressTextView;
	private TextView mCategoryTextView;
	// Bonus status views
	private TextView mBonusStart;
    private TextView mBonusEnd;
    private ProgressBar bonusProgress;
    private TextView mBonusFinal;
    private TextView mBonusEarned;
    private RelativeLayout mBonusStatusWrapper;

	/**
	 * Remembers the last status applied to the views, so setDownloadStatus can tell when nothing
	 * has changed.
	 */
	private Status mStatus;

	public GuruLessonVideoView(Context context) {
		this(context, null);
	}

	public GuruLessonVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuruLessonVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}

	private void setupView() {
		// Because the view starts at NOT_DOWNLOADED, a first call to
		// setDownloadStatus(NOT_DOWNLOADED) returns early, and the layout's own initial look
		// stands for that state.
		mStatus = Status.NOT_DOWNLOADED;

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the inflated views become children of this layout, which is why
		// the findViewById calls below, made on this view, find them.
		inflater.inflate(R.layout.view_lesson_video_guru, this, true);

		mVideoThumbImageView = (ImageView) findViewById(R.id.lesson_video_image_video_thumb_guru);
		mVideoThumbButton = (Button) findViewById(R.id.lesson_video_button_video_thumb_guru);
		mPlayImageView = (ImageView) findViewById(R.id.lesson_video_image_play_guru);

		mDownloadButton = (ImageButton) findViewById(R.id.lesson_video_button_download_guru);
		mProgressTextView = (TextView) findViewById(R.id.lesson_video_text_progress_guru);
		// Effective view count
		mCategoryTextView = (TextView)findViewById(R.id.lesson_text_effective_view_count_guru);
		
		// Bonus status
		mBonusStart = (TextView)findViewById(R.id.lesson_bonus_start_guru);
		mBonusEnd = (TextView)findViewById(R.id.lesson_bonus_end_guru);
		bonusProgress = (ProgressBar) findViewById(R.id.lesson_video_bonus_progress_bar_guru);
		mBonusFinal = (TextView)findViewById(R.id.lesson_bonus_status_final_guru);
		mBonusEarned = (TextView)findViewById(R.id.lesson_bonus_earned_guru);
		mBonusStatusWrapper = (RelativeLayout)findViewById(R.id.lesson_bonus_status_wrapper_guru);
	}

	public Button getVideoThumButton() {
		return mVideoThumbButton;
	}

	public ImageButton getDownloadButton() {
		return mDownloadButton;
	}
	
	// Shows the effective view count
	public void setEffectiveCountTextView(int count){
		// The string resource is used as a format pattern with count as its only argument.
		mCategoryTextView.setText(String.format(getContext().getResources().getString(R.string.LESSON_EFFECTIVE_VIEW_COUNTS), count));
	}

	public void setPlayHighlighted(boolean highlighted) {
		int resId = highlighted ? R.drawable.lesson_play_onclick : R.drawable.lesson_play;
		mPlayImageView.setImageResource(resId);
	}

	public void setDownloadStatus(Status status) {
		// Repeating the current status does nothing, so calls made during a download don't redo
		// the view updates.
		if (mStatus == status) return;

		mStatus = status;
		// Switching on a null status throws NullPointerException once it differs from mStatus.
		switch(status) {
		case NOT_DOWNLOADED:
			mDownloadButton.setImageResource(R.drawable.lesson_btn_download);
			mDownloadButton.setEnabled(true);
			mDownloadButton.setSelected(false);
			mDownloadButton.setVisibility(VISIBLE);
			mProgressTextView.setVisibility(INVISIBLE);
			break;

		case DOWNLOADING:
			mDownloadButton.setImageResource(R.drawable.lesson_btn_downloading);
			// While downloading, the button is disabled and drawn as selected, and the percentage
			// text is shown next to it.
			mDownloadButton.setEnabled(false);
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

		// This case keeps whatever image the button had before and only hides it.
		case NOT_DOWNLOADABLE:
			mDownloadButton.setEnabled(false);
			mDownloadButton.setSelected(false);
			mDownloadButton.setVisibility(INVISIBLE);
			mProgressTextView.setVisibility(INVISIBLE);
			break;
		}
	}

	public void setDownloadProgress(int progress) {
		String format = getContext().getString(R.string.LESSON_VIDEO_DOWNLOAD_PROGRESS);
		// The resource string is the format pattern and progress its argument.
		mProgressTextView.setText(String.format(format, progress));
	}

	/**
	 * Load and set the video thumbnail image
	 * @param lessonId
	 */
	public void loadVideoThumbImage(int lessonId) {
		// The task is given its fade-in, failure image, target view and loading indicator before
		// execute is called.
		ImageDownloadTask task = new LessonVideoImageDownloadTask(getContext(), lessonId);
		task.setFadeInOnComplete(true);
		task.setFailedResId(R.drawable.common_default_video);
		task.setImageView(mVideoThumbImageView);
		task.setShowLoadingIndicator(true);

		task.execute();
	}

	public Bitmap getVideoThumbImage() {
		// Reads the drawable the thumbnail view holds at the moment of the call, so the result
		// depends on how far the download task has got.
		BitmapDrawable videoThumbImageDrawable = (BitmapDrawable)mVideoThumbImageView.getDrawable();
		Bitmap videoThumbImage = videoThumbImageDrawable.getBitmap();
		return videoThumbImage;
	}
	
	/**
	 * Shows the bonus earned and the progress between the bonus thresholds around the view count.
	 * @param bonus: Bonus earned
	 * @param viewCount: Lesson view count from JSON data
	 * @param bonusArray: Bonus thresholds
	 */
	public void setBonusStatus(int bonus, int viewCount, ArrayList<Integer> bonusArray){
		mBonusStatusWrapper.setVisibility(View.VISIBLE);
		mBonusEarned.setVisibility(View.VISIBLE);
		mBonusFinal.setVisibility(View.GONE);
        // These defaults apply when viewCount is below the first threshold or at or above the
        // last. An empty bonusArray makes get(0) throw. For [10, 50, 100], a count of 5 gives 0 to
        // 10, and 120 also gives 0 to 10.
        int start = 0;
		int end = bonusArray.get(0);
		// Stops one short of the end so that i + 1 stays in range. The first pair around viewCount
		// wins; for [10, 50, 100] and viewCount 30, it picks 10 to 50.
		for (int i = 0; i < bonusArray.size() - 1; i++){
            if (viewCount >= bonusArray.get(i) && viewCount < bonusArray.get(i+1)) {
            	start = bonusArray.get(i);
            	end = bonusArray.get(i + 1);
            	break;
            } 
        }
		setBonusStart(start);
		setBonusEnd(end);
		setBonusProgressBar(viewCount, start, end);
		setBonusEarned(bonus);
	}
	
	/**
	 * Shows the final bonus amount
	 * @param finalBonus
	 */
	public void setBonusFinal(int finalBonus){
		// INVISIBLE keeps the bar area's space in the layout, whereas setBonusStatus removes the
		// final text with GONE.
		mBonusStatusWrapper.setVisibility(View.INVISIBLE);
		mBonusEarned.setVisibility(View.INVISIBLE);
		mBonusFinal.setVisibility(View.VISIBLE);
		// Shown as a whole number after a dollar sign; for example, 25 becomes "$ 25".
		mBonusFinal.setText("$ " + finalBonus);
	}
	
	public void setBonusStart(int start){
		mBonusStart.setText(Integer.toString(start));
	}
	
	public void setBonusEnd(int end){
		mBonusEnd.setText(Integer.toString(end));
	}
	
	public void setBonusProgressBar(int currentCount, int startFrom, int endWith){
		bonusProgress.setProgress(calculateProgress(currentCount, startFrom, endWith));
	}
	
	// Percentage of the way from start to end
	public int calculateProgress(int current, int start, int end){
		// Float division, then the cast truncates toward zero: for current 49, start 10 and end
		// 50, 39/40*100 = 97.5 becomes 97. When end equals start, the result is 0 if current
		// equals start; otherwise it is Integer.MAX_VALUE or MIN_VALUE.
		return (int)((((float)current-start)/((float)end-start))*100);
	}

	public void setBonusEarned(int earned){
		mBonusEarned.setText("$ " + earned);
	}

	/**
	 * The four download states that setDownloadStatus turns into button image, enabled, selected
	 * and visibility settings.
	 */
	public enum Status {
		NOT_DOWNLOADED,
		DOWNLOADING,
		DOWNLOADED,
		NOT_DOWNLOADABLE
	}
}
