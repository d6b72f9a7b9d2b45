package app.listener;

import android.graphics.Bitmap;

//加载的图片结果回调接口
public interface BitmapListener {
    /**
     * 加载成功回调接口
     */
    void onBitmapReady(Bitmap bitmap);

    /**
     * 加载失败回调接口
     */
    void onBitmapError(String msg);
}
