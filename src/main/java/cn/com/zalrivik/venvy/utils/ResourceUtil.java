package cn.com.zalrivik.venvy.utils;

import android.content.Context;

public final class ResourceUtil {
    // Looks a drawable up by name in the app's resources; 0 when there is none.
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
