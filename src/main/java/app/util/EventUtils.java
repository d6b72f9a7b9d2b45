/*
 * Holds analytics event names and sends an event by name through Umeng's MobclickAgent, using the
 * application instance as context.
 */
package app.util;

import com.lcw.imagebeautify.MApplication;
import com.umeng.analytics.MobclickAgent;

public class EventUtils {
    public static String videoEditEvent = "EVENT_VIDEO_EDIT";
    public static String videoConvertEvent = "EVENT_VIDEO_CONVERT_MP4";
    public static String aiChatEvent = "EVENT_AI_CHAT";
    public static void reportEvent(String event) {
        MobclickAgent.onEvent(MApplication.getInstance(), event);
    }
}
