/*
 * Password reset screen. The username arrives as the USERNAME extra and is shown read-only, and
 * the user enters a verification code and a new password. resetPassword posts the username, the
 * code, the double-MD5 password and a timestamp in seconds to the reset URL. Every parsed reply's
 * message is toasted and only code 200 closes the screen. A transport failure toasts its error.
 */
package com.lcw.imagebeautify.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util.ToastUtil;

import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;

import java.util.HashMap;
import java.util.Map;

import top.tordedor.foundation.base.BaseEntity;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.MD5;

/**
 * 描述：重置密码页面，用邮件中的验证码设置新密码
 */
public class ForgetPwdActivity extends IBActivity {

    private String username;
    private EditText codeEdit;
    private EditText passwordEdit;

    public static void start(Activity activity, String username) {
        Intent intent = new Intent(activity, ForgetPwdActivity.class);
        intent.putExtra("USERNAME", username);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.forget_pwd_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        codeEdit = findViewById(R.id.et_forget_pwd_code);
        passwordEdit = findViewById(R.id.et_forget_pwd_password);
        // The field text is read at click time, so the current input is validated.
        findViewById(R.id.tv_forget_pwd_commit).setOnClickListener(v -> resetPassword(codeEdit.getText().toString(), passwordEdit.getText().toString()));
    }

    @Override
    protected void getData() {
        // IBActivity calls getData after initView, inside onCreate, so username is set before any
        // click can reach resetPassword. A missing extra leaves it null.
        username = getIntent().getStringExtra("USERNAME");
        ((TextView) findViewById(R.id.tv_forget_pwd_username)).setText(username);
    }

    private void resetPassword(String code, String password) {
        // The code is checked first, so when both inputs are invalid the code toast wins.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.forget_pwd_toast_code_empty));
            return;
        }
        // The same 6 to 50 characters as a login.
        if (password.length() < 6) {
            ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.login_toast_password_min_length));
            return;
        }
        if (password.length() > 50) {
            ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.login_toast_password_max_length));
            return;
        }
        Map<String, String> params = new HashMap<>();
        // A null username, from a missing extra, is put into the map as is.
        params.put("username", username);
        params.put("code", code);
        // Double MD5, as on the change-password screen, so no plain text goes into the request
        // body.
        params.put("password", MD5.md5To32(MD5.md5To32(password)));
        // Whole seconds: for example, 12345678 ms becomes 12345.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // Unlike the change-password request, this URL is posted as is, without SignedUrlBuilder.
        new HttpUtil().doPost(ApiUrls.forgetPwdUrl, params, new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                BaseEntity baseEntity = GsonUtil.gsonToBean(result, BaseEntity.class);
                if (baseEntity != null) {
                    ToastUtil.showToast(MApplication.getInstance(), baseEntity.getMessage());
                    // Any other code only shows the message, so the user can fix the code or
                    // password and retry.
                    if (baseEntity.getCode() == 200) {
                        finish();
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                ToastUtil.showToast(MApplication.getInstance(), error);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen, the same as back.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
