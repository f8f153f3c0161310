package com.dallario.show.muse.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dallario.show.muse.R;

/**
 * {@link LessonChatroomView} is used to let users enter the lesson
 * chatroom.
 * 
 */
public class LessonChatroomView extends RelativeLayout implements View.OnClickListener {
    /**
     * The label shown on the chat room button when the view is set up.
     */
    private static final int RES_ID_ENTER_CHATROOM = R.string.LESSON_ENTER_CHATROOM;

    /**
     * The {@link LessonChatroomView} class name.
     */
    public static final String DEBUG_TAG = LessonChatroomView.class.getSimpleName();

    private Button mChatroomButton;

    /**
     * The {@link LessonChatroomViewListener} reference.
     */
    private LessonChatroomViewListener mListener;

    /**
     * Constructor of {@link LessonChatroomView}.
     * @param context the Context the view is running in, through which it can 
     * access the current theme, resources, etc.
     */
    public LessonChatroomView(Context context) {
	this(context, null);
    }

    /**
     * Constructor with a specified AttributeSet of {@link LessonChatroomView}.
     * @param context the Context the view is running in, through which it can 
     * access the current theme, resources, etc.
     * @param attrs the attributes of the XML tag that is inflating the view.
     */
    public LessonChatroomView(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
    }

    /**
     * Constructor with a specified AttributeSet and a an integer reference
     * to a style resource defined in the current theme.
     * @param context the Context the view is running in, through which it can 
     * access the current theme, resources, etc.
     * @param attrs the attributes of the XML tag that is inflating the view.
     * @param defStyle an attribute in the current theme that contains
     * a reference to a style resource that supplies default values for
     * the view. Can be 0 to not look for defaults.
     */
    public LessonChatroomView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);

	/*
	 * Set up the view now.
	 */
	this.setupView();
    }

    /**
     * Set the listener for this view.
     * @param listener the listener to be set.
     */
    public void setListener(LessonChatroomViewListener listener) {
	this.mListener = listener;
    }

    /**
     * Set up the view.
     */
    private void setupView() {
	LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
		Context.LAYOUT_INFLATER_SERVICE);
	inflater.inflate(R.layout.view_lesson_chatroom, this, true);

	/*
	 * Prepare the buttons.
	 */
	this.mChatroomButton = (Button) this.findViewById(R.id.lesson_chatroom_button);
	this.mChatroomButton.setOnClickListener(this);
	// The label is set in code after inflation, so it replaces any text the layout gives the
	// button.
	this.setChatroomButtonText(this.getContext().getString(RES_ID_ENTER_CHATROOM));
    }

    /**
     * Set the text in chatroom button.
     * @param text the text to set.
     */
    private void setChatroomButtonText(String text) {
	// Guards against the button being absent, for example when the layout has no view with that
	// id.
	if (this.mChatroomButton != null) {
	    this.mChatroomButton.setText(text);
	}
    }

    /**
     * setListener must be called before the button can be clicked. There is no null check here, so
     * a click with no listener throws a NullPointerException.
     */
    @Override
    public void onClick(View view) {
	// Only the chat room button registers this view as its click listener. Clicks from any other
	// id fall through and are ignored.
	switch (view.getId()) {
	case R.id.lesson_chatroom_button:
	    this.mListener.onLessonChatroomButtonClicked();
	    break;
	}
    }

    /**
     * The listener interface for {@link LessonChatroomView}'s actions.
     */
    public interface LessonChatroomViewListener {

	/**
	 * Invoked when the chatroom button of this view is being clicked,
	 */
	public void onLessonChatroomButtonClicked();
    }
}
