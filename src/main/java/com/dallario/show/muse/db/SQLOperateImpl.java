/*
 * Provides insert, delete and lookup over the download_inf table, mapping each row to and from a
 * DownLoadNetInf. Every method opens its database through the one DatabaseHelper made in the
 * constructor, writable for changes and readable for the lookup. The lessonid column is the only
 * key used for finding and deleting rows.
 */
package com.dallario.show.muse.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallario.show.muse.bean.DownLoadNetInf;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * func:操作数据库的增删改查
 */
public class SQLOperateImpl {

    private DatabaseHelper databaseHelper;

    /**
     * 构造函数
     *
     * @param context 上下文环境
     */
    public SQLOperateImpl(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * 向表中插入数据
     *
     * @param downLoadNetInf 下载对象
     */
    public void insert(DownLoadNetInf downLoadNetInf) {
        // The id, url, title, thumb and video type are stored in the columns that findById reads
        // back by the same names.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("lessonid", downLoadNetInf.getId());
        contentValues.put("url", downLoadNetInf.getUrl());
        contentValues.put("title", downLoadNetInf.getTitle());
        contentValues.put("thumb", downLoadNetInf.getThumb());
        contentValues.put("videotype", downLoadNetInf.getVideoType());
        // db's declared type is SQLiteDatabase, so this check holds for any non-null db and the
        // row goes through NBSSQLiteInstrumentation.
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.insert((SQLiteDatabase) db, "download_inf", null, contentValues);
        } else {
            db.insert("download_inf", null, contentValues);
        }
    }

    /**
     * 通过id删除数据
     *
     * @param id 课程id
     */
    public void deleteById(int id) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // The id is bound as a text argument; because the lessonid column has INTEGER affinity,
        // SQLite converts it to a number when comparing.
        String whereStat = "lessonid" + "=?";
        // Every row with a matching lessonid is removed, so if id 42 was inserted twice, both rows
        // go.
        String[] whereArg = new String[]{String.valueOf(id)};
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.delete((SQLiteDatabase) db, "download_inf", whereStat, whereArg);
        } else {
            db.delete("download_inf", whereStat, whereArg);
        }
    }

    /**
     * 删除全部数据
     */
    public void deleteAll() {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Removes every row but keeps the table, so later inserts still work.
        String sql = "DELETE FROM " + "download_inf";
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, sql);
        } else {
            db.execSQL(sql);
        }
    }

    /**
     * 通过id查询数据
     *
     * @param id 课程id
     * @return 返回下载对象
     */
    public DownLoadNetInf findById(int id) {
        // The method stays null and returns null when no row matches.
        DownLoadNetInf downLoadNetInf = null;
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String selection = "lessonid" + "=?";
        String[] selectionArgs = new String[]{String.valueOf(id)};
        Cursor cursor;
        if (db instanceof SQLiteDatabase) {
            // With no projection, every column is returned, which the getColumnIndex lookups below
            // depend on.
            cursor = NBSSQLiteInstrumentation.query((SQLiteDatabase) db, "download_inf", null, selection, selectionArgs, null, null, null);
        } else {
            cursor = db.query("download_inf", null, selection, selectionArgs, null, null,
                    null);
        }
        // Only the first matching row is read; if one lessonid was inserted twice, later rows are
        // ignored.
        if (cursor != null && cursor.moveToFirst()) {
            downLoadNetInf = new DownLoadNetInf();
            int cId = cursor.getInt(cursor.getColumnIndex("lessonid"));
            String downloadUrl = cursor.getString(cursor.getColumnIndex("url"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
            String videoType = cursor.getString(cursor.getColumnIndex("videotype"));
            downLoadNetInf.setThumb(thumb);
            downLoadNetInf.setTitle(title);
            downLoadNetInf.setUrl(downloadUrl);
            // The integer column is turned back into the String id the bean holds, so a stored 42
            // comes back as "42".
            downLoadNetInf.setId(String.valueOf(cId));
            downLoadNetInf.setVideoType(videoType);
        }
        // The cursor is closed whether or not a row was found, before the result is returned.
        if (cursor != null) {
            cursor.close();
        }
        return downLoadNetInf;
    }
}
