/*
 * Compound view showing a lesson's guru portrait, guru name, title, progress and rating. The
 * constructors inflate its layout into itself and cache the child views, and the setters then
 * write straight into those children. The portrait is fetched asynchronously by a download task,
 * and the details button and portrait view are exposed to callers.
 */
package com.dallario.show.muse.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.celebrity.CelebrityImageDownloadTask;
import com.dallario.show.muse.network.ImageDownloadTask;

public class LessonGuruInfoView extends RelativeLayout {
	private ImageView mGuruThumbImageView;
	private TextView mGuruTextView;
	private TextView mTitleTextView;
	private TextView mProgressTextView;
	private LessonProgressView mProgressView;
	private ImageButton mDetailsButton;
	private ImageView mRateStat;
	private ViewGroup mProgressViewWrapper;
	
	public LessonGuruInfoView(Context context) {
		this(context, null, 0);
	}
	
	public LessonGuruInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * The shorter constructors delegate here, so every instance is inflated once through
	 * setupView.
	 */
	public LessonGuruInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}
	
	private void setupView() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this layout makes the inflated views children of this view, which is why
		// findViewById on it finds them.
		inflater.inflate(R.layout.view_lesson_guru_info, this, true);
		
		mGuruThumbImageView = (ImageView)findViewById(R.id.lesson_image_guru);
		mGuruTextView       = (TextView)findViewById(R.id.lesson_guru_info_text_guru);
		mTitleTextView      = (TextView)findViewById(R.id.lesson_guru_info_text_title);
		mProgressView       = (LessonProgressView)findViewById(R.id.lesson_guru_info_view_progress);
		mDetailsButton      = (ImageButton)findViewById(R.id.lesson_guru_info_button_details);
		mProgressTextView   = (TextView)findViewById(R.id.lesson_guru_info_text_progress);
		mProgressViewWrapper = (LinearLayout)findViewById(R.id.lesson_guru_info_progress_wrapper);
		mRateStat           = (ImageView)findViewById(R.id.lesson_guru_rating_stat);
	}
	
	public ImageView getGuruThumbImageView() {
		return mGuruThumbImageView;
	}
	
	public ImageButton getDetailsButton() {
		return mDetailsButton;
	}
	
	public void setGuru(String guru) {
		mGuruTextView.setText(guru);
	}
	
	public void setTitle(String title) {
		mTitleTextView.setText(title);
	}
	
	/**
	 * The text uses the formatted LESSON_PROGRESS string, while the bar takes a fraction, so 45
	 * becomes 0.45f. No clamping is done here.
	 */
	public void setProgress(int progressPercent) {
		String progressFormat = getResources().getString(R.string.LESSON_PROGRESS);
		String string = String.format(progressFormat, progressPercent);
		mProgressTextView.setText(string);
		mProgressView.setPercent(((float)progressPercent) / 100.0f);
	}
	
	public void loadCelebrityImage(int celebrityId) {
		ImageDownloadTask task = new CelebrityImageDownloadTask(getContext(), celebrityId);
		// Placeholder and failure use the same default drawable, so a failed download leaves the
		// default image in place; a downloaded image fades in.
		task.setFadeInOnComplete(true);
		task.setFailedResId(R.drawable.common_default_celeb);
		task.setImageView(mGuruThumbImageView);
		task.setPlaceHolderResId(R.drawable.common_default_celeb);
		task.execute();
	}
	
	public void setRating (double rate){
		// The cast applies to the ceiling before doubling, so the index is always even: 3.2 rounds
		// up to 4 and selects ratingImg[8], and 4.0 selects ratingImg[8] too. The rate must keep
		// that index inside LessonRow.ratingImg.
		mRateStat.setImageResource(LessonRow.ratingImg[(int)Math.ceil(rate)*2]);
	}
	
}
