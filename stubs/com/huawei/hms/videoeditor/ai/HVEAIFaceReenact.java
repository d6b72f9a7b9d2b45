// Stand-in for the Huawei on-device face animation engine: writes a short Motion-JPEG AVI video of the picture slowly zooming in, on its own worker thread as the engine does.
package com.huawei.hms.videoeditor.ai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class HVEAIFaceReenact {
    private static final int FRAMES = 20;
    public static final int FPS = 10;

    public void process(String path, HVEAIProcessCallback<String> callback) {
        new Thread(() -> render(path, callback)).start();
    }

    private void render(String path, HVEAIProcessCallback<String> callback) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 480);
        opts.inJustDecodeBounds = false;
        Bitmap picture = BitmapFactory.decodeFile(path, opts);
        // Here only an undecodable file gives this error; a picture with no face still yields a
        // video, while the real engine works from a detected face.
        if (picture == null) {
            callback.onError(20107, "no face data");
            return;
        }
        int w = picture.getWidth() & ~1, h = picture.getHeight() & ~1;
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < FRAMES; i++) {
            Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Matrix zoom = new Matrix();
            zoom.setScale(1 + i * 0.005f, 1 + i * 0.005f, w / 2f, h / 2f);
            new Canvas(frame).drawBitmap(picture, zoom, null);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            frames.add(jpeg.toByteArray());
            callback.onProgress((i + 1) * 100 / FRAMES);
        }
        File out = new File(new File(path).getParentFile(), "reenact_" + System.currentTimeMillis() + ".avi");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            fos.write(avi(frames, w, h));
            callback.onSuccess(out.getAbsolutePath());
        } catch (IOException e) {
            callback.onError(1, e.getMessage());
        }
    }

    /** RIFF AVI at FPS frames a second: header list, one MJPG video stream, the JPEG frames in 'movi' and their 'idx1' index. */
    public static byte[] avi(List<byte[]> frames, int w, int h) {
        int movi = 4;
        for (byte[] f : frames) {
            movi += 8 + f.length + (f.length & 1);
        }
        int hdrl = 4 + 64 + 12 + 64 + 48;
        int idx = 16 * frames.size();
        ByteBuffer b = ByteBuffer.allocate(12 + 8 + hdrl + 8 + movi + 8 + idx).order(ByteOrder.LITTLE_ENDIAN);
        tag(b, "RIFF").putInt(b.capacity() - 8);
        tag(b, "AVI ");
        tag(b, "LIST").putInt(hdrl);
        tag(b, "hdrl");
        tag(b, "avih").putInt(56).putInt(1000000 / FPS).putInt(0).putInt(0).putInt(0x10).putInt(frames.size())
                .putInt(0).putInt(1).putInt(0).putInt(w).putInt(h).putInt(0).putInt(0).putInt(0).putInt(0);
        tag(b, "LIST").putInt(4 + 64 + 48);
        tag(b, "strl");
        tag(b, "strh").putInt(56);
        tag(b, "vids");
        tag(b, "MJPG").putInt(0).putInt(0).putInt(0).putInt(1).putInt(FPS).putInt(0).putInt(frames.size())
                .putInt(0).putInt(-1).putInt(0).putShort((short) 0).putShort((short) 0).putShort((short) w).putShort((short) h);
        tag(b, "strf").putInt(40).putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24);
        tag(b, "MJPG").putInt(w * h * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        tag(b, "LIST").putInt(movi);
        tag(b, "movi");
        ByteBuffer index = ByteBuffer.allocate(idx).order(ByteOrder.LITTLE_ENDIAN);
        int offset = 4;
        for (byte[] f : frames) {
            tag(index, "00dc").putInt(0x10).putInt(offset).putInt(f.length);
            tag(b, "00dc").putInt(f.length).put(f);
            if ((f.length & 1) == 1) {
                b.put((byte) 0);
            }
            offset += 8 + f.length + (f.length & 1);
        }
        tag(b, "idx1").putInt(idx).put(index.array());
        return b.array();
    }

    private static ByteBuffer tag(ByteBuffer b, String fourcc) {
        for (int i = 0; i < 4; i++) {
            b.put((byte) fourcc.charAt(i));
        }
        return b;
    }
}
