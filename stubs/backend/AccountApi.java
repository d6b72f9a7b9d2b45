// Stand-in for the sign-in service (login, register, mail code, passwords, WeChat login and bind, profile, account deletion, pro text).
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import backend.StandInServer.Reply;

/**
 * Passwords are kept as the app sends them (md5 of md5 of the typed text, see {@link #appHash}); a WeChat openid is kept as the
 * app sends it to loginByWechat (hashed the same way). Nobody turns VIP here.
 */
public class AccountApi implements StandInServer.Area {

    /** The last code mailed to each address (sendMailUrl), read by tests the way a user reads the mail. */
    public final Map<String, String> mails = new HashMap<>();
    /** Bound WeChat accounts: the openId the app sends -> loginId. */
    private final Map<String, Long> openIds = new HashMap<>();
    private Sessions sessions;

    @Override
    public void register(StandInServer s) {
        sessions = s.area(Sessions.class);
        s.on("/api/login/regOrLogin", req -> {
            Sessions.User user = sessions.byName(req.param("username"));
            if (user == null) {
                return Reply.code(300, "账号不存在", null);
            }
            return passwordOk(user, req.param("password")) ? login(user, "登录成功") : Reply.code(500, "密码错误", null);
        });
        s.on("/api/login/reg", req -> {
            String username = req.param("username");
            if (empty(username) || empty(req.param("password"))) {
                return Reply.code(500, "邮箱和密码不能为空", null);
            }
            if (sessions.byName(username) != null) {
                return Reply.code(500, "账号已存在", null);
            }
            return login(sessions.add(username, req.param("password")), "注册成功");
        });
        s.on("/api/login/sendMail", req -> {
            String username = req.param("username");
            if (sessions.byName(username) == null) {
                return Reply.code(500, "账号不存在", null);
            }
            // The code is only stored in mails for tests to read and nothing is delivered,
            // although the reply says it was sent; a mail-code service would deliver it to the
            // address.
            String code = String.valueOf(100000 + Math.abs((username + System.nanoTime()).hashCode()) % 900000);
            mails.put(username, code);
            return Reply.code(200, "验证码已发送到" + username, null);
        });
        s.on("/api/login/forgetPwd", req -> {
            Sessions.User user = sessions.byName(req.param("username"));
            String code = req.param("code");
            if (user == null || code == null || !code.equals(mails.get(user.username)) || empty(req.param("password"))) {
                return Reply.code(500, "验证码错误", null);
            }
            mails.remove(user.username);
            user.password = req.param("password");
            return Reply.code(200, "密码已重置，请重新登录", null);
        });
        s.on("/api/login/changePwd", req -> {
            Sessions.User user = sessions.signedUser(req);
            if (user == null) {
                return Reply.code(403, "登录已过期，请重新登录", null);
            }
            if (!passwordOk(user, req.param("oldPassword")) || empty(req.param("password"))) {
                return Reply.code(500, "原密码错误", null);
            }
            user.password = req.param("password");
            return Reply.code(200, "密码已修改", null);
        });
        s.on("/api/login/getWechatAuthorize", req -> {
            String code = req.param("code");
            if (empty(code)) {
                return Reply.code(500, "授权失败", null);
            }
            Map<String, String> authorize = new HashMap<>();
            authorize.put("openid", "o" + Sessions.md5("wechat:" + code).substring(0, 27));
            return Reply.ok(StandInServer.GSON.toJson(authorize));
        });
        s.on("/api/login/loginByWechat", req -> {
            String openId = req.param("openId");
            Long loginId = openIds.get(openId);
            Sessions.User user = loginId == null ? null : sessions.byId(loginId);
            return user == null ? Reply.code(300, "请先绑定账号", null) : login(user, "登录成功");
        });
        s.on("/api/login/bindWechat", req -> {
            String username = req.param("username");
            String openId = req.param("openId");
            if (empty(username) || empty(openId) || empty(req.param("password"))) {
                return Reply.code(500, "绑定信息不完整", null);
            }
            Sessions.User user = sessions.byName(username);
            if (user == null) {
                user = sessions.add(username, req.param("password"));
            } else if (!passwordOk(user, req.param("password"))) {
                return Reply.code(500, "密码错误", null);
            }
            user.wechatOpenId = openId;
            openIds.put(openId, user.loginId);
            return login(user, "绑定成功");
        });
        s.on("/api/user/info", req -> {
            Sessions.User user = sessions.signedUser(req);
            if (user == null) {
                return Reply.code(403, "登录已过期，请重新登录", null);
            }
            if (!empty(req.param("nickname"))) {
                user.nickname = req.param("nickname");
            }
            if (!empty(req.param("userHeader"))) {
                user.userHeader = req.param("userHeader");
            }
            return login(user, "修改成功");
        });
        s.on("/api/login/delAccount", req -> {
            Sessions.User user = sessions.signedUser(req);
            if (user == null) {
                return Reply.code(403, "登录已过期，请重新登录", null);
            }
            if (!passwordOk(user, req.param("password"))) {
                return Reply.code(500, "密码错误", null);
            }
            sessions.remove(user);
            return Reply.code(200, "账号已注销", null);
        });
        s.on("/api/authorize/pro", req -> {
            Sessions.User user = sessions.signedUser(req);
            if (user == null) {
                return Reply.code(403, "登录已过期，请重新登录", null);
            }
            String end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(user.vipEndTime * 1000));
            return Reply.ok(user.vip ? user.username + "：专业版有效期至" + end : user.username + "：尚未开通专业版");
        });
    }

    /** What the app sends for a typed password: md5 of md5, lower-case hex. */
    public static String appHash(String typed) {
        return Sessions.md5(Sessions.md5(typed));
    }

    private static boolean passwordOk(Sessions.User user, String sent) {
        return sent != null && sent.equalsIgnoreCase(user.password);
    }

    private Reply login(Sessions.User user, String message) {
        return Reply.code(200, message, sessions.loginData(user));
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }
}
