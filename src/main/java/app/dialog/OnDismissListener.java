/*
 * Callback with no arguments, fired when a dialog is dismissed.
 */
package app.dialog;

/**
 * 对话框关闭回调
 */
public interface OnDismissListener {
    void onDismiss();
}
