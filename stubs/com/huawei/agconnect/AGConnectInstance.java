// Stand-in for Huawei AGConnect: there is no services file here, so its options hold no values.
package com.huawei.agconnect;

public class AGConnectInstance {
    private static final AGConnectInstance INSTANCE = new AGConnectInstance();

    public static AGConnectInstance getInstance() {
        return INSTANCE;
    }

    public AGConnectOptions getOptions() {
        return new AGConnectOptions();
    }

    public static class AGConnectOptions {
        public String getString(String path) {
            return null;
        }
    }
}
