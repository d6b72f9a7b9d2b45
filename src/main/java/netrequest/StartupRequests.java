/*
 * Sends startup and login-check requests through HttpUtil's asynchronous callbacks and reports
 * results as EventBus events, toasts or a ConfirmListener call. loadConfig fires two independent
 * GET requests, one for parameters and one for a notice, whose callbacks may arrive in either
 * order. verifyLogin and syncLogin build the same signed form from the stored UserSession login
 * data and post it to the same URL. verifyLogin only calls back its listener, while syncLogin
 * stores the returned login and posts login events.
 */
package netrequest;

import app.events.LoginExpiredEvent;
import app.events.LoginSuccessEvent;
import app.events.ShowUpdateDialogEvent;

import android.text.TextUtils;

import app.config.ResponseChecker;
import app.config.SettingsPrefs;
import app.config.UserSession;

import app.listener.ConfirmListener;

import app.util.ToastUtil;

import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.LoginEntity;
import com.lcw.imagebeautify.entity.ParamsEntity;
import com.lcw.imagebeautify.entity.WarnNoteEntity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import top.tordedor.foundation.base.BaseEntity;
import top.tordedor.foundation.base.ShowCommonDialogEvent;
import top.tordedor.foundation.event.ShowToastEvent;
import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.utils.MD5;

public class StartupRequests {

    /**
     * 加载时参数设置
     */
    public void loadConfig() {
        // One HttpUtil instance issues both GET requests below.
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.doGet(ApiUrls.paramsUrl, new StringCallBack() {
            @Override
            public void onSuccess(String str) {
                // From here on the checked text replaces the raw response, so it is both parsed
                // and stored.
                str = ResponseChecker.checkResponse(str);
                if (!TextUtils.isEmpty(str)) {
                    ParamsEntity paramsEntity = GsonUtil.gsonToBean(str, ParamsEntity.class);
                    // Params are saved only when the data list is non-empty; an empty or
                    // unparsable answer keeps the old stored params and posts nothing.
                    if (paramsEntity != null && paramsEntity.getData() != null && !paramsEntity.getData().isEmpty()) {
                        SettingsPrefs.setParams(str);
                        // Posted only after setParams, so the new params are already saved when
                        // the event goes out.
                        EventBus.getDefault().post(new ShowUpdateDialogEvent());
                    }
                }
            }

            @Override
            public void onFailed(String err) {
                // Of the two GET requests, only the params request reports a failure, as a toast
                // event.
                EventBus.getDefault().post(new ShowToastEvent(err));
            }
        });

        //通知公告加载
        httpUtil.doGet(ApiUrls.noteUrl, new StringCallBack() {
            @Override
            public void onSuccess(String str) {
                // Unlike the params answer, the notice answer is parsed raw, without
                // ResponseChecker.
                if (!TextUtils.isEmpty(str)) {
                    WarnNoteEntity entity = GsonUtil.gsonToBean(str, WarnNoteEntity.class);
                    // The dialog is posted only when the notice's show flag is set; its force and
                    // finish flags pass straight into the dialog event.
                    if (entity != null && entity.isShow()) {
                        ShowCommonDialogEvent dialogEvent = new ShowCommonDialogEvent(
                                MApplication.getInstance().getString(R.string.dialog_title_tip),
                                entity.getText(), entity.getUrl(), entity.isForce(), entity.isFinish());
                        EventBus.getDefault().post(dialogEvent);
                    }
                }
            }

            // A failed notice request is dropped without any message.
            @Override
            public void onFailed(String err) {
            }
        });
    }

    /**
     * 验证登录状态
     */
    public void verifyLogin(final ConfirmListener confirmListener) {
        // Without stored login data no request is made; the user gets a login-tip toast and the
        // listener is never called.
        if (UserSession.getLoginData() != null) {
            String id = String.valueOf(UserSession.getLoginData().getLoginId());
            // The timestamp sent is the current time in seconds plus the stored login timestamp
            // value.
            long timestamp = UserSession.currentTimeSeconds() + UserSession.getLoginData().getTimestamp();
            HttpUtil httpUtil = new HttpUtil();
            Map<String, String> map = new HashMap<>();
            map.put("loginId", id);
            map.put("timestamp", String.valueOf(timestamp));
            // The signature input joins id, timestamp and token as text; id 42 with timestamp 1000
            // gives "421000" followed by the token.
            String signString = id + timestamp + UserSession.getLoginData().getToken();
            // MD5 is applied twice: the second pass hashes the result string of the first.
            String sign = MD5.md5To32(MD5.md5To32(signString));
            map.put("sign", sign);
            // The local VIP state goes out as "1" or "0".
            map.put("isVip", UserSession.isVip() ? "1" : "0");
            httpUtil.doPost(ApiUrls.checkLoginUrl, map, new StringCallBack() {
                @Override
                public void onSuccess(String str) {
                    // The code comes from the checked response; only code 200 goes on.
                    BaseEntity baseEntity = GsonUtil.gsonToBean(ResponseChecker.checkResponse(str), BaseEntity.class);
                    if (baseEntity != null && baseEntity.getCode() == 200) {
                        // LoginEntity is parsed from the raw response, and none of its fields are
                        // used here; a non-null parse alone leads to onConfirm.
                        LoginEntity loginEntity = GsonUtil.gsonToBean(str, LoginEntity.class);
                        if (loginEntity != null) {
                            // confirmListener must be non-null whenever login data exists, or this
                            // line throws.
                            confirmListener.onConfirm();
                        }
                    }
                }

                @Override
                public void onFailed(String err) {
                    // A network failure shows the error text as a toast, and the listener is not
                    // called.
                    ToastUtil.showMessage(MApplication.getInstance(), err);
                }
            });
        } else {
            ToastUtil.showMessage(MApplication.getInstance(), MApplication.getInstance().getString(R.string.toast_login_tip));
        }
    }

    /**
     * 同步登录状态
     */
    public void syncLogin() {
        // Without stored login data this method does nothing at all.
        if (UserSession.getLoginData() != null) {
            String id = String.valueOf(UserSession.getLoginData().getLoginId());
            long timestamp = UserSession.currentTimeSeconds() + UserSession.getLoginData().getTimestamp();
            HttpUtil httpUtil = new HttpUtil();
            Map<String, String> map = new HashMap<>();
            map.put("loginId", id);
            map.put("timestamp", String.valueOf(timestamp));
            String signString = id + timestamp + UserSession.getLoginData().getToken();
            String sign = MD5.md5To32(MD5.md5To32(signString));
            map.put("sign", sign);
            map.put("isVip", UserSession.isVip() ? "1" : "0");
            httpUtil.doPost(ApiUrls.checkLoginUrl, map, new StringCallBack() {
                @Override
                public void onSuccess(String str) {
                    BaseEntity baseEntity = GsonUtil.gsonToBean(ResponseChecker.checkResponse(str), BaseEntity.class);
                    // Only a null parse of the checked response counts as an expired login; a
                    // parsed answer with a code other than 200 posts nothing.
                    if (baseEntity != null) {
                        if (baseEntity.getCode() == 200) {
                            LoginEntity loginEntity = GsonUtil.gsonToBean(str, LoginEntity.class);
                            if (loginEntity != null) {
                                // The returned login replaces the stored session before
                                // LoginSuccessEvent is posted.
                                UserSession.saveLoginInfo(loginEntity);
                                EventBus.getDefault().post(new LoginSuccessEvent());
                            }
                        }
                    } else {
                        EventBus.getDefault().post(new LoginExpiredEvent());
                    }
                }

                @Override
                public void onFailed(String err) {
                    ToastUtil.showMessage(MApplication.getInstance(), err);
                }
            });
        }
    }
}
