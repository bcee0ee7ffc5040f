/*
 * Drives undo, redo, compare and the saved session through EditorDriver, then checks layer bytes
 * and history counters on MainActivity. Most tests start from editedPhoto, which turns on
 * recording of blur edits so that one brightening leaves one undo entry. The session tests end the
 * activity through the launcher's controller and start a new one on the same files. They then look
 * at the start menu's session tile, found by its tag.
 */
package jp.eltabex.android.glittereditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import app.core.EditCanvasView;
import app.crop.MenuBarView;
import app.crop.ToolbarLayout;
import app.image.AppUtils;
import files.FileNames;
import java.io.FileOutputStream;
import java.util.Timer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Undo, redo, compare and the saved session, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {

    private static EditorDriver editedPhoto() throws Exception {
        EditorDriver d = new EditorDriver().open();
        // Settings: "record blur in undo".
        d.activity.appSettings.undoRecordBlur = true;
        d.brighten();
        return d;
    }

    @Test
    public void undoneAndRedoneEditGivesTheSameBytes() throws Exception {
        EditorDriver d = new EditorDriver().open();
        d.activity.appSettings.undoRecordBlur = true;
        byte[] before0 = d.layer(0), before1 = d.layer(1);
        ToolbarLayout bar = d.activity.toolbar;
        // Before any edit, neither undo nor redo is active.
        assertFalse(bar.prevButton.active || bar.nextButton.active);
        d.brighten();
        byte[] after0 = d.layer(0), after1 = d.layer(1);
        // The brightening must change layer 0, or the undo checks below would prove nothing.
        assertFalse(java.util.Arrays.equals(before0, after0));
        assertTrue(bar.prevButton.active && !bar.nextButton.active);

        // Ten taps, undo and redo in turn: each takes effect.
        for (int i = 0; i < 5; i++) {
            d.tap(bar.prevButton);
            assertArrayEquals(before0, d.layer(0));
            assertArrayEquals(before1, d.layer(1));
            assertTrue(!bar.prevButton.active && bar.nextButton.active);

            d.tap(bar.nextButton);
            assertArrayEquals(after0, d.layer(0));
            assertArrayEquals(after1, d.layer(1));
            assertTrue(bar.prevButton.active && !bar.nextButton.active);
        }
    }

    @Test
    public void heldUndoRepeatsUntilTheHistoryIsWalked() throws Exception {
        EditorDriver d = editedPhoto();
        d.brighten();
        // Two brightenings, two undo entries.
        assertEquals(2, d.activity.historyStore.undoCount);
        // One press: the timer steps every 100 ms and stops itself at the first entry, before
        // the finger is lifted.
        Timer[] timer = {null};
        d.hold(d.activity.toolbar.prevButton, () -> {
            timer[0] = d.activity.repeatTimer;
            return d.activity.historyStore.undoCount == 0;
        });
        // The lambda stores the timer on every poll, the last being the poll that saw undoCount
        // reach 0; null means the timer had stopped by then.
        assertNull(timer[0]);
        // Both undone entries move to the redo side.
        assertEquals(2, d.activity.historyStore.redoCount);
    }

    @Test
    public void compareShowsTheUneditedPhotoWhileHeld() throws Exception {
        EditorDriver d = editedPhoto();
        EditCanvasView canvas = d.activity.editCanvas;
        byte[] photo = AppUtils.loadStateFile(d.activity, FileNames.stateNames[1]).data;
        boolean[] shown = new boolean[5];
        // Returns true on its first poll, so visibility is sampled once, right after the finger
        // goes down.
        d.hold(d.activity.toolbar.stepButton, () -> {
            for (int i = 0; i < 5; i++) {
                shown[i] = !canvas.getLayer(i).hidden;
            }
            return true;
        });
        // While held, only layer 2 shows, and it holds the unedited photo from the state file.
        assertArrayEquals(new boolean[] {false, false, true, false, false}, shown);
        assertArrayEquals(photo, d.layer(2));
        // After lifting, layer 2 is hidden and the other four are shown again.
        for (int i = 0; i < 5; i++) {
            assertEquals(i == 2, canvas.getLayer(i).hidden);
        }
    }

    @Test
    public void savedSessionRestoredInANewStartGivesTheSameLayers() throws Exception {
        EditorDriver d = editedPhoto();
        // Layer 2 is left out of the comparison.
        byte[][] layers = {d.layer(0), d.layer(1), d.layer(3), d.layer(4)};
        float brightness = d.activity.appliedAdjustment.brightness;
        // Ends this activity; start() then launches a new one that finds the saved files.
        d.launcher.controller.pause().stop().destroy();
        d.start();
        MenuBarView menu = d.activity.startMenu;
        d.tap(sessionTile(menu));
        // The session popup: restore, remove, cancel.
        d.tap(d.activity.popupMenu.getChildAt(0));
        assertArrayEquals(layers[0], d.layer(0));
        assertArrayEquals(layers[1], d.layer(1));
        assertArrayEquals(layers[2], d.layer(3));
        assertArrayEquals(layers[3], d.layer(4));
        assertEquals(brightness, d.activity.appliedAdjustment.brightness, 0f);
        // The session's one undo entry comes back with it.
        assertEquals(1, d.activity.historyStore.undoCount);
    }

    @Test
    public void aBrokenSessionFileIsNotOfferedAndIsRemoved() throws Exception {
        EditorDriver d = editedPhoto();
        d.launcher.controller.pause().stop().destroy();
        assertTrue(d.activity.getFileStreamPath(FileNames.stateNames[4]).exists());
        // Cut short, as by a crash while it was written.
        try (FileOutputStream out = d.activity.openFileOutput(FileNames.names[3], 0)) {
            // Six bytes replace the file's contents.
            out.write(new byte[] {0, 0, 0, 2, 0, 0});
        }
        d.start();
        // During start, the tile is kept hidden and the session's files are deleted.
        assertFalse(sessionTile(d.activity.startMenu).getVisibility() == View.VISIBLE);
        assertFalse(d.activity.getFileStreamPath(FileNames.stateNames[4]).exists());
        assertFalse(d.activity.getFileStreamPath(FileNames.names[6]).exists());
    }

    private static View sessionTile(MenuBarView menu) {
        for (Object item : menu.items) {
            // Tag 2 marks the session tile; equals boxes 2 as an Integer.
            if (((View) item).getTag().equals(2)) {
                return (View) item;
            }
        }
        throw new AssertionError("no session tile");
    }
}
