// Stand-in for the image editor's canvas: shows the picture with drawn lines, mosaic strokes and texts; rotates and crops in clip mode (drag to mark the crop); getEditedBitmap() gives back the edited bitmap.
package me.minetsh.imaging.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import editor.EditItem;
import editor.EditMode;

public class IMGView extends View {
    private Bitmap image, clipStart;
    private EditMode mode = EditMode.NONE;
    private int penColor = Color.RED;
    private final List<Path> lines = new ArrayList<>(), mosaics = new ArrayList<>();
    private final List<Integer> lineColors = new ArrayList<>();
    private final List<EditItem> texts = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix fit = new Matrix(), toImage = new Matrix();
    private RectF clip;
    private float downX, downY;

    public IMGView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        invalidate();
    }

    public EditMode getMode() {
        return mode;
    }

    /** Entering clip mode draws the edits into the picture, so rotating and cropping take them along. */
    public void setMode(EditMode mode) {
        if (mode == EditMode.CLIP && this.mode != EditMode.CLIP) {
            image = getEditedBitmap();
            clipStart = image;
            clearEdits();
        }
        this.mode = mode;
        invalidate();
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public void addText(EditItem text) {
        texts.add(text);
        invalidate();
    }

    public void undoDoodle() {
        if (!lines.isEmpty()) {
            lines.remove(lines.size() - 1);
            lineColors.remove(lineColors.size() - 1);
            invalidate();
        }
    }

    public void undoMosaic() {
        if (!mosaics.isEmpty()) {
            mosaics.remove(mosaics.size() - 1);
            invalidate();
        }
    }

    public void rotate() {
        Matrix turn = new Matrix();
        turn.postRotate(90);
        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), turn, true);
        clip = null;
        invalidate();
    }

    public void doClip() {
        if (clip != null && clip.width() >= 1 && clip.height() >= 1) {
            image = Bitmap.createBitmap(image, (int) clip.left, (int) clip.top, (int) clip.width(), (int) clip.height());
        }
        leaveClip();
    }

    public void cancelClip() {
        image = clipStart;
        leaveClip();
    }

    public void resetClip() {
        image = clipStart;
        clip = null;
        invalidate();
    }

    private void leaveClip() {
        clip = null;
        mode = EditMode.NONE;
        invalidate();
    }

    private void clearEdits() {
        lines.clear();
        lineColors.clear();
        mosaics.clear();
        texts.clear();
    }

    /** The picture with every edit drawn in, at the picture's own size. */
    public Bitmap getEditedBitmap() {
        Bitmap out = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        render(new Canvas(out));
        return out;
    }

    private void render(Canvas canvas) {
        canvas.drawBitmap(image, 0, 0, null);
        float stroke = Math.max(image.getWidth(), image.getHeight()) / 80f;
        Bitmap coarse = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() / 16), Math.max(1, image.getHeight() / 16), false);
        Paint mosaic = new Paint(paint);
        mosaic.setShader(new BitmapShader(Bitmap.createScaledBitmap(coarse, image.getWidth(), image.getHeight(), false),
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        mosaic.setStrokeWidth(stroke * 4);
        for (Path path : mosaics) {
            canvas.drawPath(path, mosaic);
        }
        paint.setStrokeWidth(stroke);
        for (int i = 0; i < lines.size(); i++) {
            paint.setColor(lineColors.get(i));
            canvas.drawPath(lines.get(i), paint);
        }
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(stroke * 5);
        for (int i = 0; i < texts.size(); i++) {
            text.setColor(texts.get(i).getColor());
            // In this stub, texts are drawn at fixed spots, stacked down from the middle of the
            // picture. The library's editor places each text as a sticker that can be moved.
            canvas.drawText(texts.get(i).getText(), image.getWidth() / 10f, image.getHeight() / 2f + i * stroke * 6, text);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null || getWidth() == 0) {
            return;
        }
        float scale = Math.min(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
        fit.setScale(scale, scale);
        fit.postTranslate((getWidth() - image.getWidth() * scale) / 2, (getHeight() - image.getHeight() * scale) / 2);
        fit.invert(toImage);
        canvas.save();
        canvas.concat(fit);
        render(canvas);
        if (clip != null) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(clip, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches in NONE mode pass through untouched, so the picture cannot be panned or
        // pinch-zoomed in this stub, unlike the library's editor, which does both.
        if (image == null || mode == EditMode.NONE) {
            return super.onTouchEvent(event);
        }
        float[] p = {event.getX(), event.getY()};
        toImage.mapPoints(p);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = p[0];
            downY = p[1];
            if (mode == EditMode.DOODLE) {
                lines.add(new Path());
                lineColors.add(penColor);
            } else if (mode == EditMode.MOSAIC) {
                mosaics.add(new Path());
            }
            if (mode != EditMode.CLIP) {
                current().moveTo(p[0], p[1]);
            }
        } else if (mode == EditMode.CLIP) {
            clip = new RectF(Math.max(0, Math.min(downX, p[0])), Math.max(0, Math.min(downY, p[1])),
                    Math.min(image.getWidth(), Math.max(downX, p[0])), Math.min(image.getHeight(), Math.max(downY, p[1])));
        } else {
            current().lineTo(p[0], p[1]);
        }
        invalidate();
        return true;
    }

    private Path current() {
        List<Path> paths = mode == EditMode.MOSAIC ? mosaics : lines;
        return paths.get(paths.size() - 1);
    }
}
