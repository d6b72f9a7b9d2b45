// Stand-in for the Huawei video editor's draft record: id, cover picture, size in bytes, duration in ms.
package com.huawei.hms.videoeditor.ui.api;

public class DraftInfo {
    private final String draftId;
    private final String draftCoverPath;
    private final long draftSize;
    private final long draftDuration;

    DraftInfo(String draftId, String draftCoverPath, long draftSize, long draftDuration) {
        this.draftId = draftId;
        this.draftCoverPath = draftCoverPath;
        this.draftSize = draftSize;
        this.draftDuration = draftDuration;
    }

    public String getDraftId() {
        return draftId;
    }

    public String getDraftCoverPath() {
        return draftCoverPath;
    }

    public long getDraftSize() {
        return draftSize;
    }

    public long getDraftDuration() {
        return draftDuration;
    }
}
