// Stand-in for RxFFmpeg's player sizing helper: the fit models the player view takes.
package io.microshow.rxffmpeg.player;

public class MeasureHelper {
    public enum FitModel {
        FM_DEFAULT, FM_FULL_SCREEN_WIDTH, FM_FULL_SCREEN_HEIGHT, FM_WRAP_CONTENT_WIDTH, FM_WRAP_CONTENT_HEIGHT
    }
}
