package buffer;

/**
 * An image held as bytes: RGBA (4 per pixel, straight alpha) or one channel, row-major. Layers,
 * stamps, masks and undo snapshots all travel in this form between the image routines.
 */
public final class BitmapBuffer {
    public int width = 0;
    public int height = 0;
    public int channels = 0;
    public byte[] data = null;
    public float scale = 1f;
    public float angle = 0f;
    public int x = 0;
    public int y = 0;

    /**
     * A fresh zeroed array of w * h * bytesPerPixel. When memory runs out the buffer is left
     * empty, which callers detect with isValid().
     */
    public final void allocate(int w, int h, int bytesPerPixel) {
        // Released first, so a failed allocation leaves an empty buffer rather than the old
        // pixels.
        release();
        try {
            data = new byte[w * h * bytesPerPixel];
        } catch (OutOfMemoryError e) {
            return;
        }
        // The sizes are set only once the array exists, which keeps isValid false after an
        // OutOfMemoryError.
        width = w;
        height = h;
        channels = bytesPerPixel;
    }

    public final boolean isValid() {
        return data != null && width > 0 && height > 0;
    }

    public final int dataLength() {
        return data == null ? 0 : data.length;
    }

    /** A deep copy: the two buffers share no array afterwards. */
    public final void copyFrom(BitmapBuffer other) {
        width = other.width;
        height = other.height;
        channels = other.channels;
        // Cloned, so later writes to either buffer never reach the other.
        data = other.data == null ? null : other.data.clone();
        scale = other.scale;
        angle = other.angle;
        x = other.x;
        y = other.y;
    }

    /**
     * Copies the bytes into the array already held, so whoever holds that array (a sprite being
     * uploaded) sees the new pixels; the lengths are expected to match.
     */
    public final void copyDataFrom(BitmapBuffer other) {
        // Only the shorter length is copied; extra bytes of the target keep their old values. Both
        // arrays must exist.
        System.arraycopy(other.data, 0, data, 0, Math.min(data.length, other.data.length));
    }

    /**
     * scale, angle, x and y are kept.
     */
    public final void release() {
        data = null;
        width = 0;
        height = 0;
        channels = 0;
    }
}
