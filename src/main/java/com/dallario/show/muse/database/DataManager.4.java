package com.dallario.show.muse.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.beyondz.android.library.BZDevice;
import com.dallario.show.muse.celebrity.Celebrity;
import com.dallario.show.muse.celebrity.CelebrityCellData;
import com.dallario.show.muse.celebrity.CelebritySearch;
import com.dallario.show.muse.celebrity.CelebritySequence;
import com.dallario.show.muse.lesson.AnswerSubmission;
import com.dallario.show.muse.lesson.Assignment;
import com.dallario.show.muse.lesson.AssignmentSubmission;
import com.dallario.show.muse.lesson.VideoPlayLog;
import com.dallario.show.muse.lesson.VideoShareLog;
import com.dallario.show.muse.main.AppManager;
import com.dallario.show.muse.shop.CoinProduct;
import java.util.ArrayList;
import java.util.List;

/**
 * Local SQLite store for the app's data. Every public method is synchronized and opens the
 * database at its start and closes it before returning, so calls on one instance run one at a time
 * and never overlap.
 */
public class DataManager {

	// #####################  General

	private Context mContext;

	private SQLiteDatabase mDatabase;

	// #####################  Video

	// // Service

	public synchronized VideoPlayLog createVideoPlayLog(int lessonId, int userId) {
		// Zero-padded "yyyy-MM-dd HH:mm:ss" strings sort as text in time order, e.g. "09:05:00"
		// before "10:00:00". The ORDER BY creation_time queries rely on this.
		String creationTime = BZDevice.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss");
		VideoPlayLog videoPlayLog = new VideoPlayLog();
		videoPlayLog.setCreationTime(creationTime);
		videoPlayLog.setLessonId(lessonId);
		videoPlayLog.setUserId(userId);
		// The local start time is the same instant as the creation time.
		videoPlayLog.setLocalStartTime(creationTime);

		String sql = "INSERT INTO bzShowMuse_video_play_log (creation_time, lesson_id, user_id, local_start_time) VALUES (?1, ?2, ?3, ?4)";

		this.openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindString(1, videoPlayLog.getCreationTime());
		statement.bindLong(2, videoPlayLog.getLessonId());
		statement.bindLong(3, videoPlayLog.getUserId());
		statement.bindString(4, videoPlayLog.getLocalStartTime());
		long result = statement.executeInsert();
		// executeInsert returns a long row id, which is narrowed to int here. A failed insert
		// yields -1, and the check below turns that into a null return.
		videoPlayLog.setRecordId((int) result);

		statement.close();
		this.closeDatabase();

		// A non-positive row id is treated as a failed insert, and null is returned instead of the
		// record.
		if (result <= 0) {
			videoPlayLog = null;
		}
		return videoPlayLog;
	}

	public synchronized void updateVideoShareLog(VideoShareLog videoShareLog) {
		String sql = "UPDATE bzShowMuse_video_share_log SET uploaded = ? WHERE id = ?";

		this.openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		int index = 1;
		statement.bindLong(index++, videoShareLog.isUploadedIntValue());
		statement.bindLong(index++, videoShareLog.getRecordId());
		int result = statement.executeUpdateDelete();
		// The update targets a single id, so a count of 0 means no row had that id. It is only
		// logged, not raised.
		if (result != 1) {
			Log.e("DataManager", "### updateVideoShareLog: result = " + result);
		}
		statement.close();
		this.closeDatabase();
	}

	public synchronized VideoShareLog createVideoShareLog(int lessonId, int userId, int sharePlatform, String postId) {
		String creationTime = BZDevice.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss");
		VideoShareLog videoShareLog = new VideoShareLog();
		videoShareLog.setCreationTime(creationTime);
		// The local share time is the same instant as the creation time.
		videoShareLog.setLocalShareTime(creationTime);
		videoShareLog.setUserId(userId);
		videoShareLog.setLessonId(lessonId);
		videoShareLog.setSharePlatform(sharePlatform);
		videoShareLog.setPostId(postId);

		String sql = "INSERT INTO bzShowMuse_video_share_log (creation_time, local_share_time, user_id, lesson_id, share_platform, post_id) VALUES (?1, ?2, ?3, ?4, ?5, ?6)";

		this.openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindString(1, videoShareLog.getCreationTime());
		statement.bindString(2, videoShareLog.getLocalShareTime());
		statement.bindLong(3, videoShareLog.getUserId());
		statement.bindLong(4, videoShareLog.getLessonId());
		statement.bindLong(5, videoShareLog.getSharePlatform());
		statement.bindString(6, videoShareLog.getPostId());
		long result = statement.executeInsert();
		videoShareLog.setRecordId((int) result);

		statement.close();
		this.closeDatabase();

		if (result <= 0) {
			videoShareLog = null;
		}
		return videoShareLog;
	}

	// #####################  Lesson Answer

	// // Service

	public synchronized void updateAnswerSubmission(AnswerSubmission answerSubmission) {
		String sql = "UPDATE bzShowMuse_answer_submission SET uploaded = ? WHERE id = ?";

		this.openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		int index = 1;
		statement.bindLong(index++, answerSubmission.isUploadedIntValue());
		statement.bindLong(index++, answerSubmission.getRecordId());
		int result = statement.executeUpdateDelete();
		if (result != 1) {
			Log.e("DataManager", "### updateAnswerSubmission: result = " + result);
		}
		statement.close();
		this.closeDatabase();
	}

	public synchronized AnswerSubmission createAnswerSubmissionRecord(String selectedAns, boolean correct, boolean skip,
			int userId, int questionId) {
		String creationTime = BZDevice.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss");
		AnswerSubmission answerSubmission = new AnswerSubmission();
		answerSubmission.setCreationTime(creationTime);
		answerSubmission.setUserId(userId);
		answerSubmission.setQuestionId(questionId);
		answerSubmission.setSelectedAns(selectedAns);
		answerSubmission.setCorrect(correct);
		answerSubmission.setSkip(skip);
		answerSubmission.setUploaded(false);

		String sql = "INSERT INTO bzShowMuse_answer_submission (creation_time, user_id, question_id, selected_ans, "
				+ "correct, skip, uploaded) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)";

		this.openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindString(1, answerSubmission.getCreationTime());
		statement.bindLong(2, answerSubmission.getUserId());
		statement.bindLong(3, answerSubmission.getQuestionId());
		statement.bindString(4, answerSubmission.getSelectedAns());
		statement.bindLong(5, answerSubmission.isCorrectIntValue());
		statement.bindLong(6, answerSubmission.isSkipIntValue());
		statement.bindLong(7, answerSubmission.isUploadedIntValue());
		long result = statement.executeInsert();
		answerSubmission.setRecordId((int) result);

		statement.close();
		this.closeDatabase();

		if (result <= 0) {
			answerSubmission = null;
		}
		return answerSubmission;
	}

	// #####################  Lesson Assignment

	// // Service

	public synchronized void updateAssignments(List<Assignment> assignmentList) {
		// A null list does nothing, and the database is not opened.
		if (assignmentList != null) {
			this.openDatabase();
			mDatabase.beginTransaction();
			try {
				// INSERT OR REPLACE deletes any row that conflicts on a unique key and then
				// inserts the new one, so a row sent again overwrites the stored one instead of
				// failing.
				String sql = "INSERT OR REPLACE INTO bzShowMuse_assignment (creation_time, update_time, id, "
						+ "lesson_id, requirement, type, resubmit_day, active) VALUES "
						+ "(?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)";
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (Assignment item : assignmentList) {
					int index = 1;
					// Binding order must match the column list above. bindString throws
					// IllegalArgumentException on null, which aborts and rolls back the batch.
					statement.bindString(index++, item.getCreationTime());
					statement.bindString(index++, item.getUpdateTime());
					statement.bindLong(index++, item.getAssignmentId());
					statement.bindLong(index++, item.getLessonId());
					statement.bindString(index++, item.getRequirement());
					statement.bindLong(index++, item.getType().getValue());
					statement.bindLong(index++, item.getResubmitDay());
					statement.bindLong(index++, item.isActiveIntValue());
					statement.execute();
				}
				// This line is reached only if every row was written. If any bind or execute
				// throws, endTransaction rolls back the whole batch, so the table keeps its
				// previous rows instead of a partial list.
				mDatabase.setTransactionSuccessful();
				Log.d("DataManager", "updateAssignments: " + assignmentList.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				mDatabase.endTransaction();
				this.closeDatabase();
			}
		}
	}

	public synchronized Assignment getAssignmentByLessonId(int lessonId) {
		String sql = "SELECT * FROM bzShowMuse_assignment WHERE lesson_id = ?";
		String[] args = new String[] { Integer.toString(lessonId) };

		this.openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		Assignment assignment = null;
		// If several assignments share the lesson id, only the first matching row is used. The
		// result is null when none match.
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			assignment = new Assignment();
			assignment.setCreationTime(this.getStringFromColumn(cursor, "creation_time"));
			assignment.setUpdateTime(this.getStringFromColumn(cursor, "update_time"));
			assignment.setAssignmentId(this.getIntFromColumn(cursor, "id"));
			assignment.setLessonId(this.getIntFromColumn(cursor, "lesson_id"));
			assignment.setRequirement(this.getStringFromColumn(cursor, "requirement"));
			assignment.setType(this.getIntFromColumn(cursor, "type"));
			assignment.setResubmitDay(this.getIntFromColumn(cursor, "resubmit_day"));
			assignment.setActive(this.getIntFromColumn(cursor, "active"));
		}
		cursor.close();
		this.closeDatabase();
		return assignment;
	}

	public synchronized void updateAssignmentSubmissions(List<AssignmentSubmission> submissionList) {
		if (submissionList != null) {
			this.openDatabase();
			mDatabase.beginTransaction();
			try {
				String sql = "INSERT OR REPLACE INTO bzShowMuse_assignment_submission (creation_time, id, assignment_id, "
						+ "user_id, assignment_file, assignment_file_size) VALUES "
						+ "(?1, ?2, ?3, ?4, ?5, ?6)";
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (AssignmentSubmission item : submissionList) {
					int index = 1;
					statement.bindString(index++, item.getCreationTime());
					statement.bindLong(index++, item.getRecordId());
					statement.bindLong(index++, item.getAssignmentId());
					statement.bindLong(index++, item.getUserId());
					statement.bindString(index++, item.getAssignmentFile());
					statement.bindLong(index++, item.getAssignmentFileSize());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d("DataManager", "updateAssignmentSubmissions: " + submissionList.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				mDatabase.endTransaction();
				this.closeDatabase();
			}
		}
	}

	public synchronized List<AssignmentSubmission> getAssignmentSubmissionsByUserIdAndAssignmentId(int userId,
			int assignmentId) {
		String sql = "SELECT * FROM bzShowMuse_assignment_submission WHERE user_id = ? AND assignment_id = ? "
				+ "ORDER BY creation_time ASC";
		String[] args = new String[] { Integer.toString(userId), Integer.toString(assignmentId) };

		this.openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		// Returns an empty list, never null, when nothing matches. Rows are oldest first.
		List<AssignmentSubmission> submissionList = new ArrayList<AssignmentSubmission>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AssignmentSubmission assignmentSubmission = this.parseAssignmentSubmissionFromCursor(cursor);
			submissionList.add(assignmentSubmission);
			cursor.moveToNext();
		}
		cursor.close();
		this.closeDatabase();
		return submissionList;
	}

	public synchronized AssignmentSubmission getLastAssignmentSubmissionByUserIdAndAssignmentId(int userId,
			int assignmentId) {
		String sql = "SELECT * FROM bzShowMuse_assignment_submission WHERE user_id = ? AND assignment_id = ? "
				+ "ORDER BY creation_time DESC LIMIT 1";
		String[] args = new String[] { Integer.toString(userId), Integer.toString(assignmentId) };

		this.openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		AssignmentSubmission assignmentSubmission = null;
		// Ordering by creation_time descending with LIMIT 1 gives the newest submission. The
		// result is null when there is none.
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			assignmentSubmission = this.parseAssignmentSubmissionFromCursor(cursor);
		}
		cursor.close();
		this.closeDatabase();
		return assignmentSubmission;
	}

	/**
	 * Reads only the row the cursor is on. The caller positions the cursor and closes it.
	 */
	private AssignmentSubmission parseAssignmentSubmissionFromCursor(Cursor cursor) {
		AssignmentSubmission assignmentSubmission = new AssignmentSubmission();
		assignmentSubmission.setCreationTime(this.getStringFromColumn(cursor, "creation_time"));
		assignmentSubmission.setRecordId(this.getIntFromColumn(cursor, "id"));
		assignmentSubmission.setAssignmentId(this.getIntFromColumn(cursor, "assignment_id"));
		assignmentSubmission.setUserId(this.getIntFromColumn(cursor, "user_id"));
		assignmentSubmission.setAssignmentFile(this.getStringFromColumn(cursor, "assignment_file"));
		assignmentSubmission.setAssignmentFileSize(this.getIntFromColumn(cursor, "assignment_file_size"));
		return assignmentSubmission;
	}


	// #####################  Celebrity

	// // Service

	public synchronized void updateCelebrities(List<Celebrity> celebList) {
		if (celebList != null) {
			this.openDatabase();
			mDatabase.beginTransaction();
			try {
				final String qTemplate = "INSERT OR REPLACE INTO %s "
						+ "(%s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES "
						+ "(?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9)";
				// Table and column names are filled into the template with String.format, while
				// the row values go in as bound parameters.
				String sql = String.format(qTemplate,
						"bzShowMuse_celebrity",
						"creation_time", "update_time", "id", "celebrity_name",
						"profile_img", "introduction", "facebook_page", "weibo_page", "active");
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (Celebrity celebrity : celebList) {
					int index = 1;
					statement.bindString(index++, celebrity.getCreationTime());
					statement.bindString(index++, celebrity.getUpdateTime());
					statement.bindLong(index++, celebrity.getCelebrityId());
					statement.bindString(index++, celebrity.getCelebrityName());
					statement.bindString(index++, celebrity.getProfileImg());
					statement.bindString(index++, celebrity.getIntroduction());
					statement.bindString(index++, celebrity.getFacebookPage());
					statement.bindString(index++, celebrity.getWeiboPage());
					statement.bindLong(index++, celebrity.isActiveIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d("DataManager", "updateCelebrities: " + celebList.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				mDatabase.endTransaction();
				this.closeDatabase();
			}
		}
	}

	public synchronized List<Celebrity> getAllAvailableCelebrities() {
		// sort by celebrity sequence
		// id of bzShowMuse_celebrity = celebrity_id of bzShowMuse_celebrity_sequence
		final String qTemplate = "SELECT a.* FROM %s AS a, %s AS b "
				+ "WHERE a.%s = b.%s AND a.%s = 1 ORDER BY b.%s DESC";
		String sql = String.format(qTemplate,
				"bzShowMuse_celebrity", "bzShowMuse_celebrity_sequence", "id", "celebrity_id",
				"active", "display_order");
		this.openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, null);
		List<Celebrity> celebList = new ArrayList<Celebrity>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Celebrity celebrity = this.parseCelebrityFromCursor(cursor);
			celebList.add(celebrity);
			cursor.moveToNext();
		}
		cursor.close();
		this.closeDatabase();
		return celebList;
	}

	public synchronized List<CelebrityCellData> getAllAvailableCelebrityCellData(int userId) {
		// This nested call opens and closes the database on its own. Java monitors are reentrant,
		// so calling one synchronized method from another on the same instance does not block.
		List<Celebrity> celebrities = this.getAllAvailableCelebrities();
		final String qUnlocked = "SELECT EXISTS (SELECT 1 FROM %s AS d "
				+ "WHERE %s = ? AND a.%s = d.%s)";
		String subUnlocked = String.format(qUnlocked,
				"bzShowMuse_user_unlocked_lesson", "user_id", "id", "lesson_id");
		final String qTemplate = "SELECT a.*, (%s) AS %s FROM %s AS a, %s AS b, %s AS c "
				+ "WHERE a.%s = b.%s AND a.%s = c.%s AND b.%s = ? AND a.%s = 1 AND (a.%s = %d OR %s = 1) "
				+ "ORDER BY c.%s DESC";
		String sql = String.format(qTemplate,
				subUnlocked, "unlocked",
				"bzShowMuse_lesson", "bzShowMuse_course", "bzShowMuse_lesson_sequence",
				"course_id", "id", "id", "lesson_id", "celebrity_id", "active",
				"type", Integer.valueOf(1), "unlocked",
				"display_order");
		Log.d("DataManager", "getAllAvailableCelebrityCellData: " + sql);

		this.openDatabase();

		List<CelebrityCellData> celebrityCellDataList = new ArrayList<CelebrityCellData>();
		// There is one cell per celebrity, in the order returned above. The lesson cells for each
		// celebrity id are loaded through AppManager.
		for (Celebrity c : celebrities) {
			CelebrityCellData celebrityCellData = new CelebrityCellData();
			celebrityCellData.setLessonCellList(AppManager.getInstance(mContext)
					.loadLessonCellDataByCelebrityId(c.getCelebrityId()));
			celebrityCellData.setCelebrity(c);
			celebrityCellDataList.add(celebrityCellData);
		}
		this.closeDatabase();
		return celebrityCellDataList;
	}

	public synchronized Celebrity getCelebrityById(int celebrityId) {
		String sql = "SELECT * FROM bzShowMuse_celebrity WHERE id= ?";
		String[] args = new String[] { Integer.toString(celebrityId) };
		this.openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		Celebrity celebrity = null;
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			celebrity = this.parseCelebrityFromCursor(cursor);
		}
		cursor.close();
		this.closeDatabase();
		return celebrity;
	}

	public synchronized List<Celebrity> getUserCelebrities(int userId) {
		// DISTINCT applies to the whole selected row (id and name together). Rows come from lesson
		// views joined to this user's lesson transactions and to the course, newest transaction
		// first.
		final String qTemplate = "SELECT DISTINCT(c.%s), a.%s FROM %s AS a, %s AS b, %s AS c "
				+ "WHERE a.%s=b.%s AND b.%s=? AND a.%s=c.%s ORDER BY b.%s DESC";
		String sql = String.format(qTemplate,
				"celebrity_id", "celebrity_name",
				"bzShowMuse_lesson_view", "bzShowMuse_lesson_transaction", "bzShowMuse_course",
				"id", "lesson_id", "user_id", "course_id", "id", "creation_time");
		String[] args = new String[] { String.valueOf(userId) };
		this.openDatabase();
		Cursor cursor = mDatabase.rawQuery(sql, args);
		List<Celebrity> celebList = new ArrayList<Celebrity>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Celebrity celebrity = new Celebrity();
			// Columns are read by position, so the select list must keep celebrity_id first and
			// celebrity_name second.
			celebrity.setCelebrityId(cursor.getInt(0));
			celebrity.setCelebrityName(cursor.getString(1));
			celebList.add(celebrity);
			cursor.moveToNext();
		}
		cursor.close();
		this.closeDatabase();
		return celebList;
	}

	/**
	 * Reads only the row the cursor is on. The caller positions the cursor and closes it.
	 */
	private Celebrity parseCelebrityFromCursor(Cursor cursor) {
		Celebrity celebrity = new Celebrity();
		celebrity.setCreationTime(this.getStringFromColumn(cursor, "creation_time"));
		celebrity.setUpdateTime(this.getStringFromColumn(cursor, "update_time"));
		celebrity.setCelebrityId(this.getIntFromColumn(cursor, "id"));
		celebrity.setCelebrityName(this.getStringFromColumn(cursor, "celebrity_name"));
		celebrity.setProfileImg(this.getStringFromColumn(cursor, "profile_img"));
		celebrity.setIntroduction(this.getStringFromColumn(cursor, "introduction"));
		celebrity.setFacebookPage(this.getStringFromColumn(cursor, "facebook_page"));
		celebrity.setWeiboPage(this.getStringFromColumn(cursor, "weibo_page"));
		celebrity.setActive(this.getIntFromColumn(cursor, "active"));
		return celebrity;
	}


	// #####################  Celebrity Search

	public synchronized void updateCelebritySearch(CelebritySearch celebritySearch) {
		String sql = "UPDATE bzShowMuse_celebrity_search SET uploaded = ? WHERE id = ?";
		this.openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		int index = 1;
		statement.bindLong(index++, celebritySearch.isUploadedIntValue());
		statement.bindLong(index++, celebritySearch.getRecordId());
		int result = statement.executeUpdateDelete();
		if (result != 1) {
			Log.e("DataManager", "### updateCelebritySearch: result = " + result);
		}
		statement.close();
		this.closeDatabase();
	}

	public synchronized CelebritySearch createCelebritySearchRecord(String keyword, int userId) {
		String creationTime = BZDevice.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss");
		CelebritySearch celebritySearch = new CelebritySearch();
		celebritySearch.setCreationTime(creationTime);
		celebritySearch.setUserId(userId);
		celebritySearch.setSearchKeyword(keyword);
		celebritySearch.setUploaded(false);

		String sql = "INSERT INTO bzShowMuse_celebrity_search (creation_time, user_id, search_keyword, uploaded) "
				+ "VALUES (?1, ?2, ?3, ?4)";

		this.openDatabase();
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		statement.bindString(1, celebritySearch.getCreationTime());
		statement.bindLong(2, celebritySearch.getUserId());
		statement.bindString(3, celebritySearch.getSearchKeyword());
		statement.bindLong(4, celebritySearch.isUploadedIntValue());
		long result = statement.executeInsert();
		celebritySearch.setRecordId((int) result);

		statement.close();
		this.closeDatabase();

		// Unlike the other create methods, the record is returned even when the insert fails. Its
		// record id is then -1, the value executeInsert gives on failure.
		return celebritySearch;
	}

	// #####################  Celebrity Sequence

	// // Service

	public synchronized void updateCelebritySequences(List<CelebritySequence> celebritySequences) {
		// A null list does nothing. An empty list opens a transaction that commits no rows.
		if (celebritySequences != null) {
			final String qTemplate = "INSERT OR REPLACE INTO %s (%s, %s, %s) "
					+ "VALUES (?1, ?2, ?3)";
			String sql = String.format(qTemplate,
					"bzShowMuse_celebrity_sequence",
					"update_time", "celebrity_id", "display_order");
			this.openDatabase();
			mDatabase.beginTransaction();
			try {
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (CelebritySequence cs : celebritySequences) {
					int index = 1;
					statement.bindString(index++, cs.getUpdateTime());
					statement.bindLong(index++, cs.getCelebrityId());
					statement.bindLong(index++, cs.getDisplayOrder());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			finally {
				mDatabase.endTransaction();
				this.closeDatabase();
			}
		}
	}

	// #####################  Coin

	// //  Coin Product

	public synchronized void updateCoinProducts(List<CoinProduct> productList) {
		if (productList != null) {
			this.openDatabase();
			mDatabase.beginTransaction();
			try {
				final String qTemplate = "INSERT OR REPLACE INTO %s "
						+ "(%s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES "
						+ "(?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10)";
				String sql = String.format(qTemplate,
						"bzShowMuse_coin_product",
						"creation_time", "update_time", "id", "product_key", "title",
						"description", "price", "coin_value", "display_order", "available");
				SQLiteStatement statement = mDatabase.compileStatement(sql);
				for (CoinProduct coinProduct : productList) {
					int index = 1;
					statement.bindString(index++, coinProduct.getCreationTime());
					statement.bindString(index++, coinProduct.getUpdateTime());
					statement.bindLong(index++, coinProduct.getProductId());
					statement.bindString(index++, coinProduct.getProductKey());
					statement.bindString(index++, coinProduct.getTitle());
					statement.bindString(index++, coinProduct.getProductDescription());
					// Price is stored as a floating-point value. The other numeric fields are
					// bound as integers.
					statement.bindDouble(index++, coinProduct.getPrice());
					statement.bindLong(index++, coinProduct.getCoinValue());
					statement.bindLong(index++, coinProduct.getDisplayOrder());
					statement.bindLong(index++, coinProduct.isAvailableIntValue());
					statement.execute();
				}
				mDatabase.setTransactionSuccessful();
				Log.d("DataManager", "updateCoinProducts: " + productList.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				mDatabase.endTransaction();
				this.closeDatabase();
			}
		}
	}

}
