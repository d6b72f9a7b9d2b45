// Stand-in for the unserved kongzue dialog library's base dialog: a plain Android Dialog host.
package com.kongzue.dialog.util;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.dialog.OnDismissListener;
import listener.DialogShowListener;

public abstract class BaseDialog {
    /** Dialogs now showing. */
    public static List<BaseDialog> dialogList = new ArrayList<>();
    public WeakReference<AppCompatActivity> activityRef;
    public OnDismissListener onDismissListener;
    public DialogShowListener onShowListener;
    /** Body background resource, -1 for none. */
    public int backgroundResId = -1;
    /** Text style of the content text. */
    public TextInfo messageTextInfo;
    protected View customView;
    protected boolean cancelable;
    private int layoutId;
    private View rootView;
    private Dialog dialog;

    public void log(Object message) {
        if (DialogSettings.debugMode) Log.i("DialogSDK", String.valueOf(message));
    }

    /** Sets the layout the dialog is built from. */
    public void setLayout(BaseDialog dialog, int layoutId) {
        dialog.layoutId = layoutId;
    }

    /** Binds the views of the inflated layout. */
    public abstract void bindView(View rootView);

    /** Shows the dialog; called off the main thread, it is shown from the main thread. */
    protected void showDialog() {
        if (offMainThread(this::showDialog)) return;
        if (dialog != null && dialog.isShowing()) {
            bindView(rootView);
            return;
        }
        AppCompatActivity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || activity.isFinishing()) return;
        dialog = new Dialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(activity).inflate(layoutId, null);
        dialog.setContentView(rootView);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(d -> {
            dialogList.remove(this);
            if (onDismissListener != null) onDismissListener.onDismiss();
        });
        dialogList.add(this);
        bindView(rootView);
        dialog.show();
    }

    /** Whether back or a touch outside closes the dialog; applies to a shown dialog too. */
    protected void setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) dialog.setCancelable(cancelable);
    }

    /** Closes every dialog now showing. */
    public static void dismissAll() {
        for (BaseDialog dialog : new ArrayList<>(dialogList)) dialog.doDismiss();
        dialogList.clear();
    }

    /** Closes the dialog (from the main thread). */
    public void doDismiss() {
        if (offMainThread(this::doDismiss)) return;
        if (dialog != null) dialog.dismiss();
    }

    /** Off the main thread: hands the action to it and answers true. */
    private static boolean offMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) return false;
        new Handler(Looper.getMainLooper()).post(action);
        return true;
    }

    /** Text colour of the message dialogs' theme. */
    protected int themeTextColor() {
        return DialogSettings.theme == DialogSettings.Theme.DARK ? Color.WHITE : Color.BLACK;
    }

    /** Background colour of the message dialogs' theme. */
    protected int themeBackground() {
        return DialogSettings.backgroundColor != 0 ? DialogSettings.backgroundColor : DialogSettings.theme == DialogSettings.Theme.DARK ? Color.rgb(48, 48, 52) : Color.WHITE;
    }

    public boolean isNull(CharSequence s) {
        return s == null || s.length() == 0 || "null".equals(s.toString());
    }

    /** Applies a text style to a text view. */
    public void useTextInfo(TextView textView, TextInfo textInfo) {
        if (textInfo != null && textInfo.color != 1) textView.setTextColor(textInfo.color);
    }
}
