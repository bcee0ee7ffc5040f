package shadows;

import android.renderscript.Allocation;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native kernel of android.renderscript.ScriptIntrinsicBlur: a separable
 * Gaussian blur (sigma 0.4 * radius + 0.6, taps out to ceil(radius), edges clamped) per byte
 * channel. Like the real one it takes radii in (0, 25] only.
 */
@Implements(ScriptIntrinsicBlur.class)
public class ShadowScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    @Implementation
    protected void setRadius(float r) {
        if (r <= 0f || r > 25f) throw new RSIllegalArgumentException("Radius out of range (0 < r <= 25).");
        radius = r;
    }

    @Implementation
    protected void setInput(Allocation ain) {
        input = ain;
    }

    @Implementation
    protected void forEach(Allocation aout) {
        // A 1D output, whose getY() is 0, is not rejected in this stub, unlike Android, which
        // throws RSIllegalArgumentException; here h is 0 and no cell is written.
        int w = aout.getType().getX(), h = aout.getType().getY(), ch = aout.getElement().getBytesSize();
        int n = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] k = new float[2 * n + 1];
        float total = 0f;
        for (int i = -n; i <= n; i++) total += k[i + n] = (float) Math.exp(-i * i / (2f * sigma * sigma));
        for (int i = 0; i < k.length; i++) k[i] /= total;
        byte[] src = ShadowAllocation.cellsOf(input), dst = ShadowAllocation.cellsOf(aout);
        float[] mid = new float[w * h * ch];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                for (int c = 0; c < ch; c++) {
                    float s = 0f;
                    for (int i = -n; i <= n; i++) s += k[i + n] * (src[(y * w + Math.min(w - 1, Math.max(0, x + i))) * ch + c] & 0xff);
                    mid[(y * w + x) * ch + c] = s;
                }
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                for (int c = 0; c < ch; c++) {
                    float s = 0f;
                    for (int i = -n; i <= n; i++) s += k[i + n] * mid[(Math.min(h - 1, Math.max(0, y + i)) * w + x) * ch + c];
                    dst[(y * w + x) * ch + c] = (byte) Math.min(255, Math.round(s));
                }
    }
}
