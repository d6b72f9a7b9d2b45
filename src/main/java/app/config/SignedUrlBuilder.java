/*
 * Appends login, timestamp, signature and membership-type query parameters to request URLs, and
 * builds width-limited thumbnail URLs. The three static fields cache session values, which
 * UserSession sets on login and resets on logout. buildSignedUrl refills any field that is still
 * unset from the stored login before signing.
 */
package app.config;

import android.text.TextUtils;

import top.tordedor.foundation.utils.MD5;

public class SignedUrlBuilder {
    public static long loginId = 0;
    public static long timestampOffset = 0;
    public static String TOKEN = "";

    public static String buildSignedUrl(String url) {
        if (loginId == 0 && UserSession.getLoginEntity() != null && UserSession.getLoginEntity().getData() != null) {
            loginId = UserSession.getLoginEntity().getData().getLoginId();
        }
        if (TextUtils.isEmpty(TOKEN) && UserSession.getLoginEntity() != null && UserSession.getLoginEntity().getData() != null) {
            TOKEN = UserSession.getLoginEntity().getData().getToken();
        }
        if (timestampOffset == 0 && UserSession.getLoginEntity() != null && UserSession.getLoginEntity().getData() != null) {
            timestampOffset = UserSession.getLoginEntity().getData().getTimestamp();
        }
        // The stored server timestamp is added as an offset to the device clock in seconds.
        long timestamp = UserSession.currentTimeSeconds() + timestampOffset;
        // The signature is MD5 applied twice to loginId, timestamp and token, joined without
        // separators.
        String sign = MD5.md5To32(MD5.md5To32(loginId + "" + timestamp + "" + TOKEN));
        String type = "0";
        if (UserSession.isVip()) {
            type = "1";
        }
        // The parameters are joined with & when the URL already has a query and with ? otherwise.
        // For example, a?x=1 becomes a?x=1&loginId=…
        if (url.contains("?")) {
            return url + "&" + "loginId=" + loginId + "&" + "sign=" + sign + "&" + "timestamp=" + timestamp + "&type=" + type;
        } else {
            return url + "?" + "loginId=" + loginId + "&" + "sign=" + sign + "&" + "timestamp=" + timestamp + "&type=" + type;
        }
    }

    /**
     * Forces http and appends a thumbnail query, so width 200 gives …?imageView2/2/w/200. The URL
     * must not already carry a query.
     */
    public static String buildThumbnailUrl(String url, int width) {
        url = url.replace("https:", "http:");
        return url + "?imageView2/2/w/" + width;
    }
}
