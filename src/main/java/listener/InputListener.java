/*
 * Like the button callback, but it is also handed the typed text as a string.
 */
package listener;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

/**
 * 输入对话框按钮点击回调，带输入内容；返回 true 时对话框保持打开
 */
public interface InputListener {
    boolean onInput(BaseDialog dialog, View v, String input);
}
