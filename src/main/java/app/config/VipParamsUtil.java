/*
 * Keeps a JSON list of key/value entries in shared preferences under "vipParams" and looks up
 * single values from it. Each lookup reparses the whole stored string. getBackUpClassName reads
 * one entry, and only for VIP users.
 */
package app.config;

import android.text.TextUtils;

import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.entity.LoginEntity;

import java.util.List;

import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.SPUtil;

/**
 * VIP参数工具类
 */
public class VipParamsUtil {

    /**
     * 将VIP参数保存到本地
     */
    public static void saveVipParams(String params) {
        SPUtil.put(MApplication.getInstance(), "vipParams", params);
    }


    /**
     * 获取VIP参数
     */
    public static String getVipParam(String key) {
        // Before anything is saved the default "" is returned, so the method falls through to
        // null.
        String extraJson = (String) SPUtil.get(MApplication.getInstance(), "vipParams", "");
        if (!TextUtils.isEmpty(extraJson)) {
            List<LoginEntity.DataBean.ExtraBean> extraBeans = GsonUtil.gsonToList(extraJson, LoginEntity.DataBean.ExtraBean.class);
            if (extraBeans != null && !extraBeans.isEmpty()) {
                // A linear scan in which the first matching entry wins when keys repeat. key must
                // not be null, since key.equals is called on it.
                for (int i = 0; i < extraBeans.size(); i++) {
                    if (key.equals(extraBeans.get(i).getKey())) {
                        return extraBeans.get(i).getValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取备用类名,非VIP时返回空字符串
     */
    public static String getBackUpClassName() {
        // Non-VIP users get "". VIP users get the stored value, or null when the entry is absent,
        // so callers may see either form.
        String className = "";
        if (UserSession.isVip()) {
            className = VipParamsUtil.getVipParam("CLASS_NAME_BACK_UP");
        }
        return className;
    }

}
