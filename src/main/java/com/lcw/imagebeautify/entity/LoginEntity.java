/*
 * Extends BaseEntity with one DataBean that holds the login result. The nested UserBean carries
 * the profile and ExtraBean carries the granted pairs. Every type here is read-only once parsed.
 */
package com.lcw.imagebeautify.entity;

import java.util.List;

import top.tordedor.foundation.base.BaseEntity;

/**
 * A login answer: the session (loginId, token, the server's time offset), the account, its user
 * profile and the extra key/value pairs the account is granted.
 */
public class LoginEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private long loginId;
        private String username;
        private String token;
        private long timestamp;
        private String wechatOpenId;
        private UserBean user;
        private List<ExtraBean> extra;

        public long getLoginId() {
            return loginId;
        }

        public String getUsername() {
            return username;
        }

        public String getToken() {
            return token;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getWechatOpenId() {
            return wechatOpenId;
        }

        public UserBean getUser() {
            return user;
        }

        public List<ExtraBean> getExtra() {
            return extra;
        }

        public static class UserBean {
            private String nickname;
            private String userHeader;
            /**
             * vip and vipEndTime are separate values; nothing here compares the end time with the
             * clock, so the flag is read exactly as stored.
             */
            private boolean vip;
            private long vipEndTime;

            public String getNickname() {
                return nickname;
            }

            public String getUserHeader() {
                return userHeader;
            }

            public boolean isVip() {
                return vip;
            }

            public long getVipEndTime() {
                return vipEndTime;
            }
        }

        /**
         * extra is a list, not a map: order is kept, a key can repeat, and any lookup has to scan
         * the list.
         */
        public static class ExtraBean {
            private String key;
            private String value;

            public String getKey() {
                return key;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
