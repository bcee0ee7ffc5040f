package jp.eltabex.android.imaging;

/**
 * Pixel format conversions. The destination array comes first; RGBA bytes hold 4 per pixel with
 * straight alpha, ARGB ints are Android's 0xAARRGGBB.
 */
public final class ColorConverter {

    /** n HSV triples (hue in degrees, saturation and value 0..1) to n RGB byte triples. */
    public static void convertHsvToRgb(byte[] rgb, float[] hsv, int n) {
        // Both arrays need at least n * 3 entries, and a pixel's HSV and RGB triples share the
        // same index.
        for (int i = 0; i < n * 3; i += 3) {
            // Java's % keeps the sign, so -30 stays -30 here and the next line turns it into 330.
            float h = hsv[i] % 360f;
            if (h < 0f) h += 360f;
            float s = hsv[i + 1], v = hsv[i + 2];
            // h is below 360, so sector is 0..5; the default branch handles sector 5.
            int sector = (int) (h / 60f);
            float f = h / 60f - sector;
            float p = v * (1f - s), q = v * (1f - s * f), t = v * (1f - s * (1f - f));
            float r, g, b;
            switch (sector) {
                case 0: r = v; g = t; b = p; break;
                case 1: r = q; g = v; b = p; break;
                case 2: r = p; g = v; b = t; break;
                case 3: r = p; g = q; b = v; break;
                case 4: r = t; g = p; b = v; break;
                default: r = v; g = p; b = q; break;
            }
            // Values 0..1 round to 0..255. 1.0 gives 255, which the signed byte holds as -1, so
            // readers mask with 0xff.
            rgb[i] = (byte) Math.round(r * 255f);
            rgb[i + 1] = (byte) Math.round(g * 255f);
            rgb[i + 2] = (byte) Math.round(b * 255f);
        }
    }

    /** ARGB ints (as Bitmap.getPixels gives them) to RGBA bytes. */
    public static void convertPixels(byte[] rgba, int[] argb, int w, int h) {
        for (int i = 0, o = 0; i < w * h; i++, o += 4) {
            int c = argb[i];
            // The byte cast keeps only the low 8 bits, so the higher alpha bits that >> 16 leaves
            // in are dropped.
            rgba[o] = (byte) (c >> 16);
            rgba[o + 1] = (byte) (c >> 8);
            rgba[o + 2] = (byte) c;
            rgba[o + 3] = (byte) (c >>> 24);
        }
    }

    /** Scales every pixel's alpha by a (0..1), e.g. 200 at 0.5 becomes 100. */
    public static void multiplyAlpha(byte[] rgba, int w, int h, float a) {
        for (int o = 3; o < w * h * 4; o += 4) {
            // & 0xff reads the byte as 0..255; a must stay within 0..1, or a result above 255
            // wraps in the byte cast.
            rgba[o] = (byte) Math.round((rgba[o] & 0xff) * a);
        }
    }

    /** Copies the w x h rectangle at (l, t) of src (row length srcW) into dst (row length w). */
    public static void cropPixels(int l, int t, int[] dst, int[] src, int w, int h, int srcW, int srcH) {
        for (int row = 0; row < h; row++) {
            // The source row starts at (t + row) * srcW + l: l = 2, t = 1, srcW = 10 starts row 0
            // at 12. The rectangle must lie inside src.
            System.arraycopy(src, (t + row) * srcW + l, dst, row * w, w);
        }
    }
}
