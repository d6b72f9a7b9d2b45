package top.tordedor.foundation.utils;

/**
 * 日志开关
 */
public class LogUtil {
    public static boolean debug;

    public static void isDebug(boolean isDebug) {
        debug = isDebug;
    }
}
