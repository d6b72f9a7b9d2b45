/*
 * Plays a single local video file whose path arrives in the "VIDEO_PATH" extra, using the RxFFmpeg
 * player view switched to the system media player core. initView builds the player and its
 * controller. getData then checks the path and starts playback, so it depends on initView having
 * set playerView. The lifecycle callbacks resume, pause and release the player.
 */
package com.lcw.imagebeautify.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.util.FileUtils;
import app.util.ToastUtil;

import com.lcw.imagebeautify.R;

import io.microshow.rxffmpeg.player.MeasureHelper;
import io.microshow.rxffmpeg.player.RxFFmpegPlayerControllerImpl;
import io.microshow.rxffmpeg.player.RxFFmpegPlayerView;

import java.io.File;

/**
 * 视频播放界面
 */
@SuppressWarnings("all")
public class VideoViewActivity extends IBActivity {


    /**
     * The path is stored under "VIDEO_PATH", the key that getData reads back.
     */
    public static void start(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, VideoViewActivity.class);
        intent.putExtra("VIDEO_PATH", videoPath);
        activity.startActivity(intent);
    }

    private Toolbar toolbar;
    private RxFFmpegPlayerView playerView;
    private String videoPath;

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.tl_actionBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        playerView = findViewById(R.id.rpv_video_view);

        playerView.switchPlayerCore(RxFFmpegPlayerView.PlayerCoreType.PCT_SYSTEM_MEDIA_PLAYER);

        RxFFmpegPlayerControllerImpl rxFFmpegPlayerController = new RxFFmpegPlayerControllerImpl(this);
        // Hides the controller's fullscreen button, so playback stays inside this screen.
        rxFFmpegPlayerController.findViewById(R.id.iv_fullscreen).setVisibility(View.GONE);

        playerView.setController(rxFFmpegPlayerController, MeasureHelper.FitModel.FM_DEFAULT);
        playerView.setTextureViewEnabledTouch(false);

        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    @Override
    protected void getData() {
        videoPath = getIntent().getStringExtra("VIDEO_PATH");
        // An empty path or a missing file shows a toast and closes the screen before anything is
        // played.
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            ToastUtil.showToast(this, getString(R.string.toast_video_path_not_found));
            finish();
            return;
        }

        // The toolbar title is the file's name taken from the path.
        getSupportActionBar().setTitle(FileUtils.getFileName(videoPath));
        playerView.play(videoPath, true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // playerView stays null until initView assigns it, hence the null checks in every
        // lifecycle callback.
        if (playerView != null) {
            playerView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerView != null) {
            // Frees the player when the screen is destroyed, after the superclass has handled its
            // own teardown.
            playerView.release();
        }
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_video_view;
    }
}
