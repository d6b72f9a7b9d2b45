/*
 * Shows a modal wait spinner or a tip icon with text, on top of the dialog library's BaseDialog,
 * which supplies layout inflation, showing, dismissal, logging and settings. create picks or
 * replaces the shared instance, and show sets its text, clears the tip state and calls showDialog.
 * bindView receives the inflated root view, looks up the child views and runs refreshLayout.
 * refreshLayout applies theme colours, tip icon or spinner, background or blur, text and custom
 * view, and setText and setTipType run it again. The dismiss listener clears the shared instance
 * so that the next create builds a new dialog.
 */
package waitdialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.OnDismissListener;

import com.kongzue.dialog.R;
import com.kongzue.dialog.util.view.BlurView;
import com.kongzue.dialog.util.view.ProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Keeps at most one wait or tip dialog in the static instance. Creating one for another activity
 * first closes every LoadingDialog.
 */
public class LoadingDialog extends com.kongzue.dialog.util.BaseDialog {

    /**
     * The kind of icon shown in tip mode; OTHER draws the caller's tipDrawable instead of a
     * built-in icon.
     */
    public enum TipType {WARNING,SUCCESS,ERROR,OTHER}

    private int duration = 1500;

    /**
     * Protected, so instances come from create or from subclasses.
     */
    protected LoadingDialog(){
    }
    /**
     * The shared dialog; show and the dismiss listeners read and reset it, and static dismiss sets
     * it to null.
     */
    public static LoadingDialog instance;
    /**
     * Returns the instance for this activity when there is one, and otherwise a new dialog that
     * becomes the instance. The whole choice runs under the class lock, so concurrent calls cannot
     * both install a dialog.
     */
    public static LoadingDialog create(AppCompatActivity context)
    {
        synchronized (LoadingDialog.class) {
            LoadingDialog waitDialog = new LoadingDialog();
            if (instance == null) {
                instance = waitDialog;
            } else {
                // The activity is held weakly; once it is collected, get() returns null, which
                // never equals context, so a new dialog replaces the old one.
                if (instance.activityRef.get() != context) {
                    // This closes the old instance and every other open LoadingDialog before the
                    // new one takes over.
                    dismiss();
                    instance = waitDialog;
                } else {
                    waitDialog = instance;
                }
            }

            waitDialog.log("装载提示/等待框: " + waitDialog.toString());
            // Runs for reused dialogs too, so the layout is set again on each create.
            waitDialog.activityRef = new WeakReference<>(context);
            waitDialog.setLayout(waitDialog, R.layout.dialog_wait);
            return waitDialog;
        }
    }

    protected CharSequence text;
    private OnDismissListener dismissListener;

    /**
     * Called from refreshLayout each time a custom view is attached, so it can run more than once
     * for one dialog.
     */
    public interface CustomViewListener {
        void onAttach(LoadingDialog dialog, View v);
    }

    private CustomViewListener customViewListener;

    private Drawable tipDrawable;

    /**
     * setupDismissListener runs after the base show, replacing the listener that show installed
     * earlier.
     */
    @Override
    protected void showDialog() {
        log("启动提示/等待框 -> " + toString());
        super.showDialog();
        setupDismissListener();
    }

    /**
     * Shows text with the spinner; because tipType and tipDrawable are cleared, a reused dialog
     * that showed a tip goes back to the spinner.
     */
    public static LoadingDialog show(AppCompatActivity context, CharSequence text) {
        synchronized (LoadingDialog.class) {
            LoadingDialog waitDialog = create(context);
            // Forwards dismissal to the caller's dismissListener and clears the shared instance,
            // so the next create makes a new dialog.
            instance.onDismissListener = new OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (instance != null && instance.dismissListener != null) {
                        instance.dismissListener.onDismiss();
                    }
                    instance = null;
                }
            };
            if (waitDialog == null) {
                instance.setTipType(null);
                instance.setText(text);
                if (instance.timer != null) {
                    instance.timer.cancel();
                }
                return instance;
            }
            waitDialog.text = text;
            waitDialog.tipType = null;
            waitDialog.tipDrawable = null;

            // A timer on the reused dialog is cancelled so that it cannot act on this showing.
            if (waitDialog.timer != null) {
                waitDialog.timer.cancel();
            }

            waitDialog.showDialog();
            return waitDialog;
        }
    }

    /**
     * Same as show(CharSequence), but the text comes from a string resource. An unknown id makes getString
     * throw.
     */
    public static LoadingDialog show(AppCompatActivity context, int textResId) {
        synchronized (LoadingDialog.class) {
            LoadingDialog waitDialog = create(context);
            instance.onDismissListener = new OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (instance != null && instance.dismissListener != null) {
                        instance.dismissListener.onDismiss();
                    }
                    instance = null;
                }
            };
            if (waitDialog == null) {
                instance.setTipType(null);
                instance.setText(context.getString(textResId));
                if (instance.timer != null) {
                    instance.timer.cancel();
                }
                return instance;
            }
            // The string is resolved through the activity passed in, before the dialog is shown.
            waitDialog.text = context.getString(textResId);
            waitDialog.tipType = null;
            waitDialog.tipDrawable = null;

            if (waitDialog.timer != null) {
                waitDialog.timer.cancel();
            }
            waitDialog.showDialog();
            return waitDialog;
        }
    }

    /**
     * Cancelled by both show methods before showing.
     */
    private Timer timer;

    private View rootView;

    private RelativeLayout bodyBox;
    private RelativeLayout blurBox;
    private RelativeLayout progressBox;
    private ProgressView progressView;
    private RelativeLayout tipBox;
    /**
     * Null means spinner mode; any value switches refreshLayout to the tip box.
     */
    private TipType tipType;
    private TextView infoText;
    private BlurView blurView;

    private com.kongzue.dialog.util.DialogSettings.Theme theme;

    /**
     * bindView can run again on a reused instance, so child views left from the earlier binding
     * are removed first.
     */
    @Override
    public void bindView(View rootView) {
        if (this.tipBox != null) this.tipBox.removeAllViews();
        if (this.blurBox != null) this.blurBox.removeAllViews();

        this.rootView = rootView;
        this.bodyBox = rootView.findViewById(R.id.box_body);
        this.blurBox = rootView.findViewById(R.id.box_blur);
        this.progressBox = rootView.findViewById(R.id.box_progress);
        this.progressView = rootView.findViewById(R.id.progress);
        this.tipBox = rootView.findViewById(R.id.box_tip);
        this.infoText = rootView.findViewById(R.id.txt_info);

        refreshLayout();
        
        // The show listener fires only after refreshLayout has finished the layout.
        if (onShowListener != null) {
            onShowListener.onShow(this);
        }
    }

    /**
     * Does nothing until bindView has stored the root view; setText and setTipType can therefore
     * be called before showing and take effect later.
     */
    public void refreshLayout() {
        if (rootView == null) return;
        // The global tip theme is read only while no theme is set; once chosen, later changes to
        // the global setting do not reach this dialog.
        if (theme == null) theme = com.kongzue.dialog.util.DialogSettings.tipTheme;

        // The defaults stay in effect if the theme matches neither case below.
        int bodyDrawable = R.drawable.rect_dark;
        int textColor = Color.rgb(255, 255, 255);
        int blurColor = Color.argb(com.kongzue.dialog.util.DialogSettings.blurAlpha, 0, 0, 0);

        // The global tip background fills in only while this dialog has none of its own, marked by
        // -1.
        if (com.kongzue.dialog.util.DialogSettings.tipBackgroundResId != 0) {
            if (backgroundResId == -1) backgroundResId = com.kongzue.dialog.util.DialogSettings.tipBackgroundResId;
        }

        switch (theme) {
            case DARK:
                bodyDrawable = R.drawable.rect_dark;
                textColor = Color.rgb(255, 255, 255);
                blurColor = Color.argb(com.kongzue.dialog.util.DialogSettings.blurAlpha, 0, 0, 0);

                if (progressView != null) {
                    progressView.setup(R.color.white);
                }
                // infoText comes from bindView, so this assumes the layout contains txt_info.
                infoText.setTextColor(textColor);

                if (tipType != null) {
                    progressBox.setVisibility(View.GONE);
                    tipBox.setVisibility(View.VISIBLE);
                    switch (tipType) {
                        case WARNING:
                            tipBox.setBackgroundResource(R.mipmap.img_warning);
                            break;
                        case SUCCESS:
                            tipBox.setBackgroundResource(R.mipmap.img_finish);
                            break;
                        case ERROR:
                            tipBox.setBackgroundResource(R.mipmap.img_error);
                            break;
                        // tipDrawable survives only while the type is OTHER, because setTipType
                        // clears it for every other type.
                        case OTHER:
                            tipBox.setBackground(tipDrawable);
                            break;
                    }
                } else {
                    progressBox.setVisibility(View.VISIBLE);
                    tipBox.setVisibility(View.GONE);
                }
                break;
            case LIGHT:
                bodyDrawable = R.drawable.rect_light;
                textColor = Color.rgb(0, 0, 0);
                blurColor = Color.argb(com.kongzue.dialog.util.DialogSettings.blurAlpha, 255, 255, 255);

                if (progressView != null) {
                    progressView.setup(R.color.black);
                }
                infoText.setTextColor(textColor);

                if (tipType != null) {
                    progressBox.setVisibility(View.GONE);
                    tipBox.setVisibility(View.VISIBLE);
                    switch (tipType) {
                        case WARNING:
                            tipBox.setBackgroundResource(R.mipmap.img_warning_dark);
                            break;
                        case SUCCESS:
                            tipBox.setBackgroundResource(R.mipmap.img_finish_dark);
                            break;
                        case ERROR:
                            tipBox.setBackgroundResource(R.mipmap.img_error_dark);
                            break;
                        case OTHER:
                            tipBox.setBackground(tipDrawable);
                            break;
                    }
                } else {
                    progressBox.setVisibility(View.VISIBLE);
                    tipBox.setVisibility(View.GONE);
                }
                break;
        }

        // An explicit background resource takes precedence; blur or the theme drawable is used
        // only without one.
        if (backgroundResId != -1) {
            bodyBox.setBackgroundResource(backgroundResId);
        } else {
            if (com.kongzue.dialog.util.DialogSettings.useBlur) {
                final int overlayColor = blurColor;
                // Posted to run later on the view's thread; each run swaps in a new BlurView
                // tinted with the theme's overlay colour at index 0, behind the other content.
                blurBox.post(new Runnable() {
                    @Override
                    public void run() {
                        // The blur view of an earlier refresh is replaced, not stacked.
                        blurBox.removeView(blurView);
                        blurView = new BlurView(activityRef.get(), null);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        blurView.setOverlayColor(overlayColor);
                        blurBox.addView(blurView, 0, params);
                    }
                });
                // After each layout pass the blur box is resized to the body's current width and
                // height, so the blur covers exactly the body.
                bodyBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (blurBox != null && bodyBox != null) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bodyBox.getWidth(), bodyBox.getHeight());
                            blurBox.setLayoutParams(params);
                        }
                    }
                });
            } else {
                bodyBox.setBackgroundResource(bodyDrawable);
            }
        }

        // With empty or missing text the text line is hidden.
        if (isNull(text)) {
            infoText.setVisibility(View.GONE);
        } else {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(text);
            // The shared message text style is applied after each text update.
            useTextInfo(infoText, messageTextInfo);
        }

        // A custom view replaces both the spinner and the tip icon: the tip box loses its
        // background and holds the custom view.
        if (customView != null) {
            progressBox.setVisibility(View.GONE);
            tipBox.setBackground(null);
            tipBox.setVisibility(View.VISIBLE);
            // An earlier refresh already added it; a view takes one parent.
            tipBox.removeView(customView);
            tipBox.addView(customView);
            if (customViewListener != null) {
                customViewListener.onAttach(LoadingDialog.this, customView);
            }
        }
    }

    /**
     * Bound to this object instead of the static instance field, so it still reaches this dialog's
     * dismissListener when instance is already null.
     */
    protected void setupDismissListener() {
        onDismissListener = new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                instance = null;
            }
        };
    }

    /**
     * Static: closes the shared instance, then every LoadingDialog still in the base dialog list.
     * Iterating over a copy keeps the loop valid if doDismiss changes dialogList.
     */
    public static void dismiss(){
        if (instance != null) {
            instance.doDismiss();
        }
        instance = null;

        List<com.kongzue.dialog.util.BaseDialog> dialogs = new ArrayList<>();
        dialogs.addAll(dialogList);
        for (com.kongzue.dialog.util.BaseDialog dialog : dialogs) {
            if (dialog instanceof LoadingDialog) {
                dialog.doDismiss();
            }
        }
    }

    /**
     * Sets the text at once when the views exist; refreshLayout then also updates the visibility
     * and style of the text line.
     */
    public LoadingDialog setText(CharSequence text){
        this.text = text;
        log("启动提示/等待框 -> " + toString());
        if (infoText != null) {
            infoText.setText(text);
        }
        refreshLayout();
        return this;
    }

    /**
     * Null returns the dialog to spinner mode; every type except OTHER drops the custom tip
     * drawable.
     */
    public LoadingDialog setTipType(TipType tipType) {
        this.tipType = tipType;
        if (tipType != TipType.OTHER) {
            this.tipDrawable = null;
        }
        refreshLayout();
        return this;
    }

    @Override
    public String toString() {
        // Gives the class name with the hex hash code; the log lines above use it to tell dialogs
        // apart.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}
