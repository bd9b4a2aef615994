/*
 * Keeps a static list of Activities that register themselves, so that finishAll can finish every
 * one still in the list and then empty it.
 */
package com.galdazo.myapplication.Utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/*
* Activity 管理类
* 退出登录或退出应用时一次关闭所有打开的 Activity
* */

public class MzxActivityCollector {
    /**
     * Static, so the list lasts as long as the process; an Activity added twice is held twice, and
     * removeActivity drops only its first occurrence.
     */
    private static List<Activity> activities = new ArrayList<>();

    private MzxActivityCollector() {
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    //Activity 销毁时移出列表
    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    //关闭所有 Activity，然后清空列表
    public static void finishAll() {
        for (Activity activity : activities) {
            // Activities already finishing are skipped so finish is not called on them a second
            // time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // After the list is emptied, later removeActivity calls for these activities find nothing
        // and change nothing.
        activities.clear();
    }
}
