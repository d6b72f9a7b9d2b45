package top.tordedor.foundation.base;

/**
 * The envelope of every backend answer: code (200 = success) and message.
 */
public class BaseEntity {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
