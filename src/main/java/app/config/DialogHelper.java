/*
 * Shows the app's modal prompts through DialogBuilder, binding caller listeners to buttons and
 * adding its own handlers where a button must navigate, post an event or start a download. Each
 * public method first returns without showing anything when the activity is null or finishing.
 * Side effects reach the rest of the app through EventBus posts, activity launches and HttpUtil
 * requests, whose StringCallBack results decide what appears next. The update path goes from a
 * button tap to an HTTP GET, then to either an AppUpdater download with a progress dialog or a
 * fallback web page, with the app-rating screen as the last resort.
 */
package app.config;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.events.PermissionRequestEvent;
import app.util.ShareHelper;
import app.util.ToastUtil;

import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.activity.CommonWebActivity;
import com.lcw.imagebeautify.activity.MainActivity;
import com.lcw.imagebeautify.activity.SupportActivity;
import com.lcw.imagebeautify.entity.MediaFile;
import com.lcw.imagebeautify.entity.StringEntity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

import appupdate.DownloadCallback;
import listener.ButtonClickListener;
import waitdialog.DialogBuilder;

import top.tordedor.foundation.event.ShowToastEvent;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;

/**
 * dialog管理类
 */
public class DialogHelper {
    /**
     * 显示返回首页对话框
     *
     * @param activity   页面
     * @param msg        内容
     * @param reviewCall 预览
     * @param onceCall   再来一次
     */
    public void showBackHomeDialog(final AppCompatActivity activity, String msg, ButtonClickListener reviewCall, ButtonClickListener onceCall) {
        // Returning early keeps the builder from attaching a dialog to an activity that has no
        // usable window. The same guard opens every method below.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogBuilder.build(activity).setCancelable(true).setMessage(msg)
                .setOtherButton(activity.getString(R.string.dialog_back_home), new ButtonClickListener() {
                    @Override
                    public boolean onClick(com.kongzue.dialog.util.BaseDialog rootDialog, View rootView) {
                        // The extra button launches the home screen itself. The review and once
                        // buttons are left entirely to the caller's listeners.
                        Intent intent = new Intent(activity, MainActivity.class);
                        activity.startActivity(intent);
                        return false;
                    }
                }).setOkButton(R.string.dialog_btn_review, reviewCall).setCancelButton(R.string.dialog_btn_once, onceCall).show();
    }

    /**
     * @param activity   页面
     * @param msg        内容
     * @param okText     确定按钮内容
     * @param cancelText 取消按钮内容
     * @param okCall     确定回调
     * @param cancelCall 取消回调
     */
    public void showConfirmDialog(final AppCompatActivity activity, String msg, String okText, String cancelText,
                                  ButtonClickListener okCall, ButtonClickListener cancelCall) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogBuilder
                .build(activity)
                .setMessage(msg)
                .setOkButton(okText, okCall)
                .setCancelButton(cancelText, cancelCall)
                .show();
    }

    /**
     * 显示删除文件对话框
     *
     * @param activity 页面
     * @param delList  文件列表
     * @param call     回调
     */
    public void showDeleteDialog(AppCompatActivity activity, List<MediaFile> delList, ButtonClickListener call) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The message template is filled with the number of files, so three selected files put 3
        // into it. delList must therefore be non-null. Only the OK button gets a listener, so
        // cancelling just closes the dialog.
        DialogBuilder
                .show(activity,
                        activity.getString(R.string.dialog_del_title),
                        String.format(activity.getString(R.string.dialog_del_msg), delList.size()))
                .setOkButton(R.string.dialog_del_ok)
                .setCancelButton(R.string.dialog_del_cancel)
                .setOnOkButtonClickListener(call);
    }

    /**
     * 显示申请权限对话框
     *
     * @param activity 页面
     */
    public void showPermissionDialog(final AppCompatActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog is not cancelable, so the user has to pick one of the two buttons.
        DialogBuilder.show(activity, R.string.dialog_title_permission, R.string.dialog_message_permission)
                .setCancelable(false)
                .setOkButton(R.string.dialog_permission_ok, new ButtonClickListener() {
                    @Override
                    public boolean onClick(com.kongzue.dialog.util.BaseDialog rootDialog, View rootView) {
                        // The dialog does not request permissions itself. It posts an event and
                        // relies on a subscriber to start the system request.
                        EventBus.getDefault().post(new PermissionRequestEvent());
                        return false;
                    }
                })
                .setCancelButton(R.string.dialog_permission_cancel, new ButtonClickListener() {
                    @Override
                    public boolean onClick(com.kongzue.dialog.util.BaseDialog rootDialog, View rootView) {
                        return false;
                    }
                });
    }

    /**
     * 显示更新版本dialog
     *
     * @param activity        页面
     * @param apk_version_app apk版本号
     * @param version_content app版本更新内容
     * @param version_url     app版本地址
     * @param version_web_url app版本更新官网地址
     * @param backup_web_url  app备用更新官网地址
     * @param version_cancel  是否可以取消
     */
    public void showUpdateDialog(final AppCompatActivity activity,
                                 int apk_version_app, String version_content, String version_url, String version_web_url, String backup_web_url,
                                 boolean version_cancel) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Cancelability and the cancel button added below both follow version_cancel. A forced
        // update therefore offers neither back-press dismissal nor a cancel button.
        DialogBuilder updateDialog = DialogBuilder.build(activity)
                .setTitle(activity.getString(R.string.dialog_update_title))
                .setMessage(version_content)
                .setCancelable(version_cancel)
                .setOkButton(R.string.dialog_update_ok, new ButtonClickListener() {
                    @Override
                    public boolean onClick(com.kongzue.dialog.util.BaseDialog rootDialog, View rootView) {
                        // The GET is sent on every OK tap, but its response is read only when
                        // version_url is empty. Otherwise the direct URL is used.
                        new HttpUtil().doGet(ApiUrls.apkParamsUrl, new StringCallBack() {
                            @Override
                            public void onSuccess(String response) {
                                // With no direct APK URL, the server response has to supply one: a
                                // StringEntity with code 200 whose data field is the download URL.
                                if (TextUtils.isEmpty(version_url)) {
                                    StringEntity stringEntity = GsonUtil.gsonToBean(response, StringEntity.class);
                                    if (stringEntity != null && stringEntity.getCode() == 200) {
                                        EventBus.getDefault().post(new ShowToastEvent(activity.getString(R.string.toast_update_version)));
                                        // A horizontal, non-cancelable progress dialog tracks the
                                        // AppUpdater download and is closed from its onFinish
                                        // callback.
                                        ProgressDialog mProgressDialog = new ProgressDialog(activity);
                                        mProgressDialog.setTitle("下载进度");
                                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                        mProgressDialog.setCancelable(false);
                                        mProgressDialog.show();
                                        com.king.app.updater.AppUpdater updater = new com.king.app.updater.AppUpdater.Builder()
                                                .setVersionCode(apk_version_app)
                                                .setUrl(stringEntity.getData())
                                                .build(activity);
                                        updater.setUpdateCallback(new DownloadCallback() {
                                            @Override
                                            public void onProgress(long progress, long size, boolean isChange) {
                                                // Progress is turned into a whole percentage. For
                                                // example, 512 of 2048 bytes gives 0.25 × 100 = 25.
                                                mProgressDialog.setProgress((int) (progress * 1.0f / size * 100));
                                            }

                                            @Override
                                            public void onFinish(File file) {
                                                mProgressDialog.dismiss();
                                            }

                                        });
                                        updater.start();
                                    } else {
                                        // If the response cannot be used, the update web page
                                        // opens instead. If starting that activity throws, the
                                        // app-rating screen is the fallback.
                                        try {
                                            CommonWebActivity.start(activity, MApplication.getInstance().getString(R.string.dialog_title_update_version), version_web_url);
                                        } catch (Exception e) {
                                            ShareHelper.rateApp(activity);
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // A non-empty version_url ignores the server response and
                                    // downloads straight from that URL, without a progress dialog.
                                    EventBus.getDefault().post(new ShowToastEvent(activity.getString(R.string.toast_update_version)));
                                    new com.king.app.updater.AppUpdater.Builder().setVersionCode(apk_version_app)
                                            .setUrl(version_url)
                                            .build(activity)
                                            .start();
                                }
                            }

                            @Override
                            public void onFailed(String errMsg) {
                                // A failed request takes the same fallback as an unusable
                                // response: the web page first, then the rating screen.
                                try {
                                    CommonWebActivity.start(activity, MApplication.getInstance().getString(R.string.dialog_title_update_version), version_web_url);
                                } catch (Exception e) {
                                    ShareHelper.rateApp(activity);
                                    e.printStackTrace();
                                }
                            }
                        });
                        return false;
                    }
                });
        if (version_cancel) {
            updateDialog.setCancelButton(R.string.dialog_update_cancel);
        }
        // The extra button opens backup_web_url when it is non-empty and otherwise the main
        // version_web_url. In both cases the rating screen is the fallback if the activity cannot
        // start.
        updateDialog.setOtherButton("备用地址")
                .setOnOtherButtonClickListener(new ButtonClickListener() {
                    @Override
                    public boolean onClick(com.kongzue.dialog.util.BaseDialog rootDialog, View rootView) {
                        if (!TextUtils.isEmpty(backup_web_url)) {
                            try {
                                CommonWebActivity.start(activity, MApplication.getInstance().getString(R.string.dialog_title_update_version), backup_web_url);
                            } catch (Exception e) {
                                ShareHelper.rateApp(activity);
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                CommonWebActivity.start(activity, MApplication.getInstance().getString(R.string.dialog_title_update_version), version_web_url);
                            } catch (Exception e) {
                                ShareHelper.rateApp(activity);
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                });
        updateDialog.show();
    }

    /**
     * 创建专业版详情对话框
     *
     * @param activity 页面
     */
    public void showProDetailDialog(AppCompatActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The URL is signed with the session's loginId, timestamp and token before the POST. The
        // dialog appears only after the reply arrives.
        new HttpUtil().doPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.authorizeProUrl), new StringCallBack() {
            @Override
            public void onSuccess(String response) {
                StringEntity stringEntity = GsonUtil.gsonToBean(response, StringEntity.class);
                // When parsing yields null, nothing is shown. Otherwise the message is toasted and
                // the data field becomes the dialog body.
                if (stringEntity != null) {
                    ToastUtil.showMessage(MApplication.getInstance(), stringEntity.getMessage());
                    DialogBuilder.show(activity,
                            activity.getString(R.string.dialog_pro_detail_title),
                            stringEntity.getData())
                            .setOkButton(R.string.dialog_pro_detail_ok)
                            .setOtherButton(R.string.dialog_pay_tip)
                            .setOnOtherButtonClickListener(new ButtonClickListener() {
                                @Override
                                public boolean onClick(com.kongzue.dialog.util.BaseDialog rootDialog, View rootView) {
                                    // The extra button opens the support screen.
                                    SupportActivity.start(activity);
                                    return false;
                                }
                            });
                }
            }

            @Override
            public void onFailed(String errMsg) {
                // A failure only toasts the error text and shows no dialog.
                ToastUtil.showMessage(MApplication.getInstance(), errMsg);
            }
        });
    }
}
