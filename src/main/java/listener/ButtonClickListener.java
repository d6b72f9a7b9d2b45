/*
 * Callback that receives the dialog and the clicked button view on each press.
 */
package listener;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

/**
 * 对话框按钮点击回调，返回 true 时对话框保持打开
 */
public interface ButtonClickListener {
    boolean onClick(BaseDialog dialog, View v);
}
