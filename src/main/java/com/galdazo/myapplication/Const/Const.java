/*
 * Keeps the intent and bundle key names, plus the login state, in one private SharedPreferences
 * file. Each getter opens the file and reads a single key with a default: an empty string for
 * text, false for flags. Each setter writes with apply. deleteAllSave clears the login keys but
 * keeps the server address.
 */
package com.galdazo.myapplication.Const;

import android.content.Context;
import android.content.SharedPreferences;

/*
* 常量与登录信息
* Extra keys, and the login state that Login saves: server address, user id, tourist/teacher/admin
* flags, all kept in one SharedPreferences file of its own.
* */

public class Const {
    /**
     * Used as the bundle key for a video id, as FragmentOnLiveDiscuss does with its arguments.
     */
    public static final String VIDEOID = "videoid";
    public static final String VIDEOTITLE = "videotitle";
    public static final String ISNICE = "isnice";

    /**
     * Every key below lives in this one file, so clearing it is done key by key instead of
     * clearing the whole file.
     */
    private static final String PREFS_NAME = "Const";
    private static final String KEY_SERVER_IP = "serverip";
    private static final String KEY_USER_ID = "userid";
    private static final String KEY_TOURIST = "istourist";
    private static final String KEY_TEACHER = "isteacher";
    private static final String KEY_ADMIN = "isadmin";
    /**
     * Used as a prefix: a caller's key is appended, giving one boolean per key.
     */
    private static final String KEY_PRAISE = "praise_";
    private static final String KEY_VOICE_PLAYING = "voiceplaying_";

    /**
     * The file is opened on every call. Android caches SharedPreferences by name, so repeated
     * calls reuse the same instance.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    //服务器地址，例如 http://127.0.0.1:8080（没有结尾的 /）
    public static String getServerIp(Context context) {
        return getPrefs(context).getString(KEY_SERVER_IP, "");
    }

    public static void setServerIp(Context context, String serverIp) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        getPrefs(context).edit().putString(KEY_SERVER_IP, serverIp).apply();
    }

    //登录用户的id，游客为 ""
    public static String getUseId(Context context) {
        // Returns an empty string when no user id has been stored.
        return getPrefs(context).getString(KEY_USER_ID, "");
    }

    public static void setUseId(Context context, String userId) {
        getPrefs(context).edit().putString(KEY_USER_ID, userId).apply();
    }

    //游客登录
    public static boolean isTouristLogin(Context context) {
        return getPrefs(context).getBoolean(KEY_TOURIST, false);
    }

    public static void setTouristLogin(Context context, boolean isTourist) {
        getPrefs(context).edit().putBoolean(KEY_TOURIST, isTourist).apply();
    }

    //教师
    public static boolean isTeccher(Context context) {
        return getPrefs(context).getBoolean(KEY_TEACHER, false);
    }

    public static void setTeccher(Context context, boolean isTeacher) {
        getPrefs(context).edit().putBoolean(KEY_TEACHER, isTeacher).apply();
    }

    //管理员
    public static boolean isAdmin(Context context) {
        return getPrefs(context).getBoolean(KEY_ADMIN, false);
    }

    public static void setAdmin(Context context, boolean isAdmin) {
        getPrefs(context).edit().putBoolean(KEY_ADMIN, isAdmin).apply();
    }

    //清除登录信息，服务器地址保留
    public static void deleteAllSave(Context context) {
        // The server address is left in place, so a later login can reuse it.
        getPrefs(context).edit()
                .remove(KEY_USER_ID)
                .remove(KEY_TOURIST)
                .remove(KEY_TEACHER)
                .remove(KEY_ADMIN)
                .apply();
    }

    public static void deleteIsTeccher(Context context) {
        getPrefs(context).edit().remove(KEY_TEACHER).apply();
    }

    public static void deleteIsTouristLogin(Context context) {
        getPrefs(context).edit().remove(KEY_TOURIST).apply();
    }

    //是否点赞过（key = 位置 + 视频id）
    public static boolean isPraise(Context context, String key) {
        // The full key is the prefix plus the caller's key. For example, key "3abc" reads
        // "praise_3abc", and a missing key reads false.
        return getPrefs(context).getBoolean(KEY_PRAISE + key, false);
    }

    //语音是否在播放（key = 位置 + 视频id）
    public static boolean isVoicePlaying(Context context, String key) {
        // Works like isPraise under the "voiceplaying_" prefix, so the two flags never share a
        // key.
        return getPrefs(context).getBoolean(KEY_VOICE_PLAYING + key, false);
    }
}
