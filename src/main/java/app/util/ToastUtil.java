package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lcw.imagebeautify.R;

/**
 * Toast全局控制器
 */
public class ToastUtil {

    public static void showToast(Context mContext, String info) {
        displayToast(mContext, info);
    }

    public static void showMessage(Context mContext, String info) {
        displayToast(mContext, info);
    }

    public static void displayToast(Context mContext, String info) {
        try {
            // Kept per call, so no finished activity stays referenced after its toast.
            View view = null;
            Toast toast = new Toast(mContext);
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // When no inflater is returned, the view is still null, so the exception falls back to a
            // plain system toast.
            if (inflater != null) {
                view = inflater.inflate(R.layout.item_toast_view, null);
            }
            TextView txtInfo = view.findViewById(R.id.tv_toast_content);
            txtInfo.setText(info);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
        }
    }
}
