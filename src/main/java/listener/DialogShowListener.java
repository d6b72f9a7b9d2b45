/*
 * Callback handed the dialog instance once it has been shown.
 */
package listener;

import com.kongzue.dialog.util.BaseDialog;

/**
 * 对话框显示回调
 */
public interface DialogShowListener {
    void onShow(BaseDialog dialog);
}
