/*
 * Tiles one bitmap in a grid across a white 1800x1200 canvas, spacing the copies evenly. Each tile
 * gets a one-pixel border, then a solid or gradient background, then the bitmap itself. The result
 * or any exception message goes to the callback from the thread running the task.
 */
package app.task;

import app.listener.BitmapListener;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.lcw.imagebeautify.MApplication;
import com.lcw.imagebeautify.R;

/**
 * 拼接结果
 */
public class TileBitmapTask implements Runnable {
    private Bitmap mBitmap;
    private BitmapListener callback;
    private int mColor;

    public TileBitmapTask(Bitmap bitmap, int color, BitmapListener bitmapListener) {
        super();
        this.mBitmap = bitmap;
        this.mColor = color;
        this.callback = bitmapListener;
    }

    @Override
    public void run() {
        try {
            // The canvas is a fixed 1800x1200, whatever the bitmap's size.
            int bgWidth = 1800;
            int bgHeight = 1200;
            Canvas canvas;
            Paint paint;
            Bitmap background = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(background);
            canvas.drawColor(Color.WHITE);

            int outerWidth = 100;
            // 100 pixels of width are held back before counting columns, which leaves room for the
            // gaps. For a 400x500 bitmap this gives columns = 1700/400 = 4 and rows = 1200/500 =
            // 2. A bitmap larger than the canvas gives zero columns or rows, and a blank canvas is
            // returned. A bitmap with zero width or height throws ArithmeticException, which is
            // reported through onBitmapError.
            int columns = (background.getWidth() - outerWidth) / mBitmap.getWidth();
            int rows = background.getHeight() / mBitmap.getHeight();
            // The leftover space is split into columns + 1 equal gaps, one before each tile and
            // one after the last. For the 400x500 case, dx = (1800 - 1600) / 5 = 40 and dy = (1200
            // - 1000) / 3 ≈ 66.7.
            float dx = (background.getWidth() - ((float) columns * mBitmap.getWidth())) / (float) (columns + 1);
            float dy = (background.getHeight() - ((float) rows * mBitmap.getHeight())) / (float) (rows + 1);
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(1);
                    // Tile j starts after j bitmaps and j + 1 gaps. With width 400 and dx 40, tile
                    // 0 starts at 40 and tile 1 at 480.
                    float l = ((j * mBitmap.getWidth()) + dx + (j * dx));
                    float t = (((i + 1) * dy) + (i * mBitmap.getHeight()));
                    float r = l + mBitmap.getWidth();
                    float b = t + mBitmap.getHeight();
                    paint.setColor(MApplication.getInstance().getResources().getColor(R.color.layout_bg));
                    paint.setStyle(Paint.Style.STROKE);
                    // The border is drawn first, so the background fill and the bitmap drawn next
                    // cover its inner half.
                    canvas.drawRect(new RectF(l, t, r, b), paint);

                    // The values -8 and -9 select a diagonal gradient, from a blue or red resource
                    // colour at the tile's top-left to white at its bottom-right. Any other value
                    // is used directly as an ARGB fill colour.
                    if (mColor == -8) {
                        paint = new Paint();
                        int[] colors = {MApplication.getInstance().getResources().getColor(R.color.body_seg_color_blue), Color.WHITE};
                        Shader shader = new LinearGradient(l, t, r, b, colors, null, Shader.TileMode.CLAMP);
                        paint.setShader(shader);
                    } else if (mColor == -9) {
                        paint = new Paint();
                        int[] colors = {MApplication.getInstance().getResources().getColor(R.color.body_seg_color_red), Color.WHITE};
                        Shader shader = new LinearGradient(l, t, r, b, colors, null, Shader.TileMode.CLAMP);
                        paint.setShader(shader);
                    } else {
                        paint.setColor(mColor);
                        paint.setStyle(Paint.Style.FILL);
                    }
                    canvas.drawRect(new RectF(l, t, r, b), paint);
                    // The bitmap is drawn last so it sits above the tile background.
                    canvas.drawBitmap(mBitmap, l, t, new Paint());
                }
            }
            callback.onBitmapReady(background);
        } catch (Exception e) {
            e.printStackTrace();
            // getMessage may be null, and the callback receives it as is.
            callback.onBitmapError(e.getMessage());
        }
    }
}
