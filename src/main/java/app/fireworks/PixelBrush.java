/*
 * Stroke sink that turns pointer positions into firework stamps on pixel layers. setEndpoint
 * starts a stroke by projecting a start position and resetting the mode bit and dirty rectangle.
 * plot then either draws a firework and stamps it through applyToLayers, or hands a segment to the
 * activity's StrokeDrawer, and records the new position. applyToLayers passes whichever shape,
 * glow and gradient pixels exist to native code with the source and destination buffers, widening
 * dirtyRect around each stamp; lastX, lastY, mode and dirtyRect carry state between these calls.
 */
package app.fireworks;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import app.image.AppUtils;
import app.settings.GameSettings;

import java.util.ArrayList;

import buffer.BitmapBuffer;

import jp.eltabex.android.render.NativeBrushes;
import jp.eltabex.android.glittereditor.MainActivity;

import drawing.StrokeSink;

public final class PixelBrush extends StrokeSink {
    public int mode = 0;
    /**
     * Must be the main activity when set, because plot casts it; while it is null, plot does
     * nothing at all.
     */
    public GestureListener target = null;
    public Bitmap shapeBitmap = null;
    public Bitmap gradientBitmap = null;
    public BitmapBuffer glowLayer = null;
    public BitmapBuffer srcLayer = null;
    public BitmapBuffer dstLayer = null;
    public int width = 0;
    public int height = 0;
    /**
     * Its first three bytes are passed to the native stamp as 0..255 color channels.
     */
    public byte[] colorTable = null;
    public int lastX = 0;
    public int lastY = 0;
    /**
     * Added only to the projected start Y in setEndpoint; plotted points are used as given.
     */
    public int offsetY = 0;
    public final Rect dirtyRect = new Rect();
    public int blendMode = 0;

    @Override
    public final void setEndpoint(int x0, int y0, int x1, int y1) {
        // Projects x1 forward by the distance from (x0, y0): (0, 0) to (10, 0) gives length 10 and
        // angle 0, so lastX is 20 and lastY is 0 plus offsetY. The int casts truncate toward zero.
        double length = AppUtils.distance(x1, y1, x0, y0);
        double angle = (float) Math.atan2(y1 - y0, x1 - x0);
        int endX = x1 + (int) (Math.cos(angle) * length);
        int endY = y1 + (int) (Math.sin(angle) * length);
        lastX = endX;
        lastY = endY + offsetY;
        // Inverted extremes, so the first stamp's min/max comparisons replace every side.
        dirtyRect.set(Integer.MAX_VALUE, Integer.MAX_VALUE, -2147483647, -2147483647);
        // Bit 2 marks that both layers have pixels to draw into
        int maskedMode = mode & ~2;
        mode = maskedMode;
        if (srcLayer != null && srcLayer.data != null
            && dstLayer != null && dstLayer.data != null) {
            maskedMode = maskedMode | 0x2;
            mode = maskedMode;
        }
    }

    @Override
    public final void plot(int x, int y) {
        if (null == target) {
            return;
        }
        // Captured before the final update, so the segment branch sees the previous point.
        int prevX = lastX;
        int prevY = lastY;
        MainActivity view = (MainActivity) target;
        // Layer 3 supplies the scale, and a value of 0 or less skips drawing while the last
        // position still updates.
        int paintLayer = 3;
        float scale = view.editCanvas.getLayerScale(paintLayer);
        if (0 < scale) {
            GameSettings params = view.brushParams;
            int kind = params.orderChoice;
            // Kinds 0, 3 and 4 stamp a firework at the point; 1 and 2 draw a segment through
            // strokeLine; any other kind draws nothing.
            switch (kind) {
                case 0:
                case 3:
                case 4:
                    // Drawing goes through the activity's pixelBrush, which need not be this
                    // instance; a count of 0 or less skips the stamp.
                    int counts = view.fireworkRenderer.drawFirework(
                        params, view.pixelBrush,
                        scale, 0.5F, params.samples, false);
                    if (0 < counts) {
                        view.pixelBrush.applyToLayers(x, y);
                    }
                    break;
                case 1:
                case 2:
                    float toX = x;
                    float toY = y;
                    PointF toPoint = new PointF(toX, toY);
                    PointF fromPoint = new PointF(prevX, prevY);
                    PointF anchor = view.strokeAnchor;
                    PointF middle;
                    // On the first segment the anchor is set, from equals to and middle is null,
                    // so drawStroke finds zero distance to its direction point and falls back to
                    // stepping by spacing along the angle.
                    if (!view.anchorSet) {
                        view.anchorSet = true;
                        anchor.x = toX;
                        anchor.y = toY;
                        fromPoint.set(toPoint);
                        middle = null;
                    } else {
                        ArrayList<Point> list = view.drawState.points;
                        int queued = list.size();
                        if (0 < queued) {
                            // Takes the middle queued point, such as index 2 of 5, as the
                            // midpoint, then empties the queue so each point is used only once.
                            Point idxPoint = list.get(
                                list.size() >> 1);
                            middle = new PointF(idxPoint.x, idxPoint.y);
                            list.clear();
                        } else {
                            middle = null;
                        }
                    }
                    // The angle points from the new point back toward the previous one.
                    float angle = (float) Math.atan2(
                        prevY - y, prevX - x);
                    view.strokeDrawer.strokeLine(
                        toPoint, middle, fromPoint, angle, false);
                    break;
            }
        }
        // Runs whenever a target is set, even when the scale is 0 or less or the kind draws
        // nothing.
        lastX = x;
        lastY = y;
    }

    @Override
    public final int getWidth() {
        return width;
    }

    @Override
    public final int getHeight() {
        return height;
    }

    @Override
    public final void setOffset(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Stamps centred on (x, y). The native call runs only in mode 3 and only when a shape, glow
     * or gradient exists. colorTable must hold at least 3 bytes.
     */
    public final void applyToLayers(int x, int y) {
        int bottom;
        int top;
        int left;
        // Mode must be exactly 3: the value-2 bit that setEndpoint sets when both layers hold
        // data, plus the value-1 bit, and no other bits.
        if (3 == mode) {
            int[] shapePixels;
            boolean hasSource;
            if (null != shapeBitmap
                && 0 < shapeBitmap.getWidth()
                && 0 < shapeBitmap.getHeight()) {
                int shapeWidth = shapeBitmap.getWidth();
                // Pixels are copied into a new width*height array on every call; a missing or
                // zero-sized bitmap passes null instead.
                shapePixels = new int[shapeBitmap.getHeight() * shapeWidth];
                shapeBitmap.getPixels(shapePixels, 0, shapeBitmap.getWidth(), 0, 0,
                    shapeBitmap.getWidth(), shapeBitmap.getHeight());
                hasSource = true;
            } else {
                shapePixels = null;
                hasSource = false;
            }
            byte[] glowPixels;
            if (null != glowLayer && glowLayer.isValid()) {
                glowPixels = glowLayer.data;
                hasSource = true;
            } else {
                glowPixels = null;
            }
            int[] gradientPixels;
            if (null != gradientBitmap
                && 0 < gradientBitmap.getWidth()
                && 0 < gradientBitmap.getHeight()) {
                int gradientWidth = gradientBitmap.getWidth();
                gradientPixels = new int[gradientBitmap.getHeight() * gradientWidth];
                gradientBitmap.getPixels(gradientPixels, 0, gradientBitmap.getWidth(), 0, 0,
                    gradientBitmap.getWidth(), gradientBitmap.getHeight());
                hasSource = true;
            } else {
                gradientPixels = null;
            }
            if (hasSource) {
                BitmapBuffer result = dstLayer;
                // srcLayer and dstLayer are both dereferenced here, so both must be set whenever
                // mode is 3.
                NativeBrushes.drawPixelStroke(x, y,
                    srcLayer.data,
                    result.data,
                    srcLayer.width, srcLayer.height,
                    shapePixels, glowPixels, gradientPixels,
                    width, height,
                    colorTable[0] & 0xff,
                    colorTable[1] & 0xff,
                    colorTable[2] & 0xff,
                    blendMode);
                // The box extends ceil(width / 2) on every side: width 5 gives 3, so a stamp at
                // (10, 10) covers (7, 7) to (13, 13).
                int halfWidth = (int) Math.ceil(0.5F * width);
                left = x - halfWidth;
                top = y - halfWidth;
                int right = x + halfWidth;
                bottom = y + halfWidth;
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
}
