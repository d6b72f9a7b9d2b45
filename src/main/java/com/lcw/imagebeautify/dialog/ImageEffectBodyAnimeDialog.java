/*
 * Bottom sheet offering nine style codes in a radio group, from "3d" to "animation3d". Each check
 * change stores the matching code in selectedType, and OK passes that code to OptionListener
 * before dismissing. Cancel reports through the same listener and also dismisses. Back presses and
 * outside taps are blocked by setCancelable(false), so the sheet closes through its two buttons.
 */
package com.lcw.imagebeautify.dialog;

import app.listener.OptionListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.view.MyRadioGroup;

public class ImageEffectBodyAnimeDialog extends BottomSheetDialog {
    /**
     * Default "3d" matches both rb_style_1 and the switch default, so an OK before any choice
     * sends "3d".
     */
    private String selectedType = "3d";

    public ImageEffectBodyAnimeDialog(Context context, OptionListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_image_effect_body_anime, null);
        MyRadioGroup radioGroup = view.findViewById(R.id.rg_style_action_type);
        radioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnRadioCheckedListener() {

            @Override
            public void onCheckedChanged(MyRadioGroup myRadioGroup, int checkedId) {
                // rb_style_N maps to the Nth code in the order written here; for example,
                // rb_style_6 stores "claborate" and rb_style_9 stores "animation3d". Unknown ids
                // reset the value to "3d" instead of keeping the last valid choice.
                switch (checkedId) {
                    case R.id.rb_style_1:
                        selectedType = "3d";
                        break;
                    case R.id.rb_style_2:
                        selectedType = "anime";
                        break;
                    case R.id.rb_style_3:
                        selectedType = "handdrawn";
                        break;
                    case R.id.rb_style_4:
                        selectedType = "sketch";
                        break;
                    case R.id.rb_style_5:
                        selectedType = "artstyle";
                        break;
                    case R.id.rb_style_6:
                        selectedType = "claborate";
                        break;
                    case R.id.rb_style_7:
                        selectedType = "hongkong";
                        break;
                    case R.id.rb_style_8:
                        selectedType = "comic";
                        break;
                    case R.id.rb_style_9:
                        selectedType = "animation3d";
                        break;
                    default:
                        selectedType = "3d";
                        break;
                }
            }
        });

        view.findViewById(R.id.tv_effect_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK delivers the style via onOptionSelected. Cancel calls onCancel with
                // nothing.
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
