/*
 * Collects audio volume samples for a wave track and pushes them to the view and its asset until
 * the wave is complete. Every callback shares one FootPrintState with the view, which holds the
 * finished flag, the base value, the sample interval and the last update time. Samples are
 * appended in strictly increasing time order to the view's list, and the whole list goes to the
 * asset. The view's handler gets a message (what 1, arg1 the base value, obj the list) at most
 * once per 100 time units, plus a final one when the samples reach the timeline end or the audio
 * ends.
 */
package com.huawei.hms.videoeditor.ui.mediaeditor.trackview.view;

import android.os.Message;

import com.huawei.hms.videoeditor.sdk.asset.HVEAudioVolumeCallback;
import com.huawei.hms.videoeditor.sdk.bean.HVEAudioVolumeObject;

class AudioVolumeListener implements HVEAudioVolumeCallback {

    final WaveTrackWithFootPrintsView.FootPrintState state;

    AudioVolumeListener(WaveTrackWithFootPrintsView.FootPrintState state) {

        this.state = state;

    }

    @Override
    public void onAudioAvailable(HVEAudioVolumeObject audioVolume) {
        // Once finished, later samples are ignored, so no message follows the final one.
        if (state.finished) {
            return;
        }
        // The base value is fixed from the first sample while it is still zero: its max value
        // minus 10000.
        if (state.baseValue == 0) {
            state.baseValue = audioVolume.getMaxValue() - 10000;
        }
        // The first sample is always kept; later ones only if newer than lastTime, so duplicate or
        // older timestamps are dropped.
        if (state.view.audioVolumeList.size() > 0 && audioVolume.getmTime() > state.view.lastTime) {
            state.view.audioVolumeList.add(audioVolume);
            state.view.lastTime = audioVolume.getmTime();
        } else if (state.view.audioVolumeList.size() == 0) {
            state.view.audioVolumeList.add(audioVolume);
            state.view.lastTime = audioVolume.getmTime();
        }

        //根据返回值更新资源音波
        state.view.getAsset().setAudioList(state.view.audioVolumeList);

        // The interval is the gap between the first two kept samples, e.g. times 0 and 40 give 40.
        if (state.view.audioVolumeList.size() == 2) {
            state.intervalTime = (int) (state.view.audioVolumeList.get(1).getmTime() - state.view.audioVolumeList.get(0).getmTime());
        }
        //更新UI
        if (audioVolume.getmTime() - state.lastUpdateTime > 100) {
            state.lastUpdateTime = audioVolume.getmTime();
            Message messageNo = Message.obtain();
            messageNo.what = 1;
            messageNo.arg1 = (int) state.baseValue;
            messageNo.obj = state.view.audioVolumeList;
            state.view.handler.sendMessage(messageNo);
        }

        //判断音波是否已经覆盖时间轴
        if (Math.abs(audioVolume.getmTime() - (state.view.startTime + state.view.offset)) < state.intervalTime) {
            state.finished = true;
            state.view.getAsset().setAudioList(state.view.audioVolumeList);
            Message messageNo = Message.obtain();
            messageNo.what = 1;
            messageNo.arg1 = (int) state.baseValue;
            messageNo.obj = state.view.audioVolumeList;
            state.view.handler.sendMessage(messageNo);
        }
    }


    @Override
    public void onAudioEnd() {
        // Sends the last list at once, whatever the throttle says.
        state.finished = true;
        state.view.getAsset().setAudioList(state.view.audioVolumeList);
        Message messageNo = Message.obtain();
        messageNo.what = 1;
        messageNo.arg1 = (int) state.baseValue;
        messageNo.obj = state.view.audioVolumeList;
        state.view.handler.sendMessage(messageNo);
    }
}
