/*
 * Builds and drives a playback control overlay: close, play, pause, add-bookmark and next-bookmark
 * buttons plus a VideoProgressBar, inflated when setAnchorView is called and attached to or
 * detached from that anchor by show and hide. Clicks, seek bar events and media keys update
 * mPlaying, swap the visible play or pause button through updatePausePlay, and are passed on to
 * the VideoControllerViewCallback when one is set. When the progress bar reports a selected
 * bookmark, a larger draggable pin is added to the controller's RelativeLayout. Touch events on
 * this view then move that pin and report its tag when the finger lifts. setAnchorView must run
 * before show or any progress-bar method.
 */
package com.dallario.show.muse.lesson;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dallario.show.muse.R;

import java.util.Formatter;
import java.util.Locale;

public class VideoControllerView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		VideoProgressBar.BookmarkCallback {
	private static final String DEBUG_TAG = VideoControllerView.class
			.getSimpleName();

	/**
	 * Offset between the raw touch point at ACTION_DOWN and the big pin's left and top margins,
	 * kept so ACTION_MOVE places the pin at the same distance from the finger.
	 */
	private int _xDelta;
	private int _yDelta;

	/**
	 * Receiver for the user actions this controller reports; every call site checks for a null
	 * callback first, so with no callback set the events are dropped.
	 */
	public static interface VideoControllerViewCallback {

		public void beginTouchBookmarkPin();

		public void endTouchBookmarkPin(int progress);

		public void touchingBookmarkPin();

		public void onClickPauseButton();

		public void onClickPlayButton();

		public void onClickAddBookmarkButton();

		public void onClickNextBookmarkButton();

		public void onClickCloseButton();

		public void onStartTrackingTouch(SeekBar seekBar);

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser);

		public void onStopTrackingTouch(SeekBar seekBar);

		public void progressBarDidReady();

	}

	public static final int FADE_OUT = 1;
	private static final int DEFAULT_TIMEOUT_MS = 2000;
	public static final int SHOW_PROGRESS = 2;

	private Context mContext;
	private ViewGroup mAnchor;
	private View mRoot;
	private ImageButton mPauseButton;
	private ImageButton mPlayButton;
	private ImageButton mAddBookmark;
	private ImageButton mNextBookmark;
	private ImageButton mCloseButton;
	private VideoProgressBar mProgressBar;
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	/**
	 * True from show adding this view to the anchor until hide removes it; this stops show from
	 * adding the view a second time.
	 */
	private boolean mShowing;
	/**
	 * Decides which button updatePausePlay shows: true shows pause, false shows play.
	 */
	private boolean mPlaying;
	private ImageView mBigBookmarkPin;
	/**
	 * Set together with mBigBookmarkPinHolding on the first touch routed to onTouchEvent; on
	 * ACTION_UP it decides whether the big pin is removed.
	 */
	private boolean mBigBookmarkPinCancelling;
	private RelativeLayout mViewRelativeLayout;

	/**
	 * Set on the first touch event this view handles and cleared on ACTION_UP when a callback is
	 * set; while it is set, bookmarkDidSelected leaves the small pin visible.
	 */
	private boolean mBigBookmarkPinHolding = false;

	private VideoControllerViewCallback mCallback;

	public VideoControllerViewCallback getCallback() {
		return mCallback;
	}

	public void setCallback(VideoControllerViewCallback callback) {
		this.mCallback = callback;
	}

	public VideoControllerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoControllerView(Context context) {
		this(context, null);
	}

	public VideoControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * mRoot is only assigned in makeControllerView, so the controls are wired here only if a root
	 * was already built before inflation finished.
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		if (mRoot != null) {
			initControllerView(mRoot);
		}
	}

	/**
	 * Records the anchor used by show and hide, drops any earlier children and inflates a fresh
	 * controller that fills this frame; calling it again replaces every button and progress bar
	 * reference.
	 */
	public void setAnchorView(ViewGroup view) {
		mAnchor = view;
		LayoutParams frameParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		removeAllViews();
		View v = makeControllerView();
		addView(v, frameParams);
	}

	protected View makeControllerView() {
		// Inflating with a null parent gives the root no parent layout params, so the frameParams
		// passed to addView in setAnchorView decide its size.
		mRoot = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_video_controller, null);
		initControllerView(mRoot);
		return mRoot;
	}

	/**
	 * One-shot listener: it unregisters itself on the first global layout, so progressBarDidReady
	 * fires once each time initControllerView registers it, after the bar has been laid out.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener setupBookmarkPins = new ViewTreeObserver.OnGlobalLayoutListener() {

		@SuppressLint("NewApi")
		@Override
		public void onGlobalLayout() {
			// API 16 added removeOnGlobalLayoutListener; older releases only have the
			// removeGlobalOnLayoutListener name.
			if (Build.VERSION.SDK_INT >= 16) {
				mProgressBar.getViewTreeObserver().removeOnGlobalLayoutListener(
						this);
			} else {
				mProgressBar.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			}
			Log.v(DEBUG_TAG, "mprogressbar gerduration globallayout");
			if (mCallback != null) {
				mCallback.progressBarDidReady();
			}
		}

	};

	/**
	 * Shared by all five buttons: tints the drawable with a translucent dark overlay on press and
	 * clears it on release or cancel.
	 */
	private OnTouchListener imageButtonOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			ImageView view = (ImageView) v;
			// darken the drawable while it is pressed
			if (view.getDrawable() != null) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.getDrawable().setColorFilter(Color.parseColor("#88222222"),
							PorterDuff.Mode.SRC_ATOP);
					view.invalidate();
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					view.getDrawable().clearColorFilter();
					view.invalidate();
				}
			}
			// Returning false leaves the event unconsumed, so the button's own handling still runs
			// and onClick still fires.
			return false;

		}
	};

	/**
	 * Looks up each control by id and wires it to this view. A control missing from the layout
	 * stays null and is skipped, and the null checks in setEnabled, show and updatePausePlay
	 * depend on that.
	 */
	private void initControllerView(View v) {

		mViewRelativeLayout = (RelativeLayout) v
				.findViewById(R.id.video_controller_layout);

		mCloseButton = (ImageButton) v
				.findViewById(R.id.video_controller_button_close);
		if (mCloseButton != null) {
			mCloseButton.requestFocus();
			mCloseButton.setOnClickListener(this);
			mCloseButton.setOnTouchListener(imageButtonOnTouchListener);

		}

		mPauseButton = (ImageButton) v
				.findViewById(R.id.video_controller_button_pause);
		if (mPauseButton != null) {
			mPauseButton.requestFocus();
			mPauseButton.setOnClickListener(this);
			mPauseButton.setOnTouchListener(imageButtonOnTouchListener);

		}

		mPlayButton = (ImageButton) v
				.findViewById(R.id.video_controller_button_play);
		if (mPlayButton != null) {
			mPlayButton.requestFocus();
			mPlayButton.setOnClickListener(this);
			mPlayButton.setOnTouchListener(imageButtonOnTouchListener);
		}

		mAddBookmark = (ImageButton) v
				.findViewById(R.id.video_controller_button_bookmark);
		if (mAddBookmark != null) {
			mAddBookmark.requestFocus();
			mAddBookmark.setOnClickListener(this);
			mAddBookmark.setOnTouchListener(imageButtonOnTouchListener);
		}

		mNextBookmark = (ImageButton) v
				.findViewById(R.id.video_controller_button_next_bookmark);
		if (mNextBookmark != null) {
			mNextBookmark.requestFocus();
			mNextBookmark.setOnClickListener(this);
			mNextBookmark.setOnTouchListener(imageButtonOnTouchListener);
		}

		mProgressBar = (VideoProgressBar) v
				.findViewById(R.id.video_controller_progress_bar);
		if (mProgressBar != null) {
			mProgressBar.requestFocus();
			mProgressBar.setOnSeekBarChangeListener(this);
			mProgressBar.setBookmarkCallback(this);
			// A max of 1000 puts progress in thousandths of the bar; the end-of-video test in
			// onProgressChanged relies on this scale.
			mProgressBar.setProgressBarMax(1000);
			mProgressBar.setBufferBarMax(1000);
			mProgressBar.getViewTreeObserver().addOnGlobalLayoutListener(
					setupBookmarkPins);
		}

		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

	}

	/**
	 * Only the pause button and the progress bar follow the enabled state; the play, bookmark and
	 * close buttons are left as they are.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (mPauseButton != null) {
			mPauseButton.setEnabled(enabled);
		}
		if (mProgressBar != null) {
			mProgressBar.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

	/**
	 * INVISIBLE rather than GONE keeps the hidden button's layout space reserved.
	 */
	private void showPlayButton() {
		mPlayButton.setVisibility(View.VISIBLE);
		mPauseButton.setVisibility(View.INVISIBLE);
	}

	private void showPauseButton() {
		mPlayButton.setVisibility(View.INVISIBLE);
		mPauseButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.v(DEBUG_TAG, "seekbar onStartTrackingTouch()");
		if (mCallback != null) {
			mCallback.onStartTrackingTouch(seekBar);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
		Log.v(DEBUG_TAG, "seekbar onProgressChanged()" + progress);
		if (mCallback != null) {
			mCallback.onProgressChanged(seekBar, progress, fromuser);
		}
		// On the 0 to 1000 scale, any value from 998 up counts as reaching the end, for example
		// 998 of 1000, and switches to the play button. This happens whether or not the user
		// dragged there.
		if (progress > 997) {

			mPlaying = false;
			updatePausePlay();
		}

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.v(DEBUG_TAG, "seekbar onStopTrackingTouch()");
		if (mCallback != null) {
			mCallback.onStopTrackingTouch(seekBar);
		}
	}

	@Override
	public void onClick(View v) {
		// Play and pause update mPlaying and the visible button before notifying the callback; the
		// other buttons only notify.
		final int buttonId = v.getId();
		switch (buttonId) {
		case R.id.video_controller_button_close:
			if (mCallback != null) {
				mCallback.onClickCloseButton();
			}
			break;
		case R.id.video_controller_button_play:
			mPlaying = true;
			updatePausePlay();
			if (mCallback != null) {
				mCallback.onClickPlayButton();
			}
			break;
		case R.id.video_controller_button_pause:
			mPlaying = false;
			updatePausePlay();
			if (mCallback != null) {
				mCallback.onClickPauseButton();
			}
			break;
		case R.id.video_controller_button_bookmark:
			if (mCallback != null) {
				mCallback.onClickAddBookmarkButton();
			}
			break;
		case R.id.video_controller_button_next_bookmark:
			if (mCallback != null) {
				mCallback.onClickNextBookmarkButton();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Moves the big bookmark pin with the finger. With no big pin it returns false so the event is
	 * not consumed; otherwise every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBigBookmarkPin == null) {
			return false;
		}
		// Raw screen coordinates stay valid while the pin's margins change, so the delta taken at
		// ACTION_DOWN keeps working during the drag.
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		if (!mBigBookmarkPinHolding) {
			mBigBookmarkPinHolding = true;
			mBigBookmarkPinCancelling = true;
		}
		Log.v(DEBUG_TAG, "touching book mark viewtouching" + X + "marrrrr" + Y);
		// Masking strips the pointer index bits, so secondary-pointer events match the
		// POINTER_DOWN and POINTER_UP cases and are ignored.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			RelativeLayout.LayoutParams lParams1 = (RelativeLayout.LayoutParams) mBigBookmarkPin
					.getLayoutParams();
			_xDelta = X - lParams1.leftMargin;
			_yDelta = Y - lParams1.topMargin;
			break;
		case MotionEvent.ACTION_UP:
			if (mCallback != null) {
				Log.v(DEBUG_TAG,
						"touching book mark cancelling: "
								+ (Integer) mBigBookmarkPin.getTag());
				mCallback.endTouchBookmarkPin((Integer) mBigBookmarkPin
						.getTag());
				mBigBookmarkPinHolding = false;
				mBigBookmarkPinCancelling = false;
			}
			// Cancelling is false here only when the callback branch above has just cleared it, so
			// the pin is removed after endTouchBookmarkPin; with no callback the pin stays in
			// place.
			if (!mBigBookmarkPinCancelling) {
				mBigBookmarkPinCancelling = true;
				mViewRelativeLayout.removeView(mBigBookmarkPin);
				mBigBookmarkPin = null;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:

			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			if (mCallback != null) {
				mCallback.touchingBookmarkPin();
			}
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBigBookmarkPin
					.getLayoutParams();
			// Example: if the finger went down 20 px right of the pin's left margin, moving to raw
			// x 300 sets leftMargin to 280.
			layoutParams.leftMargin = X - _xDelta;
			layoutParams.topMargin = Y - _yDelta;
			layoutParams.rightMargin = -250;
			layoutParams.bottomMargin = -250;
			mBigBookmarkPin.setLayoutParams(layoutParams);
			break;
		}
		return true;
	}

	/**
	 * uniqueDown is true only for the first ACTION_DOWN of a press, so repeats and key-up events
	 * do nothing. The handled keys still return true on those events, so they are consumed.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		int keyCode = event.getKeyCode();
		boolean uniqueDown = event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN;
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_SPACE) {
			if (uniqueDown && mPauseButton != null) {
				// The play/pause toggle keys only move focus to the pause button; they do not
				// change mPlaying or notify the callback.
				mPauseButton.requestFocus();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (uniqueDown) {
				mPlaying = true;
				updatePausePlay();
				if (mCallback != null) {
					mCallback.onClickPlayButton();
				}
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (uniqueDown) {
				mPlaying = false;
				updatePausePlay();
				if (mCallback != null) {
					mCallback.onClickPauseButton();
				}
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
			// Volume keys go to the default dispatch so they keep their normal behaviour.
			return super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			if (uniqueDown) {
				hide();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Starts in the playing state, so the next updatePausePlay shows the pause button.
	 */
	public void init() {
		mPlaying = true;
	}

	/**
	 * Uses mProgressBar with no null check, so setAnchorView must already have built the
	 * controller.
	 */
	public void setProgressBarDuration(int duration) {
		Log.v(DEBUG_TAG, "mprogressbar gerduration");
		mProgressBar.setVideoDuration(duration);
	}

	public void addBookmarkPin(LessonBookmark lessonBookmark, int position) {
		mProgressBar.addBookmarkPin(lessonBookmark, position);
	}

	public void addQuestionPin(int position) {
		mProgressBar.addQuestionPin(position);
	}


	/**
	 * Adds this view to the bottom of the anchor at full width and content height. updatePausePlay
	 * runs even when the view is already showing, which refreshes the button.
	 */
	public void show() {
		if (!mShowing && mAnchor != null) {

			if (mPauseButton != null) {
				mPauseButton.requestFocus();
			}
			FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM);

			mAnchor.addView(this, tlp);
			mShowing = true;
		}
		updatePausePlay();

	}

	public void hide() {

		if (mAnchor != null) {
			try {
				// removeView may throw IllegalArgumentException if this view is not a child of the
				// anchor; it is caught and logged, and mShowing is cleared either way.
				mAnchor.removeView(this);

			} catch (IllegalArgumentException ex) {
				Log.w("MediaController", "already removed");
			}
			mShowing = false;

		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * duration is only a guard: a zero or negative value skips the update, and position is passed
	 * to the bar unchanged.
	 */
	public void setProgress(int position, int duration) {
		if (mProgressBar != null) {
			if (duration > 0) {
				mProgressBar.updateCurrentTime(position);
			}
		}
	}

	public void updateBufferPosition(int position) {

		if (mProgressBar != null) {
			mProgressBar.updateBufferPosition(position);
		}
	}

	/**
	 * Returns early until the layout has been inflated and a pause button has been found.
	 */
	public void updatePausePlay() {

		if (mRoot == null || mPauseButton == null) {
			return;
		}
		if (mPlaying) {
			showPauseButton();
		} else {
			showPlayButton();
		}

	}

	/**
	 * Runs when the progress bar reports a bookmark selection, and creates the big pin only if
	 * none exists yet. The pin copies the small pin's tag, which onTouchEvent later reads as an
	 * Integer.
	 */
	@Override
	public void bookmarkDidSelected(View v, MotionEvent event) {
		if (mBigBookmarkPin == null) {
			if (mCallback != null) {
				mCallback.beginTouchBookmarkPin();
			}
			mBigBookmarkPin = new ImageView(mContext);
			mBigBookmarkPin.setImageResource(R.drawable.video_icon_bookmark);

			mBigBookmarkPin.setTag(v.getTag());
			mBigBookmarkPin.setOnTouchListener(new OnTouchListener() {

				float raw_x, raw_y;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final int action = event.getAction();
					switch (action) {

					case MotionEvent.ACTION_MOVE:

						Log.v(DEBUG_TAG,
								"touching book mark moving" + event.getRawX()
										+ "  " + event.getRawY());
						// keep the pin centred under the finger
						int[] parentLoc = new int[2];
						((View) v.getParent()).getLocationOnScreen(parentLoc);
						// Converts screen coordinates to the parent's coordinates, then centres
						// the pin on the finger; for an 80 px pin at parent x 300 this gives left
						// 260 and right 340.
						raw_x = event.getRawX() - parentLoc[0];
						raw_y = event.getRawY() - parentLoc[1];
						int l = (int) (raw_x - mBigBookmarkPin.getWidth() / 2);
						int t = (int) (raw_y - mBigBookmarkPin.getHeight() / 2);
						int r = (int) (raw_x + mBigBookmarkPin.getWidth() / 2);
						int b = (int) (raw_y + mBigBookmarkPin.getHeight() / 2);
						v.layout(l, t, r, b);
						break;

					}
					// Consumes every event on the big pin, including non-move actions, which it
					// ignores.
					return true;
				}

			});
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					80, 80);
			// The 80 by 80 pin is placed 60 px right of the selected pin's left edge and 550 px
			// from the top of the layout.
			params.leftMargin = v.getLeft() + 60;
			params.topMargin = 400 + 150;
			// The small pin is hidden only when no drag is already in progress.
			if (!mBigBookmarkPinHolding) {
				v.setVisibility(View.INVISIBLE);
			}
			mViewRelativeLayout.addView(mBigBookmarkPin, params);

		}

	}

}
