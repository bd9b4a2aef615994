/*
 * Wraps one SQLite database as a process-wide singleton for the user's avatar image, profile,
 * search history and a short list of IP addresses. The constructor opens a writable database
 * through ResultOpenHelper, so the tables it creates must exist before any method here runs. Each
 * group of methods works on its own table, and reads walk every row of that table.
 */
package com.galdazo.myapplication.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galdazo.myapplication.Bean.Users;
import com.galdazo.myapplication.R;
import com.galdazo.myapplication.Utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/*
* 数据库操作类
* */

public class ResultDB {
    private SQLiteDatabase db;
    public static final String DB_NAME = "resultDB";
    public static final int VERSION = 1;
    /**
     * Created lazily by getInstance; the unsynchronized null check gives one instance only when
     * calls come from a single thread.
     */
    private static ResultDB resultDB;
    /**
     * Cache of the last decoded avatar, returned again when the table is empty.
     */
    private Bitmap bitmapUserIcon;
    private String userId;


    /**
     * 构造方法
     */

    private ResultDB(Context context) {
        ResultOpenHelper dbHelper = new ResultOpenHelper(context, DB_NAME, null, VERSION);
        // Opening here creates or upgrades the schema through the helper's onCreate and onUpgrade.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * 单例模式
     */

    public static ResultDB getInstance(Context context) {
        if (resultDB == null) {
            resultDB = new ResultDB(context);
        }
        return resultDB;
    }

    /**
     * 保存登录成功后获取的用户头像图片
     */

    public void saveUserIcon(Context context, Bitmap bitmap) {
        LogUtils.d("BIMS", "开始保存数据");
        Bitmap bm = null;
        // A null bitmap falls back to the launcher icon, so a row is always written.
        if (bitmap == null) {
            bm = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher);

        } else {
            bm = bitmap;
        }
        ContentValues cv = new ContentValues();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the bytes.
        bm.compress(Bitmap.CompressFormat.PNG, 100,
                baos);// ///设置位图的格式
        byte[] bytes = baos.toByteArray();

        cv.put("picture", bytes);
        // Adds a new row each time without clearing old ones; callers use deleteUserIcon to keep
        // one row.
        db.insert("userpicture", null, cv);
    }

    //获取其图片
    public Bitmap getUserIcon() {
        // 查询所有数据
        Cursor c = db.query("userpicture", null, null, null, null, null,
                null); // ////最后一个参数排序时用
        LogUtils.d("QUESR", "开始查询");
        // On an empty table this returns the cached bitmap from an earlier read, which is null if
        // there has never been one.
        if (c == null || c.getCount() == 0) {
            return bitmapUserIcon;
        }
        // /遍历
        while (c.moveToNext()) {
            byte[] b = c.getBlob(c.getColumnIndexOrThrow("picture"));
            bitmapUserIcon = BitmapFactory.decodeByteArray(b, 0, b.length,
                    null); // ////把byte字节转化为图片
        }
        return bitmapUserIcon;
    }

//清空头像数据库

    public void deleteUserIcon() {
        db.delete("userpicture", null, null);
    }

    /**
     * 保存用户基本信息
     */

    public void saveUsers(Users users, String userId) {
        // Old rows are deleted by the userId argument, but the new row stores users.getId(), so an
        // existing row is replaced only when the two match.
        db.execSQL("delete from user where userId = ?", new String[]{userId});
        // With a null userId the delete still runs but nothing is inserted.
        if (userId != null) {
            ContentValues values = new ContentValues();
            values.put("userId", users.getId());
            values.put("userIdentity", users.getIdentity());
            values.put("userVatarPath", users.getAvatar_path());
            values.put("userName", users.getUsername());
            values.put("userPassword", users.getPassword());
            values.put("userNumber", users.getUsernumber());
            db.insert("user", null, values);
        }
    }

    public Users getUser() {
        Users users = new Users();
        Cursor cursor = db.query("user", null, null, null, null, null, null);
        // Fills the same Users object from each row, so the last row read wins; an empty table
        // gives a Users with no fields set.
        if (cursor.moveToFirst()) {
            do {
                String userId = cursor.getString(
                        cursor.getColumnIndex("userId"));
                String userIdentity = cursor.getString(
                        cursor.getColumnIndex("userIdentity"));
                String userVatarPath = cursor.getString(
                        cursor.getColumnIndex("userVatarPath"));
                String userName = cursor.getString(
                        cursor.getColumnIndex("userName"));
                String userNumber = cursor.getString(
                        cursor.getColumnIndex("userNumber"));
                String userPassword = cursor.getString(
                        cursor.getColumnIndex("userPassword"));

                users.setId(userId);
                users.setAvatar_path(userVatarPath);
                users.setIdentity(userIdentity);
                users.setPassword(userPassword);
                users.setUsernumber(userNumber);
                users.setUsername(userName);
            } while (cursor.moveToNext());
        }
        return users;
    }


    public String getUserId() {
        Users users = new Users();
        Cursor cursor = db.query("user", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                // Assigns the instance field, so on an empty table the method returns whatever id
                // an earlier call stored, or null.
                userId = cursor.getString(
                        cursor.getColumnIndex("userId"));
                String userIdentity = cursor.getString(
                        cursor.getColumnIndex("userIdentity"));
                String userVatarPath = cursor.getString(
                        cursor.getColumnIndex("userVatarPath"));
                String userName = cursor.getString(
                        cursor.getColumnIndex("userName"));
                String userNumber = cursor.getString(
                        cursor.getColumnIndex("userNumber"));
                String userPassword = cursor.getString(
                        cursor.getColumnIndex("userPassword"));

                users.setId(userId);
                users.setAvatar_path(userVatarPath);
                users.setIdentity(userIdentity);
                users.setPassword(userPassword);
                users.setUsernumber(userNumber);
                users.setUsername(userName);
            } while (cursor.moveToNext());
        }
        return userId;
    }


//---------------------------------------------------------------------------------------------//
    //操作搜索记录

    public void saveRecore(String history) {
        // Removing the same text first keeps one row per entry and moves a repeated search to a
        // new, higher id.
        db.execSQL("delete from search where CONTENT = ?", new String[]{history});
        if (history != null) {
            ContentValues values = new ContentValues();
            values.put("CONTENT", history);
            db.insert("search", null, values);
        }
    }
    //清楚表中数据

    public void deleteHistory(){
        db.delete("search", null, null);
    }

    //根据条件删除表中数据

    public void deleteHistory(String s){
        db.delete("search", "CONTENT=?",new String[]{s});
    }


    //获取表中的数据
    public List<String> getHistory() {
        List<String> list = new ArrayList<String>();
        System.out.println("正在查询中");
        // The query has no ORDER BY, so the list comes back in whatever order SQLite returns the
        // rows.
        Cursor cursor = db.query("search", null, null, null, null, null, null);
        LogUtils.d("COUNT", "存储的数据量：" + cursor.getCount());

        if (cursor.moveToFirst()) {
            // 返回结果集中的第一行
            do {
                list.add(cursor.getString(cursor.getColumnIndex("CONTENT")));
                System.out.println("数据查询成功");
            }
            while (cursor.moveToNext());
            // 如果结果集中还有可访问的行，则返回true，否则返回false
        }
        return list;
    }

//------------------------------------------------------------------------------------------------------//

    //保存IP地址

    public void saveIP(String ip) {
        Cursor cursor = db.query("ip", null, null, null, null, null, null);
        // Keeps at most three entries. For example, with rows a, b and c, saving b deletes a
        // (lowest id), then deletes b, then inserts b, leaving c and b.
        if (3 <= cursor.getCount()){
            db.execSQL("delete from ip where id = (select min(id) from ip)");
        }
        db.execSQL("delete from ip where CONTENT = ?", new String[]{ip});
        if (ip != null) {
            ContentValues values = new ContentValues();
            values.put("CONTENT", ip);
            db.insert("ip", null, values);
        }
    }


    //获取IP

    public List<String> getIp() {
        List<String> list = new ArrayList<String>();
        System.out.println("正在查询中");
        Cursor cursor = db.query("ip", null, null, null, null, null, null);
        LogUtils.d("COUNT", "存储的数据量：" + cursor.getCount());
        if (3 <= cursor.getCount()){
            // Deletes only the row whose id is 1, not the lowest remaining id; the cursor was
            // queried before this delete.
            db.delete("ip","id =?",new String[]{"1"});
        }

        if (cursor.moveToFirst()) {
            // 返回结果集中的第一行
            do {
                list.add(cursor.getString(cursor.getColumnIndex("CONTENT")));
            }
            while (cursor.moveToNext());
            // 如果结果集中还有可访问的行，则返回true，否则返回false
        }
        return list;
    }
}
