package jp.eltabex.android.glittereditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import app.image.AppUtils;
import app.image.render.GeometryUtil;
import app.settings.ModeState;
import app.task.FinishSaveTest;
import app.ui.AnimatedItem;
import app.ui.ItemStripLayout;
import app.ui.LabeledItemLayout;
import buffer.BitmapBuffer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import paint.PaintParams;

/** The blur screen: tint, blur and gradation, applied or cancelled. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurScreenTest {

    @Test
    public void brightnessAppliedOnTheBlurScreenReachesTheSavedPhoto() throws Exception {
        EditorDriver d = new EditorDriver().open();
        d.brighten();
        // Applying returns to panel state 0.
        assertEquals(0, d.activity.panelState);
        float brightness = d.activity.appliedAdjustment.brightness;
        assertTrue(brightness > 0.7f);
        // Not recorded for undo unless the settings ask for it; applied all the same.
        assertEquals(0, d.activity.historyStore.undoCount);

        Bitmap photo = d.activity.renderOutputBitmap();
        // The photo's middle is (127, 127, 100); brightness lifts each channel by (b - 0.5) * 255.
        int lift = Math.round((brightness - 0.5f) * 255);
        int c = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        assertEquals(127 + lift, Color.red(c), 6);
        assertEquals(100 + lift, Color.blue(c), 6);
    }

    @Test
    public void blurAppliedWithStrengthBlursTheSavedPhoto() throws Exception {
        EditorDriver d = new EditorDriver().open(FinishSaveTest.photo());
        d.tap(d.activity.bottomPanel.items.get(0));
        d.tap(d.activity.blurTintOptionsBar.items.get(2));
        // Slider 1 is moved before apply; without it the save would match the photo.
        d.slide(1, 500);
        d.tap(d.activity.blurTintOptionsBar.items.get(4));
        d.run("tap 772 64", "wait 3000");

        Bitmap saved = BitmapFactory.decodeFile(FinishSaveTest.saved(d.launcher)[0].getPath());
        // The white square's edge (x 40) fades into the grey over several pixels ...
        assertTrue(Color.red(saved.getPixel(36, 70)) > 130);
        assertTrue(Color.red(saved.getPixel(43, 70)) < 225);
        // ... and the grey far from the square stays grey: no copy of it anywhere.
        for (int y = 0; y < 200; y += 4) {
            for (int x = 150; x < 300; x += 4) {
                assertEquals(x + "," + y, 100, Color.red(saved.getPixel(x, y)), 4);
            }
        }
    }

    @Test
    public void cancelDropsTheEditAndEachSliderResetsAlone() throws Exception {
        EditorDriver d = new EditorDriver().open();
        // Layer bytes from before any edit, compared after cancel.
        byte[] layer0 = d.layer(0), layer1 = d.layer(1);
        d.tap(d.activity.bottomPanel.items.get(0));
        // Every icon of the tab bar (cancel and apply too) and of the gradation row is made with
        // room above its label.
        List<LabeledItemLayout> items = new ArrayList<>(d.activity.blurTintOptionsBar.items);
        items.addAll(((ItemStripLayout) d.activity.gradationScroller.strip).items);
        for (LabeledItemLayout item : items) {
            assertTrue(item.label.getText() + " " + AppUtils.getViewHeight(item.content), AppUtils.getViewHeight(item.content) >= 40);
        }
        d.slide(1, 200);
        d.slide(2, -200);
        float brightness = d.activity.editedAdjustment.brightness, saturation = d.activity.editedAdjustment.saturation;
        // A tap on a slider's value resets that slider alone.
        d.tap(((AnimatedItem) d.activity.adjustmentGroup.items.get(1)).indicator);
        assertEquals(0.5f, d.activity.editedAdjustment.brightness, 0f);
        assertEquals(saturation, d.activity.editedAdjustment.saturation, 0f);
        // Both sliders really left neutral (0.5 and 1), so the reset checks above show something.
        assertTrue(brightness != 0.5f && saturation != 1f);

        d.tap(d.activity.blurTintOptionsBar.items.get(0));
        d.run("wait 1000");
        assertEquals(0, d.activity.panelState);
        // Cancel leaves the applied saturation at its neutral 1.
        assertEquals(1f, d.activity.appliedAdjustment.saturation, 0f);
        assertArrayEquals(layer0, d.layer(0));
        assertArrayEquals(layer1, d.layer(1));
    }

    @Test
    public void eachAdjustmentMovesItsOwnChannels() {
        // grey 128, or (200, 100, 50) for saturation; one parameter off neutral at a time
        int[][] expected = {
            {192, 192, 192},  // brightness 0.75: + 64
            {152, 152, 152},  // contrast 0.75 on 144: (144 - 128) * 1.5 + 128
            {124, 124, 124},  // saturation 0: the grey of (200, 100, 50)
            {152, 128, 104},  // temperature 0.5: red + 24, blue - 24
            {128, 80, 128},   // tint 0.25: green - 48
        };
        for (int p = 0; p < expected.length; p++) {
            ModeState mode = new ModeState();
            BitmapBuffer image = new BitmapBuffer();
            // One RGBA pixel; only its three colour bytes are set and checked.
            image.allocate(1, 1, 4);
            int[] rgb = p == 1 ? new int[] {144, 144, 144} : p == 2 ? new int[] {200, 100, 50} : new int[] {128, 128, 128};
            for (int i = 0; i < 3; i++) {
                image.data[i] = (byte) rgb[i];
            }
            if (p == 0) mode.brightness = 0.75f;
            if (p == 1) mode.contrast = 0.75f;
            if (p == 2) mode.saturation = 0f;
            if (p == 3) mode.temperature = 0.5f;
            if (p == 4) mode.tint = 0.25f;
            // A negative radius adjusts the source alone.
            GeometryUtil.transformLayer(RuntimeEnvironment.getApplication(), image, null, new BitmapBuffer(),
                    mode.buildMatrix(), mode, -1f, null);
            for (int i = 0; i < 3; i++) {
                // A difference of 1 is allowed for rounding; 124 for saturation 0 agrees with the
                // 0.299, 0.587, 0.114 luma weights on (200, 100, 50).
                assertEquals("parameter " + p + " channel " + i, expected[p][i], image.data[i] & 0xff, 1);
            }
        }
    }

    @Test
    public void gradationMaskKeepsEachShapeSharp() {
        // A 40 x 20 layer with the starting regions: centred at (20, 10), radii 10 and 5 (the
        // circle 5), hard edges. Alpha (255 blurred, 0 sharp) at the centre, a corner, the box's
        // corner (29, 14), (27, 10) inside the oval but out of the circle, and (1, 10) beside it.
        int[][] points = {{20, 10}, {1, 1}, {29, 14}, {27, 10}, {1, 10}};
        int[][] expected = {
            {255, 255, 255, 255, 255},  // 2 fill: all blurred
            {0, 255, 255, 0, 255},      // 3 oval
            {0, 255, 255, 255, 255},    // 4 circle
            {0, 255, 0, 0, 255},        // 5 rect
            {0, 255, 211, 0, 255},      // 6 rounded rect: (29, 14) is in a rounded corner
            {255, 0, 255, 255, 255},    // 7 linear: sharp above the line through the centre
            {0, 255, 0, 0, 0},          // 8 band: sharp within 5 of that line
        };
        for (int tool = 2; tool <= 8; tool++) {
            for (int toggle = 0; toggle < 2; toggle++) {
                PaintParams params = new PaintParams();
                params.setRegions(40, 20);
                params.blur.toggle = params.sepia.toggle = params.mosaic.toggle = params.point.toggle = toggle;
                params.line.toggle = params.spoidon.toggle = toggle;
                BitmapBuffer mask = new BitmapBuffer();
                mask.allocate(40, 20, 4);
                AppUtils.renderLayer(RuntimeEnvironment.getApplication(), tool, params, mask, null, 1f);
                for (int i = 0; i < points.length; i++) {
                    int want = expected[tool - 2][i];
                    // The toggle swaps the sides of every shape but fill.
                    if (toggle == 1 && tool != 2) {
                        // E.g. the 211 of the rounded corner becomes 44.
                        want = 255 - want;
                    }
                    // Alpha is byte 3 of pixel (x, y) in the 40-wide RGBA buffer, e.g. (29, 14) is
                    // byte (14 * 40 + 29) * 4 + 3 = 2359.
                    int alpha = mask.data[(points[i][1] * 40 + points[i][0]) * 4 + 3] & 0xff;
                    assertEquals("tool " + tool + " toggle " + toggle + " point " + i, want, alpha);
                }
            }
        }
    }
}
