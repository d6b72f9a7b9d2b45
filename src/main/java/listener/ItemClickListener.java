/*
 * Reports the chosen list entry as both its text and its index.
 */
package listener;

/**
 * 列表对话框选项点击回调
 */
public interface ItemClickListener {
    void onItemSelected(String text, int index);
}
