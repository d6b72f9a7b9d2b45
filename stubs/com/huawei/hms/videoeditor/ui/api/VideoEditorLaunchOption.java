// Stand-in for the Huawei video editor's launch option: start mode (1 new project, 2 open a draft) and the draft id.
package com.huawei.hms.videoeditor.ui.api;

public class VideoEditorLaunchOption {
    final int startMode;
    final String draftId;

    private VideoEditorLaunchOption(Builder builder) {
        startMode = builder.startMode;
        draftId = builder.draftId;
    }

    public static class Builder {
        private int startMode = 1;
        private String draftId;

        public Builder setStartMode(int startMode) {
            this.startMode = startMode;
            return this;
        }

        public Builder setDraftId(String draftId) {
            this.draftId = draftId;
            return this;
        }

        public VideoEditorLaunchOption build() {
            return new VideoEditorLaunchOption(this);
        }
    }
}
