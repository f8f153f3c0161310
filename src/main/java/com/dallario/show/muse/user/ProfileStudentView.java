package com.dallario.show.muse.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dallario.show.muse.R;

/**
 * Profile view that shows the lesson assignment layout.
 */
public class ProfileStudentView extends RelativeLayout implements View.OnClickListener
{
	private RelativeLayout mContentLayout;

	public ProfileStudentView(Context context)
	{
		this(context, null);
	}

	public ProfileStudentView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * All constructors chain here, so the layout is inflated whether the view is created in code
	 * or from XML.
	 */
	public ProfileStudentView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		setupView();
	}

	/**
	 * Sets up this view.
	 */
	public void setupView()
	{
		// Get the Android layout inflater system service.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Load and attach the layout associated with this view
		// to this view group.
		inflater.inflate(R.layout.view_lesson_assignment, this, true);
	}

	@Override
	public void onClick(View v)
	{
		
	}

}
