// Stand-in for the Huawei editor UI's media preview screen (opened with the picked item as "mediainfo").
package com.huawei.hms.videoeditor.ui.mediapick.activity;

import android.app.Activity;

public class MediaPreviewActivity extends Activity {
}
