/*
 * Plays a video given by path and rewrites it into an MP4 file with FFmpeg, copying the video
 * stream without re-encoding it. start puts the path in the intent, getData reads it and loads the
 * VideoView, and a tap on the content area switches between play and pause. convertToMp4 builds
 * the command and runs it asynchronously; each FFmpeg callback posts back to the UI thread to
 * update or close the progress dialog. On success the output is media-scanned and the page closes;
 * on error it stays open with a toast.
 */
package com.lcw.imagebeautify.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.config.SavePathPrefs;

import app.util.CacheDirUtil;
import app.util.EventUtils;
import app.util.FileUtils;
import app.util.MediaHelper;
import app.util.ToastUtil;

import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;

import top.tordedor.foundation.manager.ThreadManager;

public class VideoConvertMp4Activity extends IBActivity {
    private ImageView playIcon;
    private VideoView videoView;
    /**
     * Holds the input path from the intent, and is replaced by the output path once conversion
     * succeeds.
     */
    private String videoPath;
    /**
     * Cannot be cancelled by back or by an outside touch, so it stays up until an FFmpeg callback
     * closes it.
     */
    private ProgressDialog progressDialog;

    public static void start(AppCompatActivity activity,String videoPath) {
        Intent intent = new Intent(activity, VideoConvertMp4Activity.class);
        intent.putExtra("videoPath", videoPath);
        activity.startActivity(intent);
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_video_convert_mp4;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.tl_actionBar);
        toolbar.setTitle(getString(R.string.video_convert_mp4_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        playIcon = findViewById(R.id.iv_video_play);
        videoView = findViewById(R.id.pl_video_view);
        // Starting and then pausing at once leaves the video loaded but paused, so playback waits
        // for a tap; looping makes it repeat once it plays.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //循环播放
                mp.start();
                mp.pause();//暂停播放
                mp.setLooping(true);
            }
        });

        findViewById(R.id.rl_video_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    pauseVideo();
                } else {
                    playVideo();
                }
            }
        });

        findViewById(R.id.tv_merge_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                convertToMp4();
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(String.format(getString(R.string.dialog_video_audio_merge_ing), "0"));

        EventUtils.reportEvent(EventUtils.videoConvertEvent);

        mImmersionBar.reset()
                .statusBarDarkFont(false)
                .titleBar(toolbar)
                .navigationBarColor(R.color.app_bg)
                .init();
    }

    @Override
    protected void getData() {
        // An empty or absent path loads nothing and keeps the page open, while a path to a file
        // that no longer exists closes the page.
        videoPath = getIntent().getStringExtra("videoPath");
        if (!TextUtils.isEmpty(videoPath)) {
            File file = new File(videoPath);
            if (file.exists()) {
                videoView.setVideoPath(videoPath);
            } else {
                ToastUtil.showToast(this, getString(R.string.toast_video_path_not_found));
                finish();
            }
        }
    }

    private void convertToMp4() {
        progressDialog.show();
        File file = new File(videoPath);
        // The file is checked again because it may have been removed since the page loaded; the
        // dialog is shown first, so this branch has to cancel it.
        if (!file.exists()) {
            progressDialog.cancel();
            ToastUtil.showMessage(MApplication.getInstance(), "视频不存在，请重新选择");
            return;
        }

        pauseVideo();
        // The output goes to the saved video directory under a generated name, and the .mp4
        // extension decides the container FFmpeg writes.
        final String outputPath = SavePathPrefs.getSaveVideoPath() + "/" + FileUtils.generateFileName() + ".mp4";
        RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
        // Builds "ffmpeg -y -i <input> -c:v copy <output>". -y overwrites an existing output
        // without asking, and -c:v copy keeps the video frames as they are, so only the container
        // changes for the video stream.
        cmdList.clearCommands();
        cmdList.add("ffmpeg");
        cmdList.add("-y");
        cmdList.add("-i");
        cmdList.add(videoPath);
        cmdList.add("-c:v");
        cmdList.add("copy");
        cmdList.add(outputPath);

        RxFFmpegInvoke.getInstance().runCommandAsync(cmdList.build(), new RxFFmpegInvoke.IFFmpegListener() {
            @Override
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.cancel();
                        videoPath = outputPath;
                        // Media-scanning the new file lets other apps, such as the gallery, find
                        // it.
                        MediaHelper.scanFiles(MApplication.getInstance(), new String[]{outputPath}, null);
                        progressDialog.cancel();
                        ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_video_audio_merge_success));
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(final int progress, long progressTime) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage(String.format(getString(R.string.dialog_video_audio_merge_ing), progress));
                    }
                });
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.cancel();
                        ToastUtil.showToast(MApplication.getInstance(), getString(R.string.toast_get_audio_failed) + ":" + message);
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    /**
     * videoView is null after onDestroy, and then this does nothing.
     */
    private void playVideo() {
        if (null != videoView) {
            videoView.start();
            playIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only while the video is playing, so calling it from onPause or before a conversion is
     * harmless when the video is already paused.
     */
    private void pauseVideo() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // The cache directory is deleted on an IO thread so the file removal does not block the
        // main thread. videoView is nulled after stopping, which makes playVideo do nothing
        // afterwards. A progress dialog still showing goes with the screen.
        ThreadManager.getIO().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteRecursively(new File(CacheDirUtil.getCacheDirPath()));
            }
        });
        progressDialog.dismiss();
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (null != audioManager) {
            audioManager.abandonAudioFocus(null);
        }
        super.onDestroy();
    }
}
