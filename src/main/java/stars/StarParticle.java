package stars;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * One star of StarSkyView: a white dot of the given radius, drawn at its current position; origin is where
 * it started.
 */
public class StarParticle {
    private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        PAINT.setColor(Color.WHITE);
    }

    public final Point origin;
    public final Point position;
    private final int radius;

    public StarParticle(int radius, Point origin) {
        this.radius = radius;
        this.origin = origin;
        this.position = new Point(origin);
    }

    public void draw(Canvas canvas) {
        canvas.drawCircle(position.x, position.y, radius, PAINT);
    }
}
