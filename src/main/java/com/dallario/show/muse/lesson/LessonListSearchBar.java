/*
 * Wraps the shared SearchBar widget in a lesson-list row. The constructors inflate the row layout
 * into this view and cache the SearchBar, and the remaining methods forward text and text-change
 * listeners to it.
 */
package com.dallario.show.muse.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dallario.show.muse.R;
import com.dallario.show.muse.utils.SearchBar;

public class LessonListSearchBar extends RelativeLayout {
	private SearchBar mSearchBar;
	
	public LessonListSearchBar(Context context) {
		this(context, null, 0);
	}
	
	public LessonListSearchBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public LessonListSearchBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}
	
	public SearchBar getSearchBar() {
		return mSearchBar;
	}
	
	public void setTextChangedListener(SearchBar.OnTextChangedListener onTextChangedListener) {
		mSearchBar.setTextChangedListener(onTextChangedListener);
	}
	
	private void setupView() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.row_lesson_search_bar, this, true);
		
		mSearchBar = (SearchBar)findViewById(R.id.search_bar);
		mSearchBar.setFocusable(true);
	}
	
	public void setText(String text) {
		// Sets the EditText directly, so any TextWatchers on that EditText fire just as they would
		// for typed text.
		mSearchBar.getEditText().setText(text);
	}
}
