package com.galdazo.myapplication.Utils;

import android.util.Log;

/*
* 日志工具类
* DEBUG 为 false 时不输出日志
* */

public class LogUtils {
    //调试开关，发布时改为 false
    private static final boolean DEBUG = true;

    private LogUtils() {
    }

    // String.valueOf: android.util.Log throws on a null message, and some callers log extras that
    // may be null.
    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
