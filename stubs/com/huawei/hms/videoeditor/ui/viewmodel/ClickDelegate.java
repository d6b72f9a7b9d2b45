// Stand-in for the Huawei editor UI's click guard: passes a click on unless it follows the last one within 500 ms.
package com.huawei.hms.videoeditor.ui.viewmodel;

import android.os.SystemClock;
import android.view.View;

public class ClickDelegate implements View.OnClickListener {
    private final View.OnClickListener target;
    private long last;

    public ClickDelegate(View.OnClickListener target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - last >= 500) {
            last = now;
            target.onClick(v);
        }
    }
}
