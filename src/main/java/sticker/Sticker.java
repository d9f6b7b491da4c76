package sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * A picture placed on a {@link com.dalvaria.nature.photo.frame.Sticker.StickerView}: its own size,
 * placed on the view by its matrix, and optionally mirrored horizontally.
 */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();
    protected boolean flipped;

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    /** Mirrors the sticker horizontally about its centre. */
    public void flip() {
        flipped = !flipped;
    }

    /** The corners top left, top right, bottom left, bottom right on the view, as x, y pairs. */
    public float[] getMappedCorners() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    /** The centre on the view, as x, y. */
    public float[] getMappedCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    /** Whether the view point x, y lies on the sticker. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
