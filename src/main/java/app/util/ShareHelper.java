package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.VersionEntity;
import com.lcw.imagebeautify.provider.IBProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.config.SettingsPrefs;
import top.tordedor.foundation.utils.GsonUtil;

/**
 * 分享帮助类
 */
public class ShareHelper {

    /**
     * 分享文件
     *
     * @param context
     * @param filePaths 文件路径列表
     */
    public static void shareFiles(Context context, List<String> filePaths) {
        Intent shareIntent = new Intent();
        //有一个文件
        if (filePaths.size() == 1) {
            String filePath = filePaths.get(0);
            Uri shareUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (MediaHelper.isVideo(filePath)) {
                    shareIntent.setType("video/*");
                    shareUri = IBProvider.getMediaUri(context, "video", filePath);
                } else if (MediaHelper.isAudio(filePath)) {
                    shareIntent.setType("audio/*");
                    shareUri = IBProvider.getMediaUri(context, "audio", filePath);
                } else if (MediaHelper.isImage(filePath)) {
                    shareIntent.setType("image/*");
                    shareUri = IBProvider.getMediaUri(context, "images", filePath);
                } else {
                    shareIntent.setType("*/*");
                    shareUri = IBProvider.getMediaUri(context, "file", filePath);
                }
            } else {
                // Uses the same check order as MediaHelper.deleteMedia: video, audio, image, then
                // anything else.
                if (MediaHelper.isVideo(filePath)) {
                    shareIntent.setType("video/*");
                } else if (MediaHelper.isAudio(filePath)) {
                    shareIntent.setType("audio/*");
                } else if (MediaHelper.isImage(filePath)) {
                    shareIntent.setType("image/*");
                } else {
                    shareIntent.setType("*/*");
                }
                shareUri = Uri.fromFile(new File(filePath));
            }

            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        } else {
            //有多个文件
            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < filePaths.size(); i++) {
                String filePath = filePaths.get(i);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (MediaHelper.isVideo(filePath)) {
                        uris.add(IBProvider.getMediaUri(context, "video", filePath));
                    } else if (MediaHelper.isAudio(filePath)) {
                        uris.add(IBProvider.getMediaUri(context, "audio", filePath));
                    } else if (MediaHelper.isImage(filePath)) {
                        uris.add(IBProvider.getMediaUri(context, "images", filePath));
                    } else {
                        uris.add(IBProvider.getMediaUri(context, "file", filePath));
                    }
                } else {
                    uris.add(Uri.fromFile(new File(filePath)));
                }
            }
            // Mixed files share one wildcard type instead of per-file types, so receivers are not
            // narrowed by media kind.
            shareIntent.setType("*/*");
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        // Wrapping the intent in a chooser shows the app picker every time, titled with the share
        // string.
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.dialog_title_share)));
    }

    /**
     * 分享应用
     *
     * @param context
     */
    public static void shareApp(Context context) {
        String shareUrl = "https://www.coolapk.com/apk/com.example.photoapp";
        // A non-empty cached version JSON that parses to a record with a non-empty backup URL
        // replaces the default link; a null record or an empty backup URL leaves the default.
        String params = SettingsPrefs.getParam("PARAMS_KEY_VERSION");
        if (!TextUtils.isEmpty(params)) {
            VersionEntity versionEntity = GsonUtil.gsonToBean(params, VersionEntity.class);
            if (versionEntity != null && !TextUtils.isEmpty(versionEntity.getBackupUrl())) {
                shareUrl = versionEntity.getBackupUrl();
            }
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.dialog_title_share));
        // The share_app_text resource is a format string whose placeholder receives the chosen
        // URL.
        intent.putExtra(Intent.EXTRA_TEXT, String.format(context.getString(R.string.share_app_text), shareUrl));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.dialog_title_share)));
    }

    /**
     * 判断是否支持"分享"功能
     */
    public static boolean isShareSupported(Context context) {
        // Returns true without looking at the context.
        return true;
    }

    /**
     * 判断是否支持"打开方式"功能
     */
    public static boolean isOpenSupported(Context context) {
        return true;
    }

    /**
     * 加入QQ群
     *
     * @param activity
     */
    public static void joinQqGroup(Context activity) {
        // The key read from settings is appended as-is to the end of the fixed deep link, so an
        // empty key still produces a link.
        String key = SettingsPrefs.getParam("PARAMS_KEY_QQ_GROUP_KEY");

        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // If no installed app handles the scheme, startActivity throws and a toast is shown
        // instead.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(activity, activity.getString(R.string.toast_qq_not_found));
        }
    }

    /**
     * 打开微博
     *
     * @param activity
     */
    public static void openWeibo(Context activity) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The app scheme is tried first; if that launch throws, the catch opens the web
            // address from the clip_content_weibo resource, and exceptions from that second launch
            // propagate to the caller.
            intent.setData(Uri.parse("sinaweibo://userinfo?uid=1234567890"));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.clip_content_weibo)));
            activity.startActivity(intent);
        }
    }

    /**
     * 打开微信
     *
     * @param activity
     */
    public static void openWeChat(Context activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK lets this launch work from a Context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);

            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 给本应用评分
     *
     * @param activity
     */
    public static void rateApp(Activity activity) {
        // There is no catch here: if nothing can view the link, the exception reaches the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.coolapk.com/apk/com.example.photoapp"));
        activity.startActivity(intent);
    }
}
