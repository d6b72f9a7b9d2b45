/*
 * Translates text that another screen passes in through the EXPORT_WORD extra, and closes at once
 * when that text is null or empty. Two pickers share one language list and set the source and
 * target codes that translate sends. The commit button posts the source text and both codes to a
 * signed URL. Each translated segment is written into the target field on its own line.
 */
package com.lcw.imagebeautify.activity;

import waitdialog.LoadingDialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import app.config.ResponseChecker;
import app.config.SignedUrlBuilder;

import app.util.ToastUtil;

import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.adapter.TextTranslateAdapter;
import com.lcw.imagebeautify.dialog.TextTranslateDialog;
import com.lcw.imagebeautify.entity.LanguageTypeEntity;
import com.lcw.imagebeautify.entity.TranslateTextEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;
import top.tordedor.foundation.view.PressedTextView;

public class TextTranslateActivity extends IBActivity {

    private PressedTextView fromLanguageView;
    private PressedTextView toLanguageView;
    private AppCompatEditText sourceEdit;
    private AppCompatEditText targetEdit;

    /**
     * The API codes sent as from and to. Any initial labels shown in the two picker views come
     * from the layout, not from these fields.
     */
    private String fromLanguage = "auto";
    private String toLanguage = "en";


    /**
     * The caller's text is carried in the EXPORT_WORD extra, which getData reads back.
     */
    public static void start(Activity context, String inputSource) {
        Intent intent = new Intent(context, TextTranslateActivity.class);
        intent.putExtra("EXPORT_WORD", inputSource);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.ai_text_translate);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromLanguageView = findViewById(R.id.tv_translate_from);
        toLanguageView = findViewById(R.id.tv_translate_to);
        sourceEdit = findViewById(R.id.et_translate_src);
        targetEdit = findViewById(R.id.et_translate_dst);

        // Each entry pairs a display name (key) with the code sent to the server (value). Both
        // pickers share this one list, so "auto" can also be picked as the target.
        List<LanguageTypeEntity> languageList = new ArrayList<>();
        languageList.add(new LanguageTypeEntity("自动检测", "auto"));
        languageList.add(new LanguageTypeEntity("中文", "zh"));
        languageList.add(new LanguageTypeEntity("英语", "en"));
        languageList.add(new LanguageTypeEntity("粤语", "yue"));
        languageList.add(new LanguageTypeEntity("文言文", "wyw"));
        languageList.add(new LanguageTypeEntity("日语", "jp"));
        languageList.add(new LanguageTypeEntity("韩语", "kor"));
        languageList.add(new LanguageTypeEntity("法语", "fra"));
        languageList.add(new LanguageTypeEntity("繁体中文", "cht"));

        fromLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TextTranslateDialog(TextTranslateActivity.this, languageList, new TextTranslateAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Position indexes directly into languageList. The view shows the display
                        // name, while the field keeps the code.
                        fromLanguageView.setText(languageList.get(position).key);
                        fromLanguage = languageList.get(position).value;
                    }
                }).show();
            }
        });

        toLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TextTranslateDialog(TextTranslateActivity.this, languageList, new TextTranslateAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        toLanguageView.setText(languageList.get(position).key);
                        toLanguage = languageList.get(position).value;
                    }
                }).show();
            }
        });

        findViewById(R.id.tv_translate_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                translate();
            }
        });

        mImmersionBar.reset().
                statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    /**
     * An empty or missing extra closes the screen, so translate is only reachable once the source
     * field has been prefilled.
     */
    @Override
    protected void getData() {
        String translateText = getIntent().getStringExtra("EXPORT_WORD");
        if (!TextUtils.isEmpty(translateText)) {
            sourceEdit.setText(translateText);
        } else {
            finish();
        }

    }

    /**
     * Sends whatever the source field holds at tap time, with no empty check. Both callbacks
     * dismiss the loading dialog first, so it never stays open.
     */
    private void translate() {
        LoadingDialog.show(this, getString(R.string.dialog_loading));
        Map<String, String> params = new HashMap<>();
        params.put("from", fromLanguage);
        params.put("to", toLanguage);
        params.put("text", sourceEdit.getText().toString());
        String requestUrl = SignedUrlBuilder.buildSignedUrl(ApiUrls.textTranslateUrl);
        new HttpUtil().doPost(requestUrl, params, new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                LoadingDialog.dismiss();
                // ResponseChecker reduces the raw response to a data string. When that string is
                // empty, the target field is left unchanged and no toast appears.
                String data = ResponseChecker.checkResponse(result);
                if (!TextUtils.isEmpty(data)) {
                    TranslateTextEntity translateEntity = GsonUtil.gsonToBean(data, TranslateTextEntity.class);
                    if (translateEntity != null) {
                        List<TranslateTextEntity.DataBean.TransResultBean> transResult = translateEntity.getData().getTrans_result();
                        if (transResult != null && !transResult.isEmpty()) {
                            StringBuilder target = new StringBuilder();
                            // Every segment gets a trailing newline. For example, results "Hello"
                            // and "World" become "Hello\nWorld\n" in the target field.
                            for (int i = 0; i < transResult.size(); i++) {
                                target.append(transResult.get(i).getDst()).append("\n");
                            }
                            targetEdit.setText(target.toString());
                            ToastUtil.displayToast(MApplication.getInstance(), "文字翻译成功");
                        }
                    }
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                LoadingDialog.dismiss();
                // The failure message from HttpUtil is shown as is.
                ToastUtil.displayToast(MApplication.getInstance(), errorMsg);
            }
        });
    }

    /**
     * Layout the base activity inflates for this screen.
     */
    @Override
    protected int bindLayout() {
        return R.layout.activity_text_translate;
    }
}
