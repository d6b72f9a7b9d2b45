// Stand-in for the Huawei editor UI's media picker screen, as far as its material list reads it: the request it was opened for.
package com.huawei.hms.videoeditor.ui.mediapick.activity;

import android.app.Activity;

public class MediaPickActivity extends Activity {
    public int requestCode;
}
