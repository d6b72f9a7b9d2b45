// Stand-in for the Huawei video editor's manager: keeps the drafts (one folder each, in memory for the process), records the launch option and opens the editor screen, which hands back an export through the callback; deletes drafts.
package com.huawei.hms.videoeditor.ui.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaApplication {
    private static final MediaApplication INSTANCE = new MediaApplication();
    private final Map<String, DraftInfo> drafts = new LinkedHashMap<>();
    VideoEditorLaunchOption launchOption;
    MediaExportCallBack exportCallBack;

    public static MediaApplication getInstance() {
        return INSTANCE;
    }

    /** The stand-in editor needs no key or licence. */
    public void setApiKey(String apiKey) {
    }

    public void setLicenseId(String licenseId) {
    }

    public void setOnMediaExportCallBack(MediaExportCallBack callBack) {
        exportCallBack = callBack;
    }

    public void launchEditorActivity(Context context, VideoEditorLaunchOption option) {
        launchOption = option;
        context.startActivity(new Intent(context, VideoEditorActivity.class));
    }

    public synchronized List<DraftInfo> getDraftList() {
        return new ArrayList<>(drafts.values());
    }

    /** 1 when every draft named was removed with its folder, else 0. */
    public synchronized int deleteDrafts(List<String> draftIds) {
        int result = 1;
        for (String id : draftIds) {
            DraftInfo draft = drafts.remove(id);
            if (draft == null) {
                result = 0;
                continue;
            }
            File dir = new File(draft.getDraftCoverPath()).getParentFile();
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
            dir.delete();
        }
        return result;
    }

    synchronized DraftInfo getDraft(String id) {
        return drafts.get(id);
    }

    static File media(DraftInfo draft) {
        return new File(new File(draft.getDraftCoverPath()).getParentFile(), "media.mp4");
    }

    /** A new draft from a video: the video, its first frame as the cover, its size and duration. */
    synchronized DraftInfo newDraft(Context context, InputStream video) throws IOException {
        String id = String.valueOf(System.currentTimeMillis());
        File dir = new File(context.getFilesDir(), "hve_drafts/" + id);
        dir.mkdirs();
        File media = new File(dir, "media.mp4");
        Files.copy(video, media.toPath());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0;
        Bitmap cover = null;
        try {
            retriever.setDataSource(media.getAbsolutePath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = ms == null ? 0 : Long.parseLong(ms);
            cover = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            retriever.release();
        }
        if (cover == null) {
            cover = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
            cover.eraseColor(0xFF37474F);
        }
        File coverFile = new File(dir, "cover.png");
        try (OutputStream out = new FileOutputStream(coverFile)) {
            cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DraftInfo draft = new DraftInfo(id, coverFile.getAbsolutePath(), media.length(), duration);
        drafts.put(id, draft);
        return draft;
    }
}
