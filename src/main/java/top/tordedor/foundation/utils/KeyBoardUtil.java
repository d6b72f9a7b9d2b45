/*
 * Opens the soft keyboard for an EditText after a delay and hides it through InputMethodManager,
 * printing and ignoring any exception.
 */
package top.tordedor.foundation.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class KeyBoardUtil {

    public static void openKeyboard(final EditText mEditText, final Context mContext) {
        try {
            Timer timer = new Timer();
            // The task runs 300 ms later on the Timer's own background thread, not on the UI
            // thread.
            timer.schedule(new TimerTask() {
                public void run() {
                    // The single task is done with the timer, so its thread ends here.
                    timer.cancel();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeKeyboard(EditText mEditText, Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using the EditText's window token, which is null when the view is
            // not attached to a window.
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
