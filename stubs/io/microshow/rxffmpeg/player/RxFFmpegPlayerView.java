// Stand-in for RxFFmpeg's player view: a plain view around Android's VideoView (the system player core) with its controller laid over it.
package io.microshow.rxffmpeg.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class RxFFmpegPlayerView extends FrameLayout {
    public enum PlayerCoreType {
        PCT_RXFFMPEG_PLAYER, PCT_SYSTEM_MEDIA_PLAYER
    }

    final VideoView videoView;
    private boolean resumeOnResume;

    public RxFFmpegPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(-1, -1, Gravity.CENTER));
    }

    /** Only the system core is served here. */
    public void switchPlayerCore(PlayerCoreType type) {
    }

    /**
     * The fitModel argument is ignored in this stub, so the video is simply centred in a full-size
     * VideoView; the library's view uses it to size and scale the picture.
     */
    public void setController(RxFFmpegPlayerControllerImpl controller, MeasureHelper.FitModel fitModel) {
        controller.player = this;
        addView(controller, new LayoutParams(-1, -1));
    }

    public void setTextureViewEnabledTouch(boolean enabled) {
        videoView.setEnabled(enabled);
    }

    public void play(String path, boolean loop) {
        videoView.setOnPreparedListener(mp -> mp.setLooping(loop));
        videoView.setVideoPath(path);
        videoView.start();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void pause() {
        resumeOnResume = videoView.isPlaying();
        videoView.pause();
    }

    public void resume() {
        if (resumeOnResume) {
            videoView.start();
        }
    }

    public void release() {
        videoView.stopPlayback();
    }
}
