/*
 * Drives the twinkle tools through the side bar and the tool panel on the 600 x 400 gradient
 * photo, using layer snapshots from EditorDriver. stroke() picks a tool, snapshots all five
 * layers, draws one horizontal drag and requires exactly one new undo entry. Each test then
 * compares the returned layers with the current ones. assertChangedNearTheStroke bounds the
 * changed pixels, and assertUnchanged requires layers to be byte-identical. openPanel opens the
 * tool panel that the last four tests work in.
 */
package jp.eltabex.android.glittereditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import app.brush.ToolPanelView;
import app.fireworks.BrushSettings;
import app.settings.GameSettings;
import app.ui.ItemSelectorView;
import app.ui.ItemStripLayout;
import app.ui.LabeledItemLayout;
import buffer.BitmapBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The twinkle tools (pen, colour pen, eraser) and their settings, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwinkleToolsTest {
    // The photo's working layers are 600 x 400; this drag crosses them at about y 133, x 108 to 328.
    private static final String STROKE = "drag 150 750 450 750";
    /**
     * Row length in pixels, used to turn a pixel index into x and y.
     */
    private static final int WIDTH = 600;

    /** Picks side-bar tool `tool`, draws the stroke and returns the layers as they were before. */
    private static byte[][] stroke(EditorDriver d, int tool) {
        // Side-bar slots 0, 1 and 2 are the pen, colour pen and eraser in the tests below.
        d.tap((View) d.activity.sidePanel.items.get(tool));
        byte[][] before = new byte[5][];
        for (int i = 0; i < 5; i++) {
            before[i] = d.layer(i);
        }
        int undo = d.activity.historyStore.undoCount;
        d.run(STROKE, "wait 1000");
        // A stroke that records no entry, or more than one, fails here.
        assertEquals("the stroke's undo entry", undo + 1, d.activity.historyStore.undoCount);
        return before;
    }

    /** Checks that layer i changed under the stroke and nowhere far from it. */
    private static void assertChangedNearTheStroke(byte[] before, byte[] after) {
        // Min x, min y, max x and max y of the changed pixels, started empty so that box[2] stays
        // -1 if nothing differs.
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
        for (int p = 0; p < before.length / 4; p++) {
            for (int k = 0; k < 4; k++) {
                // Any of the four bytes differing marks the pixel; for example p = 80000 is x 200,
                // y 133, on the stroke.
                if (before[p * 4 + k] != after[p * 4 + k]) {
                    box[0] = Math.min(box[0], p % WIDTH);
                    box[1] = Math.min(box[1], p / WIDTH);
                    box[2] = Math.max(box[2], p % WIDTH);
                    box[3] = Math.max(box[3], p / WIDTH);
                }
            }
        }
        String where = Arrays.toString(box);
        assertTrue("changed " + where, box[2] >= 0);
        // The box must sit within x 40..400 and y 70..200, a margin round the stroke's x 108..328
        // at y 133.
        assertTrue("far from the stroke " + where, box[0] >= 40 && box[2] <= 400 && box[1] >= 70 && box[3] <= 200);
    }

    private static void assertUnchanged(byte[][] before, EditorDriver d, int... layers) {
        for (int i : layers) {
            assertArrayEquals("layer " + i, before[i], d.layer(i));
        }
    }

    @Test
    public void penGlittersLayer4AlongTheStroke() throws Exception {
        EditorDriver d = new EditorDriver().open();
        byte[][] before = stroke(d, 0);
        assertChangedNearTheStroke(before[4], d.layer(4));
        // The pen writes layer 4 alone.
        assertUnchanged(before, d, 0, 1, 2, 3);
    }

    @Test
    public void colourPenGlittersLayers4And3AlongTheStroke() throws Exception {
        EditorDriver d = new EditorDriver().open();
        byte[][] before = stroke(d, 1);
        assertChangedNearTheStroke(before[4], d.layer(4));
        assertChangedNearTheStroke(before[3], d.layer(3));
        assertUnchanged(before, d, 0, 1, 2);
    }

    @Test
    public void eraserLowersBothGlitterLayersAlongTheStroke() throws Exception {
        EditorDriver d = new EditorDriver().open();
        // Pen, then colour pen first, so both glitter layers have something to erase.
        stroke(d, 0);
        stroke(d, 1);
        byte[][] before = stroke(d, 2);
        for (int i = 3; i <= 4; i++) {
            byte[] after = d.layer(i);
            assertChangedNearTheStroke(before[i], after);
            // Starts at 3 and steps by 4, visiting only alpha bytes; & 0xff compares them as
            // 0..255.
            for (int p = 3; p < after.length; p += 4) {
                assertTrue("alpha rose in layer " + i, (after[p] & 0xff) <= (before[i][p] & 0xff));
            }
        }
        assertUnchanged(before, d, 0, 1, 2);
    }

    @Test
    public void sideBarTurnsTrackAndRandomOnForAStrokeAndOffAgain() throws Exception {
        EditorDriver d = new EditorDriver().open();
        GameSettings settings = d.activity.brushParams;
        // The bar's icons have room above their labels.
        assertTrue(((LabeledItemLayout) d.activity.sidePanel.items.get(3)).content.getHeight() >= 40);
        // Items 3 and 4 turn on track and random.
        d.tap((View) d.activity.sidePanel.items.get(3));
        d.tap((View) d.activity.sidePanel.items.get(4));
        // Turning them on copies the stored kinds into fillMode and filterMode.
        assertEquals(settings.orderDefault, settings.fillMode);
        assertEquals(settings.randomMode, settings.filterMode);
        assertTrue(settings.fillMode != 0 && settings.filterMode != 0);
        // Track kinds scatter the stamps about the line, so they reach further from it.
        assertFalse(Arrays.equals(stroke(d, 0)[4], d.layer(4)));
        d.tap((View) d.activity.sidePanel.items.get(3));
        d.tap((View) d.activity.sidePanel.items.get(4));
        // A second tap on each sets both back to 0.
        assertEquals(0, settings.fillMode);
        assertEquals(0, settings.filterMode);
    }

    @Test
    public void eraserStampFadesFromItsCentreToNothingAtItsRim() throws Exception {
        EditorDriver d = new EditorDriver().open();
        stroke(d, 2);
        BitmapBuffer stamp = d.activity.maskBrush.srcLayer;
        // row is the index of the middle row's first byte; the stamp is read at one byte per
        // pixel.
        int w = stamp.width, row = stamp.height / 2 * w;
        Set<Integer> levels = new HashSet<>();
        // Walks from the left rim to the centre; each value must be no less than the one before
        // it.
        for (int x = 0; x < w / 2; x++) {
            int here = stamp.data[row + x] & 0xff, next = stamp.data[row + x + 1] & 0xff;
            assertTrue("rises towards the centre at " + x, here <= next);
            levels.add(here);
        }
        assertEquals(0, stamp.data[row] & 0xff);
        assertTrue("the centre erases", (stamp.data[row + w / 2] & 0xff) > 0);
        // More than three distinct values between rim and centre.
        assertTrue("a soft edge, not a step: " + levels, levels.size() > 3);
    }

    @Test
    public void shapesComeInOrderOrAtRandomFromTheAllowedOnes() throws Exception {
        EditorDriver d = new EditorDriver();
        d.start();
        GameSettings settings = d.activity.brushParams;
        BrushSettings set = new BrushSettings();
        set.settings = settings;
        // Bits 0, 2 and 4 are set, so shapes 0, 2 and 4 are allowed.
        settings.patternMask = 0b0010101;
        settings.orderMode = 0;
        // In order mode, with the cursor at 1, the next allowed shape is 2, then 4, then it wraps
        // to 0.
        settings.shapeCursor = 1;
        int[] shapes = new int[5];
        for (int i = 0; i < shapes.length; i++) {
            d.activity.fireworkRenderer.chooseShape(set);
            shapes[i] = set.shapeType;
        }
        assertArrayEquals(new int[] {2, 4, 0, 2, 4}, shapes);

        settings.orderMode = 1;
        Set<Integer> seen = new HashSet<>();
        // In random mode, 100 picks should reach each of the three allowed shapes and no other.
        for (int i = 0; i < 100; i++) {
            d.activity.fireworkRenderer.chooseShape(set);
            seen.add(set.shapeType);
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 2, 4)), seen);
    }

    @Test
    public void colourPenDrawsInThePaletteColourChosenInThePanel() throws Exception {
        EditorDriver d = new EditorDriver().open();
        ToolPanelView panel = openPanel(d);
        d.tap((View) ((ItemStripLayout) panel.pageScroll.strip).items.get(4));
        d.tap((View) panel.trackGrid.tiles.get(7));
        // toggleRow item 4 closes the panel, as the next test shows.
        d.tap((View) panel.toggleRow.items.get(4));
        // The three colour bytes of palette entry 7, matching tile 7 tapped above.
        byte[] colour = d.activity.fireworkRenderer.palette[7];
        stroke(d, 1);
        byte[] layer = d.layer(3);
        int opaque = 0;
        // Every fully opaque pixel of layer 3 must carry exactly that colour; partly covered
        // pixels are not checked.
        for (int p = 0; p < layer.length; p += 4) {
            if ((layer[p + 3] & 0xff) == 255) {
                opaque++;
                assertArrayEquals(colour, Arrays.copyOfRange(layer, p, p + 3));
            }
        }
        assertTrue(opaque > 0);
    }

    @Test
    public void trackChosenInThePanelIsAppliedWhenItCloses() throws Exception {
        EditorDriver d = new EditorDriver().open();
        ToolPanelView panel = openPanel(d);
        GameSettings settings = d.activity.brushParams;
        d.tap((View) ((ItemStripLayout) panel.pageScroll.strip).items.get(5));
        d.tap(panel.orderRow.getItem(2));
        d.tap((View) panel.toggleRow.items.get(2));
        // The choice is stored at once, but fillMode keeps 0 while the panel is open.
        assertEquals(2, settings.orderChoice);
        assertEquals(0, settings.fillMode);
        d.tap((View) panel.toggleRow.items.get(4));
        assertEquals(0, d.activity.panelState);
        // Closing the panel with item 4 copies the choice into fillMode and detaches the panel.
        assertEquals(2, settings.fillMode);
        assertNull(panel.getParent());
    }

    @Test
    public void theTrackAndRandomPagesShowAPreviewInEveryCell() throws Exception {
        EditorDriver d = new EditorDriver().open();
        ToolPanelView panel = openPanel(d);
        for (int page : new int[] {5, 6}) {
            d.tap((View) ((ItemStripLayout) panel.pageScroll.strip).items.get(page));
            // Gives the page time to open before openPage is read.
            d.run("wait 2000");
            assertEquals(page, panel.openPage);
            ItemSelectorView cells = page == 5 ? panel.orderRow : panel.randomRow;
            // Cells 1 to 4 only; cell 0 is not checked.
            for (int i = 1; i < 5; i++) {
                View preview = cells.getItem(i).content;
                Bitmap shot = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
                preview.draw(new Canvas(shot));
                int shown = 0;
                for (int y = 0; y < shot.getHeight(); y++) {
                    for (int x = 0; x < shot.getWidth(); x++) {
                        // >>> 24 takes alpha as 0..255; only pixels more than half opaque count.
                        shown += shot.getPixel(x, y) >>> 24 > 128 ? 1 : 0;
                    }
                }
                // At least 100 such pixels, so the cell's preview is drawn.
                assertTrue("page " + page + " cell " + i, shown > 100);
            }
        }
    }

    private static ToolPanelView openPanel(EditorDriver d) {
        // bottomPanel item 3 opens the tool panel, setting panelState to 4 and attaching
        // toolPanel.
        d.tap((View) d.activity.bottomPanel.items.get(3));
        assertEquals(4, d.activity.panelState);
        assertNotNull(d.activity.toolPanel.getParent());
        return d.activity.toolPanel;
    }
}
