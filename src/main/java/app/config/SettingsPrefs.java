/*
 * Persists app settings in shared preferences through SPUtil: the privacy-consent flag, a server
 * parameter list kept as a raw JSON string, and the backup-service connection settings. setParams
 * writes the parameters whole, and getParam looks them up one key at a time, reparsing the stored
 * JSON on each call. Each getter passes a default that applies until its setter runs: false for
 * privacy, true for Wi-Fi-only backup and empty strings for the rest.
 */
package app.config;

import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.entity.ParamsEntity;

import java.util.List;

import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.SPUtil;

public class SettingsPrefs {

    public static void setPrivacyAccepted(boolean accepted) {
        SPUtil.put(MApplication.getInstance(), "PrivacyProtocol", accepted);
    }

    public static boolean isPrivacyAccepted() {
        return (boolean) SPUtil.get(MApplication.getInstance(), "PrivacyProtocol", false);
    }

    public static void setParams(String params) {
        SPUtil.put(MApplication.getInstance(), "params", params);
    }

    /**
     * Returns the value of the first entry whose key matches; with stored keys a and b, asking for
     * "b" returns b's value. It returns null when nothing is stored, parsing yields null, the list
     * is empty or no key matches. The key must be non-null because equals is called on it.
     */
    public static String getParam(String key) {
        String str = (String) SPUtil.get(MApplication.getInstance(), "params", "");
        ParamsEntity entity = GsonUtil.gsonToBean(str, ParamsEntity.class);
        if (entity != null) {
            List<ParamsEntity.DataBean> data = entity.getData();
            if (data != null && !data.isEmpty()) {
                for (int i = 0; i < data.size(); i++) {
                    if (key.equals(data.get(i).getKey())) {
                        return data.get(i).getValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * These are the preference keys for the backup service. Their getters fall back to empty
     * strings, except the Wi-Fi flag.
     */
    private static final String BACK_UP_URL = "BACK_UP_URL";//备份服务地址
    private static final String BACK_UP_USERNAME = "BACK_UP_USERNAME";//备份服务用户名
    private static final String BACK_UP_PASSWORD = "BACK_UP_PASSWORD";//备份服务密码
    private static final String BACK_UP_LOCAL = "BACK_UP_LOCAL";//备份服务本地文件夹名称
    private static final String BACK_UP_CLOUD = "BACK_UP_CLOUD";//备份服务云端文件夹名称
    private static final String BACK_UP_WIFI = "BACK_UP_WIFI";//只在WIFI下备份

    public static String getBackUpUrl() {
        return (String) SPUtil.get(MApplication.getInstance(), BACK_UP_URL, "");
    }

    public static String getBackUpUsername() {
        return (String) SPUtil.get(MApplication.getInstance(), BACK_UP_USERNAME, "");
    }

    public static String getBackUpPassword() {
        return (String) SPUtil.get(MApplication.getInstance(), BACK_UP_PASSWORD, "");
    }

    public static String getBackUpLocal() {
        return (String) SPUtil.get(MApplication.getInstance(), BACK_UP_LOCAL, "");
    }

    public static String getBackUpCloud() {
        return (String) SPUtil.get(MApplication.getInstance(), BACK_UP_CLOUD, "");
    }

    public static boolean isBackUpWifi() {
        // This defaults to true, so backups run only on Wi-Fi until the user turns the setting
        // off.
        return (boolean) SPUtil.get(MApplication.getInstance(), BACK_UP_WIFI, true);
    }

    public static void setBackUpUrl(String url) {
        SPUtil.put(MApplication.getInstance(), BACK_UP_URL, url);
    }

    public static void setBackUpUsername(String username) {
        SPUtil.put(MApplication.getInstance(), BACK_UP_USERNAME, username);
    }

    public static void setBackUpPassword(String password) {
        SPUtil.put(MApplication.getInstance(), BACK_UP_PASSWORD, password);
    }

    public static void setBackUpLocal(String local) {
        SPUtil.put(MApplication.getInstance(), BACK_UP_LOCAL, local);
    }

    public static void setBackUpCloud(String cloud) {
        SPUtil.put(MApplication.getInstance(), BACK_UP_CLOUD, cloud);
    }

    public static void setBackUpWifi(boolean wifi) {
        SPUtil.put(MApplication.getInstance(), BACK_UP_WIFI, wifi);
    }

}
