/*
 * Uploads a local image file in two network steps and reports the outcome through a SaveListener.
 * Each public upload method first fetches a signed URL whose response data carries an upload
 * token, then hands the file, a generated storage key and that token to an UploadManager from
 * uploadManager(). The SDK's completion callback is moved onto the activity's UI thread. There the
 * returned key is joined to a host read from settings, falling back to ApiUrls.qiniuImageHost, to
 * form the result URL. Every path calls onSaveStart first and then reports through onSaveSuccess
 * or onSaveError.
 */
package app.config;

import android.app.Activity;
import android.text.TextUtils;

import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.StringEntity;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.listener.SaveListener;
import app.util.FileUtils;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.MD5;

/**
 * 上传图片工具类
 */
public class ImageUploader {

    /**
     * The SDK picks its upload host itself, unless the setting ApiUrls.qiniuUpHost names one.
     */
    public static UploadManager uploadManager() {
        // A new manager is built on each call. When qiniuUpHost is set, the zone is pinned to that
        // single host and HTTPS is switched off for the upload.
        return ApiUrls.qiniuUpHost == null ? new UploadManager() : new UploadManager(new Configuration.Builder()
                .zone(new FixedZone(new String[]{ApiUrls.qiniuUpHost})).useHttps(false).build());
    }

    /**
     * Uploads fileName under qiniuImageDir. isCropImage picks the result form: true gives the URL
     * passed through buildThumbnailUrl with 1600, false gives the plain URL with "https:" replaced
     * by "http:". Token-step errors are reported straight from the HTTP callback, while upload
     * results go through runOnUiThread.
     */
    public static void uploadImage(Activity activity, String fileName,
                                   String qiniuImageDir, boolean isCropImage, SaveListener listener) {
        // Called before any network work, so the listener hears of the start even when the token
        // request then fails.
        listener.onSaveStart();
        new HttpUtil().doGet(SignedUrlBuilder.buildSignedUrl(ApiUrls.uploadTokenUrl), new StringCallBack() {
            @Override
            public void onSuccess(String responseBody) {
                // A null parse result, or any code other than 200, ends in onSaveError without an
                // upload being attempted.
                StringEntity stringEntity = GsonUtil.gsonToBean(responseBody, StringEntity.class);
                if (stringEntity != null && stringEntity.getCode() == 200) {
                    // The key is dir + "/" + loginId + "_" + hash + extension, where hash is the
                    // 32-character MD5 of the path joined with System.nanoTime(). Uploading the
                    // same file twice therefore yields two different keys. For example, dir "img"
                    // and loginId 7 give "img/7_" followed by the hash and whatever
                    // FileUtils.getFileExtension returns. The final null passes no extra upload
                    // options.
                    uploadManager().put(new File(fileName),
                            qiniuImageDir + "/" + SignedUrlBuilder.loginId + "_" + MD5.md5To32(fileName + System.nanoTime()) + FileUtils.getFileExtension(fileName),
                            stringEntity.getData(), new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    // Posting to the UI thread means every upload-result callback
                                    // reaches the listener on the main thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (info.isOK()) {
                                                try {
                                                    // A host saved in settings takes precedence, and a
                                                    // null or empty value falls back to the built-in
                                                    // host. The key is appended directly, so the host
                                                    // string has to carry its own trailing separator.
                                                    String qiniuHost = SettingsPrefs.getParam("PARAMS_QINIU_HOST");
                                                    if (TextUtils.isEmpty(qiniuHost)) {
                                                        qiniuHost = ApiUrls.qiniuImageHost;
                                                    }
                                                    //取出图片key值
                                                    String uploadedImgPath = qiniuHost + response.getString("key");
                                                    if (isCropImage) {
                                                        listener.onSaveSuccess(SignedUrlBuilder.buildThumbnailUrl(uploadedImgPath, 1600));
                                                    } else {
                                                        //使用http而非https
                                                        listener.onSaveSuccess(uploadedImgPath.replace("https:", "http:"));
                                                    }
                                                } catch (JSONException exception) {
                                                    // A response without a "key" field is reported as a
                                                    // failed upload.
                                                    exception.printStackTrace();
                                                    listener.onSaveError(activity.getString(R.string.toast_upload_image_error));
                                                }
                                            } else {
                                                listener.onSaveError(activity.getString(R.string.toast_upload_image_error));
                                            }
                                        }
                                    });
                                }
                            }, null);
                } else {
                    listener.onSaveError(activity.getString(R.string.toast_upload_image_error));
                }
            }

            @Override
            public void onFailed(String error) {
                listener.onSaveError(activity.getString(R.string.toast_upload_image_error));
            }
        });
    }

    /**
     * Follows the same flow as uploadImage with three differences. The token comes from
     * ApiUrls.changeDpiUrl, and the body is first passed through ResponseChecker.checkResponse.
     * The success result is also always the buildThumbnailUrl form with 1080, with no plain-URL
     * branch.
     */
    public static void uploadScaledImage(Activity activity, String fileName,
                                         String qiniuImageDir, SaveListener listener) {
        listener.onSaveStart();
        new HttpUtil().doGet(SignedUrlBuilder.buildSignedUrl(ApiUrls.changeDpiUrl), new StringCallBack() {
            @Override
            public void onSuccess(String responseBody) {
                // Runs before parsing, so Gson reads the checked body rather than the raw one.
                responseBody = ResponseChecker.checkResponse(responseBody);
                StringEntity stringEntity = GsonUtil.gsonToBean(responseBody, StringEntity.class);
                if (stringEntity != null && stringEntity.getCode() == 200) {
                    uploadManager().put(new File(fileName),
                            qiniuImageDir + "/" + SignedUrlBuilder.loginId + "_" + MD5.md5To32(fileName + System.nanoTime()) + FileUtils.getFileExtension(fileName),
                            stringEntity.getData(), new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (info.isOK()) {
                                                try {
                                                    String qiniuHost = SettingsPrefs.getParam("PARAMS_QINIU_HOST");
                                                    if (TextUtils.isEmpty(qiniuHost)) {
                                                        qiniuHost = ApiUrls.qiniuImageHost;
                                                    }
                                                    //取出图片key值
                                                    String uploadedImgPath = qiniuHost + response.getString("key");
                                                    // The thumbnail size here is 1080, against 1600 for
                                                    // cropped images in uploadImage.
                                                    listener.onSaveSuccess(SignedUrlBuilder.buildThumbnailUrl(uploadedImgPath, 1080));
                                                } catch (JSONException exception) {
                                                    exception.printStackTrace();
                                                    listener.onSaveError(activity.getString(R.string.toast_upload_image_error));
                                                }
                                            } else {
                                                listener.onSaveError(activity.getString(R.string.toast_upload_image_error));
                                            }
                                        }
                                    });
                                }
                            }, null);
                } else {
                    listener.onSaveError(activity.getString(R.string.toast_upload_image_error));
                }
            }

            @Override
            public void onFailed(String error) {
                // The error text from the request is dropped and the same generic message is
                // shown.
                listener.onSaveError(activity.getString(R.string.toast_upload_image_error));
            }
        });
    }

}
