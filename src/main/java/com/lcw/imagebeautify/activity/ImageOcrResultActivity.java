/*
 * Shows OCR results as editable text, with buttons to copy it, strip or restore its line breaks,
 * and send it to translation. launch passes a JSON string under the "EXPORT_WORD" extra. getData
 * parses that string into word-result beans and joins their words, one per line. It keeps the
 * joined text in originalText, which the restore toggle later puts back. getData writes to
 * contentEditText, which initView assigns, so initView must have run first.
 */
package com.lcw.imagebeautify.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import app.util.ToastUtil;

import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.BaiDuAiOcrDebugResponseEntity;

import java.util.List;

import top.tordedor.foundation.utils.ClipBoardUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.view.PressedTextView;

public class ImageOcrResultActivity extends IBActivity {

    /**
     * Text built in getData. It stays null when the parsed list is null or empty, and the restore
     * branch then sets that null.
     */
    private String originalText;
    private AppCompatEditText contentEditText;

    /**
     * 启动页面
     *
     * @param activity 跳转activity
     * @param result   识别结果
     */
    public static void launch(Activity activity, String result) {
        Intent intent = new Intent(activity, ImageOcrResultActivity.class);
        // The key must match the one read in getData. The value is expected to be a JSON array of
        // WordsResultBean objects.
        intent.putExtra("EXPORT_WORD", result);
        activity.startActivity(intent);
    }


    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.ai_know_title_ocr_result);
        setSupportActionBar(toolbar);
        //显示返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        contentEditText = findViewById(R.id.et_ocr_content);
        findViewById(R.id.tv_ocr_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever is in the field now, user edits included, not originalText. An
                // empty field does nothing and shows no toast.
                String currentText = contentEditText.getText().toString();
                if (!TextUtils.isEmpty(currentText)) {
                    ClipBoardUtil.copyTextOnClipBoard(ImageOcrResultActivity.this, currentText);
                    ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_copy_success));
                }
            }
        });
        final PressedTextView removeButton = findViewById(R.id.tv_ocr_remove);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle state lives only in the button label: while it reads "remove row", a
                // click strips breaks and flips the label to "restore row".
                if (removeButton.getText().equals(getString(R.string.ocr_export_result_remove_row))) {
                    removeButton.setText(getString(R.string.ocr_export_result_restore_row));

                    String currentText = contentEditText.getText().toString();
                    if(!TextUtils.isEmpty(currentText)){
                        // Only "\n" is removed, so "ab\ncd\n" becomes "abcd"; any "\r" stays.
                        String result = currentText.replace("\n", "");
                        contentEditText.setText(result);
                    }
                } else {
                    removeButton.setText(getString(R.string.ocr_export_result_remove_row));
                    // Restoring replaces the field with originalText, which drops any edits made
                    // since the text was built.
                    contentEditText.setText(originalText);
                }
            }
        });
        findViewById(R.id.tv_ocr_translate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like copy, this sends the current field contents and skips an empty field.
                String currentText = contentEditText.getText().toString();
                if (!TextUtils.isEmpty(currentText)) {
                    TextTranslateActivity.start(ImageOcrResultActivity.this, currentText);
                }
            }
        });
        mImmersionBar.reset().statusBarDarkFont(false).titleBar(toolbar).navigationBarColor(R.color.app_bg).init();
    }

    @Override
    protected void getData() {
        // A missing or empty extra closes the screen at once, before any parsing.
        String result = getIntent().getStringExtra("EXPORT_WORD");
        if (TextUtils.isEmpty(result)) {
            finish();
        } else {
            List<BaiDuAiOcrDebugResponseEntity.DataBean.WordsResultBean> wordsResultBeanList = GsonUtil.gsonToList(result, BaiDuAiOcrDebugResponseEntity.DataBean.WordsResultBean.class);
            // A null or empty parse result leaves both the field and originalText untouched.
            if (wordsResultBeanList != null && !wordsResultBeanList.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                // Records whether any bean is selected, so the second loop can fall back to every
                // line.
                boolean hasSelect = false;
                // With lines A, B, C where only B is selected, the text is "B\n"; with none
                // selected, the fallback loop gives "A\nB\nC\n". Each line, the last one included,
                // ends in "\n".
                for (int i = 0; i < wordsResultBeanList.size(); i++) {
                    if (wordsResultBeanList.get(i).isSelected()) {
                        builder.append(wordsResultBeanList.get(i).getWords());
                        builder.append("\n");
                        hasSelect = true;
                    }
                }
                if (!hasSelect) {
                    for (int i = 0; i < wordsResultBeanList.size(); i++) {
                        builder.append(wordsResultBeanList.get(i).getWords());
                        builder.append("\n");
                    }
                }
                originalText = builder.toString();
                contentEditText.setText(originalText);
            }
        }

    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_image_ocr_result;
    }

}
