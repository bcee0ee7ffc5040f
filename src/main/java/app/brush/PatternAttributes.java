package app.brush;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Styling for one pattern cell: type, variant (used as stroke width by tables 2 and 3), scale
 * (alpha and stroke scale), and rotation (copied to the cell's glowRadius).
 */
public final class PatternAttributes {
    public int type;
    public int variant;
    public float scale;
    public float rotation;

    public PatternAttributes() {
        this.type = 0;
        this.variant = 0;
        this.scale = 1.0f;
        // NaN stays in place until an XML attribute sets the rotation.
        this.rotation = Float.NaN;
    }

    public PatternAttributes(int type, float scale, float rotation, int variant) {
        this.type = type;
        this.variant = variant;
        this.scale = scale;
        this.rotation = rotation;
    }

    public void readAttributes(Context ctx, AttributeSet attrs) {
        int[] names = w.q_2.g;
        TypedArray a = ctx.obtainStyledAttributes(attrs, names);
        int cnt = a.getIndexCount();
        int i = 0;
        while (true) {
            if (i >= cnt) {
                break;
            }
            int val = a.getIndex(i);
            if (val == 1) {
                this.scale = a.getFloat(val, this.scale);
            } else {
                if (val == 0) {
                    int typeIndex;
                    // The raw enum index is replaced by its entry in the mapping array.
                    this.type = typeIndex = a.getInt(val, this.type);
                    int[] ares = w.m_2.d;
                    this.type = ares[typeIndex];
                } else {
                    if (val == 4) {
                        this.variant = a.getInt(val, this.variant);
                    } else {
                        if (val == 3) {
                            this.rotation = a.getFloat(val, this.rotation);
                        }
                    }
                }
            }
            ++i;
        }

        // The TypedArray must be recycled after reading.
        a.recycle();
    }
}
