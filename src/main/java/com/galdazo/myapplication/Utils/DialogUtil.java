/*
 * Hides the soft keyboard for an activity's window.
 */
package com.galdazo.myapplication.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/*
* 软键盘工具类
* */

public class DialogUtil {

    private DialogUtil() {
    }

    //隐藏软键盘；没有获得焦点的 View 时用窗口的 DecorView
    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard belongs to the window, so any view's token works, including the DecorView
        // fallback; flag 0 hides it unconditionally.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
