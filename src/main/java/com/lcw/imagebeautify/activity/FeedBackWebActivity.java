/*
 * Opens the inherited web page for the feedback URL with the feedback title. It reuses the
 * parent's extra keys, web view and back handling.
 */
package com.lcw.imagebeautify.activity;

import android.app.Activity;
import android.content.Intent;

import com.lcw.imagebeautify.ApiUrls;
import com.lcw.imagebeautify.R;

/**
 * 意见反馈页面：在通用网页页面中打开反馈地址
 */
public class FeedBackWebActivity extends CommonWebActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, FeedBackWebActivity.class);
        intent.putExtra("webTitle", activity.getString(R.string.feed_back_title));
        intent.putExtra("webUrl", ApiUrls.feedBackUrl);
        activity.startActivity(intent);
    }
}
