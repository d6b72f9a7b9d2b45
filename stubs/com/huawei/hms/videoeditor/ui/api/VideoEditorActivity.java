// Stand-in for the Huawei video editor's screen: a new project asks a gallery app for a video and keeps it as a draft; a draft plays in a VideoView; Export hands a copy of it to the export callback.
package com.huawei.hms.videoeditor.ui.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Unlike the Huawei editor, which is a full editing screen, this one has no editing tools, so a
 * draft never changes and every export holds the same bytes as the video first picked for it.
 */
public class VideoEditorActivity extends Activity {
    private static final int PICK_VIDEO = 1;
    private final MediaApplication editor = MediaApplication.getInstance();
    private DraftInfo draft;
    private VideoView player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        player = new VideoView(this);
        root.addView(player, new LinearLayout.LayoutParams(-1, 0, 1));
        Button export = new Button(this);
        export.setText("Export");
        export.setOnClickListener(v -> export());
        root.addView(export);
        setContentView(root);
        VideoEditorLaunchOption option = editor.launchOption;
        if (option.startMode == 2) {
            show(editor.getDraft(option.draftId));
        } else {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), PICK_VIDEO);
        }
    }

    private void show(DraftInfo draft) {
        this.draft = draft;
        if (draft == null) {
            finish();
            return;
        }
        player.setVideoPath(MediaApplication.media(draft).getAbsolutePath());
        player.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            show(editor.newDraft(this, in));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void export() {
        player.stopPlayback();
        File out = new File(getCacheDir(), "export_" + System.currentTimeMillis() + ".mp4");
        try {
            Files.copy(MediaApplication.media(draft).toPath(), out.toPath());
            editor.exportCallBack.onMediaExportSuccess(new MediaInfo(out.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
            editor.exportCallBack.onMediaExportFailed(1);
        }
        finish();
    }
}
