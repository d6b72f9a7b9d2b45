/*
 * Returns the ANDROID_ID from secure settings straight from the content resolver, with no caching
 * or fallback.
 */
package top.tordedor.foundation.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息工具
 */
public class DeviceUtil {

    /**
     * 设备标识（ANDROID_ID）
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
