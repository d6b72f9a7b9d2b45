/*
 * Binds the openId passed in the intent to an existing email and password account. Input is
 * checked locally. The password is then hashed twice with MD5 and posted together with the openId
 * and a timestamp in seconds. A 200 reply is stored as the login session and announced with a
 * LoginSuccessEvent, and the screen then closes. A forgot-password link sends a reset mail and
 * opens ForgetPwdActivity, with a daily request budget kept as JSON in SPUtil under
 * "forget_pwd_count_limit".
 */
package com.lcw.imagebeautify.activity;

import app.config.UserSession;
import app.events.LoginSuccessEvent;
import listener.ButtonClickListener;
import app.util.ToastUtil;

import waitdialog.LoadingDialog;
import waitdialog.DialogBuilder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.kongzue.dialog.util.BaseDialog;
import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.CountLimit;
import com.lcw.imagebeautify.entity.LoginEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import top.tordedor.foundation.base.BaseEntity;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.MD5;
import top.tordedor.foundation.utils.SPUtil;

/**
 * 描述：账号绑定页面
 */
public class BindActivity extends IBActivity {

    private EditText usernameInput;
    private EditText passwordInput;
    private CheckBox showPasswordCheckBox;
    /**
     * Passed in by start under the "OPEN_ID" extra and read back in getData; the commit button
     * does nothing while it is empty.
     */
    private String openId;

    /**
     * Launches this screen and puts the openId under the same key that getData reads.
     */
    public static void start(Activity activity, String openId) {
        Intent intent = new Intent(activity, BindActivity.class);
        intent.putExtra("OPEN_ID", openId);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_login_bind;
    }

    @Override
    protected void getData() {
        openId = getIntent().getStringExtra("OPEN_ID");
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.bind_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        usernameInput = findViewById(R.id.et_login_username);
        passwordInput = findViewById(R.id.et_login_password);
        showPasswordCheckBox = findViewById(R.id.cb_login_password);

        // Prefills the last username used, with the cursor placed after it.
        String username = UserSession.getLastUsername();
        if (!TextUtils.isEmpty(username)) {
            usernameInput.setText(username);
            usernameInput.setSelection(usernameInput.length());
        }

        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text and unchecked masks it. The selection
                // is then moved to the end so the cursor stays after the text when the
                // transformation changes.
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });

        findViewById(R.id.tv_login_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });

        findViewById(R.id.tv_login_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(openId)) {
                    return;
                }
                doLogin(usernameInput.getText().toString(), passwordInput.getText().toString());
            }
        });

        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    /**
     * Checks run in order and stop at the first failure: both fields non-empty, the username a
     * valid email, and a password length from 6 to 50 characters inclusive. A 5-character password
     * gets the minimum-length message, while a 50-character one is accepted.
     */
    private void doLogin(String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ToastUtil.showMessage(MApplication.getInstance(), MApplication.getInstance().getString(R.string.login_toast_empty));
            return;
        }
        if (!isValidEmail(username)) {
            ToastUtil.showMessage(MApplication.getInstance(), MApplication.getInstance().getString(R.string.login_toast_error));
            return;
        }
        if (password.length() < 6) {
            ToastUtil.showMessage(MApplication.getInstance(), MApplication.getInstance().getString(R.string.login_toast_password_min_length));
            return;
        }
        if (password.length() > 50) {
            ToastUtil.showMessage(MApplication.getInstance(), MApplication.getInstance().getString(R.string.login_toast_password_max_length));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        // The password is sent as the MD5 of its 32-character MD5 hex digest and never in plain
        // form. The timestamp is Unix time in seconds.
        params.put("password", MD5.md5To32(MD5.md5To32(password)));
        params.put("openId", openId);
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.doPost(ApiUrls.bindWechatUrl, params, new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                // The reply is parsed twice: first as BaseEntity to read the code, then, for 200,
                // as LoginEntity for the account data. A reply that fails to parse, or that
                // carries any code other than 200 or 500, produces no feedback.
                BaseEntity baseEntity = GsonUtil.gsonToBean(result, BaseEntity.class);
                if (baseEntity != null) {
                    switch (baseEntity.getCode()) {
                        case 200:
                            LoginEntity loginEntity = GsonUtil.gsonToBean(result, LoginEntity.class);
                            if (loginEntity != null) {
                                ToastUtil.showToast(MApplication.getInstance(), loginEntity.getMessage());
                                // Remembers the username for the next prefill, saves the session,
                                // notifies EventBus subscribers and closes this screen.
                                UserSession.setLastUsername(loginEntity.getData().getUsername());
                                UserSession.saveLoginInfo(loginEntity);
                                EventBus.getDefault().post(new LoginSuccessEvent());
                                BindActivity.this.finish();
                            }
                            break;
                        case 500:
                            ToastUtil.showToast(MApplication.getInstance(), baseEntity.getMessage());
                            break;
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                ToastUtil.showToast(MApplication.getInstance(), error);
            }
        });
    }

    private boolean isValidEmail(String email) {
        String check = "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        return matcher.matches();
    }

    /**
     * Validates the username like doLogin does, checks the daily budget, then asks the server to
     * send a reset mail. On success it shows a dialog whose OK button records the budget and opens
     * ForgetPwdActivity.
     */
    private void resetPassword() {
        final String username = usernameInput.getText().toString();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showMessage(MApplication.getInstance(), MApplication.getInstance().getString(R.string.login_toast_username_empty));
            return;
        }
        if (!isValidEmail(username)) {
            ToastUtil.showMessage(MApplication.getInstance(), MApplication.getInstance().getString(R.string.login_toast_error));
            return;
        }
        // The budget is kept per local calendar day in yyyy-MM-dd form. With no stored record, or
        // a new date, the count is set to 2 without decrementing; a same-day request decrements
        // the stored count. Requests go out while the count is at least 0, so stored values 2, 1
        // and 0 allow requests, and the next same-day attempt computes -1 and is refused.
        final String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String sPCountLimit = (String) SPUtil.get(MApplication.getInstance(), "forget_pwd_count_limit", "");
        CountLimit countLimit;
        if (TextUtils.isEmpty(sPCountLimit)) {
            countLimit = new CountLimit();
            countLimit.date = date;
            countLimit.count = 2;
        } else {
            countLimit = GsonUtil.gsonToBean(sPCountLimit, CountLimit.class);
            if (date.equals(countLimit.date)) {
                countLimit.count--;
            } else {
                countLimit.date = date;
                countLimit.count = 2;
            }
        }
        // A final copy is needed for the inner listener. It is written to SPUtil only when the
        // user presses OK on the success dialog, so failed or dismissed requests do not use up the
        // budget.
        final CountLimit finalLimit = countLimit;
        if (finalLimit.count >= 0) {
            LoadingDialog.show(this, R.string.dialog_loading);
            HttpUtil httpUtil = new HttpUtil();
            Map<String, String> params = new HashMap<>();
            params.put("username", username);
            httpUtil.doPost(ApiUrls.sendMailUrl, params, new StringCallBack() {
                @Override
                public void onSuccess(String result) {
                    // The loading dialog is dismissed on both outcomes; a reply that fails to
                    // parse returns without a message.
                    LoadingDialog.dismiss();
                    BaseEntity baseEntity = GsonUtil.gsonToBean(result, BaseEntity.class);
                    if (baseEntity == null) return;
                    if (baseEntity.getCode() == 200) {
                        DialogBuilder.show(BindActivity.this, getString(R.string.dialog_forpwd_title), getString(R.string.dialog_forpwd_content))
                                .setOkButton(R.string.dialog_forpwd_ok)
                                .setOnOkButtonClickListener(new ButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog dialog, View view) {
                                        SPUtil.put(MApplication.getInstance(), "forget_pwd_count_limit", GsonUtil.beanToGson(finalLimit));
                                        ForgetPwdActivity.start(BindActivity.this, username);
                                        return false;
                                    }
                                });
                    }
                    // The server message is shown for every parsed reply, alongside the dialog
                    // when the code is 200.
                    ToastUtil.showMessage(MApplication.getInstance(), baseEntity.getMessage());
                }

                @Override
                public void onFailed(String error) {
                    LoadingDialog.dismiss();
                    ToastUtil.showMessage(MApplication.getInstance(), error);
                }
            });
        } else {
            ToastUtil.showToast(MApplication.getInstance(), getString(R.string.forget_pwd_limit_count));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return super.onOptionsItemSelected(item);
        }
        // Up navigation closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
