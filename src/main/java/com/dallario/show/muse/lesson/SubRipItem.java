package com.dallario.show.muse.lesson;

/**
 * One subtitle cue from SubRipParser: its sequence number, start and end times in seconds, and a
 * single line of text.
 */
public class SubRipItem {
	private int mItemNumber;
	/**
	 * Seconds with a fraction from the milliseconds, so 00:00:01,500 is stored as 1.5.
	 */
	private double mStartTime;
	private double mEndTime;
	private String mText;

	public int getItemNumber() {
		return mItemNumber;
	}

	public void setItemNumber(int itemNumber) {
		this.mItemNumber = itemNumber;
	}

	public double getStartTime() {
		return mStartTime;
	}

	public void setStartTime(double startTime) {
		this.mStartTime = startTime;
	}

	public double getEndTime() {
		return mEndTime;
	}

	public void setEndTime(double endTime) {
		this.mEndTime = endTime;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
	}
}
