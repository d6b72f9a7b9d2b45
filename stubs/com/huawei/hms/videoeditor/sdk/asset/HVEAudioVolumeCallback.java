// Stand-in for the Huawei SDK's audio volume sampling callback.
package com.huawei.hms.videoeditor.sdk.asset;

import com.huawei.hms.videoeditor.sdk.bean.HVEAudioVolumeObject;

public interface HVEAudioVolumeCallback {
    void onAudioAvailable(HVEAudioVolumeObject audioVolume);

    void onAudioEnd();
}
