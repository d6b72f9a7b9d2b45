/*
 * Produces time-based signatures: the current epoch milliseconds joined with a key are hashed with
 * MD5 into 32 uppercase hex characters and returned either as a query fragment or as a map. Also
 * holds the emptiness check that the dialogs use.
 */
package pay2;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 时间戳签名
 */
public abstract class SignUtils {

    /**
     * One timestamp feeds both parts, so the sign always belongs to the time sent with it: time
     * 12345 gives "time=12345&sign=" followed by md5 of "12345" plus the key.
     */
    public static String buildTimeSign() {
        String time = System.currentTimeMillis() + "";
        return "time=" + time + "&sign=" + md5(time + getSignKey(time));
    }

    public static Map<String, String> generateSignMap() {
        String time = System.currentTimeMillis() + "";
        String sign = md5(time + getSignKey(time));
        Map<String ,String> map = new HashMap<>();
        map.put("time", time);
        map.put("sign", sign);
        return map;
    }

    /**
     * The key is whatever StringDecoder.decode returns for a fixed literal.
     */
    private static String getSignKey(String time) {
        md5((time.contains("signKey") ? SignUtils.md5("abcd1234567890abcd") : time) + System.currentTimeMillis());
        return StringDecoder.decode("lPR\u007fa`t;auxvl:9xa_A|i_N~");
    }

    /**
     * Entries that start with a backslash are regex escapes for literal metacharacters, such as \?
     * for ?; the rest are plain characters, including full-width punctuation and both quote marks.
     */
    static Set<String> specialChars = new HashSet<String>() {
        {
            add("\\?");
            add("\\*");
            add("\\.");
            add("\\+");
            add("\\)");
            add("\\(");
            add("\\$");
            add("\\{");
            add("\\}");
            add("\\|");
            add("\\^");
            add("\\\\");
            add("@");
            add("&");
            add("#");
            add("（");
            add("）");
            add("｛");
            add("｝");
            add("＋");
            add("．");
            add("＊");
            add("？");
            add("＄");
            add("｜");
            add("＆");
            add("＃");
            add("'");
            add("\"");
        }
    };

    private static char[] hexDigits = { 
        '0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f' 
    };
    // MD5 加密
    private static String md5(String s) {
        // Null or empty input returns null, as does any exception from the encoding or from
        // MessageDigest.
        if (isEmpty(s)) return null;
        char[] chars = null;
        String resultString = new String();
        try {
             // 按 UTF-8 取字节
             byte[] btInput = s.getBytes("utf-8");
             MessageDigest mdInst = MessageDigest.getInstance("MD5");
             // 使用java api中的md5类
             mdInst.update(btInput);                 
             // 使用指定的字节更新摘要
             byte[] md = mdInst.digest();                     
             // 获取摘要
             int j = md.length;
             chars = new char[j * 2];
             int k = 0;
             for (int i = 0; i < j; i++) {                   
                 // Each byte becomes two hex digits, and the mask after >>> drops the sign
                 // extension: byte 0xA3 (-93) gives 'a' then '3', later uppercased to "A3", and
                 // the 16 digest bytes give 32 characters.
                 byte byte0 = md[i];                      
                 // 每个字节转为两位十六进制
                 chars[k++] = hexDigits[byte0 >>> 4 & 0xf];
                 chars[k++] = hexDigits[byte0 & 0xf];
             }
             resultString = new String(chars); // 十六进制字符串
         } catch (Exception e) {
             e.printStackTrace();
             return null;
         }
         return resultString.toUpperCase();
    }

    /**
     * Only null and zero length count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
