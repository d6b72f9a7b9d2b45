/*
 * Screen width in pixels, plus dp and pixel conversions that round to the nearest value by adding
 * 0.5 before truncating: 10dp at density 2.625 gives 26.25, which rounds to 26.
 */
package top.tordedor.foundation.utils;

import android.content.Context;

/**
 * 屏幕尺寸与 dp/px 换算
 */
public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
