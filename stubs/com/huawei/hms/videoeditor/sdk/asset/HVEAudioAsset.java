// Stand-in for the Huawei SDK's audio clip on a track: keeps its volume samples for the waveform.
package com.huawei.hms.videoeditor.sdk.asset;

import com.huawei.hms.videoeditor.sdk.bean.HVEAudioVolumeObject;

import java.util.ArrayList;
import java.util.List;

public class HVEAudioAsset {
    private List<HVEAudioVolumeObject> audioList = new ArrayList<>();

    public void setAudioList(List<HVEAudioVolumeObject> audioList) {
        this.audioList = new ArrayList<>(audioList);
    }

    public List<HVEAudioVolumeObject> getAudioList() {
        return audioList;
    }
}
