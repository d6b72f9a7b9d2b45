/*
 * Runs a chat screen with an AI assistant. Each send appends the user's text to chatList, which
 * the adapter displays directly, then posts the whole conversation as JSON to the signed chat URL.
 * A reply that passes the response check and parses is appended as a new entry. A loading dialog
 * covers the request and is dismissed on both success and failure. Tapping a message copies its
 * text to the clipboard.
 */
package com.lcw.imagebeautify.activity;

import waitdialog.DialogBuilder;
import waitdialog.LoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ResponseChecker;
import app.config.SignedUrlBuilder;

import app.util.EventUtils;
import app.util.ToastUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.adapter.AIChatListAdapter;
import com.lcw.imagebeautify.entity.AiChatEntity;
import com.lcw.imagebeautify.entity.AiChatListEntity;
import com.lcw.imagebeautify.entity.StringEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.tordedor.foundation.listener.StringCallBack;
import top.tordedor.foundation.utils.ClipBoardUtil;
import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.HttpUtil;

public class AiChatActivity extends IBActivity {

    private EditText inputEditText;
    /**
     * The same list instance backs chatAdapter, so every change here must be followed by
     * notifyDataSetChanged to appear on screen.
     */
    private List<AiChatEntity> chatList = new ArrayList<>();
    private RecyclerView recyclerView;
    private AIChatListAdapter chatAdapter;

    public static void start(Activity contextActivity) {
        Intent intent = new Intent(contextActivity, AiChatActivity.class);
        contextActivity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_chat_index;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(R.string.ai_chat_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.rv_list_chat);
        this.chatAdapter = new AIChatListAdapter(R.layout.item_rv_chat, this.chatList);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(this.chatAdapter);
        //点击消息复制内容
        this.chatAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes chatList directly, since the adapter was built on that list.
                String content = chatList.get(position).getContent();
                if (!TextUtils.isEmpty(content)) {
                    ClipBoardUtil.copyTextOnClipBoard(AiChatActivity.this, content);
                    ToastUtil.showMessage(MApplication.getInstance(), getString(R.string.toast_copy_success));
                }
            }
        });
        inputEditText = findViewById(R.id.et_chat_content);
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done key sends; returning false for other actions leaves them to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    commit();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.iv_chat_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commit();
            }
        });

        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    @Override
    protected void getData() {
    }

    /**
     * Sends the current input; empty input shows a toast and stops before anything is added or
     * posted.
     */
    private void commit() {
        // The event is reported on every attempt, including empty ones rejected just below.
        EventUtils.reportEvent(EventUtils.aiChatEvent);
        String content = inputEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.displayToast(MApplication.getInstance(), getString(R.string.toast_input_empty));
            return;
        }
        // Added before the request so the serialized history below includes this new message. If
        // the request fails, the entry stays and is sent again with the next message.
        this.chatList.add(new AiChatEntity("user", content));
        this.chatAdapter.notifyDataSetChanged();
        // Keeps the newest entry in view; size - 1 is the last index, valid because an item was
        // just added.
        recyclerView.scrollToPosition(this.chatList.size() - 1);
        inputEditText.setText("");
        LoadingDialog.show(this, getString(R.string.dialog_loading));
        //提交完整的对话记录
        String chatListJson = GsonUtil.beanToGson(new AiChatListEntity(String.valueOf(SignedUrlBuilder.loginId), this.chatList));
        Map<String, String> map = new HashMap<>();
        map.put("data", chatListJson);
        new HttpUtil().doPost(SignedUrlBuilder.buildSignedUrl(ApiUrls.aiChatUrl), map, new StringCallBack() {

            @Override
            public void onSuccess(String response) {
                // The checkResponse output is parsed as a StringEntity; its data field holds a
                // second JSON document that is parsed again into the reply. A null at either stage
                // adds nothing.
                StringEntity checkResult = GsonUtil.gsonToBean(ResponseChecker.checkResponse(response), StringEntity.class);
                if (checkResult != null) {
                    AiChatEntity chatEntity = GsonUtil.gsonToBean(checkResult.getData(), AiChatEntity.class);
                    if (chatEntity != null) {
                        chatList.add(chatEntity);
                        chatAdapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(chatList.size() - 1);
                    }
                }
                // Dismissed whether or not a reply was added, so a rejected or unparsable response
                // still clears the dialog.
                LoadingDialog.dismiss();
            }

            @Override
            public void onFailed(String error) {
                ToastUtil.showMessage(MApplication.getInstance(), error);
                LoadingDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_ai_chat, menu);
        // Hides the menu's second item; the menu resource must define at least two items or
        // getItem(1) throws.
        menu.getItem(1).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else {
                // Any item other than Up shows the chat tip dialog.
                DialogBuilder.show(this, getString(R.string.dialog_title_tip), getString(R.string.ai_chat_tip));
            }
        }
        // Reports every selection as handled, including a null item.
        return true;
    }
}
