package paint;

import android.graphics.Paint;

/**
 * Paint construction shared by the icon painters.
 */
public final class PaintFactory {

    /**
     * A new Paint with the given Paint flags and colour; callers set style and width themselves.
     */
    public static Paint newPaint(int flags, int color) {
        // flags are Paint flags such as Paint.ANTI_ALIAS_FLAG; 0 gives a plain Paint.
        Paint paint = new Paint(flags);
        paint.setColor(color);
        return paint;
    }
}
