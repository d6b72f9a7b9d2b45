package app.listener;

//选项结果回调接口
public interface OptionListener {
    /**
     * Cancel carries no data; a choice passes the chosen option string.
     */
    void onCancel();
    void onOptionSelected(String option);
}
