package com.dallario.show.muse.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.beyondz.android.library.BZDevice;
import com.dallario.show.muse.lesson.LessonBookmark;
import com.dallario.show.muse.lesson.LessonProgress;
import com.dallario.show.muse.lesson.LessonQuestion;
import com.dallario.show.muse.lesson.LessonSearch;
import com.dallario.show.muse.lesson.LessonSequence;
import com.dallario.show.muse.lesson.LessonTransaction;
import com.dallario.show.muse.lesson.UnlockedLesson;
import com.dallario.show.muse.lesson.VideoDownloadLog;
import com.dallario.show.muse.lesson.VideoPlayLog;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the lesson, bookmark, search and video log tables. Each method opens the
 * database, does its work and closes it again. Synchronized methods are serialized on this
 * instance. The lock is reentrant, so updateLessonTransaction can call updateLessonTransactions
 * while holding it.
 */
public class DataManager {

    private SQLiteDatabase mDatabase;

    /**
     * @param sequenceList
     */
    public synchronized void updateLessonSequences(List<LessonSequence> sequenceList) {

        if (null == sequenceList) {
            return;
        }

        openDatabase();
        // setTransactionSuccessful is reached only after every row has executed. endTransaction in
        // the finally block then commits, or rolls back every row written so far if anything
        // threw. A failure is printed and swallowed, so callers cannot tell whether the list was
        // stored.
        mDatabase.beginTransaction();

        try {
            // INSERT OR REPLACE deletes any row that collides on a unique key and inserts the new
            // one. When the list holds two entries with the same key, the later one wins.
            String sql = String.format(
                    "INSERT OR REPLACE INTO %s (%s, %s, %s) VALUES (?, ?, ?)",
                    "bzShowMuse_lesson_sequence", "update_time", "lesson_id", "display_order");

            // One compiled statement serves every row. Each bind overwrites the value left from
            // the previous row before execute runs.
            SQLiteStatement statement = mDatabase.compileStatement(sql);
            for (LessonSequence lessonSequence : sequenceList) {
                statement.bindString(1, lessonSequence.getUpdateTime());
                statement.bindLong(2, lessonSequence.getLessonId());
                statement.bindLong(3, lessonSequence.getDisplayOrder());
                statement.execute();
            }
            mDatabase.setTransactionSuccessful();
            Log.d("DataManager", "updateLessonSequences: " + sequenceList.size());
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * @param questionList
     */
    public synchronized void updateLessonQuestions(List<LessonQuestion> questionList) {
        if (null == questionList) {
            return;
        }

        openDatabase();
        mDatabase.beginTransaction();

        try {
            // The numbered parameters ?1 to ?7 match the bind indices below one for one.
            String sql = "INSERT OR REPLACE INTO bzShowMuse_lesson_question (creation_time, update_time, id, lesson_id, question_file, time, active) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)";

            SQLiteStatement statement = mDatabase.compileStatement(sql);
            for (LessonQuestion lessonQuestion : questionList) {
                statement.bindString(1, lessonQuestion.getCreationTime());
                statement.bindString(2, lessonQuestion.getUpdateTime());
                statement.bindLong(3, lessonQuestion.getQuestionId());
                statement.bindLong(4, lessonQuestion.getLessonId());
                statement.bindString(5, lessonQuestion.getQuestionFile());
                statement.bindDouble(6, lessonQuestion.getTime());
                // Stored as an integer. getAvailableLessonQuestionsByLessonId keeps only rows
                // where this is 1.
                statement.bindLong(7, lessonQuestion.isActiveIntValue());
                statement.execute();
            }

            mDatabase.setTransactionSuccessful();
            Log.d("DataManager", "updateLessonQuestions: " + questionList.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * @param lessonId
     * @return
     */
    public synchronized List<LessonQuestion> getAvailableLessonQuestionsByLessonId(int lessonId) {
        // Only active questions are returned, in ascending order of their time value.
        String sql = "SELECT * FROM bzShowMuse_lesson_question WHERE lesson_id = ? AND active = 1 ORDER BY time ASC";

        String lessonIdString = Integer.toString(lessonId);
        String arguments[] = {lessonIdString};

        openDatabase();

        Cursor cursor = mDatabase.rawQuery(sql, arguments);
        List<LessonQuestion> questionList = new ArrayList<LessonQuestion>();

        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            LessonQuestion question = new LessonQuestion();

            question.setCreationTime(getStringFromColumn(cursor, "creation_time"));
            question.setUpdateTime(getStringFromColumn(cursor, "update_time"));
            question.setQuestionId(getIntFromColumn(cursor, "id"));
            question.setLessonId(getIntFromColumn(cursor, "lesson_id"));
            question.setQuestionFile(getStringFromColumn(cursor, "question_file"));
            // Stored with bindDouble and narrowed back to float when read.
            question.setTime((float)getDoubleFromColumn(cursor, "time"));
            question.setActive(getIntFromColumn(cursor, "active"));

            questionList.add(question);
            cursor.moveToNext();
        }

        cursor.close();

        closeDatabase();

        return questionList;
    }

    /**
     * @param transactionList
     */
    public synchronized void updateLessonTransactions(List<LessonTransaction> transactionList) {

        if (null == transactionList)
            return;

        openDatabase();
        mDatabase.beginTransaction();

        try {
            String sql = String.format(
                    "INSERT OR REPLACE INTO %s (%s, %s, %s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4, ?5, ?6)",
                    "bzShowMuse_lesson_transaction", "creation_time", "update_time", "id", "lesson_id",
                    "user_id", "cost");

            SQLiteStatement statement = mDatabase.compileStatement(sql);
            for (LessonTransaction lessonTransaction : transactionList) {
                statement.bindString(1, lessonTransaction.getCreationTime());
                statement.bindString(2, lessonTransaction.getUpdateTime());
                statement.bindLong(3, lessonTransaction.getTransactionId());
                statement.bindLong(4, lessonTransaction.getLessonId());
                statement.bindLong(5, lessonTransaction.getUserId());
                statement.bindLong(6, lessonTransaction.getCost());
                statement.execute();
            }
            statement.close();
            mDatabase.setTransactionSuccessful();
            Log.d("DataManager", "updateLessonTransactions: " + transactionList.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * @param lessonTransaction
     */
    public synchronized void updateLessonTransaction(LessonTransaction lessonTransaction) {

        if (null == lessonTransaction)
            return;

        // A single transaction goes through the batch method, so it gets the same transaction and
        // error handling.
        List<LessonTransaction> transactionList = new ArrayList<LessonTransaction>();
        transactionList.add(lessonTransaction);
        updateLessonTransactions(transactionList);
    }

    /**
     * Sums the cost of the user's transactions for all lessons of the given course.
     *
     * @param courseId
     * @param userId
     * @return
     */
    public synchronized int getLessonTransactionTotalCost(int courseId, int userId) {
        // An aggregate without GROUP BY always yields exactly one row, even when the user paid for
        // nothing in the course, and SUM is then SQL NULL rather than 0. The subquery limits the
        // sum to lessons whose course_id in bzShowMuse_lesson matches.
        String sql = String.format(
                "SELECT SUM(%s) AS %s FROM %s WHERE %s IN (SELECT %s FROM %s WHERE %s = ?) AND %s = ?",
                "cost", "total", "bzShowMuse_lesson_transaction", "lesson_id", "id", "bzShowMuse_lesson",
                "course_id", "user_id");

        Log.v("DataManager", sql);

        int total = 0;

        String arguments[] = {String.valueOf(courseId), String.valueOf(userId)};

        openDatabase();

        Cursor cursor = mDatabase.rawQuery(sql, arguments);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            total = getIntFromColumn(cursor, "total");
        }

        cursor.close();
        closeDatabase();

        return total;
    }

    /**
     * @param progressList
     */
    public synchronized void updateLessonProgresses(List<LessonProgress> progressList) {
        if (null == progressList)
            return;

        openDatabase();
        mDatabase.beginTransaction();

        try {
            String sql = "INSERT OR REPLACE INTO bzShowMuse_lesson_progress (creation_time, update_time, id, lesson_id, user_id, progress, last_play_progress) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)";

            SQLiteStatement statement = mDatabase.compileStatement(sql);
            for (LessonProgress progress : progressList) {
                statement.bindString(1, progress.getCreationTime());
                statement.bindString(2, progress.getUpdateTime());
                statement.bindLong(3, progress.getProgressId());
                statement.bindLong(4, progress.getLessonId());
                statement.bindLong(5, progress.getUserId());
                statement.bindLong(6, progress.getProgress());
                statement.bindLong(7, progress.getLastPlayProgress());
                statement.execute();
            }

            mDatabase.setTransactionSuccessful();
            Log.d("DataManager", "updateLessonProgresses: " + progressList.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            closeDatabase();
        }
    }

    /**
     * @param progress
     */
    public synchronized void updateLessonProgress(LessonProgress progress) {

        if (null == progress) {
            return;
        }

        // A single progress goes through the batch method, so it gets the same transaction and
        // error handling.
        List<LessonProgress> progressList = new ArrayList<LessonProgress>();
        progressList.add(progress);
        updateLessonProgresses(progressList);
    }

    /**
     * @param userId
     * @param LessonId
     * @return
     */
    public synchronized LessonProgress getLessonProgressByUserIdAndLessonId(int userId, int LessonId) {
        String sql = "SELECT * FROM bzShowMuse_lesson_progress WHERE user_id = ? AND lesson_id = ?";

        String userIdString = Integer.toString(userId);
        String lessonIdString = Integer.toString(LessonId);

        String arguments[] = {userIdString, lessonIdString};

        openDatabase();

        Cursor cursor = mDatabase.rawQuery(sql, arguments);
        LessonProgress progress = null;

        cursor.moveToFirst();
        // Only the first matching row is read. With no match the method returns null.
        if (!cursor.isAfterLast()) {
            progress = new LessonProgress();

            progress.setCreationTime(getStringFromColumn(cursor, "creation_time"));
            progress.setUpdateTime(getStringFromColumn(cursor, "update_time"));
            progress.setProgressId(getIntFromColumn(cursor, "id"));
            progress.setLessonId(getIntFromColumn(cursor, "lesson_id"));
            progress.setUserId(getIntFromColumn(cursor, "user_id"));
            progress.setProgress(getIntFromColumn(cursor, "progress"));
            progress.setLastPlayProgress(getIntFromColumn(cursor, "last_play_progress"));
        }

        cursor.close();

        closeDatabase();

        return progress;
    }

    /**
     * @param unlockedLessons
     */
    public synchronized void updateUnlockedLessons(List<UnlockedLesson> unlockedLessons) {
    }

    /**
     * @param time
     * @param userId
     * @param lessonId
     * @return the stored bookmark, or null if the insert failed
     */
    public synchronized LessonBookmark createLessonBookmarkRecord(float time, int userId, int lessonId) {

        LessonBookmark bookmark = new LessonBookmark();
        // This pattern is fixed width with the most significant field first, so string order
        // matches time order. The bookmark queries rely on that when sorting creation_time in
        // descending order.
        bookmark.setCreationTime(BZDevice.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss"));
        bookmark.setUserId(userId);
        bookmark.setLessonId(lessonId);
        bookmark.setTime(time);

        String sqlString = String.format(
                "INSERT INTO %s (%s, %s, %s, %s) VALUES (?, ?, ?, ?)",
                "bzShowMuse_lesson_bookmark", "creation_time", "user_id", "lesson_id", "time");

        long result;

        openDatabase();

        SQLiteStatement statement = mDatabase.compileStatement(sqlString);

        statement.bindString(1, bookmark.getCreationTime());
        statement.bindLong(2, bookmark.getUserId());
        statement.bindLong(3, bookmark.getLessonId());
        statement.bindDouble(4, bookmark.getTime());

        // executeInsert returns the new row id, or -1 when the insert fails. The id is narrowed to
        // int.
        result = statement.executeInsert();

        bookmark.setBookmarkId((int) result);

        statement.close();

        closeDatabase();

        // The id is set before this check, but a failed insert returns null, so callers never see
        // the -1.
        if (result <= 0) {
            bookmark = null;
        }

        return bookmark;
    }

    /**
     * @param bookmarkId
     */
    public void clearLessonBookmarkRecordWithId(int bookmarkId) {
        openDatabase();

        String sql = String.format(
                "DELETE FROM %s WHERE %s IS %d",
                "bzShowMuse_lesson_bookmark", "id", bookmarkId);

        mDatabase.execSQL(sql);

        closeDatabase();
    }

    /**
     * Returns at most 10 bookmarks, newest first.
     *
     * @param userId
     * @param lessonId
     * @return
     */
    public synchronized List<LessonBookmark> getLessonBookmarsByUserIdAndLessonId(int userId, int lessonId) {
        // Returns the newest ten by creation_time. Bookmarks made within the same second compare
        // equal, and SQLite decides their relative order.
        String sql = String.format(
                "SELECT * FROM %s WHERE %s = ? AND %s = ? ORDER BY %s DESC LIMIT 10",
                "bzShowMuse_lesson_bookmark", "user_id", "lesson_id", "creation_time");

        openDatabase();

        String userIdString = Integer.toString(userId);
        String lessonIdString = Integer.toString(lessonId);

        String arguments[] = {userIdString, lessonIdString};

        Cursor cursor = mDatabase.rawQuery(sql, arguments);
        List<LessonBookmark> bookmarkList = new ArrayList<LessonBookmark>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            LessonBookmark bookmark = new LessonBookmark();

            bookmark.setCreationTime(getStringFromColumn(cursor, "creation_time"));
            bookmark.setBookmarkId(getIntFromColumn(cursor, "id"));
            bookmark.setUserId(getIntFromColumn(cursor, "user_id"));
            bookmark.setLessonId(getIntFromColumn(cursor, "lesson_id"));
            bookmark.setTime((float)getDoubleFromColumn(cursor, "time"));

            bookmarkList.add(bookmark);
            cursor.moveToNext();
        }

        cursor.close();

        closeDatabase();
        Log.v("DataManager", "bookmark size data mamanger%d" + bookmarkList.size());

        return bookmarkList;
    }

    /**
     * Returns at most 10 bookmarks, newest first.
     *
     * @param userId
     * @return
     */
    public synchronized List<LessonBookmark> getLessonBookmarsByUserIdOrderByTime(int userId) {
        String sql = String.format(
                "SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC LIMIT 10",
                "bzShowMuse_lesson_bookmark", "user_id", "creation_time");

        openDatabase();

        String userIdString = Integer.toString(userId);
        String arguments[] = {userIdString};

        Cursor cursor = mDatabase.rawQuery(sql, arguments);
        List<LessonBookmark> bookmarkList = new ArrayList<LessonBookmark>();

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            LessonBookmark bookmark = new LessonBookmark();

            bookmark.setCreationTime(getStringFromColumn(cursor, "creation_time"));
            bookmark.setBookmarkId(getIntFromColumn(cursor, "id"));
            bookmark.setUserId(getIntFromColumn(cursor, "user_id"));
            bookmark.setLessonId(getIntFromColumn(cursor, "lesson_id"));
            bookmark.setTime((float)getDoubleFromColumn(cursor, "time"));

            bookmarkList.add(bookmark);
            cursor.moveToNext();
        }

        cursor.close();

        closeDatabase();
        Log.v("DataManager", "bookmark size data mamanger%d" + bookmarkList.size());

        return bookmarkList;
    }

    /**
     * @param search
     */
    public void updateLessonSearch(LessonSearch search) {
        // Only the uploaded flag changes. search.getRecordId() must hold the id that
        // createLessonSearchRecord returned.
        String sqlString = String.format(
                "UPDATE %s SET %s = ? WHERE %s = ?",
                "bzShowMuse_lesson_search",
                "uploaded", "id");

        openDatabase();

        SQLiteStatement statement = mDatabase.compileStatement(sqlString);
        statement.bindLong(1, search.isUploadedIntValue());
        statement.bindLong(2, search.getRecordId());
        statement.execute();

        closeDatabase();
    }

    /**
     * @param keyword
     * @param userId
     * @return
     */
    public LessonSearch createLessonSearchRecord(String keyword, int userId) {
        LessonSearch search = new LessonSearch();
        search.setUserId(userId);
        search.setSearchKeyword(keyword);
        search.setUploaded(false);

        // creation_time comes from SQLite's datetime('now'), which is UTC in the form YYYY-MM-DD
        // HH:MM:SS. The other creators stamp the device time string from BZDevice instead.
        String sqlString = String.format(
                "INSERT INTO %s (%s, %s, %s, %s) VALUES (datetime('now'), ?1, ?2, ?3)",
                "bzShowMuse_lesson_search",
                "creation_time", "user_id", "search_keyword", "uploaded");

        openDatabase();

        SQLiteStatement statement = mDatabase.compileStatement(sqlString);
        statement.bindLong(1, search.getUserId());
        statement.bindString(2, search.getSearchKeyword());
        statement.bindLong(3, search.isUploadedIntValue());

        long lessonSearchId = statement.executeInsert();

        // A failed insert is only logged. Unlike the bookmark and download-log creators, this one
        // still returns the object, with executeInsert's -1 as its record id.
        if (lessonSearchId <= 0) {
            Log.e("DataManager", "### Error on updateLessonSearch");
        }

        statement.close();

        closeDatabase();

        search.setRecordId((int) lessonSearchId);

        return search;
    }

    /**
     * @param lessonId
     * @param userId
     * @return the stored log, or null if the insert failed
     */
    public synchronized VideoDownloadLog createVideoDownloadLog(int lessonId, int userId) {
        String currentTime = BZDevice.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss");

        VideoDownloadLog videoDownloadLog = new VideoDownloadLog();
        videoDownloadLog.setCreationTime(currentTime);
        videoDownloadLog.setLessonId(lessonId);
        videoDownloadLog.setUserId(userId);
        // Start time and creation time come from one reading of the clock, so they are equal for a
        // new log.
        videoDownloadLog.setLocalStartTime(currentTime);

        String sqlString = String.format(
                "INSERT INTO %s (%s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4)",
                "bzShowMuse_video_download_log",
                "creation_time", "lesson_id", "user_id", "local_start_time");

        long result;

        openDatabase();

        SQLiteStatement statement = mDatabase.compileStatement(sqlString);
        statement.bindString(1, videoDownloadLog.getCreationTime());
        statement.bindLong(2, videoDownloadLog.getLessonId());
        statement.bindLong(3, videoDownloadLog.getUserId());
        statement.bindString(4, videoDownloadLog.getLocalStartTime());

        result = statement.executeInsert();

        videoDownloadLog.setRecordId((int) result);

        statement.close();
        closeDatabase();

        if (result <= 0) {
            videoDownloadLog = null;
        }

        return videoDownloadLog;
    }

    /**
     * @param videoDownloadLog
     */
    public synchronized void updateVideoDownloadLog(VideoDownloadLog videoDownloadLog) {
        String sqlString = String.format(
                "UPDATE %s SET %s = ?1, %s = ?2 WHERE %s = ?3",
                "bzShowMuse_video_download_log",
                "local_end_time", "uploaded",
                "id");

        openDatabase();

        SQLiteStatement statement = mDatabase.compileStatement(sqlString);

        // The end time must be set before this is called, since bindString rejects null.
        statement.bindString(1, videoDownloadLog.getLocalEndTime());
        statement.bindLong(2, videoDownloadLog.isUploadedIntValue());
        statement.bindLong(3, videoDownloadLog.getRecordId());
        statement.execute();

        closeDatabase();
    }

    /**
     * @param lessonId
     * @param userId
     */
    public synchronized void createVideoDownloadLogForLesson(int lessonId, int userId) {

        String currentTime = BZDevice.getCurrentTimeStringWithFormat("yyyy-MM-dd HH:mm:ss");
        VideoDownloadLog videoDownloadLog = new VideoDownloadLog();

        videoDownloadLog.setCreationTime(currentTime);
        videoDownloadLog.setLessonId(lessonId);
        videoDownloadLog.setUserId(userId);
        videoDownloadLog.setLocalStartTime(currentTime);

        String sqlString = String.format(
                "INSERT INTO %s (%s, %s, %s, %s) VALUES (?1, ?2, ?3, ?4)",
                "bzShowMuse_video_download_log",
                "creation_time", "lesson_id", "user_id", "local_start_time");

        openDatabase();

        SQLiteStatement statement = mDatabase.compileStatement(sqlString);
        statement.bindString(1, videoDownloadLog.getCreationTime());
        statement.bindLong(2, videoDownloadLog.getLessonId());
        statement.bindLong(3, videoDownloadLog.getUserId());
        statement.bindString(4, videoDownloadLog.getLocalStartTime());

        // execute() runs the insert without returning the new row id, so unlike
        // createVideoDownloadLog this method gives the caller nothing to update the log by.
        statement.execute();

        closeDatabase();
    }

    /**
     * @param lessonId
     * @param userId
     * @return the log found, or null if there is none
     */
    public synchronized VideoDownloadLog getLatestVideoDownloadLog(int lessonId, int userId) {
        // With lesson_id already fixed by the WHERE clause, GROUP BY folds every matching log into
        // one row. SQLite fills the non-aggregated columns from one row of that group, and no
        // ORDER BY here picks which, so the row returned is SQLite's choice.
        String sqlString = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? GROUP BY %s",
                "bzShowMuse_video_download_log",
                "lesson_id", "user_id",
                "lesson_id"
        );

        List<String> argList = new ArrayList<String>();
        argList.add(String.valueOf(lessonId));
        argList.add(String.valueOf(userId));

        openDatabase();

        Cursor cursor = mDatabase.rawQuery(sqlString, argList.toArray(new String[argList.size()]));
        // On a fresh cursor moveToNext lands on the first row, the same as moveToFirst. With no
        // rows isAfterLast is true and null is returned.
        cursor.moveToNext();

        VideoDownloadLog log = null;
        if (!cursor.isAfterLast()) {
            log = new VideoDownloadLog();
            log.setCreationTime(getStringFromColumn(cursor, "creation_time"));
            log.setRecordId(getIntFromColumn(cursor, "id"));
            log.setLessonId(getIntFromColumn(cursor, "lesson_id"));
            log.setUserId(getIntFromColumn(cursor, "user_id"));
            log.setLocalStartTime(getStringFromColumn(cursor, "local_start_time"));
            log.setLocalEndTime(getStringFromColumn(cursor, "local_end_time"));
            log.setUploaded(getIntFromColumn(cursor, "uploaded"));
        }

        cursor.close();
        closeDatabase();

        return log;
    }

    /**
     * Groups the user's download logs by lesson and keeps those without an end time.
     *
     * @param userId
     * @return
     */
    public synchronized List<VideoDownloadLog> getUnfinishedVideoDownloadLogs(int userId) {

        // The inner query keeps one row per lesson for this user, chosen by SQLite within each
        // group. The outer query then drops that row if its local_end_time is set, so a lesson
        // appears here only when its surviving row has no end time.
        String sqlString = String.format(
                "SELECT *  FROM (SELECT * FROM %s WHERE %s = ? GROUP BY %s) WHERE %s IS NULL",
                "bzShowMuse_video_download_log",
                "user_id", "lesson_id",
                "local_end_time");


        String[] arguments = {String.valueOf(userId)};

        openDatabase();

        Cursor cursor = mDatabase.rawQuery(sqlString, arguments);
        cursor.moveToFirst();

        List<VideoDownloadLog> logList = new ArrayList<VideoDownloadLog>();

        while (!cursor.isAfterLast()) {
            VideoDownloadLog log = new VideoDownloadLog();
            log.setCreationTime(getStringFromColumn(cursor, "creation_time"));
            log.setRecordId(getIntFromColumn(cursor, "id"));
            log.setLessonId(getIntFromColumn(cursor, "lesson_id"));
            log.setUserId(getIntFromColumn(cursor, "user_id"));
            log.setLocalStartTime(getStringFromColumn(cursor, "local_start_time"));
            log.setLocalEndTime(getStringFromColumn(cursor, "local_end_time"));
            log.setUploaded(getIntFromColumn(cursor, "uploaded"));

            logList.add(log);

            cursor.moveToNext();
        }

        cursor.close();
        closeDatabase();

        return logList;
    }

    /**
     * Deletes the rows without an end time for every user, not only the current one.
     */
    public void clearAllUnfinishedDownloadLogs() {
        openDatabase();

        String sql = String.format(
                "DELETE FROM %s WHERE %s IS NULL",
                "bzShowMuse_video_download_log", "local_end_time");

        mDatabase.execSQL(sql);

        closeDatabase();
    }

    /**
     * @param videoPlayLog
     */
    public synchronized void updateVideoPlayLog(VideoPlayLog videoPlayLog) {
        String sqlString = "UPDATE bzShowMuse_video_play_log SET local_end_time = ?, play_duration = ?, uploaded = ? WHERE id = ?";

        openDatabase();

        SQLiteStatement statement = mDatabase.compileStatement(sqlString);

        // The end time must be set before this is called, since bindString rejects null.
        statement.bindString(1, videoPlayLog.getLocalEndTime());
        statement.bindLong(2, videoPlayLog.getmPlayDuration());
        statement.bindLong(3, videoPlayLog.isUploadedIntValue());
        statement.bindLong(4, videoPlayLog.getRecordId());

        // executeUpdateDelete returns the number of rows changed. Any count other than one, such
        // as zero for an id with no row, is only logged.
        int result = statement.executeUpdateDelete();
        if (result != 1) {
            Log.e("DataManager", "### updateVideoPlayLog: result = " + result);
        }

        statement.close();

        closeDatabase();
    }
}
