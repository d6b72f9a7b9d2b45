package listener;

import com.kongzue.dialog.util.a_2;

/**
 * 对话框显示回调
 */
public interface DialogShowListener {
    void onShow(a_2 dialog);
}
