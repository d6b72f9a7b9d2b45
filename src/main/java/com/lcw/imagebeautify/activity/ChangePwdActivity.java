/*
 * Password change screen for a logged-in user. It reads the old and new passwords, checks them
 * locally, then posts both as double MD5 hashes to a signed change-password URL. The message of
 * every parsed reply is shown as a toast, and only code 200 closes the screen. A transport failure
 * shows its error text and keeps the screen open.
 */
package com.lcw.imagebeautify.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.config.SignedUrlBuilder;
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
 * 描述：修改密码页面（已登录）
 */
public class ChangePwdActivity extends IBActivity {

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ChangePwdActivity.class));
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_change_pwd;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.change_pwd_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        oldPasswordEdit = findViewById(R.id.et_change_pwd_old);
        newPasswordEdit = findViewById(R.id.et_change_pwd_new);
        // The field text is read at click time, so the latest input is validated.
        findViewById(R.id.tv_change_pwd_commit).setOnClickListener(v -> changePassword(oldPasswordEdit.getText().toString(), newPasswordEdit.getText().toString()));
    }

    @Override
    protected void getData() {
    }

    private void changePassword(String oldPassword, String password) {
        // Only the old password is checked for emptiness. An empty new password is caught by the
        // length check below.
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.login_password_toast_empty));
            return;
        }
        // The new password must be 6 to 50 characters long. For example, 5 characters stops here
        // and 51 stops at the next check.
        if (password.length() < 6) {
            ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.login_toast_password_min_length));
            return;
        }
        if (password.length() > 50) {
            ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.login_toast_password_max_length));
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Each password is hashed twice, as MD5 of its 32-character MD5 hex, so no plain text goes
        // into the request body.
        params.put("oldPassword", MD5.md5To32(MD5.md5To32(oldPassword)));
        params.put("password", MD5.md5To32(MD5.md5To32(password)));
        new HttpUtil().doPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.changePwdUrl), params, new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                BaseEntity baseEntity = GsonUtil.gsonToBean(result, BaseEntity.class);
                // If the reply does not parse to an entity, nothing is shown and the screen stays
                // open.
                if (baseEntity != null) {
                    ToastUtil.showToast(MApplication.getInstance(), baseEntity.getMessage());
                    // Any other code only shows the message, so the user can correct the input and
                    // submit again.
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
