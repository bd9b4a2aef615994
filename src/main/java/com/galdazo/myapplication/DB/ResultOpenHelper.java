/*
 * Defines the schema for ResultDB: the search, user, ip and userpicture tables. onCreate runs the
 * four create statements when the database file is first made. onUpgrade drops all four tables and
 * calls onCreate, so raising ResultDB.VERSION wipes stored users, history, addresses and avatars.
 */
package com.galdazo.myapplication.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
* 创建表
*
* */

public class ResultOpenHelper extends SQLiteOpenHelper {
    /**
     * The search and ip tables share this shape: an autoincrement id, which gives insertion order,
     * and a CONTENT text.
     */
    public static final String SEARCH = "create table search("
            + "id integer primary key autoincrement, "
            + "CONTENT text)";
    /**
     * Column names here must match the keys ResultDB uses in ContentValues and getColumnIndex.
     */
    public static final String USER = "create table user("
            + "id integer primary key autoincrement, "
            + "userId text,"
            + "userIdentity text,"
            + "userVatarPath text,"
            + "userName text,"
            + "userPassword text,"
            + "userNumber text)";
    public static final String IP = "create table ip("
            + "id integer primary key autoincrement, "
            + "CONTENT text)";
    Context mContext;

    public ResultOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                            int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    /**
     * Uses _id rather than id, and picture cannot be null, so every insert must supply image
     * bytes.
     */
    public static final String USERPICTURE = "Create table userpicture(_id integer primary key autoincrement,picture blob not null);";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SEARCH);
        db.execSQL(USER);
        db.execSQL(IP);
        db.execSQL(USERPICTURE);
        System.out.println("WeatherOpenHelper.onCreate()数据库创建成功哈哈哈哈哈");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {// ///对数据库进行升级时用
        // The drops use "if exists", so the upgrade works even if a table is missing.
        db.execSQL("drop table if exists search");
        db.execSQL("drop table if exists user");
        db.execSQL("drop table if exists ip");
        db.execSQL("drop table if exists userpicture");
        onCreate(db);

    }

}
