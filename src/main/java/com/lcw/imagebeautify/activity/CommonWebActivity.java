/*
 * Generic web page screen. start puts a title and a URL into the intent extras. initView sets up
 * the toolbar, a WebViewClient that keeps links inside the view, and a progress bar. IBActivity
 * then runs getData, which sets the title and loads the URL. Back first steps through the web
 * history and leaves the screen only when there is none.
 */
package com.lcw.imagebeautify.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.view.MyWebView;

/**
 * 通用网页页面：标题栏显示标题，页面内打开网址
 */
public class CommonWebActivity extends IBActivity {
    /**
     * FeedBackWebActivity.start writes the same extra keys, webTitle and webUrl, so any rename
     * must change both places and getData.
     */
    public static void start(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, CommonWebActivity.class);
        intent.putExtra("webTitle", title);
        intent.putExtra("webUrl", url);
        activity.startActivity(intent);
    }

    private ProgressBar mProgressBar;
    private MyWebView webView;

    @Override
    protected int bindLayout() {
        return R.layout.activity_common_web;
    }

    @Override
    protected void initView() {
        setSupportActionBar(findViewById(R.id.tl_actionBar));
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because setSupportActionBar ran just before.
        actionBar.setDisplayHomeAsUpEnabled(true);

        mProgressBar = findViewById(R.id.wv_progress);
        webView = findViewById(R.id.wv_content);
        //页面内打开链接
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                //加载完成后隐藏进度条
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void getData() {
        setTitle(getIntent().getStringExtra("webTitle"));
        String url = getIntent().getStringExtra("webUrl");
        // An empty or missing URL leaves the WebView blank rather than loading anything.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        //网页可后退时先后退
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
