/*
 * Static helpers over PackageManager: version code and name, the signature MD5, the debuggable
 * flag and an app restart. All lookups go through getPackageInfo, which turns a missing package
 * into null, so callers return 0 or an empty string instead of throwing.
 */
package top.tordedor.foundation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * 应用信息工具
 */
public class AppUtil {

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName(), 0);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName(), 0);
        return info == null ? "" : info.versionName;
    }

    /**
     * 应用签名证书的 MD5（32 位小写），取不到时为空串
     */
    public static String getPackageSignature(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName, PackageManager.GET_SIGNATURES);
        // Only the first signature is hashed, so a package with several signers is identified by
        // that one alone.
        Signature[] signatures = info == null ? null : info.signatures;
        if (signatures == null || signatures.length == 0) {
            return "";
        }
        return MD5.md5To32(signatures[0].toByteArray());
    }

    public static boolean isDebug(Context context) {
        // Reads the debuggable flag from the installed app's manifest info.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 重启应用：清空任务栈后重新打开启动页
     */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // NEW_TASK together with CLEAR_TASK drops the current task's activities and starts the
            // launch activity in a fresh task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        // Runs even when there is no launch intent, so the activity closes in either case.
        activity.finish();
    }

    private static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
