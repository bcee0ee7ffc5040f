package app.settings;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * The working sizes of the photo and its fit into the canvas view.
 *
 * configure() sets the longest side a working photo may have for the resolution setting;
 * fitToImage() the size the trim view shows a decoded photo at. setSourceSize() takes the
 * working photo and derives the buffers of the blur screen from it: the layer (full size; layers
 * 0, 1, 3 and 4, state files 0 and 1: the layers share one pixel space, strokes are mapped
 * through layer 1 and the saved photo lays them over state file 0), the main copy of the live
 * preview (a quarter, mask file) and the sub copy used while a slider is dragged (an eighth,
 * overlay file). Every size stays within the texture limit. The scales relate them: mainScale /
 * subScale take a layer-pixel radius to the main / sub copy, scale a photo-pixel radius to the
 * main copy, and baseScale, overlayScale and the angles are the factors that draw
 * a buffer at layer 0's size (layer 0 is drawn at zoom 1: the blur screen's zoom and its way
 * back take the sprite scale for the whole zoom). The positions hold the sizes of the blur
 * screen's layer, main and sub copies beside those factors (baseAngle, firstAngle,
 * secondAngle). setViewSize() and setSourceSize() fit layer 0 into the view: transform, the
 * corners, minScale and maxScale.
 */
public final class ImageInfo {
    // Longest photo side of the resolution settings low, mid and high.
    private static final int[] RESOLUTION_SIDES = {1024, 1536, 2048};
    // The editor keeps about eight full-size RGBA copies of the photo, which may take up to a
    // quarter of the device memory: 32 bytes per pixel in a quarter gives memory / 128 pixels.
    private static final long MEMORY_PER_PIXEL = 128;
    // Deepest zoom, relative to the fit.
    private static final float MAX_ZOOM = 8f;

    /**
     * configure() sets both to the same value.
     */
    public int maxSize = 0;
    public int maxSide = 0;
    public final Point displaySize = new Point();

    public int imageWidth = 0;
    public int imageHeight = 0;
    public final Point imageSize = new Point();
    public final Point previewSize = new Point();
    public final Point thumbSize = new Point();
    public final Point layerSize = new Point();
    public final Point canvasSize = new Point();
    public final Point maskSize = new Point();
    public final Point overlaySize = new Point();
    public final Point size = new Point();
    public float mainScale = 1f;
    public float subScale = 1f;
    public float scale = 1f;
    public float baseScale = 1f;
    public float overlayScale = 1f;
    public float baseAngle = 1f;
    public float firstAngle = 1f;
    public float secondAngle = 1f;
    public final Point basePosition = new Point();
    public final Point firstPosition = new Point();
    public final Point secondPosition = new Point();

    public int viewWidth = 0;
    public int viewHeight = 0;
    public int orientation = 0;
    public final Point topLeft = new Point();
    public final Point topRight = new Point();
    public final Point bottomLeft = new Point();
    public final Point bottomRight = new Point();
    public final Point center = new Point();
    public float offsetX = 0f;
    public float offsetY = 0f;
    public float rotation = 0f;
    public float minScale = 0f;
    public float maxScale = 0f;
    public final Transform transform = new Transform();

    // Zoom kept across the blur screen and the edit panel.
    public float zoomLevel = 0f;
    public final PointF focusPoint = new PointF();
    public float savedScale = 0f;
    public final PointF savedCenter = new PointF();

    /** The fit of layer 0 into the view: its scale, the view centre and its top-left corner. */
    public static final class Transform {
        public float scale = 0f;
        public final PointF center = new PointF();
        public final PointF origin = new PointF();
    }

    /**
     * The longest side of the working photo for the resolution setting (0 low, 1 mid, 2 high),
     * within the texture limit and, when the device memory is known, within what it can hold.
     */
    public final void configure(int maxTextureSize, long totalMemory, int qualityMode) {
        // An out-of-range setting is clamped, so any qualityMode picks one of the three sides.
        int side = RESOLUTION_SIDES[Math.max(0, Math.min(2, qualityMode))];
        if (totalMemory > 0) {
            // With 256 MiB of memory: 268435456 / 128 = 2097152 pixels, whose square root is about
            // 1448, so even high gives 1448. With 2 GiB the root is 4096 and the setting's side
            // stands.
            side = (int) Math.min(side, Math.sqrt(totalMemory / MEMORY_PER_PIXEL));
        }
        // The texture limit is applied last, so it wins over both the setting and the memory cap.
        maxSize = maxSide = Math.min(side, maxTextureSize);
    }

    /** The size the trim view shows a w x h photo at: within the texture limit. */
    public final void fitToImage(int w, int h, int maxTextureSize) {
        fit(displaySize, w, h, maxTextureSize);
    }

    /**
     * Fractions of a pixel are dropped from the view size.
     */
    public final void setViewSize(float width, float height) {
        viewWidth = (int) width;
        viewHeight = (int) height;
        fitView();
    }

    public final void setSourceSize(int w, int h, int maxTextureSize) {
        // The photo size must be set before the scaleOf calls, which read imageWidth and
        // imageHeight.
        fit(imageSize, w, h, maxTextureSize);
        imageWidth = imageSize.x;
        imageHeight = imageSize.y;
        scaleOf(previewSize, 1);
        // A 2048 x 1536 photo gives a 512 x 384 main copy and a 256 x 192 sub copy. That makes
        // mainScale 0.25, subScale 0.125, firstAngle 4 and secondAngle 8.
        scaleOf(maskSize, 4);
        scaleOf(overlaySize, 8);
        layerSize.set(previewSize.x, previewSize.y);
        canvasSize.set(previewSize.x, previewSize.y);
        thumbSize.set(previewSize.x, previewSize.y);
        // fitView fits size into the view, so size must be set before the call below.
        size.set(previewSize.x, previewSize.y);
        mainScale = (float) maskSize.x / layerSize.x;
        subScale = (float) overlaySize.x / layerSize.x;
        scale = (float) maskSize.x / imageWidth;
        baseScale = (float) layerSize.x / previewSize.x;
        overlayScale = (float) layerSize.x / canvasSize.x;
        baseAngle = (float) layerSize.x / layerSize.x;
        firstAngle = (float) layerSize.x / maskSize.x;
        secondAngle = (float) layerSize.x / overlaySize.x;
        basePosition.set(layerSize.x, layerSize.y);
        firstPosition.set(maskSize.x, maskSize.y);
        secondPosition.set(overlaySize.x, overlaySize.y);
        fitView();
    }

    /** out = w x h shrunk to a longest side of at most limit, keeping the aspect, at least 1 x 1. */
    private static void fit(Point out, int w, int h, int limit) {
        int longest = Math.max(w, h);
        if (longest > limit) {
            // The products are taken in long, because a large side times the limit can pass the
            // int range. For example, 4000 x 3000 at limit 2048 gives 2048 x 1536.
            w = (int) ((long) w * limit / longest);
            h = (int) ((long) h * limit / longest);
        }
        // A very thin photo can shrink a side to 0. Keeping at least 1 keeps later divisions by
        // these sizes defined.
        out.set(Math.max(1, w), Math.max(1, h));
    }

    private void scaleOf(Point out, int divisor) {
        // Integer division drops the remainder: a 1537-pixel side gives 384 at a quarter.
        out.set(Math.max(1, imageWidth / divisor), Math.max(1, imageHeight / divisor));
    }

    private void fitView() {
        // Nothing is fitted until both the view and the photo size are known, so whichever setter
        // runs second does the fit.
        if (viewWidth <= 0 || viewHeight <= 0 || size.x <= 0 || size.y <= 0) {
            return;
        }
        // For a 1080 x 1920 view and a 2048 x 1536 photo, fit = min(0.527, 1.25) = 0.527. The
        // photo then shows at 1080 x 810 and offsetY is 555.
        float fit = Math.min((float) viewWidth / size.x, (float) viewHeight / size.y);
        float w = size.x * fit;
        float h = size.y * fit;
        offsetX = (viewWidth - w) * 0.5f;
        offsetY = (viewHeight - h) * 0.5f;
        // The corners are rounded to whole pixels, while offsetX and offsetY keep the exact
        // values.
        int left = Math.round(offsetX);
        int top = Math.round(offsetY);
        int right = Math.round(offsetX + w);
        int bottom = Math.round(offsetY + h);
        topLeft.set(left, top);
        topRight.set(right, top);
        bottomLeft.set(left, bottom);
        bottomRight.set(right, bottom);
        // center uses integer halves and transform.center uses float halves, so for an odd view
        // side they differ by half a pixel.
        center.set(viewWidth / 2, viewHeight / 2);
        transform.scale = fit;
        transform.center.set(viewWidth * 0.5f, viewHeight * 0.5f);
        transform.origin.set(offsetX, offsetY);
        minScale = fit;
        // Zoom runs from the fit to eight times it.
        maxScale = fit * MAX_ZOOM;
    }
}
