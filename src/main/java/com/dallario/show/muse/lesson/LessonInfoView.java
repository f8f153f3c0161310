/*
 * Shows lesson description text collapsed to three lines, with a button that expands or collapses
 * it. After new text is set, a one-shot global layout listener checks the rendered line count:
 * three lines or fewer hides the button and arrow, while longer text shows them and resets to the
 * collapsed state. mToggled records whether the text is expanded and drives both the line limits
 * and the button label and arrow.
 */
package com.dallario.show.muse.lesson;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;

public class LessonInfoView extends RelativeLayout implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
	private TextView mDetailsTextView;
	private Button mExpandButton;
	private ImageView mArrowImageView;
	private boolean mToggled;
	
	public LessonInfoView(Context context) {
		this(context, null, 0);
	}
	
	public LessonInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public LessonInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}
	
	private void setupView() {
		mToggled = false;
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_lesson_info, this, true);
		
		mDetailsTextView = (TextView)findViewById(R.id.lesson_info_text_intro_details);
		mExpandButton = (Button)findViewById(R.id.lesson_info_button_expand);
		mExpandButton.setOnClickListener(this);
		mArrowImageView = (ImageView)findViewById(R.id.lesson_info_image_arrow);
	}
	
	@Override
	public void onClick(View view) {
		toggleExpand();
	}
	
	public void setLessonInfo(String lessonInfo) {
		mDetailsTextView.setText(lessonInfo);
		// The line count is known only after layout, so the check waits for onGlobalLayout, which
		// removes this listener again.
		mDetailsTextView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	
	public void toggleExpand() {
		mToggled = !mToggled;
		if(mToggled) {
			// Expanded state: no minimum and an effectively unlimited maximum, so every line
			// shows.
			mDetailsTextView.setMinLines(0);
			mDetailsTextView.setMaxLines(Integer.MAX_VALUE);
		} else {
			// Collapsed state: between one and three lines.
			mDetailsTextView.setMinLines(1);
			mDetailsTextView.setMaxLines(3);
		}
		updateExpandButton();
	}
	
	private void updateExpandButton() {
		int titleStringId;
		int arrowImageId;
		if(mToggled) {
			titleStringId = R.string.LESSON_BACK;
			arrowImageId = R.drawable.common_icon_arrow_up;
		} else {
			titleStringId = R.string.LESSON_VIEW_DETAILS;
			arrowImageId = R.drawable.common_icon_arrow_down;
		}
		
		mExpandButton.setText(titleStringId);
		mArrowImageView.setImageResource(arrowImageId);
	}
	
	@Override
	public void onGlobalLayout() {
	    Log.v("LESSONINFOVIEW", "TEXT COUNT" + mDetailsTextView.getLineCount());
		// Exactly three lines counts as short, so no expand button appears.
		if(mDetailsTextView.getLineCount() <= 3) {
			mExpandButton.setVisibility(View.INVISIBLE);
			mArrowImageView.setVisibility(View.INVISIBLE);
		} else {
			mExpandButton.setVisibility(View.VISIBLE);
			mArrowImageView.setVisibility(View.VISIBLE);
			// Longer text always starts collapsed, even if the previous text was expanded.
			mToggled = false;
			mDetailsTextView.setMaxLines(3);
			updateExpandButton();
		}
		// The removal method was renamed in API 16, so the older name is used below that level.
		if (Build.VERSION.SDK_INT < 16) {
			mDetailsTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		} else {
			mDetailsTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
	}
}
