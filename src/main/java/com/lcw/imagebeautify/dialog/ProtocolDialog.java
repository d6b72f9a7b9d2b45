/*
 * Shows a privacy-consent dialog that the user cannot cancel and that ends in an explicit choice.
 * onCreateView sets up the dialog window first: no title, not cancelable, back key swallowed,
 * width set to the full screen. onViewCreated then fills the text and turns the user-agreement and
 * privacy phrases into blue, un-underlined links that open CommonWebActivity. onStart runs later
 * and narrows the window again. Agreeing stores acceptance in SettingsPrefs and dismisses the
 * dialog, while disagreeing finishes the host activity.
 */
package com.lcw.imagebeautify.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.config.SettingsPrefs;

import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.activity.CommonWebActivity;

import top.tordedor.foundation.utils.DisplayUtil;

/**
 * 用户隐私协议
 */
public class ProtocolDialog extends DialogFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvProtocolContent = view.findViewById(R.id.tv_protocol_content);
        // The "privacyProtocolContent" argument replaces the default string resource.
        // getArguments() is dereferenced directly, so the fragment needs an arguments bundle.
        String content = getArguments().getString("privacyProtocolContent", getString(R.string.user_privacy_protocol));
        if (!TextUtils.isEmpty(content)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(content);
            //用户协议内容
            String protocolUserStr = getActivity().getString(R.string.protocol_user);
            // indexOf finds only the first occurrence, and setSpan rejects a start of -1, so both
            // phrases must appear in content. Example: with content "Read A and B" and phrase "A",
            // start is 5 and end is 6.
            int userStart = content.indexOf(protocolUserStr);
            int userEnd = content.indexOf(protocolUserStr) + protocolUserStr.length();
            //隐私协议内容
            String protocolPrivacyStr = getActivity().getString(R.string.protocol_privacy);
            int privacyStart = content.indexOf(protocolPrivacyStr);
            int privacyEnd = content.indexOf(protocolPrivacyStr) + protocolPrivacyStr.length();
            //设置点击
            builder.setSpan(new AgreementSpan(protocolUserStr), userStart, userEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AgreementSpan(protocolPrivacyStr), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //变色
            builder.setSpan(new TextColorSpan(getActivity().getResources().getColor(R.color.blue_108ee9)), userStart, userEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new TextColorSpan(getActivity().getResources().getColor(R.color.blue_108ee9)), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //去除高亮
            tvProtocolContent.setHighlightColor(getResources().getColor(android.R.color.transparent));
            // ClickableSpan receives taps only when the TextView uses a link movement method.
            tvProtocolContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvProtocolContent.setText(builder);
        }
        view.findViewById(R.id.tv_protocol_agree).setOnClickListener(v -> onAgreeClick(v));
        view.findViewById(R.id.tv_protocol_disagree).setOnClickListener(v -> onDisagreeClick(v));
    }

    private void onAgreeClick(View v) {
        // Acceptance is stored before dismissing, so it is recorded even if the dismiss is
        // skipped.
        SettingsPrefs.setPrivacyAccepted(true);
        dismissSafely();
    }

    private void onDisagreeClick(View v) {
        // Declining closes the whole host activity, because the dialog offers no cancel path.
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // Returning true consumes the back-key press, so back cannot close the dialog.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> isBackKeyDown(dialog, keyCode, event));
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // This full-screen width is provisional, because onStart resets the window layout later.
        params.width = DisplayUtil.getScreenWidth(getActivity());
        window.setAttributes(params);
        return inflater.inflate(R.layout.dialog_privacy_protocol, container, false);
    }

    private static boolean isBackKeyDown(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN event of the back key is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return false;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Showing after the host's state has been saved throws IllegalStateException. The
            // exception is only logged here, and the dialog does not appear.
            super.show(manager, tag);
        } catch (IllegalStateException ie) {
            ie.printStackTrace();
        }
    }

    public void dismissSafely() {
        // Dismissing is skipped when the fragment is detached or the activity is already
        // finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Allowing state loss keeps the dismiss from throwing after onSaveInstanceState.
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // An empty BitmapDrawable replaces the dialog's default window background.
        getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable());
        // The width is the screen width minus 36dp on each side, and the current height is kept.
        // Example: on a 1080px-wide screen at density 3, 36dp is 108px, giving 1080 - 216 = 864px.
        getDialog().getWindow().setLayout(dm.widthPixels - DisplayUtil.dip2px(MApplication.getInstance(), 36.0F) * 2,
                getDialog().getWindow().getAttributes().height);
    }

    /**
     * A plain ForegroundColorSpan subclass that adds no behaviour of its own.
     */
    class TextColorSpan extends ForegroundColorSpan {

        public TextColorSpan(int color) {
            super(color);
        }

    }

    /**
     * A clickable phrase whose stored text decides which web page opens.
     */
    class AgreementSpan extends ClickableSpan {

        private String text;

        public AgreementSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View v) {
            // Only the user-agreement string opens the agreement page; any other text opens the
            // privacy page.
            if (text.equals(getActivity().getString(R.string.protocol_user))) {
                CommonWebActivity.start(getActivity(), getString(R.string.about_agreement), ApiUrls.agreementUrl);
            } else {
                CommonWebActivity.start(getActivity(), getString(R.string.about_privacy), ApiUrls.privacyUrl);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so neither the default link colour nor the underline is
            // applied.
            ds.setUnderlineText(false);
        }

    }

}
