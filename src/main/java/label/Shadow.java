/*
 * Text shadow described by x and y offsets and a radius. Only the radius can change after
 * construction, through withRadius, which mutates and returns the same object.
 */
package label;

public class Shadow {

    private double dx;
    private double dy;
    private double radius;

    public Shadow(double dx, double dy, double radius) {
        this.dx = dx;
        this.dy = dy;
        this.radius = radius;
    }

    public double getDx() {
        return dx;
    }

    public double getDy() {
        return dy;
    }

    public double getRadius() {
        return radius;
    }
    public Shadow withRadius(double radius) {
        this.radius = radius;
        return this;
    }

}
