/*
 * Tells whether two bitmaps match, with false when either is null.
 */
package com.galdazo.myapplication.Utils;

import android.content.Context;
import android.graphics.Bitmap;

/*
* 比较两张图片是否相同（尺寸、格式和每个像素）
* */

public class BitmapCompareUtil {

    private BitmapCompareUtil() {
    }

    //任一张为空时不相同
    public static boolean isBitmapEqual(Context context, Bitmap bitmap1, Bitmap bitmap2) {
        if (bitmap1 == null || bitmap2 == null) {
            return false;
        }
        // sameAs compares dimensions, pixel config and every pixel.
        return bitmap1.sameAs(bitmap2);
    }
}
