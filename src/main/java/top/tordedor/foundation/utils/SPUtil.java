/*
 * Stores into one private preferences file: booleans as booleans, anything else as its
 * String.valueOf text, applied asynchronously.
 */
package top.tordedor.foundation.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具：布尔值和字符串，按默认值的类型读取
 */
public class SPUtil {
    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // A number is saved as text, so 5 becomes "5" and must be read back with a String
            // default.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return prefs(context).getBoolean(key, (Boolean) defaultValue);
        }
        // Any default that is not a Boolean is cast to String, so an Integer default throws
        // ClassCastException.
        return prefs(context).getString(key, (String) defaultValue);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
