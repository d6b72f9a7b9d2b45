/*
 * Privacy consent screen that turns the user-agreement and privacy-policy phrases inside the
 * footer text into tappable, accent-colored links. Each link opens CommonWebActivity with the
 * matching title and URL. Agreeing stores the accepted flag, starts MainActivity and closes this
 * screen. Refusing only closes it. The phrases are found by searching the footer text for the two
 * string resources, so the layout text and those resources must agree.
 */
package com.lcw.imagebeautify.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.config.SettingsPrefs;

import sanitizer.PathSanitizer;

import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;

/**
 * 隐私政策页面
 */

public class ProtocolActivity extends IBActivity {
    public static void start(AppCompatActivity activity){
        Intent intent = new Intent(activity, ProtocolActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        // The theme is applied while the layout id is supplied, before the layout is returned.
        setTheme(R.style.BaseTheme);
        return R.layout.activity_protocol;
    }

    @Override
    protected void initView() {
        //设置状态栏
        mImmersionBar.reset().statusBarDarkFont(false).
                navigationBarColor(R.color.app_bg).init();

        TextView tvPermissionFooter = findViewById(R.id.tv_permission_footer);
        String allStr = tvPermissionFooter.getText().toString();
        // All the setup below, including both button listeners, runs only when the footer text is
        // non-empty; with empty text neither button reacts.
        if (!PathSanitizer.isEmpty(allStr)) {
            SpannableStringBuilder spannableStr = new SpannableStringBuilder();
            spannableStr.append(allStr);

            String userAgreementStr = getString(R.string.protocol_user);
            // indexOf matches only the first occurrence, and it returns -1 when the phrase is
            // absent, a range setSpan rejects. So the footer must contain both phrases. Example: a
            // phrase of length 6 at index 5 gives the span 5..11.
            int userAgreementStrStart = allStr.indexOf(userAgreementStr);
            int userAgreementStrEnd = allStr.indexOf(userAgreementStr)+ userAgreementStr.length();

            String privacyStr = getString(R.string.protocol_privacy);
            int privacyStrStart = allStr.indexOf(privacyStr);
            int privacyStrEnd = allStr.indexOf(privacyStr)+ privacyStr.length();

            // Each phrase range gets two spans: this clickable one and a color span below.
            spannableStr.setSpan(new AgreementSpan(userAgreementStr),
                    userAgreementStrStart, userAgreementStrEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableStr.setSpan(new AgreementSpan(privacyStr),
                    privacyStrStart, privacyStrEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置协议部分文字的前景色
            spannableStr.setSpan(new TextColorSpan(getResources().getColor(R.color.colorAccent)),
                    userAgreementStrStart, userAgreementStrEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStr.setSpan(new TextColorSpan(getResources().getColor(R.color.colorAccent)),
                    privacyStrStart, privacyStrEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A transparent highlight stops a tapped link from keeping a colored background.
            tvPermissionFooter.setHighlightColor(getResources().getColor(android.R.color.transparent));
            //设置被点击部分文字可点击
            tvPermissionFooter.setMovementMethod(LinkMovementMethod.getInstance());

            tvPermissionFooter.setText(spannableStr);

            //点击事件
            findViewById(R.id.tv_protocol_agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //设置参数
                    SettingsPrefs.setPrivacyAccepted(true);
                    //跳转MainActivity
                    MainActivity.start(ProtocolActivity.this);
                    //销毁页面
                    ProtocolActivity.this.finish();
                }
            });
            //点击事件
            findViewById(R.id.tv_protocol_refuse).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refusing leaves the accepted flag unchanged and only closes this screen.
                    ProtocolActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void getData() { }

    /**
     * 设置协议文字
     */
    class AgreementSpan extends ClickableSpan {
        /**
         * Holds the phrase this span covers; onClick compares it to choose which page to open.
         */
        private String text;

        public AgreementSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View widget) {
            // Any text that does not equal the user-agreement string opens the privacy page, so
            // only two destinations exist.
            if(text.equals(getString(R.string.protocol_user))) {
                CommonWebActivity.start(ProtocolActivity.this,
                        MApplication.getInstance().getString(R.string.about_agreement),
                        ApiUrls.agreementUrl);
            }else{
                CommonWebActivity.start(ProtocolActivity.this,
                        MApplication.getInstance().getString(R.string.about_privacy),
                        ApiUrls.privacyUrl);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            //去掉下划线
            ds.setUnderlineText(false);
        }
    }

    /**
     * 协议文字的颜色
     */
    class TextColorSpan extends ForegroundColorSpan {
        /**
         * Adds nothing to ForegroundColorSpan; it only passes the color through.
         */
        public TextColorSpan(int color) {
            super(color);
        }
    }

}
