/*
 * Handles the confirm button the same way: runs confirmListener, if set, then dismisses the dialog
 * only while it is showing.
 */
package pay2;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {

    final AlertDialog alertDialog;
    ConfirmClickListener(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }
    public final void onClick(View v) {
        // 如果外部设置了， 则回调
        if (alertDialog.confirmListener != null) alertDialog.confirmListener.onClick(v);
        // dialog展示，才关闭
        if (alertDialog.isShowing()) alertDialog.dismiss();
    }
}
