/*
 * Bottom sheet that asks for a custom width and height and reports them through SizeListener. OK
 * reads both fields and treats blank input as 0. It accepts the pair only when each value lies in
 * 100 to 1000 inclusive; otherwise it shows a toast and the sheet stays open. Cancel calls
 * listener.cancel and closes the sheet.
 */
package com.lcw.imagebeautify.dialog;

import app.listener.SizeListener;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.util.ToastUtil;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;

public class BodySegCustomSizeDialog extends BottomSheetDialog {
    /**
     * Start at 295 by 413 and are replaced by the entered values just before onSize is called.
     */
    private int width = 295;
    private int height = 413;

    public BodySegCustomSizeDialog(Context context, SizeListener listener) {
        super(context, R.style.BottomSheetStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_image_body_seg_custom_size, null);
        EditText etWidth = view.findViewById(R.id.et_body_seg_width);
        EditText etHeight = view.findViewById(R.id.et_body_seg_height);
        view.findViewById(R.id.tv_effect_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancel();
                dismiss();
            }
        });
        view.findViewById(R.id.tv_effect_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String widthText = etWidth.getText().toString();
                String heightText = etHeight.getText().toString();
                // Blank text becomes "0" so that Integer.parseInt does not throw on an empty
                // string, and the zero check below then rejects it with a message.
                if (TextUtils.isEmpty(widthText)) {
                    widthText = "0";
                }

                if (TextUtils.isEmpty(heightText)) {
                    heightText = "0";
                }

                // The zero check gives a combined width-and-height message first; for example,
                // width 50 and height 500 pass it and are then stopped by the width range check
                // with its own message.
                if (Integer.parseInt(widthText) == 0 || Integer.parseInt(heightText) == 0) {
                    ToastUtil.showMessage(MApplication.getInstance(),"请输入正确的宽和高(100px-1000px)");
                    return;
                }

                if (Integer.parseInt(widthText) < 100 || Integer.parseInt(widthText) > 1000) {
                    ToastUtil.showMessage(MApplication.getInstance(),"请输入正确的宽(100px-1000px)");
                    return;
                }

                if (Integer.parseInt(heightText) < 100 || Integer.parseInt(heightText) > 1000) {
                    ToastUtil.showMessage(MApplication.getInstance(),"请输入正确的高(100px-1000px)");
                    return;
                }
                // Reached only when both values are in range; for example, 300 and 800 are stored
                // and sent as onSize(300, 800) before the sheet closes.
                width = Integer.parseInt(widthText);
                height = Integer.parseInt(heightText);
                listener.onSize(width,height);
                dismiss();
            }
        });
        setCancelable(false);//点返回键或屏幕不会取消Dialog
        setContentView(view);
    }
}
