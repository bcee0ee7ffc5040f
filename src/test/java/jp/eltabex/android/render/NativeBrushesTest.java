/*
 * Runs the three native brush strokes on tiny RGBA layers (four bytes a pixel, row by row, byte 3
 * alpha) and checks single bytes: the mask stroke scales alpha under its stamp, the smudge stroke
 * clips a stamp that hangs off the edge, and the pixel stroke splits glow and body between two
 * layers.
 */
package jp.eltabex.android.render;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class NativeBrushesTest {

    @Test
    public void eraserLowersAlphaUnderTheStampOnly() {
        byte[] a = layer(9, 200), b = layer(9, 200);
        byte[] stamp = new byte[3 * 3];
        // The 3x3 stamp is centred on (4,4), so index 4 lands there and index 0 on (3,3): 128
        // halves alpha 200 to 100, 255 clears it, and the zero at index 8 leaves (5,5) at 200.
        stamp[4] = (byte) 128;
        stamp[0] = (byte) 255;
        NativeBrushes.drawMaskStroke(4, 4, a, b, 9, 9, stamp, 3, 3);
        assertEquals(100, alpha(a, 9, 4, 4));
        assertEquals(100, alpha(b, 9, 4, 4));
        assertEquals(0, alpha(a, 9, 3, 3));
        assertEquals(200, alpha(a, 9, 5, 5));
        assertEquals(200, alpha(b, 9, 2, 2));
        assertEquals(50, a[(2 * 9 + 2) * 4] & 0xff);
    }

    @Test
    public void penStampAtTheEdgeIsClipped() {
        byte[] a = layer(9, 0);
        int[] shape = new int[5 * 5];
        Arrays.fill(shape, 0xffff0000);
        NativeBrushes.drawSmudgeStroke(0, 8, a, 9, 9, shape, null, null, 5, 5, 0, 0, 0, 0);
        // The 5x5 stamp centred on (0,8) spans x -2..2 and y 6..10, so only x 0..2, y 6..8 is
        // drawn; byte 0 taking 255 from 0xffff0000 shows red comes first in each pixel.
        int o = (8 * 9) * 4;
        assertEquals(255, a[o] & 0xff);
        assertEquals(255, alpha(a, 9, 2, 8));
        assertEquals(0, alpha(a, 9, 3, 8));
        assertEquals(0, alpha(a, 9, 0, 5));
    }

    @Test
    public void colourPenPutsTintedGlowInOneLayerAndTheColouredBodyInBoth() {
        byte[] a = layer(3, 0), b = layer(3, 0);
        int[] shape = {0, 0, 0, 0, 0xff808080, 0, 0, 0, 0};
        byte[] glow = new byte[9];
        glow[0] = (byte) 255;
        NativeBrushes.drawPixelStroke(1, 1, a, b, 3, 3, shape, glow, null, 3, 3, 0, 0, 255, 0);
        // glow pixel: the stamp colour in layer A, nothing in layer B
        assertEquals(255, a[2] & 0xff);
        assertEquals(255, alpha(a, 3, 0, 0));
        assertEquals(0, alpha(b, 3, 0, 0));
        // body pixel: its own grey in A, the stamp colour in B
        assertEquals(0x80, a[4 * 4] & 0xff);
        assertEquals(255, b[4 * 4 + 2] & 0xff);
        assertEquals(255, alpha(b, 3, 1, 1));
    }

    private static byte[] layer(int size, int alpha) {
        byte[] l = new byte[size * size * 4];
        for (int i = 0; i < l.length; i += 4) {
            l[i] = 50;
            l[i + 3] = (byte) alpha;
        }
        return l;
    }

    private static int alpha(byte[] l, int w, int x, int y) {
        return l[(y * w + x) * 4 + 3] & 0xff;
    }
}
