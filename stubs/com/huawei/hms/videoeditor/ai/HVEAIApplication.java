// Stand-in for the Huawei AI kit's application entry: the on-device stand-in engines need no key.
package com.huawei.hms.videoeditor.ai;

public class HVEAIApplication {
    private static final HVEAIApplication INSTANCE = new HVEAIApplication();

    public static HVEAIApplication getInstance() {
        return INSTANCE;
    }

    public void setApiKey(String apiKey) {
    }
}
