// Stand-in for RxFFmpeg's player controls: a play/pause button and the fullscreen button (id iv_fullscreen in the app's resources, as the library's own layout gives it).
package io.microshow.rxffmpeg.player;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Only a play/pause button and a fullscreen icon are built, whereas RxFFmpeg's controller also
 * shows a seek bar and playback times.
 */
public class RxFFmpegPlayerControllerImpl extends FrameLayout {
    RxFFmpegPlayerView player;

    public RxFFmpegPlayerControllerImpl(Context context) {
        super(context);
        ImageView play = new ImageView(context);
        play.setImageResource(android.R.drawable.ic_media_pause);
        play.setOnClickListener(v -> {
            if (player.isPlaying()) {
                player.videoView.pause();
                play.setImageResource(android.R.drawable.ic_media_play);
            } else {
                player.videoView.start();
                play.setImageResource(android.R.drawable.ic_media_pause);
            }
        });
        addView(play, new LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.START));
        ImageView fullscreen = new ImageView(context);
        fullscreen.setId(getResources().getIdentifier("iv_fullscreen", "id", context.getPackageName()));
        fullscreen.setImageResource(android.R.drawable.ic_menu_crop);
        addView(fullscreen, new LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
    }
}
