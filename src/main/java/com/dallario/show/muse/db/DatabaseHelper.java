/*
 * Creates and opens the local SQLite database "showmuse" at schema version 1, defining the single
 * download_inf table that SQLOperateImpl reads and writes.
 */
package com.dallario.show.muse.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * func:数据库帮助类
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * 构造函数，调用父类SQLiteOpenHelper的构造函数
     *
     * @param context 上下文环境
     */
    public DatabaseHelper(Context context) {
        super(context, "showmuse", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no primary key or unique constraint, so several rows may share one
        // lessonid.
        String sql = "CREATE TABLE download_inf(lessonid INTEGER, url VARCHAR, title VARCHAR, thumb VARCHAR, videotype VARCHAR)";
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL((SQLiteDatabase) db, sql);
        } else {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
