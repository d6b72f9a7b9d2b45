/*
 * Decides at startup whether to show a splash image, then either shows one for a timed countdown
 * or goes on to MainActivity. bindLayout routes first: if privacy terms are not accepted it opens
 * ProtocolActivity, and if there is no cached splash JSON, the user is a VIP, or the parsed config
 * is hidden or empty, it opens MainActivity. initView picks a random entry from splashBean and
 * loads its image from a disk cache or the network. getData starts the countdown; the skip button
 * or the end of the countdown then moves on to MainActivity.
 */
package com.lcw.imagebeautify.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.config.SettingsPrefs;
import app.config.UserSession;

import app.util.CacheDirUtil;
import app.util.FileUtils;

import com.lcw.imagebeautify.R;
import com.lcw.imagebeautify.entity.SplashBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.Random;

import net.csdn.roundview.RoundTextView;

import top.tordedor.foundation.utils.GsonUtil;
import top.tordedor.foundation.utils.ImageUtil;

public class SplashActivity extends IBActivity {

    private RoundTextView skipButton;
    private ImageView splashImage;
    private SplashBean splashBean;
    /**
     * Created only in getData; cancelled on skip and in onDestroy so no more ticks or finish
     * callbacks run.
     */
    private CountDownTimer countDownTimer;
    /**
     * Defaults to 3000 ms and is overwritten by the config's delay before the timer is built.
     */
    private long delayTime = 3000;

    @Override
    protected int bindLayout() {
        setTheme(R.style.BaseTheme);
        if (!SettingsPrefs.isPrivacyAccepted()) {
            ProtocolActivity.start(this);
            finish();
        } else {
            String content = SettingsPrefs.getParam("PARAMS_SPLASH_CONTENT");
            if (TextUtils.isEmpty(content) || UserSession.isVip()) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                // This early path still returns a layout id, because the method returns an int,
                // even though the activity is already finishing.
                return R.layout.activity_splash;
            }
            // splashBean is parsed here and checked again by initView and getData.
            splashBean = GsonUtil.gsonToBean(content, SplashBean.class);
            if (splashBean == null
                    || !splashBean.isShown() || splashBean.getContent().isEmpty()) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }

        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        mImmersionBar
                .reset()
                .navigationBarColor(R.color.app_bg)
                .fitsSystemWindows(false)
                .fullScreen(true)
                .init();

        skipButton = findViewById(R.id.tv_splash_go);
        splashImage = findViewById(R.id.iv_splash_image);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        });

        // An empty content list was sent to the main screen in bindLayout, because Random.nextInt
        // throws IllegalArgumentException for a size of 0.
        if (splashBean != null && splashBean.isShown() && !splashBean.getContent().isEmpty()) {
            int size = splashBean.getContent().size();
            Random random = new Random();
            // nextInt(size) returns 0 to size-1, so with 3 entries index is 0, 1 or 2. Being
            // final, it lets the click listener below read the link of the same entry.
            final int index = random.nextInt(size);
            final String imageUrl = splashBean.getContent().get(index).getImageUrl();
            // The file name comes from the URL, so the same image URL maps to the same cache file
            // across launches and the exists check can skip the download.
            final String cachePath = CacheDirUtil.getCacheDirPath() + "/" + FileUtils.getFileName(imageUrl);
            if (!new File(cachePath).exists()) {
                if (!SplashActivity.this.isDestroyed()) {
                    // On a cache miss the image is loaded straight from the URL while the download
                    // runs, then reloaded from cachePath once it is saved. Each load checks
                    // isDestroyed because the download callback can arrive after the activity is
                    // gone.
                    ImageUtil.loadImage(splashImage, imageUrl);
                }
                OkGo.<File>get(imageUrl)
                        .tag(imageUrl)
                        .execute(new FileCallback(CacheDirUtil.getCacheDirPath(), FileUtils.getFileName(imageUrl)) {
                            @Override
                            public void onSuccess(Response<File> response) {
                                if (!SplashActivity.this.isDestroyed()) {
                                    ImageUtil.loadImage(splashImage, cachePath);
                                }
                            }

                        });

            } else {
                if (!SplashActivity.this.isDestroyed()) {
                    ImageUtil.loadImage(splashImage, cachePath);
                }
            }

            splashImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank link leaves the tap with no effect; otherwise the URL is opened with
                    // ACTION_VIEW.
                    String linkUrl = splashBean.getContent().get(index).getHttpUrl();
                    if (!TextUtils.isEmpty(linkUrl)) {
                        SplashActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
                    }
                }
            });
        }
    }

    @Override
    protected void getData() {
        if (splashBean != null && splashBean.isShown()) {
            delayTime = splashBean.getDelayTime();
            // Ticks every 300 ms so the label changes soon after each whole second passes.
            countDownTimer = new CountDownTimer(delayTime, 300) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Adding 1000 before the integer division rounds the count up: 2700 ms left
                    // shows 3s, and 300 ms shows 1s.
                    skipButton.setText("跳过 " + (millisUntilFinished + 1000) / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    // The isFinishing check stops MainActivity from opening again when the
                    // activity is already finishing, for example after skip.
                    if (!isFinishing()) {
                        SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        SplashActivity.this.finish();
                    }
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so a pending timer cannot call back into a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}
