/*
 * Keeps the logged-in session in shared preferences as the whole LoginEntity serialized to JSON.
 * Username, nickname, VIP and login state are derived from it by reparsing on each call.
 * saveLoginInfo and clearLoginInfo also update SignedUrlBuilder's cached fields so signed URLs
 * follow the session. The last username is stored separately and is not touched by clearLoginInfo.
 */
package app.config;

import android.text.TextUtils;

import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.entity.LoginEntity;

import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.SPUtil;

public class UserSession {

    public static void setLastUsername(String lastUsername) {
        SPUtil.put(MApplication.getInstance(), "last_username", lastUsername);
    }

    public static String getLastUsername() {
        return (String) SPUtil.get(MApplication.getInstance(), "last_username", "");
    }

    public static String getWechatOpenId() {
        LoginEntity loginEntity = getLoginEntity();
        if (loginEntity != null && loginEntity.getData() != null) {
            return loginEntity.getData().getWechatOpenId();
        }
        return null;
    }

    public static void saveLoginInfo(LoginEntity loginEntity) {
        // The cached signing values are set before the entity is persisted, so the next signed URL
        // uses the new session at once. loginEntity and its data must be non-null.
        SignedUrlBuilder.loginId = loginEntity.getData().getLoginId();
        SignedUrlBuilder.timestampOffset = loginEntity.getData().getTimestamp();
        SignedUrlBuilder.TOKEN = loginEntity.getData().getToken();
        SPUtil.put(MApplication.getInstance(), "loginInfo", GsonUtil.beanToGson(loginEntity));
        VipParamsUtil.saveVipParams(GsonUtil.beanToGson(loginEntity.getData().getExtra()));
    }

    public static LoginEntity.DataBean getLoginData() {
        LoginEntity loginEntity = getLoginEntity();
        if (loginEntity != null) {
            return loginEntity.getData();
        }
        return null;
    }

    public static LoginEntity getLoginEntity() {
        String str = (String) SPUtil.get(MApplication.getInstance(), "loginInfo", "");
        // An empty string marks the logged-out state, which clearLoginInfo writes.
        if (!TextUtils.isEmpty(str)) {
            return GsonUtil.gsonToBean(str, LoginEntity.class);
        }
        return null;
    }

    public static void clearLoginInfo() {
        SignedUrlBuilder.loginId = 0;
        SignedUrlBuilder.timestampOffset = 0;
        SignedUrlBuilder.TOKEN = "";
        // Writing an empty string instead of removing the key makes getLoginEntity return null
        // afterwards.
        SPUtil.put(MApplication.getInstance(), "loginInfo", "");
    }

    public static String getUsername() {
        if (getLoginData() != null) {
            return getLoginData().getUsername();
        }
        return "";
    }

    public static String getNickname() {
        if (getLoginData() != null && getLoginData().getUser() != null) {
            return getLoginData().getUser().getNickname();
        }
        return "";
    }


    public static boolean isVip() {
        // This is true only for states 1 and 2, that is, a VIP whose end time has not yet passed.
        return getVipState() == 1 || getVipState() == 2;
    }

    public static boolean isLoggedIn() {
        // Any state other than -1 counts as logged in, including the non-VIP states 0 and 3.
        return getVipState() != -1;
    }

    public static int getVipState() {//专业版：2-剩余五年以上，1-未到期；非专业版：3-有到期时间，0-无到期时间；-1-未登录或已到期
        LoginEntity loginEntity = getLoginEntity();
        if (loginEntity == null) {
            return -1;
        } else {
            if (loginEntity.getData() != null && loginEntity.getData().getUser() != null) {
                if (loginEntity.getData().getUser().isVip()) {
                    // Times are compared in seconds. A VIP whose end time has passed falls through
                    // to -1.
                    if (currentTimeSeconds() <= loginEntity.getData().getUser().getVipEndTime()) {
                        // Five years is 157,680,000 seconds. If now is 1,000,000 and the end time
                        // is 200,000,000, the sum 158,680,000 is still within the end time, so the
                        // state is 2.
                        if (currentTimeSeconds() + 5 * 365 * 24 * 3600L <= loginEntity.getData().getUser().getVipEndTime()) {
                            return 2;
                        } else {
                            return 1;
                        }
                    }
                } else {
                    // For non-VIP users, only whether an end time is recorded matters, not whether
                    // it has passed.
                    if (loginEntity.getData().getUser().getVipEndTime() != 0) {
                        return 3;
                    } else {
                        return 0;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * 获取当前时间戳（秒）
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
