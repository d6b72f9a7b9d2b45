/*
 * Bottom sheet offering nine image style options, from "mononoke" to "pencil", in the
 * rg_style_options radio group. Checking a button stores its option string. OK forwards the
 * current option to OptionListener.onOptionSelected, and Cancel notifies the same listener; both
 * then dismiss the sheet. Back presses and outside taps do not close it.
 */
package com.lcw.imagebeautify.dialog;

import app.listener.OptionListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.view.MyRadioGroup;

public class ImageEffectOptionsDialog extends BottomSheetDialog {
    /**
     * Starts at "mononoke", the value also set by rb_style_1 and by the default case, so the first
     * option is used until the user checks another button.
     */
    private String selectedOption = "mononoke";

    public ImageEffectOptionsDialog(Context context, OptionListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_image_effect_options, null);
        MyRadioGroup radioGroup = view.findViewById(R.id.rg_style_options);
        radioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnRadioCheckedListener() {

            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                // An unrecognised id resets the option to "mononoke" instead of keeping the last
                // valid one; for example, checking rb_style_8 and then an unknown id leaves
                // "mononoke", not "scream".
                switch (checkedId) {
                    case R.id.rb_style_1:
                        selectedOption = "mononoke";
                        break;
                    case R.id.rb_style_2:
                        selectedOption = "gothic";
                        break;
                    case R.id.rb_style_3:
                        selectedOption = "color_pencil";
                        break;
                    case R.id.rb_style_4:
                        selectedOption = "warm";
                        break;
                    case R.id.rb_style_5:
                        selectedOption = "wave";
                        break;
                    case R.id.rb_style_6:
                        selectedOption = "lavender";
                        break;
                    case R.id.rb_style_7:
                        selectedOption = "cartoon";
                        break;
                    case R.id.rb_style_8:
                        selectedOption = "scream";
                        break;
                    case R.id.rb_style_9:
                        selectedOption = "pencil";
                        break;
                    default:
                        selectedOption = "mononoke";
                        break;
                }
            }
        });
        // Cancel is wired before OK here, which doesn't matter since each button has its own
        // listener. Cancel calls onCancel with no value, and OK passes the option through
        // onOptionSelected.
        view.findViewById(R.id.tv_effect_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                dismiss();
            }
        });
        view.findViewById(R.id.tv_effect_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionSelected(selectedOption);
                dismiss();
            }
        });
        setCancelable(false);//点返回键或屏幕不会取消Dialog
        setContentView(view);
    }
}
