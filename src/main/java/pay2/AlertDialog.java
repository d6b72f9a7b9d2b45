/*
 * Shows a modal dialog with an optional title, an optional message and up to two buttons, inflated
 * from a layout on the first onCreate. The public constructor fixes the texts. onCreate hides each
 * view whose text is null or empty and trims the rest. Button clicks go to CancelClickListener or
 * ConfirmClickListener, which read the package-visible listener fields when the click happens,
 * call them, then dismiss. The public constructor also stops touches outside from cancelling the
 * dialog and swallows key presses, the back key included.
 */
package pay2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.bj.paysdk.R;

/*****************
 * 通用Dialog类
 *
 */
public final class AlertDialog extends Dialog {

    private AlertDialog(Context context, int style) {
        super(context, style);
        this.context = context;
    }

    /**
     * Only stores the texts; onCreate applies them later. Any text may be null or empty to hide
     * that part, and style goes straight to Dialog.
     */
    public AlertDialog(Context context, String title, String content, String cancelText, String confirmText,
                        int style) {
        this(context, style);
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        cancelable = false;// 默认外部不可以关闭
        this.context = context;
        // The key listener set in onCreate returns true while this is on, so every key event is
        // consumed and the back key cannot close the dialog.
        keyIntercept = true;
    }

    String cancelText;// 取消按钮文字
    String confirmText;// 确认按钮文字

    String title;
    String content;
    TextView titleView;
    TextView contentView;

    TextView cancelButton;
    TextView confirmButton;

    View.OnClickListener cancelListener;
    View.OnClickListener confirmListener;

    Context context;
    View rootView;

    boolean cancelable = false;// 点击空白区域是否取消
    // 是否拦截按键
    boolean keyIntercept = false;
    View line;

    int dialogWidth; // 最终设置的对话框宽度
    int screenWidth; // 最后设置屏幕的宽度

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        setCanceledOnTouchOutside(cancelable);
        // Views are inflated and filled only on the first onCreate; if onCreate runs again, the
        // existing rootView is reattached without the width params.
        if (rootView == null) {
            // 界面
            rootView = LayoutInflater.from(context).inflate(R.layout.base_alert_dialog, null);
            // 标题
            titleView = (TextView) rootView.findViewById(R.id.tv_alertDialog_title);
            // 正文
            contentView = (TextView) rootView.findViewById(R.id.tv_alertDialog_content);
            // 取消按钮
            cancelButton = (TextView) rootView.findViewById(R.id.alertDialog_btn_cancel);
            // 确定按钮
            confirmButton = (TextView) rootView.findViewById(R.id.alertDialog_btn_confirm);
            // 竖线
            line = rootView.findViewById(R.id.line);
            // isEmpty only checks for null and zero length, so a title of spaces still shows its
            // view, with empty text after trim.
            if (SignUtils.isEmpty(title)) titleView.setVisibility(View.GONE);
            else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title.trim());
            }
            if (SignUtils.isEmpty(content)) contentView.setVisibility(View.GONE);
            else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(content.trim());
            }
            if (SignUtils.isEmpty(cancelText)) {// 没有取消文本， 则不显示取消按钮
                cancelButton.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
            else {
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText(cancelText.trim());
                line.setVisibility(View.VISIBLE);
            }
            // The divider stays visible only when both texts are non-empty: the cancel branch may
            // show it, but this branch hides it again when the confirm text is missing.
            if (SignUtils.isEmpty(confirmText)){ // 没有确定文本, 就不显示确定按钮
                confirmButton.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
            else {
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText(confirmText.trim());
            }
            cancelButton.setOnClickListener(new CancelClickListener(this));
            confirmButton.setOnClickListener(new ConfirmClickListener(this));
            // The content width is the screen width divided by 1.3, then truncated: a 1080 px wide
            // screen gives (int) 830.77 = 830 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (dialogWidth / 1.3), LinearLayout.LayoutParams.MATCH_PARENT);
            setContentView(rootView, params);
        } else setContentView(rootView);
        // 是否拦截返回键
        setOnKeyListener(new DialogInterface.OnKeyListener(){
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyIntercept) return true;// true 时拦截按键
                return false;
            }
        });
    }
}
