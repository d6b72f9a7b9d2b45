package sanitizer;

/**
 * Text checks for paths and other input typed by the user.
 */
public class PathSanitizer {

    /**
     * The typed path without surrounding blanks; null gives "".
     */
    public static String sanitize(String path) {
        return path == null ? "" : path.trim();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
