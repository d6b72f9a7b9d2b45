/*
 * Adds a text field to the message dialog. bindView binds the base layout first, then on its first
 * run finds and shows the field, applies the InputInfo and fills in the stored text. OK and Other
 * clicks go to an InputListener with the field's current text when one is set, and otherwise fall
 * back to the base button handling.
 */
package waitdialog;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.InputInfo;
import com.lcw.imagebeautify.R;

import listener.InputListener;

/**
 * 输入对话框：消息对话框加一个输入框，确定和其他按钮的回调带上输入内容
 */
public class InputDialog extends DialogBuilder<InputDialog> {
    private String inputText;
    private InputInfo inputInfo;
    private InputListener okInputListener, otherInputListener;
    private EditText inputView;

    protected InputDialog(AppCompatActivity activity) {
        super(activity);
    }

    public static InputDialog build(AppCompatActivity activity) {
        return new InputDialog(activity);
    }

    public static InputDialog show(AppCompatActivity activity, CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText) {
        InputDialog dialog = build(activity).setTitle(title).setMessage(message).setOkButton(okText).setCancelButton(cancelText);
        dialog.show();
        return dialog;
    }

    public InputDialog setInputText(String text) {
        inputText = text;
        if (inputView != null) {
            inputView.setText(text);
            // Puts the cursor after the text, so "abc" leaves it at position 3; a null text gives
            // an empty field and position 0.
            inputView.setSelection(inputView.getText().length());
        }
        return this;
    }

    public InputDialog setInputInfo(InputInfo info) {
        inputInfo = info;
        return this;
    }

    public EditText getInputView() {
        return inputView;
    }

    public InputDialog setOkButton(CharSequence text, InputListener listener) {
        okInputListener = listener;
        return setOkButton(text);
    }

    public InputDialog setOnOkButtonClickListener(InputListener listener) {
        okInputListener = listener;
        return this;
    }

    public InputDialog setOnOtherButtonClickListener(InputListener listener) {
        otherInputListener = listener;
        return this;
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        // Only the first binding sets up the field, so later rebinds from setters keep what the
        // user typed; setInputInfo called after that binding is not applied.
        if (inputView == null) {
            inputView = rootView.findViewById(R.id.txt_dialog_input);
            inputView.setVisibility(View.VISIBLE);
            if (inputInfo != null) {
                // The type is OR'ed onto the text class, so TYPE_TEXT_VARIATION_PASSWORD (0x80)
                // gives 0x81; zero keeps the layout's own input type.
                if (inputInfo.inputType != 0) inputView.setInputType(InputType.TYPE_CLASS_TEXT | inputInfo.inputType);
                inputView.setSingleLine(!inputInfo.multipleLines);
            }
            setInputText(inputText);
        }
    }

    @Override
    protected boolean onButton(int which, View v) {
        // Cancel never uses an input listener. For OK or Other, an InputListener takes precedence
        // over a ButtonClickListener; inputView is already set because click handlers exist only
        // after bindView.
        InputListener listener = which == 0 ? okInputListener : which == 2 ? otherInputListener : null;
        if (listener == null) return super.onButton(which, v);
        return listener.onInput(this, v, inputView.getText().toString());
    }
}
