/*
 * Compound view that inflates an assignment layout into itself and shows two lines of text:
 * whether the lesson has an assignment, and when, if ever, it was submitted. Whether the view
 * reports itself clickable follows the assignment flag, not the usual clickable state.
 */
package com.dallario.show.muse.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallario.show.muse.R;

public class LessonAssignmentView extends RelativeLayout {

    private TextView mDetailsTextView;
    private TextView mTimeTextView;
    private boolean mClickable;

    public LessonAssignmentView(Context context) {
	this(context, null);
    }

    public LessonAssignmentView(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
    }

    /**
     * All constructors end here, so the layout is inflated and both text views are found before
     * any setter runs.
     */
    public LessonAssignmentView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	setupView();
    }

    /**
     * Reports only mClickable, which is false until setHasAssignment(true) is called; setClickable
     * has no effect on this result.
     */
    @Override
    public boolean isClickable() {
	return this.mClickable;
    }

    private void setupView() {
	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
		Context.LAYOUT_INFLATER_SERVICE);
	inflater.inflate(R.layout.view_lesson_assignment, this, true);

	this.mDetailsTextView = (TextView) this.findViewById(R.id.lesson_assignment_text_details);
	this.mTimeTextView = (TextView) this.findViewById(R.id.lesson_assignment_text_time);
    }

    /**
     * Sets the clickable state and the details text together, so the two always agree.
     */
    public void setHasAssignment(boolean yes) {
	this.mClickable = yes;
	int resId = yes ? R.string.LESSON_HAS_ASSIGNMENT : R.string.LESSON_NO_ASSIGNMENT;
	String text = this.getContext().getString(resId);
	this.mDetailsTextView.setText(text);
    }

    /**
     * A non-null time, even an empty one, is placed into the submitted string resource through
     * String.format; null selects the not-submitted text instead.
     */
    public void setSubmissionTime(String time) {
	String details = null;
	if (time != null) {
	    String formatted = this.getContext().getString(R.string.LESSON_ASSIGNMENT_SUBMITTED);
	    details = String.format(formatted, time);
	} else {
	    details = this.getContext().getString(R.string.LESSON_ASSIGNMENT_NOT_SUBMITTED);
	}

	this.mTimeTextView.setText(details);
    }
}
