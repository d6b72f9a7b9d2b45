package com.lcw.imagebeautify.entity;

/**
 * The newest version (PARAMS_KEY_VERSION): its code and notes, the APK address (empty: ask apkParamsUrl),
 * the web page (lanzous), the backup page, whether to prompt and whether the prompt can be cancelled.
 */
public class VersionEntity {
    private int versionCode;
    private String versionContent;
    private String apkUrl;
    private String lanzous;
    private String backupUrl;
    private boolean showDialog;
    private boolean cancelable;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionContent() {
        return versionContent;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getLanzous() {
        return lanzous;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public boolean isCancelable() {
        return cancelable;
    }
}
