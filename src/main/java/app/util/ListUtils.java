/*
 * Splits a list of strings into consecutive chunks of a given size for batch processing.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
    /**
     * 将集合按照指定数量拆分
     */
    public static List<List<String>> partition(List<String> list, int pageSize) {
        // Returns null rather than an empty list for null or empty input or a size below 1, so
        // callers must check for null.
        if (list == null || list.size() == 0 || pageSize < 1) {
            return null;
        }
        int total = list.size(); //总数据量
        int pageCount = 0;
        //分页数量
        pageCount = (total + pageSize - 1) / pageSize;
        List<List<String>> parts = new ArrayList<>();

        //数据集合可以按照每pageSize项来分组
        for (int i = 1; i <= pageCount; i++) {
            int toIndex = i * pageSize;
            if (toIndex > total) {
                toIndex = total;
            }

            // For 450 items, the chunks cover [0, 200), [200, 400) and [400, 450). subList returns
            // views backed by the input list rather than copies.
            parts.add(list.subList((i - 1) * pageSize, toIndex));
        }
        return parts;
    }
}
