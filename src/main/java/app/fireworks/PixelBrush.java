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
    public GestureListener target = null;
    public Bitmap maskBitmap = null;
    public Bitmap sourceBitmap = null;
    public BitmapBuffer maskLayer = null;
    public BitmapBuffer srcLayer = null;
    public BitmapBuffer dstLayer = null;
    public int width = 0;
    public int height = 0;
    public byte[] colorTable = null;
    public int lastX = 0;
    public int lastY = 0;
    public int offsetY = 0;
    public final Rect dirtyRect = new Rect();
    public int blendMode = 0;

    @Override
    public final void setEndpoint(int x0, int y0, int dx, int dy) {
        double length = AppUtils.distance(dx, dy, x0, y0);
        double angle = (float) Math.atan2(dy - y0, dx - x0);
        int endX = dx + (int) (Math.cos(angle) * length);
        int endY = dy + (int) (Math.sin(angle) * length);
        lastX = endX;
        lastY = endY + offsetY;
        // The minimum value is written as -2147483647.
        dirtyRect.set(Integer.MAX_VALUE, Integer.MAX_VALUE, -2147483647, -2147483647);
        // Bit 2 marks that both layers have pixels to draw into
        int maskedMode = mode & ~2;
        mode = maskedMode;
        if (srcLayer != null && srcLayer.data != null
            && dstLayer != null && dstLayer.data != null) {
            // mode only reaches 3 in applyToLayers when bit 1 was already set by other code.
            maskedMode = maskedMode | 0x2;
            mode = maskedMode;
        }
    }

    @Override
    public final void plot(int x, int y) {
        if (null == target) {
            return;
        }
        int prevX = lastX;
        int prevY = lastY;
        MainActivity view = (MainActivity) target;
        // Layer 3 supplies the alpha, and a value of 0 or less skips drawing while the last
        // position still updates.
        int paintLayer = 3;
        float flowRate = view.editCanvas.getLayerAlpha(paintLayer);
        if (0 < flowRate) {
            GameSettings params = view.brushParams;
            int kind = params.orderChoice;
            switch (kind) {
                case 0:
                case 3:
                case 4:
                    int counts = view.fireworkRenderer.drawFirework(
                        params, view.pixelBrush,
                        flowRate, 0.5F, params.samples, false);
                    if (0 < counts) {
                        view.pixelBrush.applyToLayers(x, y);
                    }
                    break;
                case 1:
                case 2:
                    float f0 = x;
                    float f5 = y;
                    PointF destP = new PointF(f0, f5);
                    PointF pD1 = new PointF(prevX, prevY);
                    PointF p1 = view.strokeAnchor;
                    PointF middle;
                    // The first move seeds the shared anchor and uses no midpoint. Later moves
                    // take the middle queued point and then clear the queue.
                    if (!view.anchorSet) {
                        view.anchorSet = true;
                        p1.x = f0;
                        p1.y = f5;
                        pD1.set(destP);
                        middle = null;
                    } else {
                        ArrayList<Point> list = view.drawState.points;
                        int counts1 = list.size();
                        if (0 < counts1) {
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
                        destP, middle, pD1, angle, false);
                    break;
            }
        }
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
     * The arguments act as the stamp centre, not as a size. The native call runs only in mode 3
     * and only when a mask, mask layer or source bitmap exists. colorTable must hold at least 3
     * bytes.
     */
    public final void applyToLayers(int dstWidth, int dstHeight) {
        int boundsPadding;
        int cmbHeight;
        int cmbWidth;
        if (3 == mode) {
            int[] mapBytes;
            boolean hasSource;
            if (null != maskBitmap
                && 0 < maskBitmap.getWidth()
                && 0 < maskBitmap.getHeight()) {
                int mapWidth = maskBitmap.getWidth();
                mapBytes = new int[maskBitmap.getHeight() * mapWidth];
                maskBitmap.getPixels(mapBytes, 0, maskBitmap.getWidth(), 0, 0,
                    maskBitmap.getWidth(), maskBitmap.getHeight());
                hasSource = true;
            } else {
                mapBytes = null;
                hasSource = false;
            }
            byte[] byPixels;
            if (null != maskLayer && maskLayer.isValid()) {
                byPixels = maskLayer.data;
                hasSource = true;
            } else {
                byPixels = null;
            }
            int[] samplerPixels;
            if (null != sourceBitmap
                && 0 < sourceBitmap.getWidth()
                && 0 < sourceBitmap.getHeight()) {
                int sourceWidth = sourceBitmap.getWidth();
                samplerPixels = new int[sourceBitmap.getHeight() * sourceWidth];
                sourceBitmap.getPixels(samplerPixels, 0, sourceBitmap.getWidth(), 0, 0,
                    sourceBitmap.getWidth(), sourceBitmap.getHeight());
                hasSource = true;
            } else {
                samplerPixels = null;
            }
            if (hasSource) {
                BitmapBuffer result = dstLayer;
                NativeBrushes.drawPixelStroke(dstWidth, dstHeight,
                    srcLayer.data,
                    result.data,
                    srcLayer.width, srcLayer.height,
                    mapBytes, byPixels, samplerPixels,
                    width, height,
                    colorTable[0] & 0xff,
                    colorTable[1] & 0xff,
                    colorTable[2] & 0xff,
                    blendMode);
                // This grows the dirty rect by half the brush width around the centre. For
                // example, width 9 gives a padding of 5.
                int rad = (int) Math.ceil(0.5F * width);
                cmbWidth = dstWidth - rad;
                cmbHeight = dstHeight - rad;
                int padTmp = dstWidth + rad;
                boundsPadding = dstHeight + rad;
                Rect bounds = dirtyRect;
                if (bounds.left > cmbWidth) {
                    bounds.left = cmbWidth;
                }
                if (bounds.top > cmbHeight) {
                    bounds.top = cmbHeight;
                }
                if (bounds.right < padTmp) {
                    bounds.right = padTmp;
                }
                if (bounds.bottom < boundsPadding) {
                    bounds.bottom = boundsPadding;
                }
            }
        }
    }
}
