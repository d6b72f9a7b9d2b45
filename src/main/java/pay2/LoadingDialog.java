/*
 * Wraps a plain Dialog that shows a loading animation with optional text. show builds a fresh
 * dialog each time and returns this, so callers can write new LoadingDialog().show(ctx, "Paying")
 * and keep the object for a later dismiss.
 */
package pay2;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.bj.paysdk.R;
import com.base.bj.paysdk.view.PageLoadingView;

public final class LoadingDialog {

    private Dialog dialog;
    private PageLoadingView loadingView;

    public LoadingDialog() {

    }

    /**
     * Stops both loading animations before closing; does nothing if show was never called or the
     * dialog is already hidden.
     */
    public final void dismiss() {
        if (loadingView != null) {
            loadingView.primaryView.clearAnimation();
            loadingView.secondaryView.clearAnimation();
        }
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public final LoadingDialog show(Context context, String... msg) {
        loadingView = new PageLoadingView(context);
        dialog = new Dialog(context, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.progress_bar, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_pro_text);
        PageLoadingView loading = (PageLoadingView) view.findViewById(R.id.loading_bar);
        loadingView = loading;
        loading.setVisibility(View.VISIBLE);
        // Only the first message is used, with an ellipsis appended: "Paying" shows as
        // "Paying..."; with no message the layout's own text stays.
        if (msg.length > 0) tv.setText(msg[0] + "...");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);//不可点空取消
        dialog.setContentView(view, params);
        dialog.show();
        return this;
    }
}
