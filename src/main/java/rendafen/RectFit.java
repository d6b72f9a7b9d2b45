package rendafen;

import android.graphics.Matrix;
import android.graphics.RectF;

import transform.MatrixTransform;

/**
 * Various image fit / fill computations. All RectF objects used in methods of this class are
 * assumed to represent the screen and images, so all values are screen pixel values
 */
public class RectFit {
    /**
     * A pre-allocated shared object for operations like this, that represents a Matrix.  This
     * exists so we don't have to allocate these every round when performing matrix operations.
     */
    private static final Matrix scratchMatrix = new Matrix();

    /**
     * Move a rectangle, given by content, so that its center matches container's center
     *
     * @param container view rectangle or any rectangle we are centering the content within
     * @param content   is a rectangle to center within the container
     */
    public static void alignCenter(RectF container, RectF content) {
        // Only the position changes; the size is kept. Example: container centre (50,50) and
        // content centre (10,20) move the content by (40,30).
        content.offset((container.centerX() - content.centerX()), (container.centerY() - content.centerY()));
    }

    /**
     * Scale the content rectangle to the largest size that fits within the container rectangle
     * and center it there.
     *
     * @param container the rectangle we wish to fit within
     * @param content   the rectangle to scale and move into the container
     * @param margin    Margin that should be applied to every side of the container
     */
    public static void fitInside(RectF container, RectF content, float margin) {
        fitInsideWithMargins(container, content, margin, margin, margin, margin);
    }

    /**
     * Scale the content rectangle to the largest size that fits within the container rectangle
     * minus the margins and center it in that space. Margins that do not fit into the container
     * are ignored.
     *
     * @param container   the rectangle we wish to fit within
     * @param content     the rectangle to scale and move into the container
     * @param marginLeft  rectangle's margin, in pixels, from the left
     * @param marginTop   rectangle's margin, in pixels, from the top
     * @param marginRight rectangle's margin, in pixels, from the right
     * @param marginDown  rectangle's margin, in pixels, from the bottom
     */
    public static void fitInsideWithMargins(
            RectF container, RectF content,
            float marginLeft, float marginTop, float marginRight, float marginDown) {
        // An empty container or empty content leaves content unchanged, which also keeps a zero
        // width or height out of the divisions below.
        if (container.isEmpty() || content.isEmpty()) {
            return;
        }

        // Margins that overflow an axis are both dropped for that axis, so the available space
        // never goes negative. Example: width 100 with margins 60+60 uses 0 and 0.
        if (container.width() < (marginLeft + marginRight)) {
            marginLeft = 0;
            marginRight = 0;
        }
        if (container.height() < (marginTop + marginDown)) {
            marginTop = 0;
            marginDown = 0;
        }

        // space left inside the margins
        float widthAvailableSpace = container.width() - marginLeft - marginRight;
        // The centre is later shifted by half the margin difference. Example: left margin 20 and
        // right margin 0 move the centre 10 px right.
        float heightAvailableSpace = container.height() - marginTop - marginDown;
        // The smaller ratio keeps both sides inside and also enlarges small content. Example:
        // 100x100 available and content 200x50 give min(0.5, 2) = 0.5, so the content becomes
        // 100x25.
        float scaleFactor = Math.min(widthAvailableSpace / content.width(), heightAvailableSpace / content.height());

        // Resize content rect so it fits within the container rect
        content.set(0f, 0f, content.width() * scaleFactor, content.height() * scaleFactor);

        // Move content within the container
        content.offset(
                container.centerX() + (marginLeft - marginRight) / 2.0f - content.centerX(),
                container.centerY() + (marginTop - marginDown) / 2.0f - content.centerY()
        );
    }

    /**
     * This computes a cropping / scaling (CS) to fit content within the container. This is a
     * computation only with no side effects. The result is a MatrixTransform object that
     * will tell you the x/y translate and scale values you should use to fit your content
     * within your container. We know this to be a scale-and-translate matrix, versus a general
     * matrix, so this is why we can use a simpler MatrixTransform object instead of a more
     * complex matrix (like Android's Matrix object), which itself allows for rotation, perspective
     * warping CS.
     *
     * @param container       denotes rectangle with e.g. screen at same size with current zoom level
     * @param content         denotes rectangle of decoded Image in current crop
     * @param pivotX          zoom pivot point
     * @param pivotY          zoom pivot point
     * @return The relative cropping and scaling (CS) required to fit content inside container
     */
    public static MatrixTransform computeFit(RectF container, RectF content, float pivotX, float pivotY) {
        MatrixTransform result = new MatrixTransform(0, 0, 1, 0);

        // Content that already covers the container needs no change.
        if (content.contains(container)) {
            return result;
        }

        // Content is scaled up only when it is smaller on both axes. Content larger on just one
        // axis keeps scale 1 and is only moved. Example: container 100x200 and content 50x50 give
        // min(2, 4) = 2.
        if (content.width() < container.width() && content.height() < container.height()) {
            result.scale = Math.min(container.width() / content.width(), container.height() / content.height());
        }

        RectF scaledElementFrame = new RectF();

        // Weird way to get a scaled rect.
        Matrix scaleMatrix = scratchMatrix;
        // scratchMatrix is shared static state that every compute call overwrites, so these
        // methods must not run at the same time on different threads.
        scaleMatrix.setScale(result.scale, result.scale, pivotX, pivotY);
        // mapRect gives the content as it will appear after scaling about the pivot, and the
        // translations below are measured from this rectangle.
        scaleMatrix.mapRect(scaledElementFrame, content);

        // Snap to horizontal center.
        if (scaledElementFrame.width() < container.width()) {
            // Per axis, content narrower than the container is centred. Otherwise the edge that
            // has moved inward is pulled back so no gap shows. Example: container left 0 and
            // scaled left 30 give x -30.
            result.x += container.centerX() - scaledElementFrame.centerX();
        }
        // If treated as one object, keep onscreen element from going offscreen.
        else if (scaledElementFrame.left > container.left) {
            // We've scrolled too far right. Snap left-most element edge back.
            result.x += (container.left - scaledElementFrame.left);
        } else if (scaledElementFrame.right < container.right) {
            // We've scrolled too far left. Snap right-most element edge back.
            result.x += (container.right - scaledElementFrame.right);
        }

        // Snap to vertical center.
        if (scaledElementFrame.height() < container.height()) {
            result.y += container.centerY() - scaledElementFrame.centerY();
        }
        // If treated as one object, keep onscreen element from going offscreen.
        else if (scaledElementFrame.top > container.top) {
            // We've scrolled too far down. Snap top-most element edge back.
            result.y += container.top - scaledElementFrame.top;
        } else if (scaledElementFrame.bottom < container.bottom) {
            // We've scrolled too far up. Snap bottom-most element edge back.
            result.y += container.bottom - scaledElementFrame.bottom;
        }

        return result;
    }

    /**
     * Like computeFit, but scales about the content's center; if enlarge is true, the content is
     * always scaled to fit the container.
     *
     * @param container denotes rectangle with e.g. screen at same size with current zoom level
     * @param content   denotes rectangle of decoded Image in current crop
     * @param enlarge   if true, always scale the content to fit the container
     * @return The relative cropping and scaling (CS) required to fit content inside container
     */
    public static MatrixTransform computeFitEnlarge(RectF container, RectF content, boolean enlarge) {
        MatrixTransform result = new MatrixTransform(0, 0, 1, 0);

        // enlarge skips the early return and always applies the fit ratio, so it can also shrink.
        // Example: container 100x100 and content 400x200 give min(0.25, 0.5) = 0.25.
        if (!enlarge && content.contains(container)) {
            return result;
        }

        if (enlarge || (content.width() < container.width() && content.height() < container.height())) {
            result.scale = Math.min(container.width() / content.width(), container.height() / content.height());
        }

        RectF scaledElementFrame = new RectF();

        // Weird way to get a scaled rect.
        Matrix scaleMatrix = scratchMatrix;
        // Scaling about the content's own centre leaves that centre fixed, so the translation
        // below only has to cover the offset between the two centres.
        scaleMatrix.setScale(result.scale, result.scale, content.centerX(), content.centerY());
        scaleMatrix.mapRect(scaledElementFrame, content);

        // Snap to horizontal center.
        if (scaledElementFrame.width() < container.width()) {
            result.x += container.centerX() - scaledElementFrame.centerX();
        }
        // If treated as one object, keep onscreen element from going offscreen.
        else if (scaledElementFrame.left > container.left) {
            // We've scrolled too far right. Snap left-most element edge back.
            result.x += (container.left - scaledElementFrame.left);
        } else if (scaledElementFrame.right < container.right) {
            // We've scrolled too far left. Snap right-most element edge back.
            result.x += (container.right - scaledElementFrame.right);
        }

        // Snap to vertical center.
        if (scaledElementFrame.height() < container.height()) {
            result.y += container.centerY() - scaledElementFrame.centerY();
        }
        // If treated as one object, keep onscreen element from going offscreen.
        else if (scaledElementFrame.top > container.top) {
            // We've scrolled too far down. Snap top-most element edge back.
            result.y += container.top - scaledElementFrame.top;
        } else if (scaledElementFrame.bottom < container.bottom) {
            // We've scrolled too far up. Snap bottom-most element edge back.
            result.y += container.bottom - scaledElementFrame.bottom;
        }

        return result;
    }
    
    /**
     * This computes a cropping / scaling (CS) to fill (not fit) content within the container. This
     * is a computation only with no side effects. The result is a MatrixTransform object that will
     * tell you the x/y translate and scale values you should use to fill your container with your
     * content. We know this to be a scale-and-translate matrix, versus a general matrix, so this
     * is why we can use a simpler MatrixTransform object instead of a more complex matrix (like
     * Android's Matrix object), which itself allows for rotation, perspective warping CS.
     *
     * @param container       denotes rectangle with e.g. screen at same size with current zoom level
     * @param content         denotes rectangle of decoded Image in current crop
     * @param pivotX          zoom pivot point
     * @param pivotY          zoom pivot point
     * @return The relative cropping and scaling (CS) required to fill content inside container
     */
    public static MatrixTransform computeFill(RectF container, RectF content, float pivotX, float pivotY) {
        MatrixTransform result = new MatrixTransform(0, 0, 1, 0);

        // Content already covers the container; do nothing.
        if (content.contains(container)) {
            return result;
        }

        // Clamp to minimum size.
        if (content.width() < container.width() || content.height() < container.height()) {
            // The larger ratio makes both sides reach the container. Example: container 100x100
            // and content 50x80 give max(2, 1.25) = 2, so the content becomes 100x160.
            result.scale = Math.max(container.width() / content.width(), container.height() / content.height());
        }

        RectF scaledElementFrame = new RectF();

        // This is a weird way to compute a scaled Rect, requiring a Matrix.
        Matrix scaleMatrix = scratchMatrix;
        scaleMatrix.setScale(result.scale, result.scale, pivotX, pivotY);
        scaleMatrix.mapRect(scaledElementFrame, content);

        // Keep onscreen element from going offscreen.
        if (scaledElementFrame.left > container.left) {
            result.x += (container.left - scaledElementFrame.left);
        } else if (scaledElementFrame.right < container.right) {
            result.x += (container.right - scaledElementFrame.right);
        }

        // Keep onscreen element from going offscreen.
        if (scaledElementFrame.top > container.top) {
            result.y += container.top - scaledElementFrame.top;
        } else if (scaledElementFrame.bottom < container.bottom) {
            result.y += container.bottom - scaledElementFrame.bottom;
        }

        return result;
    }

    /**
     * Similar to computeFill but we compute the center fill version that centers the image
     *
     * @param container denotes rectangle with e.g. screen at same size with current zoom level
     * @param content   denotes rectangle of decoded Image in current crop
     * @return The relative cropping and scaling (CS) required to fill content inside container
     */
    public static MatrixTransform computeFillCenter(RectF container, RectF content) {
        MatrixTransform result = new MatrixTransform(0, 0, 1, 0);

        // Same rectangle; do nothing.
        if (container.equals(content)) {
            return result;
        }

        // Scale so the content covers the container.
        result.scale = Math.max(container.width() / content.width(), container.height() / content.height());

        RectF scaledElementFrame = new RectF();

        // This is a weird way to compute a scaled Rect, requiring a Matrix.
        Matrix scaleMatrix = scratchMatrix;
        scaleMatrix.setScale(result.scale, result.scale, content.centerX(), content.centerY());
        scaleMatrix.mapRect(scaledElementFrame, content);

        result.x += (container.centerX() - scaledElementFrame.centerX());
        result.y += (container.centerY() - scaledElementFrame.centerY());

        return result;
    }
}
