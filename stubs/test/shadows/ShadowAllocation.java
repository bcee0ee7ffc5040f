package shadows;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RenderScript;
import android.renderscript.Type;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for the native memory of android.renderscript.Allocation, which Robolectric leaves
 * out (its copies are no-ops): each allocation keeps its cells here as bytes, row-major,
 * getBytesSize() long. Creation itself runs through Robolectric's ShadowRenderScript.
 */
@Implements(Allocation.class)
public class ShadowAllocation {
    @RealObject
    Allocation real;
    private byte[] cells;

    /** The cells of allocation a. */
    static byte[] cellsOf(Allocation a) {
        ShadowAllocation s = Shadow.extract(a);
        if (s.cells == null) s.cells = new byte[a.getBytesSize()];
        return s.cells;
    }

    @Implementation
    protected void copyFrom(byte[] d) {
        byte[] own = cellsOf(real);
        if (d.length < own.length) throw new RSIllegalArgumentException("Array too small for allocation type.");
        System.arraycopy(d, 0, own, 0, own.length);
    }

    @Implementation
    protected void copyTo(byte[] d) {
        byte[] own = cellsOf(real);
        if (d.length < own.length) throw new RSIllegalArgumentException("Size of output array cannot be smaller than size of allocation.");
        System.arraycopy(own, 0, d, 0, own.length);
    }

    /** One byte per pixel takes the alpha (A_8), four take R, G, B, A. */
    @Implementation
    protected void copyFrom(Bitmap b) {
        // Unlike the real copyFrom, nothing checks that the bitmap's size and format match the
        // allocation.
        int w = real.getType().getX(), h = real.getType().getY(), bpp = real.getElement().getBytesSize();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        byte[] own = cellsOf(real);
        for (int i = 0; i < w * h; i++) {
            int c = px[i];
            if (bpp == 1) {
                own[i] = (byte) (c >>> 24);
            } else {
                own[i * 4] = (byte) (c >> 16);
                own[i * 4 + 1] = (byte) (c >> 8);
                own[i * 4 + 2] = (byte) c;
                own[i * 4 + 3] = (byte) (c >>> 24);
            }
        }
    }

    @Implementation
    protected static Allocation createFromBitmap(RenderScript rs, Bitmap b, Allocation.MipmapControl mips, int usage) {
        Element e = b.getConfig() == Bitmap.Config.ALPHA_8 ? Element.A_8(rs) : Element.RGBA_8888(rs);
        Allocation a = Allocation.createTyped(rs, new Type.Builder(rs, e).setX(b.getWidth()).setY(b.getHeight()).create(), mips, usage);
        a.copyFrom(b);
        return a;
    }
}
