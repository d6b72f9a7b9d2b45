/*
 * Wraps one shared Gson instance. Both parsers build the target type at runtime; the list type
 * comes from TypeToken.getParameterized, so the elements become cls rather than maps.
 */
package top.tordedor.foundation.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson 工具：解析失败时返回 null
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String beanToGson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T gsonToBean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            // JsonSyntaxException is a JsonParseException, so malformed text also returns null
            // here.
            return null;
        }
    }

    public static <T> ArrayList<T> gsonToList(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
