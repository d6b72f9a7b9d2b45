/*
 * Builds and shows an AlertDialog on the given activity in one call. Either listener may be null,
 * and then that button only dismisses; the listeners are read when a button is clicked.
 */
package pay2;

import android.app.Activity;
import android.view.View;

import com.base.bj.paysdk.R;

public final class DialogHelper {

    // 简单的showAlertDialog
    public static void showAlertDialog(String title, String content, String cancelText, String confirmText,
                                  View.OnClickListener cancelListener, View.OnClickListener confirmListener, Activity activity) {
        AlertDialog alertDialog = new AlertDialog(activity, title, content, cancelText, confirmText, R.style.Theme_Light_Dialog);
        alertDialog.cancelListener = cancelListener;
        alertDialog.confirmListener = confirmListener;
        alertDialog.show();
    }
}
