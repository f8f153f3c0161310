/*
 * Draws a video timeline from an inflated layout: a draggable seek bar stacked over a display-only
 * progress bar and a buffer bar, with current-time and remaining-time labels. The host sets the
 * bar maxima and the duration, then keeps pushing the playback time through updateCurrentTime and
 * the buffer position through updateBufferPosition. updateCurrentTime rewrites both labels and
 * moves both progress bars to the same per-mille value. Bookmark and question pins are ImageViews
 * placed by left margin in proportion to their time over the duration, so the duration and the
 * seek bar's laid-out width must be known before pins are added.
 */
package com.dallario.show.muse.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallario.show.muse.R;
import com.dallario.show.muse.utils.AdjustableSeekBar;

import java.util.Formatter;
import java.util.Locale;

public class VideoProgressBar extends RelativeLayout {

	private static final String DEBUG_TAG = VideoProgressBar.class
			.getSimpleName();

	/**
	 * Receives touches on bookmark pins; the view passed is the touched pin, whose tag holds the
	 * bookmark id.
	 */
	public interface BookmarkCallback {

		public void bookmarkDidSelected(View bookmarkView,
				MotionEvent touchEvent);
	}

	private AdjustableSeekBar mProgressButton;
	private TextView mCurrentTimeTextView;
	private TextView mRemainTimeTextView;
	private SeekBar mBufferBar;
	private SeekBar mBlueProgressBar;

	public RelativeLayout mProgressBarLayout;

	/**
	 * Total length in milliseconds, the unit stringForTime expects; it is the divisor for progress
	 * and pin placement, so set it before updateCurrentTime or adding pins.
	 */
	private int mDuration;
	private int mCurrentTime;

	private BookmarkCallback mBookmarkCallback;

	private SeekBar.OnSeekBarChangeListener mSeekbarCallback;

	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;

	public VideoProgressBar(Context context) {
		super(context);
		setupView();
	}

	public VideoProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}

	public VideoProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}

	/**
	 * Shared by all three constructors: inflates the layout into this view itself, looks up the
	 * children by id and resets both labels to 00:00.
	 */
	private void setupView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.video_progress_bar, this, true);

		mProgressBarLayout = (RelativeLayout) findViewById(R.id.video_progress_bar_layout);

		mProgressButton = (AdjustableSeekBar) findViewById(R.id.video_progress_bar_seekbar_button);
		mBlueProgressBar = (SeekBar) findViewById(R.id.video_progress_bar_seekbar_progress);
		// Consuming every touch here and on the buffer bar makes both display-only, so only
		// mProgressButton takes user seeks.
		mBlueProgressBar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mBufferBar = (SeekBar) findViewById(R.id.video_progress_bar_seekbar_buffer);
		mBufferBar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mCurrentTimeTextView = (TextView) findViewById(R.id.video_progress_bar_current_time);
		mCurrentTimeTextView.setText("00:00");

		mRemainTimeTextView = (TextView) findViewById(R.id.video_progress_bar_remain_time);
		mRemainTimeTextView.setText("00:00");

		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		
	}

	/**
	 * DO NOT USE setOnSeekBarChangeListener in blue/buffer bar either according
	 * to onTouch callback in their creation
	 * 
	 * @param callback
	 */
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener callback) {
		mSeekbarCallback = callback;
		mProgressButton.setOnSeekBarChangeListener(mSeekbarCallback);

	}

	/**
	 * Both bars share one maximum so the single value from updateCurrentTime lines them up; that
	 * value is in thousandths, so a max of 1000 fills them at the end.
	 */
	public void setProgressBarMax(int progressMax) {
		mBlueProgressBar.setMax(progressMax);
		mProgressButton.setMax(progressMax);
	}

	public void setBufferBarMax(int bufferMax) {
		mBufferBar.setMax(bufferMax);
	}

	public void setVideoDuration(int duration) {
		mDuration = duration;
	}

	public void setBookmarkCallback(BookmarkCallback callback) {
		mBookmarkCallback = callback;
	}

	public BookmarkCallback getBookmarkCallback() {
		return this.mBookmarkCallback;
	}

	public void updateCurrentTime(int currentTime) {
		Log.v(DEBUG_TAG, "updateCurrentTime(" + currentTime + ")");
		Log.v(DEBUG_TAG, "progress bar widh(" + mProgressButton.getWidth() + ")");

		mCurrentTime = currentTime;
		mCurrentTimeTextView.setText(stringForTime(currentTime));
		// Remaining time goes negative once currentTime passes the duration; stringForTime then
		// adds a leading minus.
		mRemainTimeTextView.setText(stringForTime(mDuration - currentTime));

		// Scales to thousandths of the duration, computed in double: 45000 ms of 180000 gives 250,
		// a quarter of a 1000-max bar.
		int progress = (int) ((1000.0 * currentTime) / mDuration);
		mBlueProgressBar.setProgress(progress);
		mProgressButton.setProgress(progress);

	}

	public void updateBufferPosition(int position) {
		mBufferBar.setProgress(position);
	}

	public void addBookmarkPin(LessonBookmark bookmark, int position) {

		final ImageView imgBookMark = new ImageView(getContext());
		imgBookMark.setImageResource(R.drawable.video_icon_bookmark);
		// The tag carries the bookmark id so the callback can tell which pin was touched.
		imgBookMark.setTag(bookmark.getBookmarkId()); 
		
		imgBookMark.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.v(DEBUG_TAG, "touching book mark");
				
				// Consumes the touch only when a callback is set; otherwise returning false lets
				// the event reach the views below.
				if (mBookmarkCallback != null) {
					mBookmarkCallback.bookmarkDidSelected(v, event);
					return true;
				}
				return false;
			}
		});
		
		RelativeLayout.LayoutParams bmLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// should be the same algorithm with all. MAY CAUSE ERROR ---
		int deteleLength = mProgressButton.getPaddingRight() * 2;
		// Example: width 600 with 20 px padding each side gives a base of 560; position 25000 of
		// 100000 is 0.25, so translate is 140, plus 2.5 x 20 = 50, giving a left margin of 190.
		int baseLength = mProgressButton.getWidth() - deteleLength;
		float progress = ((float) position / (float) mDuration);
		float translate = baseLength * progress;

		
		double fixLength = mProgressButton.getPaddingLeft() * 2.5;
		bmLayout.leftMargin = (int) (translate + fixLength);
		Log.v(DEBUG_TAG, mProgressButton.getPaddingLeft() + "current position bookmark" + mProgressButton.getWidth() + "right " + mProgressButton.getPaddingRight());
		

		mProgressBarLayout.addView(imgBookMark, bmLayout);
		// Raising the seek bar after each add keeps its thumb drawn above the new pin.
		mProgressButton.bringToFront();
	}

	public void addQuestionPin(int Position) {

		final ImageView imgBookMark = new ImageView(getContext());
		imgBookMark.setImageResource(R.drawable.video_icon_question);

		RelativeLayout.LayoutParams qpLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// should be the same algorithm with all. MAY CAUSE ERROR ---
		int deteleLength = mProgressButton.getPaddingRight() * 2;
		int baseLength = mProgressButton.getWidth() - deteleLength;
		float progress = ((float) Position / (float) mDuration);
		float translate = baseLength * progress;
		
		double fixLength = mProgressButton.getPaddingLeft() * 2.5;
		qpLayout.leftMargin = (int) (translate + fixLength);
		// Horizontal placement matches bookmark pins; the top margin of half the seek bar height
		// sets question pins lower.
		qpLayout.topMargin = mProgressButton.getHeight() / 2;

		mProgressBarLayout.addView(imgBookMark, qpLayout);
		mProgressButton.bringToFront();
	}

	private String stringForTime(int timeMs) {
		// Truncates to whole seconds, then splits: 3725000 ms gives 01:02:05 and 65000 ms gives
		// 01:05, with hours shown only when nonzero.
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// mFormatter appends to this shared builder, so it must be emptied first or earlier
		// results would stay in front.
		mFormatBuilder.setLength(0);
		if (hours != 0) {
			String result;
			if (totalSeconds >= 0) {
				result = mFormatter.format("%02d:%02d:%02d", hours, minutes,
						Math.abs(seconds)).toString();
			} else {
				// Negative input leaves every part negative, e.g. -65000 ms gives minutes -1 and
				// seconds -5, so the parts are made absolute and one minus is put in front:
				// -01:05.
				String format = String.format("-%s", "%02d:%02d:%02d");
				result = mFormatter.format(format, Math.abs(hours), Math.abs(minutes),
						Math.abs(seconds)).toString();
			}

			return result;
		} else {
			String result;
			if (totalSeconds >= 0) {
				result = mFormatter.format("%02d:%02d", Math.abs(minutes),
						Math.abs(seconds)).toString();
			} else {
				String format = String.format("-%s", "%02d:%02d");
				result = mFormatter.format(format, Math.abs(minutes),
						Math.abs(seconds)).toString();
			}

			return result;
		}
	}

}
