package jp.eltabex.android.render;

/**
 * Paints one twinkle stamp into the layer buffers (RGBA bytes, straight alpha, w x h). The stamp
 * is sw x sh, centred on (cx, cy): its top-left pixel lands on (cx - sw / 2, cy - sh / 2), and
 * the part outside the layer is clipped. Stamp sources, each sw x sh and each optional: shape
 * and gradient are ARGB ints (Bitmap.getPixels), glow is one alpha byte per pixel.
 * The stamp pixel is the glow, tinted (r, g, b), with the body on top of it (source-over). The
 * body is the shape, coloured by the gradient where both exist. The gradient fills the whole
 * square, so it only colours: alone it would paint the stamp's square.
 */
public final class NativeBrushes {

    /** Pen: the stamp into the one layer; blendMode 0 source-over, 1 additive (lighten). */
    public static void drawSmudgeStroke(int cx, int cy, byte[] layer, int w, int h,
                                        int[] shape, byte[] glow, int[] gradient, int sw, int sh,
                                        int r, int g, int b, int blendMode) {
        drawPixelStroke(cx, cy, layer, null, w, h, shape, glow, gradient, sw, sh, r, g, b, blendMode);
    }

    /**
     * Colour pen: the stamp into layerA as the pen does, and the body alone, in the colour
     * (r, g, b) and without glow, source-over into layerB (null for the pen).
     */
    public static void drawPixelStroke(int cx, int cy, byte[] layerA, byte[] layerB, int w, int h,
                                       int[] shape, byte[] glow, int[] gradient, int sw, int sh,
                                       int r, int g, int b, int blendMode) {
        // For odd sw the middle pixel lands on cx: sw = 5 and cx = 10 start at x0 = 8.
        int x0 = cx - sw / 2, y0 = cy - sh / 2;
        // The loop bounds clip the stamp: j starts where y0 + j reaches 0 and stops at the layer's
        // last row, and i does the same for columns.
        for (int j = Math.max(0, -y0); j < sh && y0 + j < h; j++) {
            for (int i = Math.max(0, -x0); i < sw && x0 + i < w; i++) {
                int k = j * sw + i;
                int body = shape != null ? shape[k] : 0;
                // Takes the shape's alpha and only the gradient's RGB.
                if (shape != null && gradient != null) body = (body & 0xff000000) | (gradient[k] & 0xffffff);
                int ba = body >>> 24;
                int ga = glow != null ? glow[k] & 0xff : 0;
                // Nothing to paint here. The skip also keeps sa below from being 0 in the
                // divisions.
                if (ba == 0 && ga == 0) continue;
                int o = ((y0 + j) * w + x0 + i) * 4;
                // body over the tinted glow
                int keep = ga * (255 - ba);
                // sa is the mixed alpha times 255: ba = 255 gives 65025 (body only), and ba = 0
                // leaves the glow alone.
                int sa = ba * 255 + keep;
                // + sa / 2 rounds to nearest instead of down.
                int sr = ((body >> 16 & 0xff) * ba * 255 + r * keep + sa / 2) / sa;
                int sg = ((body >> 8 & 0xff) * ba * 255 + g * keep + sa / 2) / sa;
                int sb = ((body & 0xff) * ba * 255 + b * keep + sa / 2) / sa;
                // The smallest sa is 255 (ga = 1 or ba = 1), which gives alpha 1, so blend always
                // gets a >= 1.
                blend(layerA, o, sr, sg, sb, (sa + 127) / 255, blendMode);
                // layerB takes the body only, so pixels with glow alone leave it untouched.
                if (layerB != null && ba != 0) blend(layerB, o, r, g, b, ba, 0);
            }
        }
    }

    /**
     * Eraser: under the one-channel stamp s (sw x sh) the alpha of both layers drops to
     * a * (255 - s) / 255, so repeated stamps erase further.
     */
    public static void drawMaskStroke(int cx, int cy, byte[] layerA, byte[] layerB, int w, int h,
                                      byte[] stamp, int sw, int sh) {
        int x0 = cx - sw / 2, y0 = cy - sh / 2;
        for (int j = Math.max(0, -y0); j < sh && y0 + j < h; j++) {
            for (int i = Math.max(0, -x0); i < sw && x0 + i < w; i++) {
                // Stamp 255 erases fully and 0 keeps the pixel. Alpha 200 under stamp 128 gives
                // (200 * 127 + 127) / 255 = 100.
                int keep = 255 - (stamp[j * sw + i] & 0xff);
                int o = ((y0 + j) * w + x0 + i) * 4 + 3;
                // Only alpha changes here, and both layers must be non-null, unlike layerB in
                // drawPixelStroke.
                layerA[o] = (byte) (((layerA[o] & 0xff) * keep + 127) / 255);
                layerB[o] = (byte) (((layerB[o] & 0xff) * keep + 127) / 255);
            }
        }
    }

    /**
     * Straight-alpha colour (r, g, b, a) onto the pixel at o: mode 0 source-over, 1 additive.
     * a is at least 1 here, so the out alpha is never 0.
     */
    static void blend(byte[] layer, int o, int r, int g, int b, int a, int mode) {
        int da = layer[o + 3] & 0xff;
        int[] src = {r, g, b};
        if (mode == 1) {
            // premultiplied sums, capped at white / opaque
            int oa = Math.min(255, da + a);
            for (int c = 0; c < 3; c++) {
                // Both sums are premultiplied, and the cap at 255 * 255 keeps the channel a byte
                // after the division.
                int p = Math.min(255 * 255, (layer[o + c] & 0xff) * da + src[c] * a);
                layer[o + c] = (byte) Math.min(255, p / oa);
            }
            layer[o + 3] = (byte) oa;
            return;
        }
        int keep = da * (255 - a);
        // This is the same over-formula as drawPixelStroke's glow and body mix. oa is at least 255
        // here, since a >= 1.
        int oa = a * 255 + keep;
        for (int c = 0; c < 3; c++) {
            layer[o + c] = (byte) ((src[c] * a * 255 + (layer[o + c] & 0xff) * keep + oa / 2) / oa);
        }
        layer[o + 3] = (byte) ((oa + 127) / 255);
    }
}
