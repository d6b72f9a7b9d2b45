package com.lcw.imagebeautify.activity;

import netrequest.StartupRequests;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.util.ToastUtil;

import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.view.MyWebView;

/**
 * 支付页面
 */

public class PayWebActivity extends IBActivity {

    private Toolbar mToolbar;
    private MyWebView webView;
    private ProgressBar mProgressBar;
    /**
     * Created in the constructor and used only in onDestroy.
     */
    private StartupRequests startupRequests;

    public PayWebActivity() {
        startupRequests = new StartupRequests();
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_pay_web;
    }

    @Override
    protected void initView() {
        mToolbar = findViewById(R.id.tl_actionBar);
        mToolbar.setTitle(R.string.pay_title);
        setSupportActionBar(mToolbar);

        //设置Toolbar
        ActionBar actionBar = getSupportActionBar();
        //返回按钮显示
        actionBar.setDisplayHomeAsUpEnabled(true);

        mProgressBar = findViewById(R.id.wv_progress);
        webView = findViewById(R.id.wv_content);

        //配置WebView
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An empty URL returns false, which leaves the load to the WebView itself.
                if(TextUtils.isEmpty(url)) {
                    return false;
                }
                try {
                    if (url.startsWith("weixin://") || url.startsWith("alipays://") ||
                            url.startsWith("mailto:") || url.startsWith("tel:")) { //这里是拦截并处理intent相关请求
                        final Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // If startActivity throws, for example because no app handles the scheme,
                    // false lets the WebView try the URL itself.
                    return false;
                }
                // Every other URL is loaded in this same WebView. The method returns true because
                // the load was started here.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                //加载完成后隐藏进度条
                if (newProgress == 100 && mProgressBar.getVisibility() == View.VISIBLE) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void getData() {
        //获取信息
        String title = getIntent().getStringExtra("webTitle");
        String url = getIntent().getStringExtra("webUrl");

        if(!TextUtils.isEmpty(title)) {
            mToolbar.setTitle(title);
        }
        // Without a URL nothing is loaded and no toast appears; the title is still applied if one
        // was given.
        if(!TextUtils.isEmpty(url)) {
            //提示
            ToastUtil.showToast(MApplication.getInstance(),
                    getString(R.string.toast_pay_web_aliPay));
            //加载页面
            webView.loadUrl(url);
        }
   }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // syncLogin runs before super.onDestroy, each time this screen is destroyed.
        startupRequests.syncLogin();
        super.onDestroy();
    }
}
