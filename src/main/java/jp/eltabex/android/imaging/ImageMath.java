package jp.eltabex.android.imaging;

/**
 * Edge analysis of the fine analysis image (RGBA bytes). Output pixels hold the Sobel gradient:
 * R = gx / 8 + 128, G = gy / 8 + 128 (direction), B = magnitude / 4, clamped to 0..255, and
 * alpha 0: they start the twinkle layers 4 and 3, which show nothing until a stroke.
 */
public final class ImageMath {
    /** Luma weights (BT.601, scaled by 256) per channel value, built once by init(). */
    static int[] lumaR, lumaG, lumaB;

    /**
     * The weights sum to 77 + 150 + 29 = 256, so the >> 8 in computeGradients maps white to luma
     * 255.
     */
    public static void init() {
        int[] r = new int[256], g = new int[256], b = new int[256];
        for (int v = 0; v < 256; v++) {
            r[v] = 77 * v;
            g[v] = 150 * v;
            b[v] = 29 * v;
        }
        lumaR = r;
        lumaG = g;
        lumaB = b;
    }

    /**
     * gradFine is the Sobel gradient at pixel scale; gradCoarse the same over neighbours two
     * pixels away, which finds the broader edges. All three buffers are w x h x 4.
     */
    public static void computeGradients(byte[] rgba, byte[] gradCoarse, byte[] gradFine, int w, int h) {
        // Tables are built on first use if init() was not called before.
        if (lumaR == null) init();
        int[] lum = new int[w * h];
        for (int i = 0; i < w * h; i++) {
            // & 0xff turns the signed bytes into 0..255 before the table lookup.
            lum[i] = (lumaR[rgba[i * 4] & 0xff] + lumaG[rgba[i * 4 + 1] & 0xff] + lumaB[rgba[i * 4 + 2] & 0xff]) >> 8;
        }
        sobel(lum, gradFine, w, h, 1);
        sobel(lum, gradCoarse, w, h, 2);
    }

    static void sobel(int[] lum, byte[] out, int w, int h, int step) {
        for (int y = 0; y < h; y++) {
            // Neighbour rows past the top or bottom clamp to the edge row, so border pixels never
            // read outside lum.
            int up = Math.max(0, y - step) * w, mid = y * w, down = Math.min(h - 1, y + step) * w;
            for (int x = 0; x < w; x++) {
                int l = Math.max(0, x - step), r = Math.min(w - 1, x + step);
                // gx and gy stay within ±4 * 255 = ±1020, so gx / 8 + 128 spans 1..255.
                int gx = lum[up + r] + 2 * lum[mid + r] + lum[down + r] - lum[up + l] - 2 * lum[mid + l] - lum[down + l];
                int gy = lum[down + l] + 2 * lum[down + x] + lum[down + r] - lum[up + l] - 2 * lum[up + x] - lum[up + r];
                // The largest magnitude is about 1020 * sqrt(2) ≈ 1442, and / 4 gives 360, hence
                // the cap at 255.
                int mag = Math.min(255, (int) Math.sqrt(gx * gx + gy * gy) / 4);
                int o = (mid + x) * 4;
                out[o] = (byte) Math.max(0, Math.min(255, gx / 8 + 128));
                out[o + 1] = (byte) Math.max(0, Math.min(255, gy / 8 + 128));
                out[o + 2] = (byte) mag;
                out[o + 3] = 0;
            }
        }
    }
}
