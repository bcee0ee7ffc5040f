package app.crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * The undo / redo store, on two files in the app's private folder.
 *
 * The main file holds what an undo restores: offerPreview writes the state an edit replaced.
 * An undo does not remove its entry, it moves the cursor (undoCursor) back over it; a redo moves
 * the cursor forward again, so the redone step can be undone once more without being offered
 * again. The sub file is a plain stack of what a redo restores: during an undo MainActivity
 * offers the state being replaced with offerImage. A new edit drops everything past the cursor
 * and empties the sub file.
 *
 * Each file starts with the session stamp fileStamp; then come the entries, each the data length,
 * the data and the length again, so the newest entry is read from its end and the one past the
 * cursor from its start. The first int of each entry's data is its kind (1 full state, 2 compact
 * state, 3 region of layer 4, 4 and 5 regions of layers 4 and 3), which takePending reports in
 * mode.
 *
 * An undo calls nextAction() (the kind of the entry it is about to restore) and then
 * takePending(); a redo calls takePending() alone. storedUndoCount, fileStamp, storedRedoCount and
 * undoCursor go into the session file; after a restart validate() checks the files against them
 * and takes the store up again.
 */
public final class SaveManager {
    /**
     * Size of the stamp, a long, at the start of each file; the first entry begins here.
     */
    private static final int HEADER = 8;

    public String directory = null;
    public String mainFileName = null;
    public String subFileName = null;
    public RandomAccessFile firstFile = null;
    public RandomAccessFile secondFile = null;
    // End of the entries in each file.
    public long firstPosition = 0;
    public long secondPosition = 0;
    public int undoCount = 0;
    public int redoCount = 0;
    // Kind of the entry takePending returned last.
    public int mode = 0;
    // Kept in the session file: undo count, stamp of the files, redo count, undo cursor.
    public int storedUndoCount = 0;
    public long fileStamp = 0;
    public int storedRedoCount = 0;
    public long undoCursor = 0;
    // Set by nextAction: the next takePending is an undo.
    private boolean undoing = false;

    /** Starts the store over on these files; the files themselves are kept for validate(). */
    public final void setPaths(String dir, String mainName, String subName) {
        clear();
        directory = dir;
        mainFileName = mainName;
        subFileName = subName;
    }

    /** Empties the store and closes its files; the next offer starts both files over. */
    public final void clear() {
        closeFiles();
        firstPosition = 0;
        secondPosition = 0;
        undoCursor = 0;
        undoCount = 0;
        redoCount = 0;
        mode = 0;
        undoing = false;
        // A new stamp, so files left by an earlier store do not pass validate against it.
        fileStamp = System.currentTimeMillis();
        // Keeps the stored counts equal to the live ones after every change.
        record();
    }

    public final void clearPaths() {
        clear();
        directory = null;
        mainFileName = null;
        subFileName = null;
    }

    /** A fresh store for a new photo: the old files are deleted. */
    public final void deleteFiles(String dir, String mainName, String subName) {
        setPaths(dir, mainName, subName);
        // setPaths has already closed any open file before the files are deleted.
        new File(dir, mainName).delete();
        new File(dir, subName).delete();
    }

    /**
     * Checks both files against storedUndoCount, fileStamp, storedRedoCount and undoCursor as the
     * session file gave them and takes the store up from there. Redo entries that do not pair with
     * the undo entries past the cursor are dropped; anything else that does not match fails and
     * leaves an empty store.
     */
    public final boolean validate() {
        int undo = storedUndoCount;
        int redo = storedRedoCount;
        long cursor = undoCursor;
        long stamp = fileStamp;
        closeFiles();
        // With no entries nothing on disk is read. The stamp comes back because clear makes a new
        // one.
        if (undo == 0 && redo == 0) {
            clear();
            fileStamp = stamp;
            return true;
        }
        RandomAccessFile main = null;
        RandomAccessFile sub = null;
        try {
            main = new RandomAccessFile(new File(directory, mainFileName), "r");
            // The file is fresh, so readLong reads the stamp at 0. Exactly undo entries must run
            // from the header to the cursor.
            if (main.length() < HEADER || main.readLong() != stamp || skip(main, HEADER, undo) != cursor) {
                throw new IOException();
            }
            // Each redo entry pairs with one undone entry past the cursor in the main file.
            long mainEnd = skip(main, cursor, redo);
            long subEnd = -1;
            // When the main file lacks those entries, subEnd stays -1 and redo is dropped.
            if (mainEnd >= 0 && new File(directory, subFileName).exists()) {
                sub = new RandomAccessFile(new File(directory, subFileName), "r");
                if (sub.length() >= HEADER && sub.readLong() == stamp) {
                    subEnd = skip(sub, HEADER, redo);
                }
            }
            if (subEnd < 0) {
                redo = 0;
                // Without redo, the main file ends at the cursor and the sub file is empty.
                mainEnd = cursor;
                subEnd = HEADER;
            }
            // clear resets every field, so the checked values are set after it.
            clear();
            fileStamp = stamp;
            undoCursor = cursor;
            firstPosition = mainEnd;
            secondPosition = subEnd;
            undoCount = undo;
            redoCount = redo;
            record();
            return true;
        } catch (IOException e) {
            clear();
            return false;
        } finally {
            // Both files are read-only here and closed; commit reopens them for writing.
            close(main);
            close(sub);
        }
    }

    /** Opens both files for writing where the store stands; a file the store never wrote to is started over. */
    public final void commit() {
        try {
            if (firstFile == null) {
                firstFile = open(mainFileName, firstPosition);
            }
            if (secondFile == null) {
                secondFile = open(subFileName, secondPosition);
            }
        } catch (IOException e) {
            // After a failure both files stay closed and the offers that follow do nothing.
            closeFiles();
            return;
        }
        if (firstPosition < HEADER) {
            // In a fresh main file, the cursor and the end both start at the first entry.
            firstPosition = undoCursor = HEADER;
        }
        if (secondPosition < HEADER) {
            secondPosition = HEADER;
        }
    }

    /** An edit: the state it replaced becomes the newest undo entry, and redo is emptied. */
    public final void offerPreview(byte[] data) {
        undoing = false;
        commit();
        if (firstFile == null || secondFile == null) {
            return;
        }
        try {
            // Writes at the cursor over the undone entries; setLength then cuts whatever lies past
            // the new entry.
            undoCursor = write(firstFile, undoCursor, data);
            firstPosition = undoCursor;
            firstFile.setLength(undoCursor);
            undoCount++;
            secondPosition = HEADER;
            // The sub file is cut back to its stamp, so every redo entry is gone.
            secondFile.setLength(HEADER);
            redoCount = 0;
        } catch (IOException e) {
        }
        record();
    }

    /** During an undo: the state being replaced becomes the newest redo entry. */
    public final void offerImage(byte[] data) {
        commit();
        if (secondFile == null) {
            return;
        }
        try {
            // The main file and undoCursor are not touched here.
            secondPosition = write(secondFile, secondPosition, data);
            redoCount++;
        } catch (IOException e) {
        }
        record();
    }

    /** Announces an undo: returns the kind of the entry it will restore, 0 when there is none. */
    public final int nextAction() {
        // Set even when 0 is returned, so the next takePending still takes the undo path.
        undoing = true;
        commit();
        if (undoCount == 0 || firstFile == null) {
            return 0;
        }
        try {
            // Only a peek; the cursor does not move.
            return kindOf(readBack(firstFile, undoCursor));
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The entry to restore, or null: after nextAction the newest undo entry, otherwise the
     * newest redo entry. Its kind is left in mode.
     */
    public final byte[] takePending() {
        boolean undo = undoing;
        undoing = false;
        commit();
        byte[] data = null;
        try {
            if (undo) {
                if (undoCount > 0 && firstFile != null) {
                    data = readBack(firstFile, undoCursor);
                    // Each entry takes its data plus two length ints. For example, a 100-byte
                    // entry ending at 216 leaves the cursor at 108.
                    undoCursor -= data.length + 8;
                    undoCount--;
                }
            } else if (redoCount > 0 && secondFile != null && firstFile != null) {
                // The newest redo entry comes first, as from a stack.
                data = readBack(secondFile, secondPosition);
                secondPosition -= data.length + 8;
                redoCount--;
                // The undo entry of the redone step comes back into reach.
                if (undoCursor < firstPosition) {
                    firstFile.seek(undoCursor);
                    // Reads the leading length of the entry past the cursor. For example, length
                    // 100 at 108 moves the cursor to 216.
                    undoCursor += firstFile.readInt() + 8;
                    undoCount++;
                }
            }
        } catch (IOException e) {
            data = null;
        }
        if (data != null) {
            // When nothing was returned, mode keeps its previous kind.
            mode = kindOf(data);
        }
        record();
        return data;
    }

    /**
     * Closes a file of the store at position: its first position bytes are copied to tmpName,
     * which then replaces name, so the file ends where the store's entries end. Returns 0, or -1
     * when any step failed (the file is closed either way).
     */
    public static int closeFile(RandomAccessFile file, String dir, String name, String tmpName, long position) {
        File tmp = new File(dir, tmpName);
        long done = 0;
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                FileChannel channel = file.getChannel();
                while (done < position) {
                    long n = channel.transferTo(done, position - done, out.getChannel());
                    // transferTo may move fewer bytes than asked, so the copy loops; a return of 0
                    // stops it.
                    if (n <= 0) {
                        break;
                    }
                    done += n;
                }
            } finally {
                out.close();
                // file is closed even when the copy fails.
                file.close();
            }
        } catch (IOException e) {
            return -1;
        }
        // A short copy or a failed rename leaves name as it was and returns -1.
        if (done < position || !tmp.renameTo(new File(dir, name))) {
            return -1;
        }
        return 0;
    }

    /**
     * Only the counts need copying; fileStamp and undoCursor are themselves the stored fields.
     */
    private void record() {
        storedUndoCount = undoCount;
        storedRedoCount = redoCount;
    }

    private RandomAccessFile open(String name, long end) throws IOException {
        // "rw" creates a missing file and keeps an existing file's contents.
        RandomAccessFile file = new RandomAccessFile(new File(directory, name), "rw");
        // A file not written before is started over with the stamp, so its first entry begins at
        // HEADER.
        if (end < HEADER) {
            file.setLength(0);
            file.writeLong(fileStamp);
        }
        return file;
    }

    private void closeFiles() {
        close(firstFile);
        close(secondFile);
        firstFile = null;
        secondFile = null;
    }

    private static void close(RandomAccessFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
            }
        }
    }

    /** Writes one entry at position and returns the position after it. */
    private static long write(RandomAccessFile file, long position, byte[] data) throws IOException {
        file.seek(position);
        file.writeInt(data.length);
        file.write(data);
        file.writeInt(data.length);
        // The entry takes data.length + 8 bytes.
        return position + data.length + 8;
    }

    /** Reads the entry that ends at position. */
    private static byte[] readBack(RandomAccessFile file, long position) throws IOException {
        // The trailing length is read first, so an entry can be found from its end.
        file.seek(position - 4);
        byte[] data = new byte[file.readInt()];
        file.seek(position - 4 - data.length);
        file.readFully(data);
        return data;
    }

    /** The position after count well-formed entries from position, or -1. */
    private static long skip(RandomAccessFile file, long position, int count) throws IOException {
        long length = file.length();
        for (int i = 0; i < count; i++) {
            // There has to be room for both length ints.
            if (position + 8 > length) {
                return -1;
            }
            file.seek(position);
            int n = file.readInt();
            // A negative length, or one that runs past the end of the file, makes the entry
            // malformed.
            if (n < 0 || position + 8 + n > length) {
                return -1;
            }
            file.seek(position + 4 + n);
            // The trailing length must equal the leading one.
            if (file.readInt() != n) {
                return -1;
            }
            position += n + 8;
        }
        return position;
    }

    private static int kindOf(byte[] data) {
        // Data shorter than 4 bytes has kind 0.
        return data.length >= 4 ? ByteBuffer.wrap(data).getInt() : 0;
    }
}
