package f4;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicResize;

import media.MediaUtil;

/** Gaussian blur of an allocation to a given size, for any radius. */
public final class ScaledBlur {

    /** input blurred by radius into a new w x h allocation of e. */
    public static Allocation blur(RenderScript rs, Allocation input, int w, int h, float radius, Element e) {
        return resizeAndBlur(rs, null, ScriptIntrinsicBlur.create(rs, e), input, w, h, radius, e);
    }

    /**
     * input resized to w x h and blurred by radius, into a new allocation of e. The intrinsic
     * blurs 25 px at most, so a wider radius is blurred at 25 on a copy shrunk by 25 / radius
     * and scaled back up. resize may be null; one is made when a resize is needed.
     */
    public static Allocation resizeAndBlur(RenderScript rs, ScriptIntrinsicResize resize, ScriptIntrinsicBlur blur,
                               Allocation input, int w, int h, float radius, Element e) {
        // A radius of 50 gives a shrink of 0.5, so a 400 x 300 target is blurred at 200 x 150 with
        // radius 25.
        float shrink = radius > 25f ? 25f / radius : 1f;
        int sw = Math.max(1, Math.round(w * shrink)), sh = Math.max(1, Math.round(h * shrink));
        Allocation src = input;
        if (input.getType().getX() != sw || input.getType().getY() != sh) {
            src = MediaUtil.createAllocation(rs, e, sw, sh);
            if (resize == null) resize = ScriptIntrinsicResize.create(rs);
            resize.setInput(input);
            resize.forEach_bicubic(src);
        }
        // A zero or negative radius skips the blur and returns the resized copy, or input itself
        // when no resize was needed, so the caller must not free input twice.
        if (radius <= 0f) return src;
        Allocation blurred = MediaUtil.createAllocation(rs, e, sw, sh);
        blur.setRadius(Math.min(25f, radius * shrink));
        blur.setInput(src);
        blur.forEach(blurred);
        // The intermediate is freed only when it was made here; input always stays the caller's to
        // free.
        if (src != input) src.destroy();
        if (sw == w && sh == h) return blurred;
        Allocation out = MediaUtil.createAllocation(rs, e, w, h);
        if (resize == null) resize = ScriptIntrinsicResize.create(rs);
        resize.setInput(blurred);
        resize.forEach_bicubic(out);
        blurred.destroy();
        return out;
    }
}
