/*
 * Formats timestamps into date-group labels and media durations into clock strings.
 */
package app.util;

import java.util.Calendar;
import java.util.Date;

public class TimeFormatUtils {
    /**
     * The checks run in order: same day and year gives "today", then same week, then same month
     * and year gives "this month". Anything else gives year/month, where Calendar's zero-based
     * month gets +1 so March shows as 3.
     */
    public static String formatDateGroup(long timestamp) {
        Calendar nowCalendar = Calendar.getInstance();
        Date date = new Date();
        nowCalendar.setTime(date);
        Calendar itemCalendar = Calendar.getInstance();
        itemCalendar.setTimeInMillis(timestamp);

        if (
                nowCalendar.get(Calendar.DAY_OF_YEAR) == itemCalendar.get(Calendar.DAY_OF_YEAR)
                        && nowCalendar.get(Calendar.YEAR) == itemCalendar.get(Calendar.YEAR)) {
            return "今天";
        } else if (
                // The same week number less than 7 days apart is the same week, also across New Year.
                nowCalendar.get(Calendar.WEEK_OF_YEAR) == itemCalendar.get(Calendar.WEEK_OF_YEAR)
                        && Math.abs(nowCalendar.getTimeInMillis() - timestamp) < 7 * 24 * 3600 * 1000L) {
            return "本周";
        } else if (
                nowCalendar.get(Calendar.MONTH) == itemCalendar.get(Calendar.MONTH)
                        && nowCalendar.get(Calendar.YEAR) == itemCalendar.get(Calendar.YEAR)) {
            return "本月";
        } else {
            return itemCalendar.get(Calendar.YEAR) + "/" + (itemCalendar.get(Calendar.MONTH) + 1);
        }
    }

    public static String formatDuration(long duration) {
        // Milliseconds are truncated to whole seconds, so 1999 ms shows as "00:01" and anything
        // under one second shows as "00:00".
        if (duration < 1000) {
            return "00:00";
        }
        return formatSeconds((int) (duration / 1000));
    }

    /**
     * 用于数字补零
     */
    private static String format(int num) {
        // Only 0 to 9 are padded to two digits, so 7 gives "07"; negative values are returned
        // unpadded.
        if (num >= 0 && num < 10) {
            return "0" + num;
        } else {
            return "" + num;
        }
    }

    /**
     * 格式化时分秒
     *
     * @param duration 秒
     */
    private static String formatSeconds(int duration) {
        if (duration <= 0) {
            return "00:00";
        }
        int min, hour, sec;
        int minInt = duration / 60;
        // Durations under an hour print as mm:ss: 125 seconds gives "02:05".
        if (minInt < 60) {
            sec = duration % 60;
            min = minInt;
            return format(min) + ":" + format(sec);
        } else {
            // For 3725 seconds: minInt = 62, hour = 1, min = 2, and sec = 3725 - 3600 - 120 = 5,
            // which gives "01:02:05". Anything above 99 hours prints the fixed cap.
            hour = minInt / 60;
            //如果小时数超过99h
            if (hour > 99) {
                return "99:59:59";
            }
            min = minInt % 60;
            sec = duration - hour * 3600 - min * 60;
            return format(hour) + ":" + format(min) + ":" + format(sec);
        }
    }
}
