/*
 * Round-trip and output checks for the static helpers of AppUtils, run under Robolectric with
 * native graphics so Bitmap pixels are real. Undo entries of three shapes are encoded to byte
 * arrays and decoded into fresh objects. A layer buffer is written to a state file and read back,
 * and EXIF orientations are applied to a 2 x 2 bitmap. A bitmap is saved to the shared Pictures
 * folder, and an oval mask is rendered into a layer's alpha bytes. Each test builds its own
 * inputs, mostly with image(), and compares them with what comes back.
 */
package app.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.brush.EffectValues;
import app.settings.ModeState;
import app.settings.ToolState;
import buffer.BitmapBuffer;
import decode.ImageDecoder;
import paint.PaintParams;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppUtilsTest {
    /**
     * Application context from Robolectric, which the state-file, gallery and render helpers take.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Makes a width x height buffer with four bytes per pixel, the layout the alpha checks below
     * index as (y * width + x) * 4 + 3. It is filled with the byte (i * 7 + seed): seed 2 starts
     * 2, 9, 16, and the cast wraps values past 127. Buffers with different seeds therefore differ,
     * and a decoded copy can be compared byte for byte.
     */
    private static BitmapBuffer image(int width, int height, int seed) {
        BitmapBuffer buffer = new BitmapBuffer();
        buffer.allocate(width, height, 4);
        for (int i = 0; i < buffer.data.length; i++) {
            buffer.data[i] = (byte) (i * 7 + seed);
        }
        return buffer;
    }

    @Test
    public void fullUndoEntryGivesBackSelectionParametersAndBothLayers() {
        ImageDecoder selection = new ImageDecoder();
        selection.tool = 4;
        selection.styleB = 2;
        ModeState adjust = new ModeState();
        adjust.brightness = 0.7f;
        BitmapBuffer layer0 = image(4, 3, 2);
        BitmapBuffer layer1 = image(2, 2, 9);
        // Layers of different sizes, 4 x 3 and 2 x 2, go into one entry, so the decoder has to
        // keep each layer's own size.
        byte[] entry = AppUtils.encodeFullState(selection, adjust, new ToolState(), new PaintParams(), layer0, layer1);

        ImageDecoder decodedSelection = new ImageDecoder();
        ModeState decodedAdjust = new ModeState();
        // decoded0 is already allocated and holds other bytes (seed 0), while decoded1 is empty.
        // The decode must therefore both overwrite an existing buffer and fill an unallocated one.
        BitmapBuffer decoded0 = image(4, 3, 0);
        BitmapBuffer decoded1 = new BitmapBuffer();
        AppUtils.decodeFullState(entry, decodedSelection, decodedAdjust, new ToolState(), new PaintParams(), decoded0, decoded1);
        assertEquals(4, decodedSelection.tool);
        assertEquals(2, decodedSelection.styleB);
        // A zero delta means the brightness has to come back exactly.
        assertEquals(0.7f, decodedAdjust.brightness, 0.0f);
        assertArrayEquals(layer0.data, decoded0.data);
        assertArrayEquals(layer1.data, decoded1.data);
    }

    @Test
    public void rectAndLayeredUndoEntriesGiveBackTheRectAndPixels() {
        BitmapBuffer region = image(3, 2, 1);
        Rect rect = new Rect();
        BitmapBuffer decoded = new BitmapBuffer();
        // Rect(1, 2, 4, 4) is 3 wide and 2 high, the same as the 3 x 2 region. The decoder fills
        // both the pixel buffer and the passed Rect.
        AppUtils.decodeRectState(AppUtils.encodeRectState(region, new Rect(1, 2, 4, 4)), decoded, rect);
        assertEquals(new Rect(1, 2, 4, 4), rect);
        assertArrayEquals(region.data, decoded.data);

        BitmapBuffer layer4 = image(2, 1, 3);
        BitmapBuffer layer3 = image(2, 1, 8);
        BitmapBuffer first = new BitmapBuffer();
        BitmapBuffer second = new BitmapBuffer();
        // The two layers come back in the order they were passed: layer4's bytes in first and
        // layer3's in second.
        AppUtils.decodeLayeredState(AppUtils.encodeLayeredState(5, layer4, layer3, new Rect(0, 0, 2, 1)), first, second, rect);
        assertEquals(new Rect(0, 0, 2, 1), rect);
        assertArrayEquals(layer4.data, first.data);
        assertArrayEquals(layer3.data, second.data);
    }

    @Test
    public void stateFileKeepsTheImageBytes() {
        BitmapBuffer saved = image(5, 3, 3);
        // saveStateFile returns true on success. The name is a file in the app's storage, read
        // back by the same name.
        assertTrue(AppUtils.saveStateFile(context, "s_back.dat", saved));
        BitmapBuffer loaded = AppUtils.loadStateFile(context, "s_back.dat");
        assertEquals(5, loaded.width);
        assertEquals(3, loaded.height);
        assertArrayEquals(saved.data, loaded.data);
        // A missing file still gives a buffer, one whose isValid() is false; calling it on the
        // result shows the result is not null.
        assertFalse(AppUtils.loadStateFile(context, "missing.dat").isValid());
    }

    @Test
    public void exifOrientationsTurnThePhotoUpright() {
        // Red, green over blue, white; each orientation leaves a different pair on the top row.
        Bitmap photo = Bitmap.createBitmap(new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.WHITE}, 2, 2, Bitmap.Config.ARGB_8888);
        // Expected top row for each orientation, indexed by orientation - 2. The source has red,
        // green on top and blue, white below. Orientation 6, a quarter turn clockwise, brings the
        // left column up bottom first, giving blue, red (index 4). Orientation 2 mirrors the top
        // row to green, red.
        int[][] topRows = {{Color.GREEN, Color.RED}, {Color.WHITE, Color.BLUE}, {Color.BLUE, Color.WHITE},
                {Color.RED, Color.BLUE}, {Color.BLUE, Color.RED}, {Color.WHITE, Color.GREEN}, {Color.GREEN, Color.WHITE}};
        for (int orientation = 2; orientation <= 8; orientation++) {
            Bitmap upright = AppUtils.rotateAndScaleBitmap(1.0f, orientation, photo);
            assertEquals("orientation " + orientation, topRows[orientation - 2][0], upright.getPixel(0, 0));
            assertEquals("orientation " + orientation, topRows[orientation - 2][1], upright.getPixel(1, 0));
        }
        // Orientation 1 at scale 1 hands back the same Bitmap object, not a copy.
        assertSame(photo, AppUtils.rotateAndScaleBitmap(1.0f, 1, photo));
        // Scale 2 with a quarter turn makes the 2 x 2 photo 4 high.
        assertEquals(4, AppUtils.rotateAndScaleBitmap(2.0f, 6, photo).getHeight());
    }

    @Test
    public void savedPhotoIsAReadableJpegInThePicturesFolder() throws IOException {
        Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // This test takes a result of 0 to mean a saved file; the folder name and file prefix are
        // passed in.
        assertEquals(0, AppUtils.saveBitmapToGallery(photo, context, "GlitterEditor", "glitter_"));
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GlitterEditor").listFiles();
        // Exactly one file is expected in that folder after the single save.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("glitter_"));
        byte[] jpeg = Files.readAllBytes(files[0].toPath());
        Bitmap read = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(8, read.getWidth());
        assertEquals(6, read.getHeight());
    }

    @Test
    public void ovalMaskKeepsTheInsideSharpUnlessToggled() {
        PaintParams params = new PaintParams();
        // The blur entry of PaintParams is cast to EffectValues so its four levels, and later its
        // toggle, can be set.
        EffectValues oval = (EffectValues) params.blur;
        oval.firstLevel = oval.secondLevel = 10.0f;
        oval.thirdLevel = oval.fourthLevel = 5.0f;
        BitmapBuffer layer = image(20, 20, 0);
        // With the toggle off, the centre pixel (10, 10) ends transparent; its alpha is byte (10 *
        // 20 + 10) * 4 + 3 = 843. The corner pixel's alpha, byte 3, ends at 255.
        AppUtils.renderLayer(context, 3, params, layer, null, 1.0f);
        assertEquals(0, layer.data[(10 * 20 + 10) * 4 + 3]);
        // Bytes are signed, so 255 is compared as (byte) 255, which is -1.
        assertEquals((byte) 255, layer.data[3]);
        // With the toggle set, a second render on the same layer leaves the centre's alpha at 255.
        oval.toggle = 1;
        AppUtils.renderLayer(context, 3, params, layer, null, 1.0f);
        assertEquals((byte) 255, layer.data[(10 * 20 + 10) * 4 + 3]);
    }
}
