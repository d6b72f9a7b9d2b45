// Stand-in for the Huawei SDK's audio volume sample: a time (ms) and the loudest value at it.
package com.huawei.hms.videoeditor.sdk.bean;

public class HVEAudioVolumeObject {
    private final long mTime;
    private final float maxValue;

    public HVEAudioVolumeObject(long mTime, float maxValue) {
        this.mTime = mTime;
        this.maxValue = maxValue;
    }

    public long getmTime() {
        return mTime;
    }

    public float getMaxValue() {
        return maxValue;
    }
}
