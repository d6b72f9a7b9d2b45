/*
 * Holds one global debug flag, which is public and can be set directly or through setDebug.
 */
package top.tordedor.foundation.utils;

/**
 * 日志开关
 */
public class LogUtil {
    public static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
