package com.huawei.hms.videoeditor.ui.mediaeditor.trackview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.huawei.hms.videoeditor.sdk.asset.HVEAudioAsset;
import com.huawei.hms.videoeditor.sdk.bean.HVEAudioVolumeObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An audio clip's waveform on the track: one bar per volume sample of its asset, redrawn when AudioVolumeListener
 * posts new samples (message 1, arg1 = the base value the bars are measured from).
 */
public class WaveTrackWithFootPrintsView extends View {
    final List<HVEAudioVolumeObject> audioVolumeList = new ArrayList<>();
    long lastTime;
    long startTime;
    long offset;
    private final HVEAudioAsset asset;
    private final Paint paint = new Paint();
    private int baseValue;
    final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        baseValue = msg.arg1;
        invalidate();
        return true;
    });

    public WaveTrackWithFootPrintsView(Context context, HVEAudioAsset asset) {
        super(context);
        this.asset = asset;
        paint.setColor(Color.WHITE);
    }

    public HVEAudioAsset getAsset() {
        return asset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<HVEAudioVolumeObject> samples = asset.getAudioList();
        float mid = getHeight() / 2f, step = samples.isEmpty() ? 0 : getWidth() / (float) samples.size();
        for (int i = 0; i < samples.size(); i++) {
            float level = Math.min(1f, Math.max(0f, (samples.get(i).getMaxValue() - baseValue) / 10000f));
            canvas.drawRect(i * step, mid - level * mid, i * step + Math.max(1, step - 1), mid + level * mid, paint);
        }
    }

    /** What AudioVolumeListener keeps while it collects one sampling run for this view. */
    static class FootPrintState {
        final WaveTrackWithFootPrintsView view;
        boolean finished;
        float baseValue;
        int intervalTime;
        long lastUpdateTime;

        FootPrintState(WaveTrackWithFootPrintsView view) {
            this.view = view;
        }
    }
}
