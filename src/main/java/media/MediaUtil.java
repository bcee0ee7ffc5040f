package media;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicResize;
import android.renderscript.Type;

import buffer.BitmapBuffer;

/** RenderScript helpers: allocations and bicubic resampling of RGBA buffers. */
public final class MediaUtil {
    /** In-memory copy of a state file; MainActivity drops it together with the cache files. */
    public static BitmapBuffer cachedImage = null;

    /** RenderScript keeps one context per process and hands it back on every call. */
    public static RenderScript createRenderScript(Context context) {
        return RenderScript.create(context);
    }

    /** A w x h allocation of e for scripts. */
    public static Allocation createAllocation(RenderScript rs, Element e, int w, int h) {
        return Allocation.createTyped(rs, new Type.Builder(rs, e).setX(w).setY(h).create());
    }

    /** buf gets a fresh w x h x bytesPerPixel array filled from the allocation. */
    public static void copyAllocation(BitmapBuffer buf, Allocation allocation, int w, int h, int bytesPerPixel) {
        buf.allocate(w, h, bytesPerPixel);
        // copyTo needs the array to hold the whole allocation, so w, h and bytesPerPixel must
        // match the allocation's own size.
        allocation.copyTo(buf.data);
    }

    /** Resamples the RGBA src bicubically to dst's width x height, into a new array of dst. */
    public static void resample(Context context, BitmapBuffer dst, BitmapBuffer src) {
        resampleIntoEach(context, src, new BitmapBuffer[]{dst});
    }

    /** Resamples the RGBA src into each target at the target's own width x height. */
    public static void resampleIntoEach(Context context, BitmapBuffer src, BitmapBuffer[] targets) {
        RenderScript rs = createRenderScript(context);
        ScriptIntrinsicResize resize = ScriptIntrinsicResize.create(rs);
        Allocation input = createAllocation(rs, Element.RGBA_8888(rs), src.width, src.height);
        // src.data must hold src.width * src.height * 4 bytes.
        input.copyFrom(src.data);
        // One input serves every target; each forEach_bicubic scales it to the size of its own
        // output.
        resize.setInput(input);
        for (BitmapBuffer target : targets) {
            Allocation output = createAllocation(rs, Element.RGBA_8888(rs), target.width, target.height);
            resize.forEach_bicubic(output);
            copyAllocation(target, output, target.width, target.height, 4);
            // The bytes are already copied into target, so the output can go.
            output.destroy();
        }
        // The input and the script are freed only after every target is done; the RenderScript
        // context is left alone.
        input.destroy();
        resize.destroy();
    }
}
