/*
 * Shows a title and one row per item, built in bindView from item_dialog_list. Tapping a row
 * closes the dialog and then reports the item's text and position to the listener. The dialog is
 * always cancelable and can only be created through the static show methods.
 */
package waitdialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;
import com.lcw.imagebeautify.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import listener.ItemClickListener;

/**
 * 列表对话框：标题和一列选项，点选一项后关闭并回调其文字和序号
 */
public class ListDialog extends BaseDialog {
    private final CharSequence title;
    private final List<CharSequence> items;
    private final ItemClickListener listener;

    private ListDialog(AppCompatActivity activity, CharSequence title, List<CharSequence> items, ItemClickListener listener) {
        activityRef = new WeakReference<>(activity);
        cancelable = true;
        this.title = title;
        this.items = items;
        this.listener = listener;
        setLayout(this, R.layout.dialog_list);
    }

    public static ListDialog show(AppCompatActivity activity, CharSequence title, List<CharSequence> items, ItemClickListener listener) {
        ListDialog dialog = new ListDialog(activity, title, items, listener);
        dialog.showDialog();
        return dialog;
    }

    public static ListDialog show(AppCompatActivity activity, CharSequence title, String[] items, ItemClickListener listener) {
        // Arrays.asList wraps the array without copying it, so changes to the array before a
        // rebind appear in the rows.
        return show(activity, title, Arrays.<CharSequence>asList(items), listener);
    }

    @Override
    public void bindView(View rootView) {
        int textColor = themeTextColor();
        rootView.setBackgroundColor(themeBackground());
        TextView titleView = rootView.findViewById(R.id.txt_list_title);
        titleView.setVisibility(isNull(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        titleView.setTextColor(textColor);
        LinearLayout box = rootView.findViewById(R.id.box_list);
        // Clears the rows of any earlier binding so that a rebind does not duplicate them.
        box.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            // The item layout's root must be a TextView, or this cast throws.
            TextView item = (TextView) View.inflate(rootView.getContext(), R.layout.item_dialog_list, null);
            item.setText(items.get(i));
            item.setTextColor(textColor);
            item.setOnClickListener(v -> {
                doDismiss();
                // The text goes through String.valueOf, so a null item arrives as "null"; the
                // index is the row's position, so the third row gives 2.
                if (listener != null) listener.onItemSelected(String.valueOf(items.get(index)), index);
            });
            box.addView(item);
        }
    }
}
