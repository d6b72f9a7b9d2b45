/*
 * Handles the cancel button: runs cancelListener, if set, before dismissing, so the callback still
 * sees the dialog showing; nothing is dismissed when it is already hidden.
 */
package pay2;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    final AlertDialog alertDialog;
    CancelClickListener(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }
    public final void onClick(View v) {
        // 如果外部设置了， 则回调
        if (alertDialog.cancelListener != null) alertDialog.cancelListener.onClick(v);
        // dialog展示，才关闭
        if (alertDialog.isShowing()) alertDialog.dismiss();
    }
}
