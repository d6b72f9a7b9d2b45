// Stand-in for the Huawei editor UI's screen size helper.
package com.huawei.hms.videoeditor.ui.common.utils;

import android.content.Context;

public class ScreenUtils {
    public static int dp2Px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
