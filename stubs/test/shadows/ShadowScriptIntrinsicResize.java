package shadows;

import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicResize;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native kernel of android.renderscript.ScriptIntrinsicResize: a bicubic
 * (Catmull-Rom) resample of the input's cells into the output's size, per byte channel.
 */
@Implements(ScriptIntrinsicResize.class)
public class ShadowScriptIntrinsicResize {
    private Allocation input;

    @Implementation
    protected void setInput(Allocation ain) {
        input = ain;
    }

    /**
     * An output that is the same allocation as the input is not rejected in this stub, unlike
     * Android, which throws RSIllegalArgumentException; here src and dst are then one array.
     */
    @Implementation
    protected void forEach_bicubic(Allocation aout) {
        int iw = input.getType().getX(), ih = input.getType().getY();
        int ow = aout.getType().getX(), oh = aout.getType().getY();
        int ch = aout.getElement().getBytesSize();
        byte[] src = ShadowAllocation.cellsOf(input), dst = ShadowAllocation.cellsOf(aout);
        float[] wx = new float[4], wy = new float[4];
        for (int y = 0; y < oh; y++) {
            float sy = (y + 0.5f) * ih / oh - 0.5f;
            int y0 = (int) Math.floor(sy);
            weights(sy - y0, wy);
            for (int x = 0; x < ow; x++) {
                float sx = (x + 0.5f) * iw / ow - 0.5f;
                int x0 = (int) Math.floor(sx);
                weights(sx - x0, wx);
                for (int c = 0; c < ch; c++) {
                    float sum = 0f;
                    for (int j = 0; j < 4; j++) {
                        int row = Math.min(ih - 1, Math.max(0, y0 - 1 + j)) * iw;
                        for (int i = 0; i < 4; i++) {
                            int col = Math.min(iw - 1, Math.max(0, x0 - 1 + i));
                            sum += wy[j] * wx[i] * (src[(row + col) * ch + c] & 0xff);
                        }
                    }
                    dst[(y * ow + x) * ch + c] = (byte) Math.max(0, Math.min(255, Math.round(sum)));
                }
            }
        }
    }

    /** Catmull-Rom weights of the four taps around a sample t (0..1) past the second tap. */
    private static void weights(float t, float[] w) {
        float t2 = t * t, t3 = t2 * t;
        w[0] = (-t3 + 2 * t2 - t) / 2;
        w[1] = (3 * t3 - 5 * t2 + 2) / 2;
        w[2] = (-3 * t3 + 4 * t2 + t) / 2;
        w[3] = (t3 - t2) / 2;
    }
}
