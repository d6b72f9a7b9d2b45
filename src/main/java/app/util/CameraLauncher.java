/*
 * Starts a camera capture intent that writes the photo to a fixed temporary path, passed as a
 * FileProvider URI. The caller reads the result in onActivityResult under request code 100.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.lcw.imagebeautify.AppConstants;
import com.lcw.imagebeautify.provider.IBProvider;

import java.io.File;

/**
 * 打开系统相机拍照，照片写入 AppConstants.tempImagePath，结果回到 activity 的 onActivityResult
 */
public class CameraLauncher {
    private static final int REQUEST_CAMERA = 100;

    public static void openCamera(Activity activity) {
        File file = new File(AppConstants.tempImagePath);
        // The capture app can write the file only if its parent folder already exists.
        file.getParentFile().mkdirs();
        Uri uri = FileProvider.getUriForFile(activity, IBProvider.getAuthority(activity), file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without these grants the camera app cannot write through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }
}
