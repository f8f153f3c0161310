/*
 * Models one submitted assignment as a mutable bean, with column-name constants and a constructor
 * that copies a JSON object's fields through the setters. The constructor reads six keys only.
 * Examiner id, score and examination time therefore stay 0 after JSON parsing and must be filled
 * by their setters if needed.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.main.JSONParser;

import org.json.JSONObject;

public class AssignmentSubmission {
	public final static String TABLE_NAME = "bzShowMuse_assignment_submission";
	public final static String COL_RECORD_ID = "id";
	public final static String COL_CREATION_TIME = "creation_time";
	public final static String COL_ASSIGNMENT_ID = "assignment_id";
	public final static String COL_USER_ID = "user_id";
	public final static String COL_ASSIGNMENT_FILE = "assignment_file";
	public final static String COL_ASSIGNMENT_FILE_SIZE = "assignment_file_size";
	public final static String COL_EXAMINER_ID = "examiner_id";
	public final static String COL_SCORE = "score";
	public final static String COL_EXAMINATION_TIME = "examination_time";

	/**
	 * Creation time and the assignment file start as empty strings; the numeric fields start at 0.
	 */
	private String mCreationTime = "";
	private int mRecordId;
	private int mAssignmentId;
	private int mUserId;
	private String mAssignmentFile = "";
	/**
	 * Kept as an int, so sizes above Integer.MAX_VALUE cannot be stored here.
	 */
	private int mAssignmentFileSize;
	private int mExaminerId;
	private int mScore;
	/**
	 * Held as an int, unlike the creation time, which is kept as a string.
	 */
	private int mExaminationTime;

	/**
	 * Leaves every field at its default so callers can fill it through setters.
	 */
	public AssignmentSubmission() {}
	
	public AssignmentSubmission(JSONObject json) {
		setCreationTime(JSONParser.optString(json, COL_CREATION_TIME));
		// Each int key gets 0 as the default argument, the same value the fields hold before the
		// constructor runs.
		setRecordId(JSONParser.optInt(json, COL_RECORD_ID, 0));
		setAssignmentId(JSONParser.optInt(json, COL_ASSIGNMENT_ID, 0));
		setUserId(JSONParser.optInt(json, COL_USER_ID, 0));
		setAssignmentFile(JSONParser.optString(json, COL_ASSIGNMENT_FILE));
		setAssignmentFileSize(JSONParser.optInt(json, COL_ASSIGNMENT_FILE_SIZE, 0));
	}
	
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

	public int getAssignmentId() {
		return mAssignmentId;
	}

	public void setAssignmentId(int assignmentId) {
		this.mAssignmentId = assignmentId;
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		this.mUserId = userId;
	}

	public String getAssignmentFile() {
		return mAssignmentFile;
	}

	public void setAssignmentFile(String assignmentFile) {
		this.mAssignmentFile = assignmentFile;
	}

	public int getAssignmentFileSize() {
		return mAssignmentFileSize;
	}

	public void setAssignmentFileSize(int assignmentFileSize) {
		this.mAssignmentFileSize = assignmentFileSize;
	}

	public int getExaminerId() {
		return mExaminerId;
	}

	public void setExaminerId(int examinerId) {
		this.mExaminerId = examinerId;
	}

	public int getScore() {
		return mScore;
	}

	public void setScore(int score) {
		this.mScore = score;
	}

	public int getExaminationTime() {
		return mExaminationTime;
	}

	public void setExaminationTime(int examinationTime) {
		this.mExaminationTime = examinationTime;
	}
}
