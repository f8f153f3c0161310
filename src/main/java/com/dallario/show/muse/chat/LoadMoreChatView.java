package com.dallario.show.muse.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;

/**
 * This class provides a custom view for loading more chat history.
 * 
 */
public class LoadMoreChatView extends RelativeLayout implements
		View.OnClickListener {

	public static final String DEBUG_TAG = LoadMoreChatView.class
			.getSimpleName();

	private Button mLoadMoreButton;

	private TextView mLoadMoreTextView;

	private ProgressBar mLoadMoreProgressBar;

	/**
	 * Public, so it can also be assigned directly instead of through setListener.
	 */
	public LoadMoreButtonListener mListener;

	public LoadMoreChatView(Context context) {
		this(context, null, 0);
	}

	public LoadMoreChatView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadMoreChatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}

	public void setListener(LoadMoreButtonListener listener) {
		mListener = listener;
	}

	/**
	 * Initialize the view.
	 */
	private void setupView() {
		// Inflate the layout
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.view_chat_load_more, this, true);
		
		mLoadMoreButton = (Button) findViewById(R.id.load_more_button);
		mLoadMoreTextView = (TextView) findViewById(R.id.load_more_text);
		mLoadMoreProgressBar = (ProgressBar) findViewById(R.id.load_more_progress_bar);

		// Only the button is wired. A tap elsewhere in the view does nothing.
		mLoadMoreButton.setOnClickListener(this);
	}

	/**
	 * Enable/Disable the button.
	 * 
	 * @param clickable
	 *            whether the button can be clicked
	 */
	public void toggleState(boolean clickable) {
		mLoadMoreButton.setFocusable(clickable);
		mLoadMoreButton.setFocusableInTouchMode(clickable);
		// A disabled button fires no clicks, so no second load starts while this view shows the
		// loading state.
		mLoadMoreButton.setEnabled(clickable);

		mLoadMoreTextView.setText(getContext().getString(
				clickable ? R.string.CHAT_LOAD_MORE_HISTORY
						: R.string.CHAT_LOADING_HISTORY));
		
		// The progress bar shows only while loading, alongside the "loading" text.
		mLoadMoreProgressBar
				.setVisibility(clickable ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Clicks are forwarded only while a listener is set.
		if (v == mLoadMoreButton) {
			if (mListener != null) {
				mListener.onLoadMoreButtonClicked();
			}
		}
	}

	/**
	 * Interface for defining customized behaviours for the {@code Button} in
	 * this view.
	 * 
	 */
	public static interface LoadMoreButtonListener {
		/**
		 * Method is called when {@code mLoadMoreButton} is clicked.
		 */
		public void onLoadMoreButtonClicked();
	}
}
