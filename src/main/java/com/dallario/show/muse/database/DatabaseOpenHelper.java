package com.dallario.show.muse.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.beyondz.android.library.BZFile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Opens the app database and builds it from SQL script files named by version. The script for
 * version N is "bzShowMuse_vN.sql", read through BZFile.openDataResourceInputStream.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String DEBUG_TAG = "DatabaseOpenHelper";

    private static final String DATABASE_NAME = "bzShowMuse.db";
    /**
     * Raising this number makes onUpgrade run one script per step up to it, so a script file must
     * exist for every version in between.
     */
    private static final int DATABASE_VERSION = 8;
    private static final String DATABASE_SCRIPT = "bzShowMuse_v%d.sql";

    private Context mContext;

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creation reads the version 1 script.
        String fileName = String.format(DATABASE_SCRIPT, 1);
        String script = readDatabaseScript(fileName);

        Log.d(DEBUG_TAG, "Create Script:\n" + script);

        /*
         * Execute SQLs one by one.
         */
        String[] sqls = script.split(";");
        for (String sql : sqls) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(DEBUG_TAG, "Upgrade Script Database");

        /*
         * Apply every script between the old and the new version in order.
         */
        for (int i = oldVersion + 1; i <= newVersion; ++i) {
            String fileName = String.format(DATABASE_SCRIPT, i);
            String script = readDatabaseScript(fileName);

            Log.d(DEBUG_TAG, "Upgrade Script (v" + i + "):\n" + script);

            /*
             * Execute SQLs one by one.
             */
            String[] sqls = script.split(";");
            for (String sql : sqls) {
                db.execSQL(sql);
            }
        }
    }

    /**
     * Returns the whole file as one string. readLine strips line breaks, so lines are joined with
     * a line break after each, the result is trimmed, and statements are told apart by ";". Returns "" when the file
     * cannot be opened.
     */
    private String readDatabaseScript(String fileName) {
        String database_script = "";

        /* Read database script from local file. */
        InputStream inputStream = BZFile.openDataResourceInputStream(mContext,
                fileName);
        if (inputStream != null) {
            BufferedReader reader = null;
            StringBuilder stringBuilder = new StringBuilder();
            try {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line).append('\n');
                }
                database_script = stringBuilder.toString().trim();
            } catch (Exception e) {
                e.printStackTrace();
                // database_script is only assigned after a complete read, so a failed read returns
                // "".
                stringBuilder.setLength(0);
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return database_script;
    }
}
