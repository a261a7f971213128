/*
 * Creates and versions the SQLite database holding the mi_list table, whose rows carry a tag, a
 * required title, a required and unique url, and a time string.
 */
package com.dralevo.pinlun.tool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    // 版本号
    private static final int DATABASE_VERSION = 1;


    public DBHelper(Context context) {
        // The database file is "dralevo_pll". Raising DATABASE_VERSION triggers onUpgrade.
        super(context, "dralevo_pll", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "Create table mi_list(id integer primary key autoincrement,tag varchar,title varchar not null,url varchar not null unique" +
                ",shijian varchar);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /**更新表结构**/
        String sql = " DROP TABLE IF EXISTS mi_list ";
        // Any version change drops the table and rebuilds it empty, so every stored row is lost.
        db.execSQL(sql);
        onCreate(db);
    }

}
