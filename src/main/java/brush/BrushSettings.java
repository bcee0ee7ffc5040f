package brush;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * One tool's block of the blur screen (PaintParams): the effect amount (drawn as the alpha of
 * the effect layer), the hardness of its edge, the on/off toggle of the button row and the
 * region the selection overlay drags, in layer coordinates. The two preview blocks of
 * PaintParams use scaleX / scaleY only.
 */
public final class BrushSettings {
    public float amount = 1f;
    public float hardness = 0f;
    public int toggle = 0;
    public float centerX = 0f;
    public float centerY = 0f;
    public float radiusX = 0f;
    public float radiusY = 0f;
    public float rotation = 0f;
    public float scaleX = 1f;
    public float scaleY = 1f;

    /**
     * The region of a screen rectangle: its edges are taken relative to the layer origin and
     * multiplied by scale (screen to layer), then turned into a centre and half-axes.
     */
    public final void setFromRect(RectF rect, float scale, PointF origin) {
        float left = (rect.left - origin.x) * scale;
        float top = (rect.top - origin.y) * scale;
        float right = (rect.right - origin.x) * scale;
        float bottom = (rect.bottom - origin.y) * scale;
        radiusX = Math.abs(right - left) * 0.5f;
        radiusY = Math.abs(bottom - top) * 0.5f;
        centerX = left + radiusX;
        centerY = top + radiusY;
    }

    public final boolean differsFrom(BrushSettings other) {
        return amount != other.amount || hardness != other.hardness || toggle != other.toggle
                || centerX != other.centerX || centerY != other.centerY
                || radiusX != other.radiusX || radiusY != other.radiusY
                || rotation != other.rotation || scaleX != other.scaleX || scaleY != other.scaleY;
    }

    public final void copyFrom(BrushSettings other) {
        amount = other.amount;
        hardness = other.hardness;
        toggle = other.toggle;
        centerX = other.centerX;
        centerY = other.centerY;
        radiusX = other.radiusX;
        radiusY = other.radiusY;
        rotation = other.rotation;
        scaleX = other.scaleX;
        scaleY = other.scaleY;
    }
}
