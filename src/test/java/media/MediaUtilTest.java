/*
 * Checks two image routines on made-up inputs: resampling one RGBA gradient into two target sizes
 * at once, judged by corner values and channel means, and a blur radius beyond RenderScript's
 * limit, judged by where the light spreads.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import buffer.BitmapBuffer;
import f4.ScaledBlur;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resampledGradientKeepsCornersAndMeanColour() {
        // red runs 0..255 left to right, green top to bottom
        BitmapBuffer src = new BitmapBuffer();
        src.allocate(32, 32, 4);
        for (int y = 0; y < 32; y++)
            for (int x = 0; x < 32; x++) {
                int o = (y * 32 + x) * 4;
                // Integer ramp from 0 at x = 0 to 255 at x = 31; blue stays a constant 100, so its
                // mean must come through resampling unchanged.
                src.data[o] = (byte) (x * 255 / 31);
                src.data[o + 1] = (byte) (y * 255 / 31);
                src.data[o + 2] = (byte) 100;
                src.data[o + 3] = (byte) 255;
            }
        BitmapBuffer small = new BitmapBuffer(), large = new BitmapBuffer();
        // The targets carry only a size; resampleIntoEach gives each one its data: an 8x8 shrink
        // and a 48x40 enlargement with a different aspect.
        small.width = small.height = 8;
        large.width = 48;
        large.height = 40;
        MediaUtil.resampleIntoEach(context, src, new BitmapBuffer[]{small, large});

        for (BitmapBuffer out : new BitmapBuffer[]{small, large}) {
            int w = out.width, h = out.height;
            assertEquals(w * h * 4, out.data.length);
            // a corner pixel takes the gradient's value at that pixel's centre in the source
            assertEquals(ramp(0, w), red(out, 0, 0), 3);
            assertEquals(ramp(w - 1, w), red(out, w - 1, h - 1), 3);
            assertEquals(ramp(h - 1, h), out.data[((h - 1) * w) * 4 + 1] & 0xff, 3);
            long sumR = 0, sumB = 0;
            for (int i = 0; i < w * h; i++) {
                sumR += out.data[i * 4] & 0xff;
                sumB += out.data[i * 4 + 2] & 0xff;
            }
            // The ramp is symmetric about its middle, so red must average 127.5 at any size.
            assertEquals(127.5, sumR / (double) (w * h), 2);
            assertEquals(100, sumB / (double) (w * h), 0.5);
        }
    }

    @Test
    public void blurWiderThanTheIntrinsicLimitSpreadsInsteadOfFailing() {
        // RenderScript's blur stops at radius 25; ScaledBlur blurs a shrunk copy for wider glows
        RenderScript rs = MediaUtil.createRenderScript(context);
        byte[] img = new byte[64 * 64];
        for (int y = 24; y < 40; y++)
            for (int x = 24; x < 40; x++) img[y * 64 + x] = (byte) 255;
        Allocation in = MediaUtil.createAllocation(rs, Element.U8(rs), 64, 64);
        in.copyFrom(img);
        BitmapBuffer out = new BitmapBuffer();
        MediaUtil.copyAllocation(out, ScaledBlur.blur(rs, in, 64, 64, 60f, Element.U8(rs)), 64, 64, 1);

        int centre = out.data[32 * 64 + 32] & 0xff;
        int corner = out.data[0] & 0xff;
        // The centre dropping below 255 and the corner, 24 pixels past the square along each axis,
        // rising above 0 show that radius 60 spread the square instead of failing.
        assertTrue(centre > corner && centre < 255 && corner > 0);
    }

    /** The source ramp (0..255 over 32 pixels) at the centre of pixel i of n. */
    private static double ramp(int i, int n) {
        // Maps the output pixel's centre back to source pixel coordinates and clamps it to the
        // first and last source centres; for n = 48, i = 0 this gives 0.333 - 0.5 = -0.167,
        // clamped to 0, while n = 8, i = 0 gives 1.5, about 12.3.
        double at = (i + 0.5) * 32 / n - 0.5;
        return Math.max(0, Math.min(31, at)) * 255 / 31;
    }

    private static int red(BitmapBuffer b, int x, int y) {
        return b.data[(y * b.width + x) * 4] & 0xff;
    }
}
