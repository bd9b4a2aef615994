/*
 * Reports whether the device's currently active network is connected, using the system
 * ConnectivityManager.
 */
package com.galdazo.myapplication.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*
* 网络状态工具类
* */

public class NetWorkUtils {

    private NetWorkUtils() {
    }

    //当前活动的网络是否已连接
    public static boolean isConnectedByState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which gives false here
        // rather than an exception.
        return info != null && info.isConnected();
    }
}
