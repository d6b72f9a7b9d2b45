// Stand-in sign-in store: users and sessions in memory, the signs the app computes checked, and the session check (checkLoginUrl).
package backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Sessions implements StandInServer.Area {

    /** A user as LoginEntity.DataBean reads it (see {@link #loginData}). */
    public static class User {
        public long loginId;
        public String username;
        public String password;
        public String token = UUID.randomUUID().toString().replace("-", "");
        public String nickname = "";
        public String userHeader = "";
        public String wechatOpenId;
        public boolean vip;
        public long vipEndTime;
        /** The "extra" list: {key, value} pairs, e.g. CLASS_NAME_BACK_UP. */
        public final List<Map<String, String>> extra = new ArrayList<>();
    }

    private final Map<Long, User> users = new LinkedHashMap<>();

    @Override
    public void register(StandInServer server) {
        server.on("/api/login/check", req -> {
            User user = signedUser(req);
            if (user == null) {
                return StandInServer.Reply.code(403, "登录已过期，请重新登录", null);
            }
            return StandInServer.Reply.ok(loginData(user));
        });
    }

    /** Adds a user (never VIP: only a test may set {@code vip}). */
    public synchronized User add(String username, String password) {
        User user = new User();
        user.loginId = 10000 + users.size() + 1;
        user.username = username;
        user.password = password;
        user.nickname = username.replaceAll("@.*", "");
        users.put(user.loginId, user);
        return user;
    }

    public synchronized User byName(String username) {
        for (User user : users.values()) {
            if (user.username.equals(username)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User byId(long loginId) {
        return users.get(loginId);
    }

    public synchronized void remove(User user) {
        users.remove(user.loginId);
    }

    /**
     * The user whose sign the request carries (loginId, timestamp, sign = md5(md5(loginId + timestamp + token))),
     * or null when unknown, mis-signed or more than 10 minutes off.
     */
    public synchronized User signedUser(StandInServer.Req req) {
        try {
            User user = users.get(Long.parseLong(req.param("loginId")));
            long timestamp = Long.parseLong(req.param("timestamp"));
            boolean fresh = Math.abs(System.currentTimeMillis() / 1000 - timestamp) < 600;
            if (user != null && fresh && md5(md5(user.loginId + "" + timestamp + user.token)).equalsIgnoreCase(req.param("sign"))) {
                return user;
            }
        } catch (RuntimeException ignored) {
            // missing or malformed fields: not signed in
        }
        return null;
    }

    /** The "data" of a login answer, shaped as LoginEntity.DataBean. */
    public Map<String, Object> loginData(User u) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("nickname", u.nickname);
        user.put("userHeader", u.userHeader);
        user.put("vip", u.vip);
        user.put("vipEndTime", u.vipEndTime);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("loginId", u.loginId);
        data.put("username", u.username);
        data.put("token", u.token);
        data.put("timestamp", 0);
        data.put("wechatOpenId", u.wechatOpenId);
        data.put("user", user);
        data.put("extra", u.extra);
        return data;
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
