// Stand-in for the unserved kongzue dialog library's base dialog (named as the app's files name it): a plain Android Dialog host.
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

public abstract class a_2 {
    /** Dialogs now showing. */
    public static List<a_2> Bu = new ArrayList<>();
    public WeakReference<AppCompatActivity> Bv;
    public OnDismissListener BN;
    public DialogShowListener BP;
    /** Body background resource, -1 for none. */
    public int BL = -1;
    /** Text style of the content text. */
    public d_2 BH;
    protected View customView;
    protected boolean cancelable;
    private int layoutId;
    private View rootView;
    private Dialog dialog;

    public void V(Object log) {
        if (b_2.Cw) Log.i("DialogSDK", String.valueOf(log));
    }

    /** Sets the layout the dialog is built from. */
    public void a(a_2 dialog, int layoutId) {
        dialog.layoutId = layoutId;
    }

    /** Binds the views of the inflated layout. */
    public abstract void k(View rootView);

    /** Shows the dialog; called off the main thread, it is shown from the main thread. */
    protected void showDialog() {
        if (offMainThread(this::showDialog)) return;
        if (dialog != null && dialog.isShowing()) {
            k(rootView);
            return;
        }
        AppCompatActivity activity = Bv == null ? null : Bv.get();
        if (activity == null || activity.isFinishing()) return;
        dialog = new Dialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(activity).inflate(layoutId, null);
        dialog.setContentView(rootView);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(d -> {
            Bu.remove(this);
            if (BN != null) BN.onDismiss();
        });
        Bu.add(this);
        k(rootView);
        dialog.show();
    }

    /** Whether back or a touch outside closes the dialog; applies to a shown dialog too. */
    protected void setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) dialog.setCancelable(cancelable);
    }

    /** Closes every dialog now showing. */
    public static void hm() {
        for (a_2 dialog : new ArrayList<>(Bu)) dialog.hk();
        Bu.clear();
    }

    /** Closes the dialog (from the main thread). */
    public void hk() {
        if (offMainThread(this::hk)) return;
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
        return b_2.BD == b_2.b_3.DARK ? Color.WHITE : Color.BLACK;
    }

    /** Background colour of the message dialogs' theme. */
    protected int themeBackground() {
        return b_2.backgroundColor != 0 ? b_2.backgroundColor : b_2.BD == b_2.b_3.DARK ? Color.rgb(48, 48, 52) : Color.WHITE;
    }

    public boolean b(CharSequence s) {
        return s == null || s.length() == 0 || "null".equals(s.toString());
    }

    /** Applies a text style to a text view. */
    public void a(TextView textView, d_2 textInfo) {
        if (textInfo != null && textInfo.color != 1) textView.setTextColor(textInfo.color);
    }
}
