/*
 * Static file helpers for copying, naming, deleting, size formatting, opening through a
 * FileProvider URI, and copying asset trees to disk. Most helpers catch failures and either print
 * them or show a toast, so callers receive no error signal.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.activity.VideoViewActivity;
import com.lcw.imagebeautify.provider.IBProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FileUtils {

    /**
     * 保存到指定文件
     */
    public static void copyFile(File src, File dest) {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(src).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            // The whole source is transferred in one call starting at position 0. Any failure is
            // printed and not rethrown, so the caller cannot tell whether the copy succeeded.
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(inputChannel != null){
                    inputChannel.close();
                }
                if(outputChannel != null){
                    outputChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取文件名
     */
    public static String getFileName(String path) {
        // With no slash, lastIndexOf gives -1 and the whole string is returned; "/a/b.jpg" gives
        // "b.jpg".
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * 获取文件后缀
     */
    public static String getFileExtension(String filename) {
        // The dot is kept: "b.jpg" gives ".jpg". A name without a dot makes substring(-1) throw
        // StringIndexOutOfBoundsException.
        return filename.substring(filename.lastIndexOf("."));
    }

    /**
     * 递归删除目录下所有文件
     */
    public static void deleteRecursively(File file) {
        // Only non-directory entries are deleted. Directories, including this one, are left in
        // place, now empty.
        if (file.isDirectory()) {
            File[] contents = file.listFiles();
            for (int i = 0; i < contents.length; i++) {
                deleteRecursively(contents[i]);
            }
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 删除文件
     */
    public static void deleteFiles(List<String> paths) {
        // Paths that do not exist are skipped, and the result of delete is not checked.
        for (int i = 0; i < paths.size(); i++) {
            File file = new File(paths.get(i));
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath 路径
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 格式化文件大小
     */
    public static String formatFileSize(long size) {
        // Units are binary; 1024^3 still fits in an int. Above 100, MB and KB drop the decimal:
        // 1536 gives "1.5 KB", 150 MiB gives "150 MB", and 500 gives "500 B".
        if (size >= 1024 * 1024 * 1024) {
            return String.format("%.1f GB", (float) size / (1024 * 1024 * 1024));
        } else if (size >= 1024 * 1024) {
            float f = (float) size / (1024 * 1024);
            String s = f > 100 ? "%.0f MB" : "%.1f MB";
            return String.format(s, f);
        } else if (size >= 1024) {
            float f = (float) size / 1024;
            String s = f > 100 ? "%.0f KB" : "%.1f KB";
            return String.format(s, f);
        }
        return String.format("%d B", size);
    }

    /**
     * 打开文件
     */
    public static void openFile(Context context, String path) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // The URI comes from the app's FileProvider authority; a path outside the provider's
            // configured roots makes this throw, which ends in the error toast.
            Uri uri = FileProvider.getUriForFile(context, IBProvider.getAuthority(context), new File(path));
            if (MediaHelper.isImage(path)) {
                //打开图片
                intent.setDataAndType(uri, "image/*");
            } else if (MediaHelper.isVideo(path)) {
                //打开视频
                VideoViewActivity.start((Activity) context, path);
                return;
            } else if (MediaHelper.isAudio(path)) {
                //打开音频
                intent.setDataAndType(uri, "audio/*");
            } else {
                //其他按PDF打开
                intent.setDataAndType(uri, "application/pdf");
            }
            // Read and write access to the URI is granted to every app whose activity can handle
            // the intent, before one of them is started.
            for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                ToastUtil.showMessage(context, context.getString(R.string.toast_not_support_open));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showMessage(context, context.getString(R.string.toast_open_error));
        }
    }

    public static String generateFileName() {
        // Uses local time to the second, so two calls within the same second return the same name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        long curTime = new Date().getTime();
        String now = formatter.format(curTime);
        return "修图工匠_" + now;
    }

    public static void copyFilesFromAssets(Context context, String sourcePath, String targetPath) {
        try {
            // A non-empty listing is treated as a folder and copied recursively. An empty or null
            // listing is treated as a single file to open and copy.
            String fileNames[] = context.getAssets().list(sourcePath);
            if (fileNames != null && fileNames.length > 0) {
                File file = new File(targetPath);
                file.mkdirs();

                for (String fileName : fileNames) {
                    String absSourcePath = sourcePath + "/" + fileName;
                    String absTargetPath = targetPath + "/" + fileName;
                    copyFilesFromAssets(context, absSourcePath, absTargetPath);
                }
            } else {
                File file = new File(targetPath);
                InputStream is = context.getAssets().open(sourcePath);
                FileOutputStream fos = new FileOutputStream(file);
                // Copies in 1024-byte chunks until read returns -1. Any exception ends the copy
                // silently.
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
                is.close();
                fos.close();
            }
        } catch (Exception e) {

        }
    }
}
