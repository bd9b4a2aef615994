/*
 * Hides the soft keyboard when a press lands outside the focused text field. wrap() moves the
 * activity's content views into a HideIMELayout and puts that layout in their place. The layout's
 * dispatchTouchEvent sees every touch first, compares each press with the focused EditText's
 * bounds on screen, then passes the event on unchanged.
 */
package com.galdazo.myapplication.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/*
* 点击输入框以外的地方隐藏软键盘
* wrap() 在 setContentView 之后调用：把内容布局放进一个先看到每次按下的 FrameLayout
* */

public class HideIMEUtil {

    private HideIMEUtil() {
    }

    public static void wrap(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        HideIMELayout layout = new HideIMELayout(activity);
        // Always takes index 0, because each removal shifts the rest down; this keeps the original
        // order and layout params. Each view must leave its old parent before it can be added to
        // the new one.
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            layout.addView(child, child.getLayoutParams());
        }
        // The wrapper fills the content area, so it receives touches anywhere on the screen.
        content.addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static class HideIMELayout extends FrameLayout {
        private final Activity activity;

        HideIMELayout(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Only looks at the press; the event itself goes on to the children as usual.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                View focus = activity.getCurrentFocus();
                // Only a focused EditText is handled; with any other focus, or none, the press
                // passes through untouched.
                if (focus instanceof EditText) {
                    int[] location = new int[2];
                    focus.getLocationOnScreen(location);
                    // Bounds in screen coordinates, to match getRawX and getRawY.
                    Rect rect = new Rect(location[0], location[1],
                            location[0] + focus.getWidth(), location[1] + focus.getHeight());
                    if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        InputMethodManager imm = (InputMethodManager) activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                }
            }
            // The event is always passed on, so a press on another field still moves the focus
            // there.
            return super.dispatchTouchEvent(ev);
        }
    }
}
