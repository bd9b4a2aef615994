/*
 * getInstance casts the given view's background to a frame animation and caches it in a static
 * field, so each call replaces the cached one.
 */
package com.galdazo.myapplication.Utils;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

public class AnimationSingleUtil {
    private static AnimationDrawable instance;
    private AnimationSingleUtil() {
    }

    //该方法拿到的是一个帧动画对象: the given view's background
    public static AnimationDrawable getInstance(View voiceAnim) {
        // A null background yields null; any other background that is not an AnimationDrawable
        // throws ClassCastException.
        instance = (AnimationDrawable) (voiceAnim.getBackground());
        return instance;
    }

}
