package jp.eltabex.android.a;

/**
 * Per-pixel routines on RGBA byte images (4 per pixel, straight alpha, row-major). The
 * destination, changed in place, always comes first. HSV to RGB is ColorConverter's.
 */
public final class PixelRoutines {

    /** Sharpens colour in place by unsharp masking against the 3x3 mean: c + amount * (c - mean). */
    public static void sharpen(byte[] rgba, int w, int h, float amount) {
        // Reads come from an untouched copy, so neighbours that are already sharpened do not feed
        // later pixels.
        byte[] src = rgba.clone();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int o = (y * w + x) * 4;
                for (int c = 0; c < 3; c++) {
                    int sum = 0;
                    for (int dy = -1; dy <= 1; dy++) {
                        // Edges repeat the nearest pixel because row and column are clamped into
                        // the image.
                        int row = Math.min(h - 1, Math.max(0, y + dy)) * w;
                        for (int dx = -1; dx <= 1; dx++) {
                            sum += src[(row + Math.min(w - 1, Math.max(0, x + dx))) * 4 + c] & 0xff;
                        }
                    }
                    int v = src[o + c] & 0xff;
                    // With amount 1, a value of 200 and a mean of 180 give 220, clamped to 0..255.
                    // Alpha is never changed.
                    rgba[o + c] = clamp(Math.round(v + amount * (v - sum / 9f)));
                }
            }
        }
    }

    /** Source-over: src is composited onto dst, both straight alpha. */
    public static void compositeOver(byte[] dst, byte[] src, int w, int h) {
        for (int o = 0; o < w * h * 4; o += 4) {
            int sa = src[o + 3] & 0xff;
            // A transparent source leaves dst unchanged, and this also avoids a zero divisor when
            // dst is transparent too.
            if (sa == 0) continue;
            int da = dst[o + 3] & 0xff;
            // For sa 128 over da 255, keep is 255 * 127 and oa is 255 * 255, so the out alpha is
            // 255.
            int keep = da * (255 - sa);           // dst weight, scaled by 255
            int oa = sa * 255 + keep;             // out alpha, scaled by 255
            for (int c = 0; c < 3; c++) {
                // Colours are weighted by their alpha shares, and adding oa / 2 rounds to nearest.
                dst[o + c] = (byte) (((src[o + c] & 0xff) * sa * 255 + (dst[o + c] & 0xff) * keep + oa / 2) / oa);
            }
            // Adding 127 rounds the scaled alpha back into 0..255.
            dst[o + 3] = (byte) ((oa + 127) / 255);
        }
    }

    /** RGBA bytes to 0xAARRGGBB ints (for Bitmap.setPixels); the inverse of ColorConverter.convertPixels. */
    public static void toArgb(int[] argb, byte[] rgba, int w, int h) {
        for (int i = 0, o = 0; i < w * h; i++, o += 4) {
            // The & 0xff masks stop bytes above 127 from sign-extending into the other channels.
            argb[i] = (rgba[o + 3] & 0xff) << 24 | (rgba[o] & 0xff) << 16 | (rgba[o + 1] & 0xff) << 8 | (rgba[o + 2] & 0xff);
        }
    }

    /** The alpha of each RGBA pixel into a one-byte-per-pixel mask. */
    public static void extractAlpha(byte[] mask, byte[] rgba, int w, int h) {
        for (int i = 0; i < w * h; i++) {
            mask[i] = rgba[i * 4 + 3];
        }
    }

    /** Alpha times a one-byte-per-pixel mask: a * m / 255. */
    public static void applyAlphaMask(byte[] rgba, byte[] mask, int w, int h) {
        for (int i = 0; i < w * h; i++) {
            rgba[i * 4 + 3] = (byte) mul(rgba[i * 4 + 3] & 0xff, mask[i] & 0xff);
        }
    }

    /** Alpha times the alpha of a same-size RGBA mask. */
    public static void applyRgbaMask(byte[] rgba, byte[] mask, int w, int h) {
        for (int o = 3; o < w * h * 4; o += 4) {
            rgba[o] = (byte) mul(rgba[o] & 0xff, mask[o] & 0xff);
        }
    }

    /**
     * Blends src's colour into dst by weight f times src's alpha; dst keeps its alpha (the
     * coverage of the image drawn onto), unlike compositeOver.
     */
    public static void blendColor(byte[] dst, byte[] src, int w, int h, float f) {
        for (int o = 0; o < w * h * 4; o += 4) {
            // With f 0.5 and a source alpha of 255, dst moves half way towards src.
            float t = f * (src[o + 3] & 0xff) / 255f;
            for (int c = 0; c < 3; c++) {
                int d = dst[o + c] & 0xff;
                dst[o + c] = clamp(Math.round(d + ((src[o + c] & 0xff) - d) * t));
            }
        }
    }

    static int mul(int a, int b) {
        // This is the product over 255, rounded: 255 * 255 gives 255, and 128 * 128 gives 64.
        return (a * b + 127) / 255;
    }

    static byte clamp(int v) {
        // Values outside 0..255 saturate rather than wrap.
        return (byte) (v < 0 ? 0 : v > 255 ? 255 : v);
    }
}
