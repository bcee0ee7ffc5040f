/*
 * Holds one pattern table entry: a style type, a size variant, a stroke alpha scale and a glow
 * rotation. The no-argument form starts with scale 1 and rotation NaN.
 */
package app.brush;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class PatternAttributes {
    public int type;
    public int variant;
    public float scale;
    public float rotation;

    public PatternAttributes() {
        this.type = 0;
        this.variant = 0;
        this.scale = 1.0f;
        this.rotation = Float.NaN;
    }

    public PatternAttributes(int type, float scale, float rotation, int variant) {
        this.type = type;
        this.variant = variant;
        this.scale = scale;
        this.rotation = rotation;
    }
}
