/*
 * Stroke sink that, in mode 3, hands each plotted point to a native mask-stroke routine with the
 * mask, destination and source buffers, then widens dirtyRect to a square of side 2*radius around
 * the point. Width and height come from the source buffer, or are 0 while it is unset.
 */
package app.fireworks;

import android.graphics.Rect;

import buffer.BitmapBuffer;

import jp.eltabex.android.render.NativeBrushes;

import drawing.StrokeSink;

public final class MaskBrush extends StrokeSink {
    public int mode = 0;
    public BitmapBuffer srcLayer = null;
    public BitmapBuffer maskLayer = null;
    public BitmapBuffer dstLayer = null;
    public int radius = 0;
    public final Rect dirtyRect = new Rect();

    @Override
    public final int getWidth() {
        return null != srcLayer ? srcLayer.width : 0;
    }

    @Override
    public final int getHeight() {
        return null != srcLayer ? srcLayer.height : 0;
    }

    @Override
    public final void plot(int x, int y) {
        // Any other mode ignores the point; mode 3 needs all three buffers set, since each one is
        // dereferenced.
        if (3 == mode) {
            BitmapBuffer mask = maskLayer;
            BitmapBuffer src = srcLayer;
            NativeBrushes.drawMaskStroke(x, y, mask.data, dstLayer.data,
                mask.width, mask.height,
                src.data, src.width, src.height);
            int rad = radius;
            int left = x - rad;
            int top = y - rad;
            int right = x + rad;
            int bottom = y + rad;
            // The rectangle only grows and nothing in this class resets it; for example, radius 4
            // at (10, 20) covers (6, 16) to (14, 24).
            Rect bounds = dirtyRect;
            if (bounds.left > left) {
                bounds.left = left;
            }
            if (bounds.top > top) {
                bounds.top = top;
            }
            if (bounds.right < right) {
                bounds.right = right;
            }
            if (bounds.bottom < bottom) {
                bounds.bottom = bottom;
            }
        }
    }
}
