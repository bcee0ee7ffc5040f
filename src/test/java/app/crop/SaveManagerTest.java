/*
 * Exercises SaveManager's undo and redo store, kept in two files in the app's files directory. In
 * these tests offerPreview pushes an edit's entry and nextAction reports the kind of entry an undo
 * would take. takePending hands an entry over and sets mode to its kind, and offerImage keeps the
 * replaced state for redo. The second test closes and reopens the files, then rebuilds stores from
 * saved counters to see which ones validate accepts.
 */
package app.crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveManagerTest {
    private final String dir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();

    /**
     * Three big-endian ints: kind, id and id * 7, so entry(4, 2) holds 4, 2 and 14;
     * assertArrayEquals then compares entries byte for byte.
     */
    private static byte[] entry(int kind, int id) {
        return ByteBuffer.allocate(12).putInt(kind).putInt(id).putInt(id * 7).array();
    }

    // Two edits, then the undo and redo steps as MainActivity makes them: an undo announces
    // itself with nextAction and offers the replaced state for redo.
    private SaveManager storeWithOneUndoneEdit() {
        SaveManager store = new SaveManager();
        store.deleteFiles(dir, "undo", "redo");
        store.offerPreview(entry(3, 1));
        store.offerPreview(entry(4, 2));
        assertEquals(4, store.nextAction());
        assertArrayEquals(entry(4, 2), store.takePending());
        assertEquals(4, store.mode);
        // Afterwards the undo side holds entry(3, 1) and the redo side holds entry(4, 20).
        store.offerImage(entry(4, 20));
        return store;
    }

    @Test
    public void undoAndRedoReturnEntriesLastInFirstOut() {
        SaveManager store = storeWithOneUndoneEdit();
        assertEquals(3, store.nextAction());
        assertArrayEquals(entry(3, 1), store.takePending());
        store.offerImage(entry(3, 10));
        // With the undo side empty, nextAction gives 0, and the takePending right after it gives
        // null rather than taking from redo.
        assertEquals(0, store.nextAction());
        assertNull(store.takePending());
        assertEquals(0, store.undoCount);
        assertEquals(2, store.redoCount);

        // Later takePending calls with no nextAction before them redo, last offered first:
        // entry(3, 10) and then entry(4, 20), with mode following each kind.
        assertArrayEquals(entry(3, 10), store.takePending());
        assertEquals(3, store.mode);
        assertArrayEquals(entry(4, 20), store.takePending());
        assertNull(store.takePending());
        // Redone steps can be undone again without being offered again.
        assertEquals(2, store.undoCount);
        assertEquals(4, store.nextAction());
        // Undo gives back the entry offerPreview stored, entry(4, 2), not the entry(4, 20) that
        // was offered for redo.
        assertArrayEquals(entry(4, 2), store.takePending());

        // A new edit drops what could be redone.
        store.offerImage(entry(4, 20));
        store.offerPreview(entry(5, 3));
        assertEquals(0, store.redoCount);
        assertNull(store.takePending());
        assertEquals(5, store.nextAction());
        assertArrayEquals(entry(5, 3), store.takePending());
        // entry(3, 1) from the first edit still lies under the new one.
        assertEquals(3, store.nextAction());
    }

    @Test
    public void storeSurvivesCloseFileAndASessionRestore() throws Exception {
        SaveManager store = storeWithOneUndoneEdit();
        // onPause: both files closed at their ends and reopened.
        assertEquals(0, SaveManager.closeFile(store.firstFile, dir, store.mainFileName, "tmp", store.firstPosition));
        assertEquals(0, SaveManager.closeFile(store.secondFile, dir, store.subFileName, "tmp", store.secondPosition));
        store.firstFile = new RandomAccessFile(dir + "/undo", "rw");
        store.secondFile = new RandomAccessFile(dir + "/redo", "rw");
        store.offerPreview(entry(3, 5));
        assertEquals(3, store.nextAction());
        assertArrayEquals(entry(3, 5), store.takePending());
        // Undo now holds entry(3, 1) and redo holds only entry(3, 50), because the new edit
        // dropped entry(4, 20).
        store.offerImage(entry(3, 50));

        // A later start: the session file gave back storedUndoCount, fileStamp, storedRedoCount and
        // undoCursor.
        SaveManager restored = new SaveManager();
        restored.setPaths(dir, "undo", "redo");
        restored.storedUndoCount = store.storedUndoCount;
        restored.fileStamp = store.fileStamp;
        restored.storedRedoCount = store.storedRedoCount;
        restored.undoCursor = store.undoCursor;
        // From the four copied counters, validate accepts the files and sets undoCount to 1; the
        // entries then come back from the files in the order above.
        assertTrue(restored.validate());
        assertEquals(1, restored.undoCount);
        assertArrayEquals(entry(3, 50), restored.takePending());
        assertEquals(3, restored.nextAction());
        assertArrayEquals(entry(3, 5), restored.takePending());
        assertEquals(3, restored.nextAction());
        assertArrayEquals(entry(3, 1), restored.takePending());

        // Files of another session are refused.
        SaveManager stale = new SaveManager();
        stale.setPaths(dir, "undo", "redo");
        stale.storedUndoCount = store.storedUndoCount;
        // The stamp is one off from the one saved; validate refuses the files and undoCount stays
        // 0.
        stale.fileStamp = store.fileStamp + 1;
        stale.undoCursor = store.undoCursor;
        assertFalse(stale.validate());
        assertEquals(0, stale.undoCount);
    }
}
