/*
 * Bottom sheet for picking one of four transform types: TO_KID, TO_OLD, TO_FEMALE or TO_MALE. The
 * radio group listener keeps the code for the checked button in selectedType. OK and Cancel both
 * report to the same OptionListener and then dismiss. setCancelable(false) stops back presses and
 * outside taps from closing the sheet.
 */
package com.lcw.imagebeautify.dialog;

import app.listener.OptionListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.view.MyRadioGroup;

public class ImageEffectActionTypeDialog extends BottomSheetDialog {
    /**
     * TO_KID is also the switch default, so both an OK with no check change and an unknown id
     * yield TO_KID.
     */
    private String selectedType = "TO_KID";

    public ImageEffectActionTypeDialog(Context context, OptionListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_image_effect_action_type, null);
        MyRadioGroup radioGroup = view.findViewById(R.id.rg_style_action_type);
        radioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnRadioCheckedListener() {

            @Override
            public void onCheckedChanged(MyRadioGroup myRadioGroup, int checkedId) {
                // Each case writes a literal code string that the listener receives unchanged on
                // OK; for example, checking rb_style_3 and then pressing OK sends "TO_FEMALE".
                switch (checkedId) {
                    case R.id.rb_style_1:
                        selectedType = "TO_KID";
                        break;
                    case R.id.rb_style_2:
                        selectedType = "TO_OLD";
                        break;
                    case R.id.rb_style_3:
                        selectedType = "TO_FEMALE";
                        break;
                    case R.id.rb_style_4:
                        selectedType = "TO_MALE";
                        break;
                    default:
                        selectedType = "TO_KID";
                        break;
                }
            }
        });

        view.findViewById(R.id.tv_effect_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen type goes out through onOptionSelected. Cancel calls onCancel and
                // carries no type.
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
