package pay2;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
final class DeviceInfo {

    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
