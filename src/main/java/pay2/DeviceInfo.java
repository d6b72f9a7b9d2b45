/*
 * Package-private wrapper that passes device-id lookups to DeviceUtil.getDeviceId unchanged.
 */
package pay2;

import android.content.Context;

import top.tordedor.foundation.utils.DeviceUtil;

/**
 * 设备信息
 */
final class DeviceInfo {

    static String getDeviceId(Context context) {
        return DeviceUtil.getDeviceId(context);
    }
}
