package cn.com.zalrivik.venvy.utils;

import android.content.Context;

public final class DensityUtil {
    // Converts dp to whole pixels for the screen's density, rounded to the nearest pixel.
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
