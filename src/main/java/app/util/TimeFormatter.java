/*
 * Turns epoch milliseconds into pattern-formatted dates, and durations into mm:ss or hh:mm:ss
 * strings. formatDuration truncates to whole seconds and hands off to formatSeconds, which
 * zero-pads each field through twoCharFormat.
 */
package app.util;

import java.text.SimpleDateFormat;

/**
 * 日期/时间 格式化
 */
public class TimeFormatter {

    /**
     * 格式化时间毫秒值
     *
     * @param millis
     * @param pattern 日期格式
     * @return
     */
    public static String formatDate(long millis, String pattern) {
        // Each call builds a new SimpleDateFormat, which uses the default locale and time zone.
        return new SimpleDateFormat(pattern).format(millis);
    }

    public static String formatDuration(long durationMs) {
        if (durationMs < 1000) {
            return "00:00";
        }

        // Truncates toward zero: 61999 ms becomes 61 s, which formats as "01:01".
        int duration = (int) (durationMs / 1000);
        return formatSeconds(duration);
    }

    private static String formatSeconds(int duration) {
        if (duration <= 0) {
            return "00:00";
        }

        // Below 3600 s the result is mm:ss, so 3599 gives "59:59", while 3600 gives "01:00:00".
        if (duration / 60 < 60) {
            int seconds = duration % 60;
            int minutes = duration / 60;

            return twoCharFormat(minutes) + ":" + twoCharFormat(seconds);
        }

        int hours = duration / 3600;
        // Durations above 99 hours are capped at "99:59:59".
        if (hours > 99) {
            return "99:59:59";
        }

        int minutes = (duration - hours * 3600) / 60;
        int seconds = duration - hours * 3600 - minutes * 60;
        return twoCharFormat(hours) + ":" + twoCharFormat(minutes) + ":" + twoCharFormat(seconds);
    }

    private static String twoCharFormat(int n) {
        if (n >= 0 && n < 10) {
            return "0" + n;
        } else {
            return "" + n;
        }
    }
}
