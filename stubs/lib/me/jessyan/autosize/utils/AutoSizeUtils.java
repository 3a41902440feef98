/*
 * Stand-in for AndroidAutoSize's me.jessyan.autosize.utils.AutoSizeUtils: the library is not served
 * by any registry this build can reach. Only the two conversions the app calls, computed from the
 * display metrics of the context's resources as the library does (rounded to the nearest pixel).
 */
package me.jessyan.autosize.utils;

import android.content.Context;
import android.util.TypedValue;

public final class AutoSizeUtils {

    private AutoSizeUtils() {
    }

    public static int dp2px(Context context, float value) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int sp2px(Context context, float value) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
