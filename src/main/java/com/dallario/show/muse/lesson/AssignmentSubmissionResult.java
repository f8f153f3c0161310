/*
 * Extends the shared ApiResult with a list of assignment submissions, named by KEY_SUBMISSIONS.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.network.ApiResult;

import java.util.List;

public class AssignmentSubmissionResult extends ApiResult {
	public final static String KEY_SUBMISSIONS = "submissions";
	
	/**
	 * Null until setRecords is called; the getter returns the same list reference.
	 */
	private List<AssignmentSubmission> mRecords;

	public AssignmentSubmissionResult() {}

	public List<AssignmentSubmission> getRecords() {
		return mRecords;
	}

	public void setRecords(List<AssignmentSubmission> records) {
		this.mRecords = records;
	}
	
}
