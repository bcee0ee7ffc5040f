/*
 * Checks PixelRoutines, ImageOps and ColorConverter on tiny hand-built buffers, four bytes per
 * RGBA pixel and three per RGB pixel. bytes() turns int literals into bytes, so values above 127
 * can be written plainly.
 */
package jp.eltabex.android.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import jp.eltabex.android.imaging.ColorConverter;

import org.junit.Test;

public class PixelRoutinesTest {

    @Test
    public void compositeLaysSourceOverDestination() {
        byte[] dst = bytes(0, 0, 255, 255, /**/ 0, 0, 0, 0, /**/ 10, 20, 30, 40);
        byte[] src = bytes(255, 0, 0, 128, /**/ 200, 100, 50, 60, /**/ 99, 99, 99, 0);
        PixelRoutines.compositeOver(dst, src, 3, 1);
        // half-covering red over opaque blue; anything over nothing keeps its own colour and
        // alpha; a transparent source changes nothing
        assertArrayEquals(bytes(128, 0, 127, 255, /**/ 200, 100, 50, 60, /**/ 10, 20, 30, 40), dst);
    }

    @Test
    public void maskMultiplyScalesAlphaOnly() {
        byte[] rgba = bytes(10, 20, 30, 200, /**/ 40, 50, 60, 255);
        PixelRoutines.applyAlphaMask(rgba, bytes(128, 255), 2, 1);
        // 200 x 128 / 255 is about 100; a mask byte of 255 leaves alpha at 255.
        assertArrayEquals(bytes(10, 20, 30, 100, /**/ 40, 50, 60, 255), rgba);
    }

    @Test
    public void regionCopiedOutAndPastedBackRestoresTheImage() {
        byte[] full = new byte[6 * 5 * 4];
        // Multiples of 7 make neighbouring bytes differ, so a shifted copy or paste would not
        // match.
        for (int i = 0; i < full.length; i++) full[i] = (byte) (i * 7);
        byte[] original = full.clone();
        byte[] small = new byte[3 * 2 * 4];
        ImageOps.copyRegion(1, 2, small, full, null, null, 3, 2, 6, 5);
        // Byte 52, that is (2 x 6 + 1) x 4, starts pixel (1, 2) of the 6-wide image, the region's
        // first pixel.
        assertEquals(full[(2 * 6 + 1) * 4], small[0]);
        for (int y = 2; y < 4; y++)
            for (int i = (y * 6 + 1) * 4; i < (y * 6 + 4) * 4; i++) full[i] = 0;
        ImageOps.pasteRegion(1, 2, full, small, null, null, 6, 5, 3, 2);
        assertArrayEquals(original, full);
    }

    @Test
    public void hsvPrimariesBecomeRedGreenBlue() {
        byte[] rgb = new byte[9];
        ColorConverter.convertHsvToRgb(rgb, new float[]{0, 1, 1, 120, 1, 1, 240, 1, 1}, 3);
        // Hues 0, 120 and 240, each with full saturation and value.
        assertArrayEquals(bytes(255, 0, 0, 0, 255, 0, 0, 0, 255), rgb);
    }

    static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }
}
