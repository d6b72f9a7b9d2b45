/*
 * Builds and shows a message dialog on the kongzue BaseDialog. Setters store the title, message,
 * button texts, listeners and custom view in fields, and once bindView has received the root view
 * each setter rebinds it, so a dialog already on screen updates at once. bindView shows or hides
 * each text and button through isNull and wires the three buttons by index 0, 1 and 2 to onButton.
 * A click closes the dialog unless the chosen listener returns true. The activity is held only
 * through a weak reference, so text(int) lookups made after it is gone yield null.
 */
package waitdialog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.lcw.imagebeautify.R;

import java.lang.ref.WeakReference;

import listener.ButtonClickListener;
import listener.DialogShowListener;

/**
 * 消息对话框：标题、内容、自定义视图和确定/取消/其他三个按钮。
 * 确定按钮默认显示（文字为“确定”）；按钮回调返回 true 时对话框保持打开；show(...) 的静态形式立即显示，之后的设置会刷新已显示的对话框。
 * T 是子类自身（InputDialog），使其设置方法链返回子类。
 */
public class DialogBuilder<T extends DialogBuilder<T>> extends BaseDialog {
    /**
     * The constructor fills in okText, while cancelText and otherText start null; bindButton
     * passes each to isNull to decide whether its button is shown.
     */
    private CharSequence title, message, okText, cancelText, otherText;
    private ButtonClickListener okListener, cancelListener, otherListener;
    /**
     * Stays null until bindView runs; refresh and showDialog use it to tell whether a layout has
     * been bound yet.
     */
    private View rootView;

    protected DialogBuilder(AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
        // The global default is copied now, so later changes to DialogSettings.cancelable do not
        // reach this dialog; setCancelable changes it for this dialog only.
        cancelable = DialogSettings.cancelable;
        okText = activity.getString(R.string.dialog_ok);
        setLayout(this, R.layout.dialog_message);
    }

    public static DialogBuilder build(AppCompatActivity activity) {
        return new DialogBuilder(activity);
    }

    public static DialogBuilder show(AppCompatActivity activity, CharSequence title, CharSequence message) {
        return show(activity, title, message, activity.getString(R.string.dialog_ok), null);
    }

    public static DialogBuilder show(AppCompatActivity activity, int titleRes, int messageRes) {
        return show(activity, activity.getString(titleRes), activity.getString(messageRes));
    }

    public static DialogBuilder show(AppCompatActivity activity, CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText) {
        // Every setter runs before show, so the first binding already sees all the values.
        DialogBuilder builder = build(activity).setTitle(title).setMessage(message).setOkButton(okText).setCancelButton(cancelText);
        builder.show();
        return builder;
    }

    public T show() {
        showDialog();
        return self();
    }

    @Override
    protected void showDialog() {
        super.showDialog();
        // Calls the show listener only if a root view is already bound at this point, so the
        // listener can reach the dialog's views.
        if (onShowListener != null && rootView != null) onShowListener.onShow(this);
    }

    public T setTitle(CharSequence title) {
        this.title = title;
        // refresh rebinds the whole layout, not just the title, so on a shown dialog each setter
        // redraws every text and button.
        return refresh();
    }

    public T setTitle(int titleRes) {
        return setTitle(text(titleRes));
    }

    public T setMessage(CharSequence message) {
        this.message = message;
        return refresh();
    }

    public T setMessage(int messageRes) {
        return setMessage(text(messageRes));
    }

    public T setCancelable(boolean cancelable) {
        // Unlike the text setters, this does not rebind the layout.
        setDialogCancelable(cancelable);
        return self();
    }

    public T setCustomView(View view) {
        customView = view;
        return refresh();
    }

    public T setOkButton(CharSequence text) {
        okText = text;
        return refresh();
    }

    public T setOkButton(int textRes) {
        return setOkButton(text(textRes));
    }

    public T setOkButton(CharSequence text, ButtonClickListener listener) {
        okListener = listener;
        return setOkButton(text);
    }

    public T setOkButton(int textRes, ButtonClickListener listener) {
        return setOkButton(text(textRes), listener);
    }

    public T setCancelButton(CharSequence text) {
        cancelText = text;
        return refresh();
    }

    public T setCancelButton(int textRes) {
        return setCancelButton(text(textRes));
    }

    public T setCancelButton(CharSequence text, ButtonClickListener listener) {
        cancelListener = listener;
        return setCancelButton(text);
    }

    public T setCancelButton(int textRes, ButtonClickListener listener) {
        return setCancelButton(text(textRes), listener);
    }

    public T setOtherButton(CharSequence text) {
        otherText = text;
        return refresh();
    }

    public T setOtherButton(int textRes) {
        return setOtherButton(text(textRes));
    }

    public T setOtherButton(CharSequence text, ButtonClickListener listener) {
        otherListener = listener;
        return setOtherButton(text);
    }

    public T setOtherButton(int textRes, ButtonClickListener listener) {
        return setOtherButton(text(textRes), listener);
    }

    /**
     * Sets only the listener; the button's text and visibility are left as they are.
     */
    public T setOnOkButtonClickListener(ButtonClickListener listener) {
        okListener = listener;
        return self();
    }

    public T setOnCancelButtonClickListener(ButtonClickListener listener) {
        cancelListener = listener;
        return self();
    }

    public T setOnOtherButtonClickListener(ButtonClickListener listener) {
        otherListener = listener;
        return self();
    }

    public T setOnShowListener(DialogShowListener listener) {
        onShowListener = listener;
        return self();
    }

    @Override
    public void bindView(View rootView) {
        this.rootView = rootView;
        int textColor = themeTextColor();
        rootView.setBackgroundColor(themeBackground());
        bindText(R.id.txt_dialog_title, title, textColor);
        bindText(R.id.txt_dialog_tip, message, textColor);
        bindButton(R.id.btn_selectPositive, okText, 0);
        bindButton(R.id.btn_selectNegative, cancelText, 1);
        bindButton(R.id.btn_selectOther, otherText, 2);
        FrameLayout customBox = rootView.findViewById(R.id.box_dialog_custom);
        // Adds the custom view only while it has no parent, so the rebinds run by setters do not
        // add it twice; a view already attached somewhere else is not moved here.
        if (customView != null && customView.getParent() == null) customBox.addView(customView);
    }

    /** Called on a button click; returns true to keep the dialog open. */
    protected boolean onButton(int which, View v) {
        // Index 0 selects OK, 1 Cancel and anything else Other, matching the indices bindButton
        // passes; with no listener the result is false and the dialog closes.
        ButtonClickListener listener = which == 0 ? okListener : which == 1 ? cancelListener : otherListener;
        return listener != null && listener.onClick(this, v);
    }

    private void bindText(int id, CharSequence text, int color) {
        TextView view = rootView.findViewById(id);
        view.setVisibility(isNull(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
        view.setTextColor(color);
    }

    private void bindButton(int id, CharSequence text, int which) {
        TextView button = rootView.findViewById(id);
        button.setVisibility(isNull(text) ? View.GONE : View.VISIBLE);
        button.setText(text);
        // Each rebind replaces the click handler, so a button never holds more than one.
        button.setOnClickListener(v -> {
            // For example, an OK listener that returns true after finding a problem keeps the
            // dialog open; returning false closes it.
            if (!onButton(which, v)) doDismiss();
        });
    }

    private T refresh() {
        if (rootView != null) bindView(rootView);
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        // This unchecked cast is correct only when T is the runtime class, as with InputDialog
        // extends DialogBuilder<InputDialog>.
        return (T) this;
    }

    private CharSequence text(int res) {
        AppCompatActivity activity = activityRef.get();
        // Returns null once the weakly held activity has been collected, so a resource setter
        // called then stores null.
        return activity == null ? null : activity.getString(res);
    }
}
