package jp.eltabex.android.a;

/**
 * Colour adjustment and the region copies of the undo snapshots, on RGBA byte images (4 per
 * pixel, row-major).
 */
public final class ImageOps {

    /**
     * Adjusts colour in place; alpha is kept. mode holds one bit per entry of p = {brightness,
     * contrast, saturation, temperature, tint, sharpness}: bit 1 << i applies p[i], a clear bit
     * skips it (GeometryUtil adds bit 32 when sharpness is positive, so 32 is p[5]'s bit).
     * Neutral values are those of the sliders: brightness 0.5 and contrast 0.5 (0..1),
     * saturation 1 (0..2), temperature 0 (-1..1, warmer above), tint 0 (-0.25..0.25, magenta
     * above); sharpness is the unsharp-mask amount of PixelRoutines.sharpen.
     */
    public static void adjustColor(byte[] rgba, int w, int h, int mode, float[] p) {
        // A slider value of 0.5 maps to no shift; the 0..1 range shifts every channel by -127.5 to
        // +127.5 before contrast.
        float bright = (mode & 1) != 0 ? (p[0] - 0.5f) * 255f : 0f;
        // Contrast scales the distance from 128: a slider value of 0.5 gives factor 1, 0 flattens
        // to mid grey, and 1 doubles the distance.
        float contrast = (mode & 2) != 0 ? p[1] * 2f : 1f;
        float sat = (mode & 4) != 0 ? p[2] : 1f;
        float warm = (mode & 8) != 0 ? p[3] * 48f : 0f;
        // A tint of 0.25 gives 48, the same swing as full temperature, and only green moves.
        float magenta = (mode & 16) != 0 ? p[4] * 4f * 48f : 0f;
        // The per-pixel pass is skipped when sharpening is the only effect requested.
        if ((mode & 31) != 0) {
            for (int o = 0; o < w * h * 4; o += 4) {
                float r = rgba[o] & 0xff, g = rgba[o + 1] & 0xff, b = rgba[o + 2] & 0xff;
                r = (r + bright - 128f) * contrast + 128f + warm;
                g = (g + bright - 128f) * contrast + 128f - magenta;
                b = (b + bright - 128f) * contrast + 128f - warm;
                // These are the Rec. 601 luma weights. Saturation scales each channel's distance
                // from this grey, so 0 gives grey and 2 doubles the colour.
                float grey = 0.299f * r + 0.587f * g + 0.114f * b;
                rgba[o] = PixelRoutines.clamp(Math.round(grey + (r - grey) * sat));
                rgba[o + 1] = PixelRoutines.clamp(Math.round(grey + (g - grey) * sat));
                rgba[o + 2] = PixelRoutines.clamp(Math.round(grey + (b - grey) * sat));
            }
        }
        if ((mode & 32) != 0) {
            // Sharpening runs last, on colour that has already been adjusted.
            PixelRoutines.sharpen(rgba, w, h, p[5]);
        }
    }

    /**
     * Copies the smallW x smallH region at (left, top) of fullA into smallA and of fullB into
     * smallB (undo snapshot); a pair with a null array is skipped.
     */
    public static void copyRegion(int left, int top, byte[] smallA, byte[] fullA, byte[] smallB, byte[] fullB,
                                  int smallW, int smallH, int fullW, int fullH) {
        for (int row = 0; row < smallH; row++) {
            // The region must lie inside the full image, or arraycopy throws.
            int from = ((top + row) * fullW + left) * 4;
            if (smallA != null && fullA != null) System.arraycopy(fullA, from, smallA, row * smallW * 4, smallW * 4);
            if (smallB != null && fullB != null) System.arraycopy(fullB, from, smallB, row * smallW * 4, smallW * 4);
        }
    }

    /** The inverse of copyRegion: pastes smallA into fullA and smallB into fullB at (left, top) (undo restore). */
    public static void pasteRegion(int left, int top, byte[] fullA, byte[] smallA, byte[] fullB, byte[] smallB,
                                   int fullW, int fullH, int smallW, int smallH) {
        for (int row = 0; row < smallH; row++) {
            int to = ((top + row) * fullW + left) * 4;
            if (smallA != null && fullA != null) System.arraycopy(smallA, row * smallW * 4, fullA, to, smallW * 4);
            if (smallB != null && fullB != null) System.arraycopy(smallB, row * smallW * 4, fullB, to, smallW * 4);
        }
    }
}
