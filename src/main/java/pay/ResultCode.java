/*
 * Success and failure codes, read through getId as 0 and 1.
 */
package pay;

/**
 * 支付结果码
 */
public enum ResultCode {
    RESULT_CODE_SUCC(0),
    RESULT_CODE_FAIL(1);

    private final int id;

    ResultCode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
