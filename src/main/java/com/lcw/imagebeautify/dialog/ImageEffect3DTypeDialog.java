/*
 * Bottom sheet for picking one of five 3D effect styles from a radio group. Each check change maps
 * the button id to a string code from "0" to "4" and keeps it in selectedType. OK and Cancel both
 * report to the same OptionListener and then dismiss the sheet. Back presses and outside taps do
 * not close it.
 */
package com.lcw.imagebeautify.dialog;

import app.listener.OptionListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.view.MyRadioGroup;

public class ImageEffect3DTypeDialog extends BottomSheetDialog {
    /**
     * Starts at "1", the code the switch assigns for rb_style_2, so pressing OK without touching
     * the group sends "1".
     */
    private String selectedType = "1";

    public ImageEffect3DTypeDialog(Context context, OptionListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_image_effect_3d, null);
        MyRadioGroup styleGroup = view.findViewById(R.id.rg_style_action_type);
        styleGroup.setOnCheckedChangeListener(new MyRadioGroup.OnRadioCheckedListener() {

            @Override
            public void onCheckedChanged(MyRadioGroup myRadioGroup, int checkedId) {
                // Each button maps to a code one lower than its suffix; for example, rb_style_3
                // gives "2" and rb_style_5 gives "4". Any other id falls back to "1" rather than
                // keeping the previous choice.
                switch (checkedId) {
                    case R.id.rb_style_1:
                        selectedType = "0";
                        break;
                    case R.id.rb_style_2:
                        selectedType = "1";
                        break;
                    case R.id.rb_style_3:
                        selectedType = "2";
                        break;
                    case R.id.rb_style_4:
                        selectedType = "3";
                        break;
                    case R.id.rb_style_5:
                        selectedType = "4";
                        break;
                    default:
                        selectedType = "1";
                        break;
                }
            }
        });

        view.findViewById(R.id.tv_effect_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK passes the chosen type through onOptionSelected. Cancel below calls
                // onCancel without a value.
                listener.onOptionSelected(selectedType);
                dismiss();
            }
        });
        view.findViewById(R.id.tv_effect_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dismiss();
            }
        });
        setCancelable(false);//点返回键或屏幕不会取消Dialog
        setContentView(view);
    }
}
