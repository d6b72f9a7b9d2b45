// Stand-in for RxFFmpeg's command builder: a list of ffmpeg arguments.
package io.microshow.rxffmpeg;

import java.util.ArrayList;

public class RxFFmpegCommandList extends ArrayList<String> {
    public void clearCommands() {
        clear();
    }

    public String[] build() {
        return toArray(new String[0]);
    }
}
