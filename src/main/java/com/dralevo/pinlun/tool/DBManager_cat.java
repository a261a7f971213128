/*
 * Reads and writes mi_list through one handle opened writable in the constructor. addcach and
 * query_list always close that handle, and exesql closes it on success, so each instance serves
 * one such call and the next call needs a new DBManager_cat.
 */
package com.dralevo.pinlun.tool;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class DBManager_cat {

    private DBHelper helper;
    private SQLiteDatabase db;

    public DBManager_cat(Context context) {
        helper = new DBHelper(context);
        db = helper.getWritableDatabase();
    }

    public void addcach(HashMap<String, String> mp) {
        db.beginTransaction();
        try {

            // Values follow the column order id, tag, title, url, shijian, and the null id lets
            // autoincrement choose it. A duplicate url or a null title or url breaks a constraint;
            // the exception is swallowed, and the finally block still runs, rolling back because
            // setTransactionSuccessful was skipped.
            db.execSQL(
                    "INSERT INTO mi_list VALUES(?,?,?,?,?)",
                    new Object[]{null, mp.get("dtag"),
                            mp.get("dtitle"), mp.get("durl"), mp.get("dtime")});

            db.setTransactionSuccessful();
        } catch (Exception e) {
            return;
        } finally {

            db.endTransaction();
            db.close();

        }
    }


    public ArrayList<HashMap<String, String>> query_list(String sql) {
        ArrayList<HashMap<String, String>> hsls = new ArrayList<HashMap<String, String>>();
        // The query must return url, title and shijian columns: for an absent column
        // getColumnIndex gives -1 and getString then throws. The tag column is not copied into the
        // maps.
        Cursor c = db.rawQuery(sql, null);
        HashMap<String, String> mp;
        while (c.moveToNext()) {
            mp = new HashMap<String, String>();
            mp.put("durl", c.getString(c.getColumnIndex("url")));
            mp.put("dtitle", c.getString(c.getColumnIndex("title")));
            mp.put("dtime", c.getString(c.getColumnIndex("shijian")));
            hsls.add(mp);

        }
        c.close();
        db.close();
        return hsls;
    }

    public boolean exesql(String sql) {
        try {
            db.execSQL(sql);
            db.close();
            return true;
        } catch (Exception e) {
            // On an SQL error the handle stays open.
            return false;
        }
    }

    public void closeDB() {
        db.close();
    }
}
