package com.lcw.imagebeautify.entity;

/**
 * The note (noteUrl): shown as a dialog when show is set; url is its link, force makes it
 * uncancellable, finish closes the app after it.
 */
public class WarnNoteEntity {
    private boolean show;
    private String text;
    private String url;
    private boolean force;
    private boolean finish;

    public boolean isShow() {
        return show;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForce() {
        return force;
    }

    public boolean isFinish() {
        return finish;
    }
}
