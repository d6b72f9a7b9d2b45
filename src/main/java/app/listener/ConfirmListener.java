/*
 * Argument-free callback; verifyLogin calls onConfirm only after a successful login check.
 */
package app.listener;

//确认接口
public interface ConfirmListener {
    void onConfirm();
}
