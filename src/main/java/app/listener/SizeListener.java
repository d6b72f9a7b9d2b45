package app.listener;

/**
 * Hands on the width and height chosen in a dialog, or its cancel.
 */
public interface SizeListener {
    //尺寸回调
    void onSize(int width, int height);

    //取消任务
    void cancel();
}
