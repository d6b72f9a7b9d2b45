package transform;

/**
 * A translation (x, y), a uniform scale and a rotation in degrees: the simple transform RectFit computes
 * instead of a full Matrix.
 */
public class MatrixTransform {
    public float x;
    public float y;
    public float scale;
    public float rotation;

    public MatrixTransform(float x, float y, float scale, float rotation) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.rotation = rotation;
    }
}
