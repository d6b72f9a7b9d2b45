/*
 * Builds the settings screen. initView wires each row's click handler, getData fills the two
 * save-path labels from SavePathPrefs, and onResume refreshes the membership label and calls
 * checkVersion each time the screen comes back to the front. A save path can be typed into
 * showSavePathDialog, which creates the folder before storing it, or reset to the CacheDirUtil
 * default; both routes write SavePathPrefs and then update the matching label. Several rows check
 * UserSession first and send users who are not logged in to LoginActivity. The version tip and the
 * update dialog both read version JSON cached in SettingsPrefs under PARAMS_KEY_VERSION.
 */
package com.lcw.imagebeautify.activity;

import listener.ButtonClickListener;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.config.DialogHelper;
import app.config.SavePathPrefs;
import app.config.SettingsPrefs;
import app.config.UserSession;
import app.config.VipParamsUtil;

import app.util.CacheDirUtil;
import app.util.ShareHelper;
import app.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.huawei.hms.videoeditor.ui.api.DraftInfo;
import com.huawei.hms.videoeditor.ui.api.MediaApplication;
import com.kongzue.dialog.util.BaseDialog;
import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.VersionEntity;

import sanitizer.PathSanitizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.csdn.roundview.RoundTextView;

import top.tordedor.foundation.manager.ThreadManager;
import top.tordedor.foundation.utils.AppUtil;
import top.tordedor.foundation.utils.ClipBoardUtil;
import top.tordedor.foundation.utils.GsonUtil;

import waitdialog.DialogBuilder;

public class SettingsActivity extends IBActivity {

    /**
     * Kept as a field because onResume rewrites it on every resume.
     */
    private TextView vipStatusText;
    /**
     * Set by getData and again by the dialog and reset handlers after a change, so the label
     * follows what was last stored.
     */
    private TextView imageSavePathText;
    private TextView videoSavePathText;
    /**
     * Assigned in initView and shown or hidden by checkVersion.
     */
    private RoundTextView versionTipView;

    @Override
    protected int bindLayout() {
        return R.layout.activity_settings;
    }

    /**
     * Launches this screen with an explicit intent that carries no extras.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.settings_title);
        setSupportActionBar(toolbar);
        // The up arrow enabled here is handled in onOptionsItemSelected through android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        versionTipView = findViewById(R.id.tv_settings_version_tip);

        TextView versionText = findViewById(R.id.tv_settings_version);
        // settings_version is a format string; the installed version name fills its placeholder.
        versionText.setText(String.format(getString(R.string.settings_version), AppUtil.getAppVersionName(this)));

        vipStatusText = findViewById(R.id.tv_settings_open_vip);
        imageSavePathText = findViewById(R.id.tv_settings_image_save_path);
        videoSavePathText = findViewById(R.id.tv_settings_video_save_path);

        findViewById(R.id.ll_settings_image_save_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string "image" selects the image branch in showSavePathDialog; any other
                // value goes to the video branch.
                showSavePathDialog("image");
            }
        });

        findViewById(R.id.ll_settings_video_save_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSavePathDialog("video");
            }
        });

        findViewById(R.id.tv_settings_default_image_save_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the default path, then reads it back from SavePathPrefs for the label, so
                // the label shows the stored value rather than the value that was passed in.
                SavePathPrefs.setSaveImagePath(CacheDirUtil.getDefaultImagePath());
                imageSavePathText.setText(SavePathPrefs.getSaveImagePath());
                ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_settings_default_save_path));
            }
        });

        findViewById(R.id.tv_settings_default_video_save_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SavePathPrefs.setSaveVideoPath(CacheDirUtil.getDefaultVideoPath());
                videoSavePathText.setText(SavePathPrefs.getSaveVideoPath());
                ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_settings_default_save_path));
            }
        });

        findViewById(R.id.ll_settings_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Glide requires clearMemory on the main thread and clearDiskCache off it, so
                // memory is cleared here and the disk and draft clean-up runs on the IO pool.
                Glide.get(SettingsActivity.this).clearMemory();
                ThreadManager.getIO().execute(new Runnable() {

                    @Override
                    public void run() {
                        // Collects the id of every editor draft and deletes them in a single
                        // deleteDrafts call; a null list skips the deletion, but the disk cache is
                        // still cleared.
                        List<DraftInfo> draftList = MediaApplication.getInstance().getDraftList();
                        if (draftList != null) {
                            List<String> resultList = new ArrayList<>();
                            for (int i = 0; i < draftList.size(); i++) {
                                resultList.add(draftList.get(i).getDraftId());
                            }
                            MediaApplication.getInstance().deleteDrafts(resultList);
                        }
                        Glide.get(SettingsActivity.this).clearDiskCache();
                        // The toast is posted back to the UI thread only after both clean-ups in
                        // this background task have returned.
                        SettingsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_settings_default_clear));
                            }
                        });
                    }
                });
            }
        });

        findViewById(R.id.ll_settings_open_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.isLoggedIn()) {
                    // Only a logged-in VIP whose vip state is 2 gets the detail dialog; every
                    // other logged-in user, VIP or not, is sent to OpenVipActivity.
                    if (UserSession.isVip() && UserSession.getVipState() == 2) {
                        new DialogHelper().showProDetailDialog(SettingsActivity.this);
                    } else {
                        OpenVipActivity.start(SettingsActivity.this);
                    }
                } else {
                    LoginActivity.start(SettingsActivity.this);
                }
            }
        });

        findViewById(R.id.ll_settings_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true makes checkVersion open the update dialog when a newer version is
                // cached; onResume passes false, which only toggles the tip.
                checkVersion(true);
            }
        });

        findViewById(R.id.ll_about_weibo_platform).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the app, copying the text and the toast share one try block, so if
                // opening throws, the copy and the toast are skipped and the exception is only
                // printed.
                try {
                    ShareHelper.openWeibo(SettingsActivity.this);
                    ClipBoardUtil.copyTextOnClipBoard(SettingsActivity.this, getString(R.string.clip_content_weibo_platform));
                    ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_copy_weibo_platform));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.ll_about_weChat_platform).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogBuilder.show(
                        SettingsActivity.this,
                        getString(R.string.dialog_title_tip),
                        getString(R.string.dialog_copy_weChat_platform))
                        .setOnOkButtonClickListener(new ButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog dialog, View v) {
                                // The other app is opened only when isShareSupported passes, but
                                // the text is copied and the toast shown either way.
                                if (ShareHelper.isShareSupported(SettingsActivity.this)) {
                                    ShareHelper.openWeChat(SettingsActivity.this);
                                }
                                ClipBoardUtil.copyTextOnClipBoard(SettingsActivity.this, getString(R.string.clip_content_wechat_platform));
                                ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_copy_weChat_platform));
                                // Returns false on this single path, after the copy and the toast.
                                return false;
                            }
                        });
            }
        });

        findViewById(R.id.ll_settings_feedBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.isLoggedIn()) {
                    LoginActivity.start(SettingsActivity.this);
                    return;
                }
                SupportActivity.start(SettingsActivity.this);
            }
        });


        TextView qqGroupNumTv = findViewById(R.id.tv_settings_qqGroupNumber);
        // When no group number is cached, the label keeps the text from the layout.
        String qqGroupNum = SettingsPrefs.getParam("PARAMS_KEY_QQ_GROUP_NUM");
        if (!TextUtils.isEmpty(qqGroupNum)) {
            qqGroupNumTv.setText(String.format(getString(R.string.settings_qq_group_num), qqGroupNum));
        }


        findViewById(R.id.ll_settings_qqGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHelper.joinQqGroup(SettingsActivity.this);
            }
        });

        // The row becomes visible only when the cached flag is exactly the string "1"; otherwise
        // it keeps its layout visibility. The click listener below is attached in both cases.
        if ("1".equals(SettingsPrefs.getParam("PARAMS_MORE_APPS"))) {
            findViewById(R.id.ll_settings_more).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.ll_settings_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OthersAppActivity.start(SettingsActivity.this);
            }
        });

        findViewById(R.id.ll_about_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebActivity.start(SettingsActivity.this, getString(R.string.about_help), ApiUrls.questionUrl);
            }
        });

        findViewById(R.id.ll_about_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebActivity.start(SettingsActivity.this, getString(R.string.about_agreement), ApiUrls.agreementUrl);
            }
        });

        findViewById(R.id.ll_about_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebActivity.start(SettingsActivity.this, getString(R.string.about_privacy), ApiUrls.privacyUrl);
            }
        });

        findViewById(R.id.ll_about_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebActivity.start(SettingsActivity.this, getString(R.string.about_us), ApiUrls.wechatArticleUrl);
            }
        });

        // Backup opens an activity whose class name comes from VipParamsUtil and is loaded by
        // reflection. The same toast appears for a non-VIP user, an empty class name, and a class
        // that cannot be found.
        findViewById(R.id.ll_settings_backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.isLoggedIn()) {
                    LoginActivity.start(SettingsActivity.this);
                    return;
                }
                if (UserSession.isVip()) {
                    try {
                        String className = VipParamsUtil.getBackUpClassName();
                        if (!TextUtils.isEmpty(className)) {
                            // Class.forName throws ClassNotFoundException for an unknown name,
                            // which the catch below turns into the toast.
                            Class clazz = Class.forName(className);
                            SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, clazz));
                        } else {
                            ToastUtil.displayToast(MApplication.getInstance(), MApplication.getInstance().getString(R.string.toast_vip_back_up));
                        }
                    } catch (ClassNotFoundException e) {
                        ToastUtil.displayToast(MApplication.getInstance(), MApplication.getInstance().getString(R.string.toast_vip_back_up));
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.displayToast(MApplication.getInstance(), MApplication.getInstance().getString(R.string.toast_vip_back_up));
                }
            }
        });

        // Restyles the system bars for this screen: light status-bar text, toolbar used as the
        // title bar, and an app_bg navigation bar.
        mImmersionBar
                .reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    @Override
    protected void getData() {
        // Fills both labels from the stored prefs; the edit and reset handlers later change the
        // same labels in place.
        imageSavePathText.setText(SavePathPrefs.getSaveImagePath());
        videoSavePathText.setText(SavePathPrefs.getSaveVideoPath());
    }

    private void showSavePathDialog(String type) {
        // Inflated fresh on each call with no parent, so each dialog gets its own EditText filled
        // with the current path for the given type.
        View view = View.inflate(this, R.layout.dialog_message_save_path, null);
        EditText pathEdit = view.findViewById(R.id.et_save_path);
        if ("image".equals(type)) {
            pathEdit.setText(SavePathPrefs.getSaveImagePath());
        } else {
            pathEdit.setText(SavePathPrefs.getSaveVideoPath());
        }

        DialogBuilder dialogBuilder = DialogBuilder.build(SettingsActivity.this);
        dialogBuilder
                .setCustomView(view)
                .setTitle(R.string.dialog_title_tip)
                .setMessage(R.string.dialog_settings_save_path)
                .setOnOkButtonClickListener(new ButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog dialog, View v) {
                        // The typed text passes through PathSanitizer first, and an empty result
                        // is treated as no input.
                        String path = PathSanitizer.sanitize(pathEdit.getText().toString());
                        if (!TextUtils.isEmpty(path)) {
                            // Only one trailing slash is removed, so "/sdcard/Pics/" is stored as
                            // "/sdcard/Pics".
                            if (path.endsWith("/")) {
                                path = path.substring(0, path.length() - 1);
                            }
                            File file = new File(path);
                            // A missing folder is created together with its parents; if mkdirs
                            // fails, nothing is stored and the handler shows an error toast and
                            // returns true.
                            if (!file.exists()) {
                                if (!file.mkdirs()) {
                                    ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_settings_change_save_path_error));
                                    return true;
                                }
                            }
                            // The path is stored and shown only after its folder exists, so a path
                            // whose folder could not be created is never saved.
                            if ("image".equals(type)) {
                                SavePathPrefs.setSaveImagePath(path);
                                imageSavePathText.setText(path);
                            } else {
                                SavePathPrefs.setSaveVideoPath(path);
                                videoSavePathText.setText(path);
                            }
                            ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_settings_change_save_path));
                            // Success returns false, while both the mkdirs failure and the
                            // empty-input case return true.
                            return false;
                        } else {
                            ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_settings_save_path_empty));
                            return true;
                        }
                    }
                })
                .setCancelButton(R.string.dialog_cancel);
        dialogBuilder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Three label states: VIP with vip state 2, any other VIP, and non-VIP.
        if (UserSession.isVip()) {
            if (UserSession.getVipState() == 2) {
                vipStatusText.setText(getString(R.string.mine_header_buy_vip_pro));
            } else {
                vipStatusText.setText(getString(R.string.settings_vip));
            }
        } else {
            vipStatusText.setText(getString(R.string.settings_open_vip));
        }

        // Runs on every resume without the dialog, so the tip reflects version data cached while
        // the user was on another screen.
        checkVersion(false);
    }

    private void checkVersion(boolean isOneself) {
        // If the cached JSON is empty, or parses to null, the tip view is left as it was.
        String versionJson = SettingsPrefs.getParam("PARAMS_KEY_VERSION");
        if (!TextUtils.isEmpty(versionJson)) {
            VersionEntity versionEntity = GsonUtil.gsonToBean(versionJson, VersionEntity.class);
            if (versionEntity != null) {
                // Compares integer version codes. With 12 installed and 13 cached, the tip shows,
                // plus the dialog when isOneself is true; with 13 and 13, the tip is hidden.
                if (AppUtil.getAppVersionCode(MApplication.getInstance()) <
                        versionEntity.getVersionCode()) {
                    versionTipView.setVisibility(View.VISIBLE);
                    if (isOneself) {
                        new DialogHelper().showUpdateDialog(
                                this,
                                versionEntity.getVersionCode(),
                                versionEntity.getVersionContent(),
                                versionEntity.getApkUrl(),
                                versionEntity.getLanzous(),
                                versionEntity.getBackupUrl(),
                                versionEntity.isCancelable());
                    }
                } else {
                    versionTipView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the toolbar up arrow and the feedback item. Every item returns true as consumed,
        // matched or not, including when login is required first.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_feedback) {
            if (!UserSession.isLoggedIn()) {
                LoginActivity.start(this);
                return true;
            }
            SupportActivity.start(this);
        }
        return true;
    }

}
