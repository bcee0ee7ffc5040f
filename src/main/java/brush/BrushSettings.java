package brush;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * One tool's block of the blur screen (PaintParams): the effect amount (drawn as the alpha of
 * the effect layer), the hardness of its edge, the on/off toggle of the button row and the
 * region the selection overlay drags, in layer coordinates (levels: centre x, centre y, the two
 * half-axes and rotation, in the order the button row restores them). The two preview blocks of
 * PaintParams use scaleX / scaleY only.
 */
public final class BrushSettings {
    public float amount = 1f;
    public float hardness = 0f;
    public int toggle = 0;
    public float firstLevel = 0f;
    public float secondLevel = 0f;
    public float thirdLevel = 0f;
    public float fourthLevel = 0f;
    public float fifthLevel = 0f;
    public float scaleX = 1f;
    public float scaleY = 1f;

    /**
     * The region of a screen rectangle: its edges are taken relative to the layer origin and
     * multiplied by scale (screen to layer), then turned into a centre and half-axes.
     */
    public final void setFromRect(RectF rect, float scale, PointF origin) {
        // origin is subtracted before scaling, so it is in screen coordinates and the result in
        // layer coordinates.
        float left = (rect.left - origin.x) * scale;
        float top = (rect.top - origin.y) * scale;
        float right = (rect.right - origin.x) * scale;
        float bottom = (rect.bottom - origin.y) * scale;
        // Example: rect 10..30 across, origin.x 0, scale 2 gives left 20, right 60, half-axis 20
        // and centre x 40.
        thirdLevel = Math.abs(right - left) * 0.5f;
        fourthLevel = Math.abs(bottom - top) * 0.5f;
        firstLevel = left + thirdLevel;
        // fifthLevel, the rotation, is left as it was.
        secondLevel = top + fourthLevel;
    }

    /**
     * Exact float comparison over all ten fields, the preview scales included, so any change at
     * all counts as a difference.
     */
    public final boolean differsFrom(BrushSettings other) {
        return amount != other.amount || hardness != other.hardness || toggle != other.toggle
                || firstLevel != other.firstLevel || secondLevel != other.secondLevel
                || thirdLevel != other.thirdLevel || fourthLevel != other.fourthLevel
                || fifthLevel != other.fifthLevel || scaleX != other.scaleX || scaleY != other.scaleY;
    }

    public final void copyFrom(BrushSettings other) {
        amount = other.amount;
        hardness = other.hardness;
        toggle = other.toggle;
        firstLevel = other.firstLevel;
        secondLevel = other.secondLevel;
        thirdLevel = other.thirdLevel;
        fourthLevel = other.fourthLevel;
        fifthLevel = other.fifthLevel;
        scaleX = other.scaleX;
        scaleY = other.scaleY;
    }
}
