/*
 * Models one answer record as a mutable bean whose column-name constants match its fields. Each
 * boolean can be read as a boolean or as a 1/0 int, and can be set from either form. The flags
 * round-trip through int values this way: isCorrectIntValue turns true into 1, and setCorrect(1)
 * turns it back into true.
 */
package com.dallario.show.muse.lesson;

public class AnswerSubmission {
	public final static String TABLE_NAME = "bzShowMuse_answer_submission";
	public final static String COL_RECORD_ID = "id";
	public final static String COL_CREATION_TIME = "creation_time";
	public final static String COL_USER_ID = "user_id";
	public final static String COL_QUESTION_ID = "question_id";
	public final static String COL_SELECTED_ANS = "selected_ans";
	public final static String COL_CORRECT = "correct";
	public final static String COL_SKIP = "skip";
	public final static String COL_UPLOADED = "uploaded";
	
	/**
	 * The two strings start empty rather than null, while the ints default to 0 and the flags to
	 * false until set.
	 */
	private String mCreationTime = "";
	private int mRecordId;
	private int mUserId;
	private int mQuestionId;
	private String mSelectedAns = "";
	private boolean mCorrect;
	private boolean mSkip;
	private boolean mUploaded;
	
	public String getCreationTime() {
		return mCreationTime;
	}
	public void setCreationTime(String creationTime) {
		this.mCreationTime = creationTime;
	}
	public int getRecordId() {
		return mRecordId;
	}
	public void setRecordId(int recordId) {
		this.mRecordId = recordId;
	}
	public int getUserId() {
		return mUserId;
	}
	public void setUserId(int userId) {
		this.mUserId = userId;
	}
	public int getQuestionId() {
		return mQuestionId;
	}
	public void setQuestionId(int questionId) {
		this.mQuestionId = questionId;
	}
	public String getSelectedAns() {
		return mSelectedAns;
	}
	public void setSelectedAns(String selectedAns) {
		this.mSelectedAns = selectedAns;
	}
	public boolean isCorrect() {
		return mCorrect;
	}
	public int isCorrectIntValue() {
		return this.mCorrect ? 1 : 0;
	}
	public void setCorrect(boolean correct) {
		this.mCorrect = correct;
	}
	/**
	 * Any nonzero value counts as true, so setCorrect(2) or setCorrect(-1) both leave isCorrect
	 * true; only 0 gives false.
	 */
	public void setCorrect(int correct) {
		this.mCorrect = (correct == 0) ? false : true;
	}
	public boolean isSkip() {
		return mSkip;
	}
	public int isSkipIntValue() {
		return this.mSkip ? 1 : 0;
	}
	public void setSkip(boolean skip) {
		this.mSkip = skip;
	}
	/**
	 * Same rule as setCorrect(int): only 0 maps to false.
	 */
	public void setSkip(int skip) {
		this.mSkip = (skip == 0) ? false : true;
	}
	public boolean isUploaded() {
		return mUploaded;
	}
	public int isUploadedIntValue() {
		return mUploaded ? 1 : 0;
	}
	public void setUploaded(boolean uploaded) {
		this.mUploaded = uploaded;
	}
	public void setUploaded(int uploaded) {
		this.mUploaded = (uploaded == 0) ? false : true;
	}
	
}
