// Stand-in for RxFFmpeg: runs the stream-copy commands the app builds (inputs after -i, the output last) with Android's MediaExtractor and MediaMuxer into an MP4, taking the first video and the first audio stream.
package io.microshow.rxffmpeg;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private boolean debug;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Runs on the calling thread; 0 on success, 1 on failure, as ffmpeg's exit code. */
    public int runFFmpegCmd(String[] command) {
        try {
            run(command, null);
            return 0;
        } catch (Exception e) {
            Log.e("RxFFmpeg", "failed: " + e);
            return 1;
        }
    }

    public void runCommandAsync(String[] command, IFFmpegListener listener) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                run(command, listener);
                listener.onFinish();
            } catch (Exception e) {
                listener.onError(String.valueOf(e.getMessage()));
            }
        });
    }

    private void run(String[] command, IFFmpegListener listener) throws IOException {
        if (debug) {
            Log.d("RxFFmpeg", TextUtils.join(" ", command));
        }
        List<MediaExtractor> sources = new ArrayList<>();
        List<MediaFormat> formats = new ArrayList<>();
        boolean video = false, audio = false;
        long duration = 0;
        // Every argument except the -i inputs and the last one is ignored, so codec, trim and
        // filter options have no effect here, whereas ffmpeg applies them.
        for (int i = 0; i < command.length - 1; i++) {
            if (!"-i".equals(command[i])) {
                continue;
            }
            String input = command[++i];
            MediaExtractor probe = new MediaExtractor();
            probe.setDataSource(input);
            for (int t = 0; t < probe.getTrackCount(); t++) {
                MediaFormat format = probe.getTrackFormat(t);
                String mime = String.valueOf(format.getString(MediaFormat.KEY_MIME));
                boolean isVideo = mime.startsWith("video/"), isAudio = mime.startsWith("audio/");
                if ((isVideo && !video) || (isAudio && !audio)) {
                    video |= isVideo;
                    audio |= isAudio;
                    MediaExtractor source = new MediaExtractor();
                    source.setDataSource(input);
                    source.selectTrack(t);
                    sources.add(source);
                    formats.add(format);
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        duration = Math.max(duration, format.getLong(MediaFormat.KEY_DURATION));
                    }
                }
            }
            probe.release();
        }
        if (sources.isEmpty()) {
            throw new IOException("no stream to copy");
        }
        // The output is always MP4, whatever its extension, while ffmpeg picks the container from
        // the extension unless -f sets it.
        MediaMuxer muxer = new MediaMuxer(command[command.length - 1], MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int[] tracks = new int[sources.size()];
        for (int k = 0; k < tracks.length; k++) {
            tracks[k] = muxer.addTrack(formats.get(k));
        }
        muxer.start();
        ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int k = 0; k < tracks.length; k++) {
            MediaExtractor source = sources.get(k);
            while ((info.size = source.readSampleData(buffer, 0)) >= 0) {
                info.offset = 0;
                info.presentationTimeUs = source.getSampleTime();
                info.flags = source.getSampleFlags();
                muxer.writeSampleData(tracks[k], buffer, info);
                if (listener != null && duration > 0) {
                    listener.onProgress((int) Math.min(100, info.presentationTimeUs * 100 / duration), info.presentationTimeUs);
                }
                source.advance();
                buffer.clear();
            }
            source.release();
        }
        muxer.stop();
        muxer.release();
    }

    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        /**
         * Nothing here calls onCancel, and no call stops a running job, unlike RxFFmpeg, whose
         * exit call cancels a running command.
         */
        void onCancel();

        void onError(String message);
    }
}
