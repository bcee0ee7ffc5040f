/*
 * Draws a translucent shade outside a crop rectangle, plus its frame, rule-of-thirds grid and
 * corner handles, and lets touch drags move the rectangle or resize it by a corner within bounds.
 * The crop rectangle is placed through setCropRect; bounds, the aspect fields and the colours are
 * public and are read directly by the drag and draw code. onTouch mutates cropRect in place and
 * calls invalidate so onDraw repaints from it: ACTION_DOWN stores the grabbed part in dragHandle,
 * each ACTION_MOVE applies only the step since the previous event, and ACTION_UP restores the
 * normal frame colour. A sentinel left edge keeps onDraw from painting until setCropRect runs.
 */
package app.crop;

import android.view.View;
import app.color.ColorMath;
import metrics.Dimens;
import app.image.AppUtils;

/**
 * This class represents a GUI widget that shows a rectangle which can be
 * used to select a region in an image. The user can drag the corners or move
 * the entire cropRect. In any case he can't cause it to cross the bounds.
 */
public final class CropView extends View implements android.view.View.OnTouchListener {
    /** Used to paint the cropRect. */
    public final android.graphics.Paint framePaint = new android.graphics.Paint();

    /** Used to draw the cropRect. */
    public final android.graphics.Path framePath = new android.graphics.Path();

    /** The current color of the cropRect. */
    public int frameColor;

    /** The "not active" color of the cropRect. */
    public int normalColor = 0xffffffff;

    /** The "active" color of the cropRect. */
    public int activeColor = 0xff007aff;

    /** The thickness of the cropRect's stroke. */
    public final float strokeWidth = 4.0F;

    /** The color used to shade the area outside the cropRect. */
    public int shadeColor = 0;

    /** The rectangle that is shown and dragged around. */
    public final android.graphics.RectF cropRect = new android.graphics.RectF();

    /** The radius of the handles at the rectangle's corners. */
    public float handleRadius = 8F;

    /** The area around the cropRect's corners where touches are recognized. */
    public float touchRadius;

    /** The bounds in which the cropRect can move. */
    public final android.graphics.RectF bounds = new android.graphics.RectF();

    /** The cropRect's aspect ratio. */
    public float aspectX = 0F;
    /**
     * Aspect lock is on only when both are positive; resizing then sets width to height × aspectX
     * and, after a side clamp, height to width × aspectY, so the two agree when their product is
     * 1, as with 16/9 and 9/16 for a 16:9 frame.
     */
    public float aspectY = 0F;

    /** Display the handles at the corners? */
    public boolean showHandles = true;

    /** The last touch point of the drag. */
    public float lastX = 0F;
    /**
     * Updated on every ACTION_MOVE, so each move applies only the delta since the previous event,
     * not since the touch went down.
     */
    public float lastY = 0F;

    /** The minimum allowed size for the crop rectangle. */
    public float minSize;

    /**
     * The part that is being dragged.
     * Values 0 to 3 refer to the four corners and -1 is for "move".
     * Value -2 is used to indicate that no move is ongoing.
     */
    public int dragHandle = -1;

    /**
     * Strict test: a point exactly on an edge, or any point when left >= right or top >= bottom,
     * counts as outside.
     */
    public static boolean isPointInRect(
        float x, float y,
        float left, float top, float right, float bottom
    ) {
        return (left < x && x < right && top < y && y < bottom);
    }

    /** If we drag beyond the handle's limits, we clamp the drag offset. */
    public final void clampDragOffset(int part, android.graphics.PointF offset) {
        // Works on copies of both components and writes them back at the end; offset is changed in
        // place so the caller reads the clamped step.
        float newOffsetX = offset.x;
        float newOffsetY = offset.y;

        // Note that left corner's coordinates refer to left/top corner and
        // right corner's coordinates refer to the right/bottom corner.
        float cornerCoordLeft = 0;
        float cornerCoordTop = 0;
        float boundsLeft = 0;
        float boundsRight = 0;
        float boundsTop = 0;
        float boundsBottom = 0;

        // Picks the dragged corner and the range it may reach: the outer limit is the matching
        // side of bounds, the inner limit keeps at least minSize to the opposite edge. For
        // example, corner 0 with left 100, right 300 and minSize 60 may move horizontally from
        // bounds.left to 240. A part outside 0–3 matches no case and leaves every value 0; onTouch
        // calls this only for 0–3.
        switch (part) {
            case 0: // Upper left handle
                cornerCoordLeft = cropRect.left;
                cornerCoordTop = cropRect.top;
                boundsLeft = this.bounds.left;
                boundsRight = cropRect.right - this.minSize;
                boundsTop = this.bounds.top;
                boundsBottom = cropRect.bottom - this.minSize;
                break;
            case 1: // Upper right handle
                cornerCoordLeft = cropRect.right;
                cornerCoordTop = cropRect.top;
                boundsLeft = cropRect.left + this.minSize;
                boundsRight = this.bounds.right;
                boundsTop = this.bounds.top;
                boundsBottom = cropRect.bottom - this.minSize;
                break;
            case 2: // Lower left handle
                cornerCoordLeft = cropRect.left;
                cornerCoordTop = cropRect.bottom;
                boundsLeft = this.bounds.left;
                boundsRight = cropRect.right - this.minSize;
                boundsTop = cropRect.top + this.minSize;
                boundsBottom = this.bounds.bottom;
                break;
            case 3: // Lower right handle
                cornerCoordLeft = cropRect.right;
                cornerCoordTop = cropRect.bottom;
                boundsLeft = cropRect.left + this.minSize;
                boundsRight = this.bounds.right;
                boundsTop = cropRect.top + this.minSize;
                boundsBottom = this.bounds.bottom;
                break;
        }

        // Each axis is checked only against the limit in its direction of travel. Example: corner
        // 0 at left 100 with limit 240 and offset.x 200 gives newPos 300, so the offset becomes
        // 140 and the edge stops at 240.
        if (newOffsetX < 0.0F) {
            float newPos = cornerCoordLeft + newOffsetX;
            if (newPos < boundsLeft) newOffsetX = boundsLeft - cornerCoordLeft;
        } else {
            float newPos = cornerCoordLeft + newOffsetX;
            if (boundsRight < newPos) {
                newOffsetX = boundsRight - cornerCoordLeft;
            }
        }

        // Same clamp on the vertical axis, using the top or bottom edge chosen above.
        if (newOffsetY < 0.0F) {
            float newPos = cornerCoordTop + newOffsetY;
            if (newPos < boundsTop) newOffsetY = boundsTop - cornerCoordTop;
        } else {
            float newPos = cornerCoordTop + newOffsetY;
            if (boundsBottom < newPos) {
                newOffsetY = boundsBottom - cornerCoordTop;
            }
        }

        offset.x = newOffsetX;
        offset.y = newOffsetY;
    }

    /**
     * Constructor.
     * @param context The context to use.
     */
    public CropView(android.content.Context context) {
        super(context);
        // Sizes below are in pixels scaled by Dimens.density; at density 2 the touch radius is 60
        // px and the handle radius 16 px.
        float density = Dimens.density;
        this.handleRadius *= density;
        this.touchRadius = 30.0F * density;
        // clampDragOffset and the aspect-locked branches use this to keep a dragged edge at least
        // one touch radius from the opposite one.
        this.minSize = this.touchRadius;
        this.frameColor = this.normalColor;
        // Shade colour is ColorMath.withAlpha applied to opaque black with 0.75.
        this.shadeColor = ColorMath.withAlpha(0.75F, 0xff000000);
        // onDraw returns while left <= -99999, so nothing is painted until setCropRect overwrites
        // this edge.
        this.cropRect.left = -99999F; // Don't paint frame yet.
        // With the view as its own listener, onTouch sees each event before the default handling,
        // which onTouch then invokes itself.
        this.setOnTouchListener(this);
    }

    /**
     * Set the crop rectangle.
     * @param r The crop rectangle to set, including this view's margins.
     */
    public final void setCropRect(android.graphics.RectF r) {
        // Shift the rectangle by this view's margins.
        android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams)
            getLayoutParams();
        // The cast needs this view's layout params to be MarginLayoutParams, otherwise it throws.
        // Copying r also replaces the sentinel left edge, which enables drawing; no invalidate is
        // issued here, so the new rectangle shows on the next redraw.
        this.cropRect.set(r);
        // Subtracting the left and top margins turns parent coordinates into view-local ones, e.g.
        // r.left 120 with leftMargin 20 gives cropRect.left 100.
        this.cropRect.left -= params.leftMargin;
        this.cropRect.top -= params.topMargin;
        this.cropRect.right -= params.leftMargin;
        this.cropRect.bottom -= params.topMargin;
    }

    @Override public final void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Skips painting while the view has no size or the constructor's sentinel is still in
        // cropRect.left.
        if (w <= 0 || h <= 0 || this.cropRect.left <= -99999F) return;

        // Clears the canvas to fully transparent before drawing.
        canvas.drawColor(0);

        android.graphics.Paint p = this.framePaint;
        p.setColor(this.frameColor);
        p.setStyle(android.graphics.Paint.Style.STROKE);
        p.setStrokeWidth(this.strokeWidth);
        p.setAntiAlias(true);

        // Fill image area outside the crop frame with a "shade" color.
        android.graphics.Path pth = this.framePath;
        // The shade is four rectangles that tile the view around cropRect without overlapping, so
        // the translucent fill has one uniform alpha. Example: view 400×400 and rect
        // 100,100–300,300 give top 0–400×0–100, left 0–100×100–400, bottom 100–400×300–400 and
        // right 300–400×100–300.
        pth.reset();
        p.setStyle(android.graphics.Paint.Style.FILL);
        p.setColor(this.shadeColor);
        pth.moveTo(0, 0); // Top
        pth.lineTo(w, 0);
        pth.lineTo(w, this.cropRect.top);
        pth.lineTo(0, this.cropRect.top);
        pth.close();
        pth.moveTo(0, this.cropRect.top); // Left
        pth.lineTo(this.cropRect.left, this.cropRect.top);
        pth.lineTo(this.cropRect.left, h);
        pth.lineTo(0, h);
        pth.close();
        pth.moveTo(this.cropRect.left, this.cropRect.bottom); // Bottom
        pth.lineTo(w, this.cropRect.bottom);
        pth.lineTo(w, h);
        pth.lineTo(this.cropRect.left, h);
        pth.close();
        pth.moveTo(this.cropRect.right, this.cropRect.top); // Right
        pth.lineTo(w, this.cropRect.top);
        pth.lineTo(w, this.cropRect.bottom);
        pth.lineTo(this.cropRect.right, this.cropRect.bottom);
        pth.close();
        canvas.drawPath(pth, p);

        // Now draw frame around crop area.
        pth.reset();
        // Drawn after the shade so the outline sits on top; the colour is reset because the shade
        // pass replaced it on the shared paint.
        pth.addRect(this.cropRect, android.graphics.Path.Direction.CW);
        p.setStyle(android.graphics.Paint.Style.STROKE);
        p.setColor(this.frameColor);
        canvas.drawPath(pth, p);

        // Draw the rule of thirds grid.
        pth.reset();
        // Lines at one and two thirds of height and width, in the current frame colour at half the
        // frame stroke width.
        pth.moveTo(this.cropRect.left, this.cropRect.top + this.cropRect.height() * 0.333F);
        pth.lineTo(this.cropRect.right, this.cropRect.top + this.cropRect.height() * 0.333F);

        pth.moveTo(this.cropRect.left, this.cropRect.top + this.cropRect.height() * 0.667F);
        pth.lineTo(this.cropRect.right, this.cropRect.top + this.cropRect.height() * 0.667F);

        pth.moveTo(this.cropRect.left + this.cropRect.width() * 0.333F, this.cropRect.top);
        pth.lineTo(this.cropRect.left + this.cropRect.width() * 0.333F, this.cropRect.bottom);

        pth.moveTo(this.cropRect.left + this.cropRect.width() * 0.667F, this.cropRect.top);
        pth.lineTo(this.cropRect.left + this.cropRect.width() * 0.667F, this.cropRect.bottom);

        p.setStrokeWidth(this.strokeWidth * 0.5F);
        canvas.drawPath(pth, p);
        pth.reset();

        // Filled circles centred on the corners, so each handle straddles the frame and half of it
        // lies over the shade.
        if (this.showHandles) {
            // Draw circles at the corners.
            pth.addCircle(
                this.cropRect.left, this.cropRect.top,
                this.handleRadius, android.graphics.Path.Direction.CCW
            );
            pth.addCircle(
                this.cropRect.right, this.cropRect.top,
                this.handleRadius, android.graphics.Path.Direction.CCW
            );
            pth.addCircle(
                this.cropRect.right, this.cropRect.bottom,
                this.handleRadius, android.graphics.Path.Direction.CCW
            );
            pth.addCircle(
                this.cropRect.left, this.cropRect.bottom,
                this.handleRadius, android.graphics.Path.Direction.CCW
            );
            p.setStyle(android.graphics.Paint.Style.FILL);
            canvas.drawPath(pth, p);
            pth.reset();
        }
        pth.reset();
    }

    @Override
    public final boolean onTouch(android.view.View v, android.view.MotionEvent event) {
        // A listener that consumes an event keeps the default handler from seeing it, so the event
        // is forwarded to onTouchEvent explicitly.
        v.onTouchEvent(event);
        // While disabled, the frame drops to the normal colour and the event is not consumed, so
        // no drag starts.
        if (!isEnabled()) {
            this.frameColor = this.normalColor;
            invalidate();
            return false;
        }

        float curX = event.getX();
        float curY = event.getY();
        switch (event.getAction()) {
            case android.view.MotionEvent.ACTION_DOWN: {
                // Determine whether the inside or a corner was touched.
                this.lastX = event.getX();
                this.lastY = event.getY();
                // -2 stays when the touch is neither inside nor in any corner box; MOVE events
                // then change nothing.
                int part = -2;
                // The inside test uses an inset of a quarter touch radius so touches near an edge
                // fall through to the corner tests. Example: touchRadius 60 gives inset 15; for a
                // rect from 100 to 300, a touch at (110,110) is not inside (needs > 115) but lies
                // in the upper-left box 40–160, so part 0.
                float screenFuzz = this.touchRadius * 0.25F;
                if(
                    this.lastX > this.cropRect.left + screenFuzz &&
                    this.lastX < this.cropRect.right - screenFuzz &&
                    this.lastY > this.cropRect.top + screenFuzz &&
                    this.lastY < this.cropRect.bottom - screenFuzz
                ) {
                    part = -1; // Touched inside the frame.
                } else if (
                    isPointInRect(
                        this.lastX, this.lastY,
                        this.cropRect.left - this.touchRadius,
                        this.cropRect.top - this.touchRadius,
                        this.cropRect.left + this.touchRadius,
                        this.cropRect.top + this.touchRadius
                    )
                ) {
                    // Corner boxes reach touchRadius past each corner and overlap once a side is
                    // shorter than twice touchRadius; the earlier test wins, so corner 0 beats 1,
                    // 2 and 3.
                    part = 0; // Touched upper left handle.
                } else if (
                    isPointInRect(
                        this.lastX, this.lastY,
                        this.cropRect.right - this.touchRadius,
                        this.cropRect.top - this.touchRadius,
                        this.cropRect.right + this.touchRadius,
                        this.cropRect.top + this.touchRadius
                    )
                ) {
                    part = 1; // Touched upper right handle.
                } else if (
                    isPointInRect(
                        this.lastX, this.lastY,
                        this.cropRect.left - this.touchRadius,
                        this.cropRect.bottom - this.touchRadius,
                        this.cropRect.left + this.touchRadius, this.cropRect.bottom + this.touchRadius
                    )
                ) {
                    part = 2; // Touched lower left handle.
                } else if (
                    isPointInRect(
                        this.lastX, this.lastY,
                        this.cropRect.right - this.touchRadius,
                        this.cropRect.bottom - this.touchRadius,
                        this.cropRect.right + this.touchRadius,
                        this.cropRect.bottom + this.touchRadius
                    )
                ) {
                    part = 3; // Touched lower right handle.
                }
                this.dragHandle = part;
                // Only a grabbed part switches to the active colour; a miss leaves the frame
                // unchanged.
                if (this.dragHandle >= -1) {
                    this.frameColor = this.activeColor;
                    invalidate();
                }
                break;
            }
            case android.view.MotionEvent.ACTION_MOVE: {
                // Determine how much the touch-point has moved.
                float localOffsetX = curX - this.lastX;
                float localOffsetY = curY - this.lastY;
                // The last point advances now, so the next MOVE measures from here.
                this.lastX = curX;
                this.lastY = curY;

                float minSize = this.minSize;
                android.graphics.RectF bounds = this.bounds;
                android.graphics.RectF cropRect = this.cropRect;
                // Mutable copy of the step; clampDragOffset may shorten it in place, while the
                // move case uses the raw local offsets.
                android.graphics.PointF offset = new android.graphics.PointF(
                    localOffsetX, localOffsetY
                );
                switch (this.dragHandle) {
                    case -2: // No handle selected.
                        break;
                    case -1: { // Moving inside the frame.
                        float newLeft = cropRect.left + localOffsetX;
                        float newRight = cropRect.right + localOffsetX;
                        float newTop = cropRect.top + localOffsetY;
                        float newBottom = cropRect.bottom + localOffsetY;
                        // New edges come from the old ones, which are written only at the end, so
                        // clamping keeps width and height. Example: bounds.left 0, rect 10–110,
                        // step −30 gives newLeft −20, clamped to 0 with newRight 100.
                        if (newLeft < this.bounds.left) {
                            newLeft = bounds.left;
                            newRight = bounds.left - cropRect.left + cropRect.right;
                        }
                        // If the rectangle is wider than bounds both horizontal checks fire and
                        // this one wins, aligning it to bounds.right; the vertical pair likewise
                        // favours bounds.bottom.
                        if (newRight > this.bounds.right) {
                            newLeft = bounds.right - cropRect.right + cropRect.left;
                            newRight = bounds.right;
                        }
                        if (newTop < this.bounds.top) {
                            newTop = bounds.top;
                            newBottom = bounds.top - cropRect.top + cropRect.bottom;
                        }
                        if (newBottom > this.bounds.bottom) {
                            newTop = bounds.bottom - cropRect.bottom + cropRect.top;
                            newBottom = bounds.bottom;
                        }
                        cropRect.left = newLeft;
                        cropRect.right = newRight;
                        cropRect.top = newTop;
                        cropRect.bottom = newBottom;
                        break;
                    }
                    case 0: // Top left handle.
                        // With aspect lock only the top edge follows the drag: it moves by the
                        // step's length, up when the larger component points left or up and down
                        // otherwise, with a tie decided by y. Example: step (−3, 4) has length 5
                        // and y dominates downward, so top moves down 5.
                        if (this.aspectX > 0F && this.aspectY > 0F) {
                            float diagLen = (float) AppUtils.distance(
                                0.0F, 0.0F, offset.x, offset.y
                            );
                            boolean grow = Math.abs(offset.x) > Math.abs(offset.y)
                                ? offset.x < 0.0F : offset.y < 0.0F;
                            cropRect.top += diagLen * (grow ? -1.0F : 1.0F);
                            // Top is held within bounds and at least minSize above bottom; width
                            // then follows from height × aspectX, e.g. height 90 with aspectX 16/9
                            // gives 160.
                            if (cropRect.top < this.bounds.top) {
                                cropRect.top = bounds.top;
                            } else if (cropRect.bottom - minSize < cropRect.top) {
                                cropRect.top = cropRect.bottom - minSize;
                            }
                            cropRect.left = cropRect.right - cropRect.height() * (float)this.aspectX;
                            // If the derived left edge passes bounds, left is pinned and height
                            // recomputed from the new width × aspectY, which moves top instead.
                            if (cropRect.left < this.bounds.left) {
                                cropRect.left = bounds.left;
                                cropRect.top = cropRect.bottom -
                                    cropRect.width() * (float)this.aspectY;
                            }
                        } else {
                            // Free resize: clamp the step so the corner stays in bounds and at
                            // least minSize from the opposite edges, then move the two edges that
                            // meet at this corner.
                            clampDragOffset(this.dragHandle, offset);
                            cropRect.left += offset.x;
                            cropRect.top += offset.y;
                        }
                        break;
                    case 1: // Top right handle.
                        // Mirror of the top-left case: a dominant rightward or upward step
                        // enlarges, and the right edge is derived from height.
                        if (this.aspectX > 0F && this.aspectY > 0F) {
                            float diagLen = (float) AppUtils.distance(
                                0.0F, 0.0F, offset.x, offset.y
                            );
                            boolean grow = Math.abs(offset.x) > Math.abs(offset.y)
                                ? offset.x > 0.0F : offset.y < 0.0F;
                            cropRect.top += diagLen * (grow ? -1.0F : 1.0F);
                            if (cropRect.top < this.bounds.top) {
                                cropRect.top = bounds.top;
                            } else if (cropRect.bottom - minSize < cropRect.top) {
                                cropRect.top = cropRect.bottom - minSize;
                            }
                            cropRect.right = cropRect.left + cropRect.height() * (float)this.aspectX;
                            if (cropRect.right > this.bounds.right) {
                                cropRect.right = bounds.right;
                                cropRect.top = cropRect.bottom -
                                    cropRect.width() * (float)this.aspectY;
                            }
                        } else {
                            clampDragOffset(this.dragHandle, offset);
                            cropRect.right += offset.x;
                            cropRect.top += offset.y;
                        }
                        break;
                    case 2: // Bottom left handle.
                        // Here the bottom edge follows the drag: a dominant rightward or upward
                        // step moves it up and shrinks the rectangle, a leftward or downward one
                        // enlarges it.
                        if (this.aspectX > 0F && this.aspectY > 0F) {
                            float diagLen = (float) AppUtils.distance(
                                0.0F, 0.0F, offset.x, offset.y
                            );
                            boolean grow = Math.abs(offset.x) > Math.abs(offset.y)
                                ? offset.x > 0.0F : offset.y < 0.0F;
                            cropRect.bottom += diagLen * (grow ? -1.0F : 1.0F);
                            // Bottom stays within bounds and at least minSize below top before the
                            // left edge is derived from height.
                            if (cropRect.bottom > this.bounds.bottom) {
                                cropRect.bottom = bounds.bottom;
                            } else if (cropRect.top + minSize > cropRect.bottom) {
                                cropRect.bottom = cropRect.top + minSize;
                            }
                            cropRect.left = cropRect.right - cropRect.height() * (float)this.aspectX;
                            // On a side clamp the bottom edge, not the top, is recomputed from
                            // width × aspectY.
                            if (cropRect.left < this.bounds.left) {
                                cropRect.left = bounds.left;
                                cropRect.bottom = cropRect.top +
                                    cropRect.width() * (float)this.aspectY;
                            }
                        } else {
                            clampDragOffset(this.dragHandle, offset);
                            cropRect.left += offset.x;
                            cropRect.bottom += offset.y;
                        }
                        break;
                    case 3: // Bottom right handle.
                        // A dominant rightward or downward step lowers the bottom edge and
                        // enlarges the rectangle; a leftward or upward one shrinks it.
                        if (this.aspectX > 0F && this.aspectY > 0F) {
                            float diagLen = (float) AppUtils.distance(
                                0.0F, 0.0F, offset.x, offset.y
                            );
                            // Larger drag movement value decides resize action.
                            if (Math.abs(offset.x) > Math.abs(offset.y)) {
                                boolean grow = offset.x < 0.0F;
                                cropRect.bottom += diagLen * (grow ? -1.0F : 1.0F);
                            } else {
                                boolean grow = offset.y < 0.0F;
                                cropRect.bottom += diagLen * (grow ? -1.0F : 1.0F);
                            }
                            if (cropRect.bottom > this.bounds.bottom) {
                                cropRect.bottom = bounds.bottom;
                            } else if (cropRect.top + minSize > cropRect.bottom) {
                                cropRect.bottom = cropRect.top + minSize;
                            }
                            // Right edge derived from height; it is pinned to bounds.right, with
                            // bottom recomputed, if it overflows.
                            cropRect.right = cropRect.left + cropRect.height() * (float)this.aspectX;
                            if (cropRect.right > this.bounds.right) {
                                cropRect.right = bounds.right;
                                cropRect.bottom = cropRect.top +
                                    cropRect.width() * (float)this.aspectY;
                            }
                        } else {
                            clampDragOffset(this.dragHandle, offset);
                            cropRect.right += offset.x;
                            cropRect.bottom += offset.y;
                        }
                        break;
                }
                // Redraws after every MOVE, including when no part is grabbed.
                invalidate();
                break;
            }
            // UP and every other action, such as cancel, restore the normal colour; dragHandle
            // keeps its value until the next DOWN replaces it.
            case android.view.MotionEvent.ACTION_UP:
            default:
                this.frameColor = this.normalColor;
                invalidate();
                break;
        }
        // Consuming every event while enabled, including DOWN, keeps the rest of the gesture's
        // MOVE and UP events coming to this listener.
        return true;
    }
}
