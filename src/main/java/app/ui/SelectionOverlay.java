/*
 * Draws a selection shape over the editing canvas and lets the user move, resize and rotate it
 * with one or two fingers, using four child handle views as grab points. The shapes are a circle,
 * an oval, a rectangle, one or two lines, or double outlines. onTouchEvent and handleMultiTouch
 * edit the shared bounds and rotation fields in screen coordinates. applyShape then repositions
 * and restyles the handles, invalidate triggers onDraw, and applyTransform converts the result
 * into layer-0 coordinates and writes it into the activity's paint parameters. The listener must
 * be the MainActivity, because applyTransform, bringHandlesToFront and updateLayerOrder cast it;
 * with a null listener those three do nothing. A gesture starts by fading the outline in and
 * detaching several activity views, and ends by fading it out, applying with commit false and
 * putting views back after the overlay.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import brush.Brush;
import metrics.Dimens;
import app.core.EditCanvasView;
import files.FileNames;
import app.image.AppUtils;
import paint.PaintParams;
import brush.BrushSettings;
import app.brush.ColorValues;
import app.brush.EffectValues;
import jp.eltabex.android.glittereditor.MainActivity;

/**
 * Mode codes used here: -1 draws nothing and ignores touches, 1 to 7 select the plain shapes in
 * onDraw, and codes above 1000 select variants whose handles carry their own brushes and circle
 * backgrounds and highlight with the normal text colour.
 */
public final class SelectionOverlay extends FrameLayout {
    /**
     * Code 0 has no case in applyShape or onDraw, so in this mode no outline is drawn and no
     * handle is positioned.
     */
    public static final int MODE_NONE = 0;

    /**
     * Every method that uses this casts it to MainActivity, so any other implementation makes
     * those casts throw ClassCastException; null turns applyTransform, bringHandlesToFront and
     * updateLayerOrder into no-ops.
     */
    public ColorListener listener =
            null;
    /**
     * Colour set for handles and highlights; the constructor takes the handle colour from this
     * instance, while the outline colour starts from Dimens.defaultScheme.
     */
    public ColorScheme colors =
            new ColorScheme();

    /**
     * Outline colour for onDraw; its top byte is the alpha that fadeHandles reads to decide
     * whether a fade is needed, and fadeHandles resets it to the accent colour before animating.
     */
    public int strokeColor;
    /**
     * Current shape code, written by applyShape and read by drawing, hit-testing and the move
     * handlers.
     */
    public int mode;
    /**
     * Reused by onDraw, which resets colour, style, width and anti-aliasing on every draw.
     */
    public final Paint paint;
    /**
     * Selection rectangle in overlay coordinates before rotation; drawing and hit-testing rotate
     * it by rotation degrees about its centre.
     */
    public final RectF bounds;
    public final RectF tempRect;
    /**
     * Rotation in degrees; gestures add to it without wrapping, and only the 45-degree step passes
     * it through normalizeAngle.
     */
    public float rotation;
    /**
     * Outline width in pixels; modes 4 and 5 also use half of it to offset their lines.
     */
    public float strokeWidth;

    public final boolean multiTouchEnabled;
    public final boolean rotateEnabled;
    /**
     * Upper limits for pinch and 1002/1003 scaling: a new size must be strictly below both, or the
     * whole step is dropped rather than clamped.
     */
    public final float maxWidth;
    public final float maxHeight;
    /**
     * Cleared by setShapeAndFade for mode 1001; it gates only pinch scaling in handleMultiTouch,
     * not handle drags.
     */
    public boolean scaleEnabled;
    /**
     * The four handles in constructor order, tags 0 to 3; applyShape places them at axis ends,
     * corners or the centre depending on the mode.
     */
    public ShapeView handleTopLeft;
    public ShapeView handleTopRight;
    public ShapeView handleBottomLeft;
    public ShapeView handleBottomRight;
    public final boolean touchEnabled;
    /**
     * Previous touch position, or the two-finger midpoint after handleMultiTouch; every
     * single-pointer move is the delta from it, so it is replaced after each event.
     */
    public PointF lastTouch;
    /**
     * Pointer count of the previous handled event, or -1 after a release; changes are applied only
     * when the count matches, so the first event after a count change just records a baseline.
     */
    public int activePointers;
    /**
     * Finger spacing of the previous two-finger event; -1 means no baseline, and the lastDistance
     * > 0 check then skips scaling for the next pinch event.
     */
    public double lastDistance;
    /**
     * Set by handleMultiTouch and cleared on release; while true, single-pointer events only
     * translate the selection and skip handle hit-testing.
     */
    public boolean dragging;
    /**
     * Both pointer positions from the previous two-finger event, used to measure how far the line
     * between the fingers has turned.
     */
    public float prevX1, prevY1, prevX2, prevY2;
    /**
     * Handle grabbed at ACTION_DOWN: 0 for none, in which case moves translate the whole shape; 1
     * to 4 for a handle; -1 briefly after a rotation step, before it is reset to 0.
     */
    public int hitArea;
    /**
     * Half the side of the square hit box around a touch; the default of 20 is replaced by half
     * the handle size in the constructor.
     */
    public float hitRadius;

    public SelectionOverlay(Context ctx) {
        super(ctx, null);
        strokeColor = Dimens.defaultScheme.accentColor;
        // The selection starts as mode 5, the two-line shape, until applyShape sets another code.
        mode = 5;
        bounds = new RectF();
        rotation = 0;
        strokeWidth = 2.0f;
        multiTouchEnabled = true;
        rotateEnabled = true;
        maxWidth = 999999.0f;
        maxHeight = 999999.0f;
        scaleEnabled = true;
        touchEnabled = true;
        lastTouch = new PointF();
        // -1 in both counters means there is no previous event to compare against.
        activePointers = -1;
        lastDistance = -1;
        dragging = false;
        prevX1 = prevY1 = prevX2 = prevY2 = 0;
        hitArea = 0;
        hitRadius = 20;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempRect = new RectF();

        int handleSize = Dimens.handleSize;
        // Overwrites the earlier default, so a handle counts as hit when its centre is within half
        // a handle size of the finger on both axes.
        hitRadius = handleSize * 0.5f;
        // The loop index becomes the view tag and picks the field, so tag 0 is handleTopLeft and
        // tag 3 is handleBottomRight.
        for (int i = 0; i < 4; i++) {
            ShapeView h = new ShapeView(getContext());
            h.setTag(i);
            h.setLayoutParams(new LayoutParams(handleSize, handleSize));
            int color = colors.accentColor;
            // Each handle gets its own new Brush, which applyShape later edits field by field
            // through getShapeData.
            h.setShapeData(new Brush(0, 26000, 0.7f, color, color, Dimens.handleOutline, 0.0f, 0.5f, 0.0f, 0));

            switch (i) {
                case 0:
                    handleTopLeft = h;
                    break;
                case 1:
                    handleTopRight = h;
                    break;
                case 2:
                    handleBottomLeft = h;
                    break;
                case 3:
                    handleBottomRight = h;
                    break;
            }
            AppUtils.addChildView(this, h);
        }
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }

    /**
     * Resting handle colour: normal text colour for codes above 1000, accent colour otherwise;
     * release paths restore it after a highlight.
     */
    public final int currentColor() {
        return (mode > 1000) ? colors.normalTextColor : colors.accentColor;
    }

    /**
     * Applies one colour to all four handles; it is called with currentColor() at rest and with a
     * highlight colour while a handle is held.
     */
    public final void updateHandles(int color) {
        handleTopLeft.setUniformColor(color, true);
        handleTopRight.setUniformColor(color, true);
        handleBottomLeft.setUniformColor(color, true);
        handleBottomRight.setUniformColor(color, true);
    }

    /**
     * Converts the screen-space bounds into layer-0 coordinates and stores them, with the
     * rotation, in the parameter set that matches the edited selection's tool. It then passes
     * commit to updateSelection; moves call it with true and releases with false.
     */
    public final void applyTransform(boolean commit) {
        ColorListener cb = listener;
        if (cb == null) return;

        MainActivity act = (MainActivity) cb;
        RectF r = bounds;
        float rot = rotation;
        // The tool ordinal picks the target: 3 writes tp.blur, 4 writes tp.sepia, 5 to 8 write the
        // mosaic, point, line or spoidon settings, and any other ordinal writes nothing.
        int tool = FileNames.ordinalOf(act.editedSelection.tool);

        float alpha = act.editCanvas.getLayerScale(0);
        // Screen-to-layer factor: alpha is the screen size of a layer-0 pixel, so alpha 2 gives 0.5.
        float scale = 1.0f / alpha;

        // Origin of layer 0
        EditCanvasView canvas = act.editCanvas;
        // The renderer fills center with layer 0's screen position, which is subtracted from each
        // edge before scaling in the blur and sepia cases.
        PointF center = new PointF();
        canvas.renderer.getPosition(0, center);
        float cx = center.x, cy = center.y;

        PaintParams tp = act.editedPaintParams;
        float left, top, right, bottom, w;

        switch (tool) {
            case 5:
                BrushSettings mosaic = tp.mosaic;
                // For the BrushSettings tools, the screen rectangle, scale and origin are handed
                // to setFromRect, and only the rotation is written directly.
                mosaic.setFromRect(r, scale, center);
                mosaic.fifthLevel = rot;
                break;
            case 8:
                BrushSettings spoidon = tp.spoidon;
                spoidon.setFromRect(r, scale, center);
                spoidon.fifthLevel = rot;
                break;
            case 6:
                BrushSettings point = tp.point;
                point.setFromRect(r, scale, center);
                point.fifthLevel = rot;
                break;
            case 7:
                BrushSettings line = tp.line;
                line.setFromRect(r, scale, center);
                line.fifthLevel = rot;
                break;
            case 3:
                EffectValues ev = tp.blur;
                // Each edge is shifted to the layer origin and then scaled; with origin (100, 50),
                // alpha 2 and bounds 300,150,500,250, left becomes 100, top 50, right 200 and
                // bottom 100.
                left = (r.left - cx) * scale;
                top = (r.top - cy) * scale;
                right = (r.right - cx) * scale;
                bottom = (r.bottom - cy) * scale;
                // Blur stores half-extents and a centre; continuing the example, third is 50,
                // fourth 25, first 150 and second 75. Math.abs keeps the half-sizes positive even
                // if the edges are reversed.
                ev.thirdLevel = Math.abs(right - left) * 0.5f;
                w = ev.fourthLevel = Math.abs(bottom - top) * 0.5f;
                ev.firstLevel = left + ev.thirdLevel;
                ev.secondLevel = top + w;
                ev.fifthLevel = rot;
                break;
            // Although written before case 4, default is taken only for ordinals with no case
            // label, so tool 4 still reaches its own case.
            default:
                // no-op
                break;
            case 4:
                ColorValues cv = tp.sepia;
                left = (r.left - cx) * scale;
                top = (r.top - cy) * scale;
                right = (r.right - cx) * scale;
                // Sepia stores a single half-width; the height is never read, and the vertical
                // centre is top plus half the width, giving 50 and a centre of (150, 100) with the
                // numbers above.
                w = cv.thirdLevel = Math.abs(right - left) * 0.5f;
                cv.firstLevel = left + w;
                cv.secondLevel = top + w;
                cv.fourthLevel = rot;
                break;
        }
        // Runs for every tool, including ordinals that wrote nothing above.
        act.updateSelection(commit);
    }

    /**
     * Removes five activity views from their parents at the start of a gesture; updateLayerOrder
     * inserts some of them after the overlay again when the gesture ends.
     */
    public final void bringHandlesToFront() {
        ColorListener cb = listener;
        if (cb != null) {
            MainActivity act = (MainActivity) cb;
            AppUtils.detachFromParent(act.blurOptionsBar);
            AppUtils.detachFromParent(act.blurTintOptionsBar);
            AppUtils.detachFromParent(act.buttonBar);
            AppUtils.detachFromParent(act.adjustmentGroup);
            AppUtils.detachFromParent(act.gradationScroller);
        }
    }

    /**
     * Calls the activity's toggleLayerVisibility on the overlay, then inserts views after the
     * overlay in the root layout. The tint options bar and button bar are always inserted,
     * adjustmentGroup when the activity's currentMode is 1 or 2, and gradationScroller when it is
     * 3. It reads the activity's currentMode, not this view's mode field.
     */
    public final void updateLayerOrder() {
        ColorListener cb = listener;
        if (cb == null) return;

        MainActivity act = (MainActivity) cb;
        act.toggleLayerVisibility(act.selectionOverlay);
        AppUtils.addViewAfter(act.rootLayout, act.blurTintOptionsBar, act.selectionOverlay);
        AppUtils.addViewAfter(act.rootLayout, act.buttonBar, act.selectionOverlay);

        int m = act.currentMode;
        if (m != 1 && m != 2) {
            if (m == 3) {
                AppUtils.addViewAfter(act.rootLayout, act.gradationScroller, act.selectionOverlay);
            }
        } else {
            AppUtils.addViewAfter(act.rootLayout, act.adjustmentGroup, act.selectionOverlay);
        }
    }

    /**
     * Animates over 250 ms, from 1 to 0 when hiding and from 0 to 1 when showing, through a
     * FadeUpdateListener whose second argument gives the direction.
     */
    public final void fadeHandles(boolean hide) {
        // Alpha is the top byte of strokeColor: a colour starting 0xFF gives 255, so a show
        // request returns at once, and one starting 0x00 gives 0, so a hide request does.
        int alpha = (strokeColor >> 24) & 0xFF;
        ValueAnimator anim;
        if (hide) {
            if (alpha <= 0) return;
            // The base colour is reset to the accent colour before each fade starts.
            strokeColor = colors.accentColor;
            anim = ValueAnimator.ofFloat(1.0f, 0.0f);
            anim.setDuration(250L);
            anim.addUpdateListener(new FadeUpdateListener(this, 0));
            anim.start();
        } else {
            if (alpha >= 255) return;
            strokeColor = colors.accentColor;
            anim = ValueAnimator.ofFloat(0.0f, 1.0f);
            anim.setDuration(250L);
            anim.addUpdateListener(new FadeUpdateListener(this, 1));
            anim.start();
        }
    }

    /**
     * Pinch handler that reads only pointers 0 and 1. The first event with a new pointer count
     * only stores a baseline. Later events with the same count scale the bounds about their centre
     * by the change in finger spacing and rotate by the turn of the finger line, then redraw and
     * apply with commit true.
     */
    public final void handleMultiTouch(MotionEvent e) {
        if (!multiTouchEnabled) return;
        int pc = e.getPointerCount();
        // Indices 0 and 1 must exist; onTouchEvent calls this only when more than one pointer is
        // down.
        float x1 = e.getX(0), y1 = e.getY(0);
        float x2 = e.getX(1), y2 = e.getY(1);
        double curDist = AppUtils.distance(x1, y1, x2, y2);
        // Fingers 10 px apart or closer are ignored without updating the baseline, so the next
        // accepted event compares with the last accepted one.
        if (curDist <= 10.0) return;

        PointF mid = new PointF();
        // The midpoint becomes lastTouch. After a finger lifts, the one-finger drag starts from
        // here, and because activePointers then differs, its first event re-baselines instead of
        // jumping.
        mid.set((x1 + x2) * 0.5f, (y1 + y2) * 0.5f);

        // Only a matching pointer count applies a change; adding or lifting a finger skips
        // straight to storing the new baseline.
        if (activePointers == pc) {
            if (scaleEnabled && curDist > 0) {
                if (lastDistance > 0) {
                    // Example: spacing 100 before and 120 now, with bounds 200 by 100, gives ratio
                    // 1.2 and a new size of 240 by 120; each side moves out by dw 20 or dh 10, so
                    // the centre stays put.
                    float ratio = (float) (curDist / lastDistance);
                    float w = bounds.width(), h = bounds.height();
                    float nw = w * ratio, nh = ratio * h;
                    if (maxWidth > nw && maxHeight > nh) {
                        float dw = (nw - w) * 0.5f, dh = (nh - h) * 0.5f;
                        bounds.left -= dw;
                        bounds.top -= dh;
                        bounds.right += dw;
                        bounds.bottom += dh;
                    }
                }
            }
            if (rotateEnabled) {
                // Angle of the line from pointer 0 to pointer 1, now and at the previous event, in
                // degrees from atan2; their difference is the turn since then.
                float angleNow = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
                float angleBefore = (float) Math.toDegrees(Math.atan2(prevY2 - prevY1, prevX2 - prevX1));
                // normalizeAngle handles the wrap at plus or minus 180: going from 170 to -170
                // gives -340, which becomes 20.
                float delta = normalizeAngle(angleNow - angleBefore);
                rotation += delta;
            }
            // Repositions the handles for the new bounds before the redraw and the apply.
            applyShape(mode, bounds.left, bounds.top, bounds.right, bounds.bottom, rotation);
            invalidate();
            applyTransform(true);
        }
        // The baseline for the next event is stored whether or not a change was applied above.
        lastTouch = mid;
        lastDistance = curDist;
        activePointers = pc;
        dragging = true;
        prevX1 = x1;
        prevY1 = y1;
        prevX2 = x2;
        prevY2 = y2;
    }

    /**
     * Wraps by at most one turn, so results fall within -180 to 180 only for inputs between -540
     * and 540; exactly -180 and 180 come back unchanged.
     */
    public static float normalizeAngle(float deg) {
        if (deg < -180) deg += 360;
        else if (deg > 180) deg -= 360;
        return deg;
    }

    /**
     * Stores the shape and lays out the handles. For codes below 1000, including -1, every handle
     * brush is first reset to the plain style and its background cleared. Codes above 1000 keep
     * their previous styling, which the matching case below overwrites. Handles are centred at
     * axis ends, corners or the centre of the unrotated bounds.
     */
    public final void applyShape(int shapeMode, float l, float t, float r, float b, float rot) {
        mode = shapeMode;
        bounds.left = l;
        bounds.top = t;
        bounds.right = r;
        bounds.bottom = b;
        rotation = rot;

        // Each brush from getShapeData is edited in place, and setBackground(null) drops the
        // circle backgrounds set by the codes above 1000.
        if (shapeMode < 1000) {
            Brush bdata = handleTopLeft.getShapeData();
            bdata.kind = 0;
            bdata.shapeId = 26000;
            bdata.ratio = 0.5f;
            bdata.scale = 0.7f;
            bdata.fillColor = (bdata.strokeColor = colors.accentColor);
            handleTopLeft.setBackground(null);

            bdata = handleTopRight.getShapeData();
            bdata.kind = 0;
            bdata.shapeId = 26000;
            bdata.ratio = 0.5f;
            bdata.scale = 0.7f;
            bdata.fillColor = (bdata.strokeColor = colors.accentColor);
            handleTopRight.setBackground(null);

            bdata = handleBottomLeft.getShapeData();
            bdata.kind = 0;
            bdata.shapeId = 26000;
            bdata.ratio = 0.5f;
            bdata.scale = 0.7f;
            bdata.fillColor = (bdata.strokeColor = colors.accentColor);
            handleBottomLeft.setBackground(null);

            bdata = handleBottomRight.getShapeData();
            bdata.kind = 0;
            bdata.shapeId = 26000;
            bdata.ratio = 0.5f;
            bdata.scale = 0.7f;
            bdata.fillColor = (bdata.strokeColor = colors.accentColor);
            handleBottomRight.setBackground(null);
        }

        // -1 passes true for every handle and returns before any positioning, so the handles keep
        // their last positions.
        if (mode == -1) {
            AppUtils.setVisibleOrHidden(handleTopLeft, true);
            AppUtils.setVisibleOrHidden(handleTopRight, true);
            AppUtils.setVisibleOrHidden(handleBottomLeft, true);
            AppUtils.setVisibleOrHidden(handleBottomRight, true);
            return;
        }

        // Positions use bounds values truncated to int, so a centre x of 150.7 becomes 150.
        switch (mode) {
            case 1:
            case 2:
                AppUtils.setVisibleOrHidden(handleTopLeft, false);
                AppUtils.setVisibleOrHidden(handleTopRight, false);
                AppUtils.setVisibleOrHidden(handleBottomLeft, false);
                AppUtils.setVisibleOrHidden(handleBottomRight, false);
                // Modes 1 and 2 put the handles at the left, right, top and bottom ends of the
                // axes.
                positionHandle(handleTopLeft, (int) bounds.left, (int) bounds.centerY());
                positionHandle(handleTopRight, (int) bounds.right, (int) bounds.centerY());
                positionHandle(handleBottomLeft, (int) bounds.centerX(), (int) bounds.top);
                positionHandle(handleBottomRight, (int) bounds.centerX(), (int) bounds.bottom);
                break;

            case 3:
                AppUtils.setVisibleOrHidden(handleTopLeft, false);
                AppUtils.setVisibleOrHidden(handleTopRight, false);
                AppUtils.setVisibleOrHidden(handleBottomLeft, false);
                AppUtils.setVisibleOrHidden(handleBottomRight, false);
                // Mode 3 puts the handles on the four corners.
                positionHandle(handleTopLeft, (int) bounds.left, (int) bounds.top);
                positionHandle(handleTopRight, (int) bounds.right, (int) bounds.top);
                positionHandle(handleBottomLeft, (int) bounds.left, (int) bounds.bottom);
                positionHandle(handleBottomRight, (int) bounds.right, (int) bounds.bottom);
                break;

            case 4:
            case 5:
                AppUtils.setVisibleOrHidden(handleTopLeft, false);
                AppUtils.setVisibleOrHidden(handleTopRight, false);
                AppUtils.setVisibleOrHidden(handleBottomLeft, true);
                AppUtils.setVisibleOrHidden(handleBottomRight, true);
                // Modes 4 and 5 use two positions, the centre and the right edge, which match the
                // two hit targets in onTouchEvent; the bottom handles keep their old positions.
                positionHandle(handleTopLeft, (int) bounds.centerX(), (int) bounds.centerY());
                positionHandle(handleTopRight, (int) bounds.right, (int) bounds.centerY());
                break;

            case 6:
            case 7:
                AppUtils.setVisibleOrHidden(handleTopLeft, true);
                AppUtils.setVisibleOrHidden(handleTopRight, true);
                AppUtils.setVisibleOrHidden(handleBottomLeft, true);
                AppUtils.setVisibleOrHidden(handleBottomRight, true);
                // Modes 6 and 7 use the same axis-end positions as modes 1 and 2, with a different
                // visibility flag.
                positionHandle(handleTopLeft, (int) bounds.left, (int) bounds.centerY());
                positionHandle(handleTopRight, (int) bounds.right, (int) bounds.centerY());
                positionHandle(handleBottomLeft, (int) bounds.centerX(), (int) bounds.top);
                positionHandle(handleBottomRight, (int) bounds.centerX(), (int) bounds.bottom);
                break;

            default:
                // Nested switch for the codes above 1000; any other code positions nothing.
                switch (mode) {
                    case 1001:
                        AppUtils.setVisibleOrHidden(handleTopLeft, false);
                        AppUtils.setVisibleOrHidden(handleTopRight, false);
                        AppUtils.setVisibleOrHidden(handleBottomLeft, true);
                        AppUtils.setVisibleOrHidden(handleBottomRight, true);
                        // 1001 uses axis-end positions like mode 1, then restyles the two handles
                        // on the horizontal axis.
                        positionHandle(handleTopLeft, (int) bounds.left, (int) bounds.centerY());
                        positionHandle(handleTopRight, (int) bounds.right, (int) bounds.centerY());
                        positionHandle(handleBottomLeft, (int) bounds.centerX(), (int) bounds.top);
                        positionHandle(handleBottomRight, (int) bounds.centerX(), (int) bounds.bottom);

                        // style handles
                        Brush hb1 = handleTopLeft.getShapeData();
                        hb1.kind = 1;
                        hb1.shapeId = 103;
                        hb1.ratio = 0.0f;
                        hb1.scale = 0.8f;
                        hb1.fillColor = (hb1.strokeColor = colors.normalTextColor);
                        handleTopLeft.setBackground(AppUtils.createCircleDrawable(colors.accentColor));

                        Brush hb2 = handleTopRight.getShapeData();
                        hb2.kind = 1;
                        hb2.shapeId = 151;
                        hb2.ratio = 0.0f;
                        hb2.scale = 0.8f;
                        hb2.fillColor = (hb2.strokeColor = colors.normalTextColor);
                        // The top-right handle gets a sweep-gradient circle instead of an accent
                        // circle, centred at half the handle's width and height as read at this
                        // call.
                        int[] gradColors = new int[]{0xFFFFA6FF, 0xFFFFFFA6, 0xFFB3CDFF};
                        View gradView = handleTopRight;
                        int w = AppUtils.getViewWidth(gradView);
                        int h2 = AppUtils.getViewHeight(handleTopRight);
                        CircleDrawable gradCircle = new CircleDrawable();
                        SweepGradient sweep = new SweepGradient(w * 0.5f, h2 * 0.5f, gradColors, (float[]) null);
                        gradCircle.shader = sweep;
                        gradView.setBackground(gradCircle);
                        break;

                    case 1002:
                    case 1003:
                        AppUtils.setVisibleOrHidden(handleTopLeft, false);
                        AppUtils.setVisibleOrHidden(handleTopRight, false);
                        AppUtils.setVisibleOrHidden(handleBottomLeft, false);
                        AppUtils.setVisibleOrHidden(handleBottomRight, false);
                        positionHandle(handleTopLeft, (int) bounds.left, (int) bounds.top);
                        positionHandle(handleTopRight, (int) bounds.right, (int) bounds.top);
                        positionHandle(handleBottomLeft, (int) bounds.left, (int) bounds.bottom);
                        positionHandle(handleBottomRight, (int) bounds.right, (int) bounds.bottom);

                        Brush hb3 = handleTopLeft.getShapeData();
                        hb3.kind = 1;
                        hb3.shapeId = 103;
                        hb3.ratio = 0.0f;
                        hb3.scale = 0.8f;
                        hb3.fillColor = (hb3.strokeColor = colors.normalTextColor);
                        handleTopLeft.setBackground(AppUtils.createCircleDrawable(colors.accentColor));

                        Brush hb4 = handleBottomLeft.getShapeData();
                        hb4.kind = 1;
                        hb4.shapeId = 151;
                        hb4.ratio = 0.0f;
                        hb4.scale = 0.8f;
                        hb4.fillColor = (hb4.strokeColor = colors.normalTextColor);
                        handleBottomLeft.setBackground(AppUtils.createCircleDrawable(colors.accentColor));

                        Brush hb5 = handleBottomRight.getShapeData();
                        hb5.kind = 1;
                        hb5.shapeId = 105;
                        hb5.ratio = 0.0f;
                        hb5.scale = 0.8f;
                        hb5.fillColor = (hb5.strokeColor = colors.normalTextColor);
                        handleBottomRight.setBackground(AppUtils.createCircleDrawable(colors.accentColor));

                        Brush hb6 = handleTopRight.getShapeData();
                        hb6.kind = 1;
                        // The top-right shape id is the only layout or styling difference between
                        // 1002 and 1003.
                        hb6.shapeId = (mode == 1003) ? 106 : 104;
                        hb6.ratio = 0.0f;
                        hb6.scale = 0.8f;
                        hb6.fillColor = (hb6.strokeColor = colors.normalTextColor);
                        handleTopRight.setBackground(AppUtils.createCircleDrawable(colors.accentColor));
                        break;
                }
                break;
        }
    }

    /**
     * x and y are handed straight to AppUtils.centerViewAt, in the same overlay coordinates as
     * bounds.
     */
    public static void positionHandle(ShapeView h, int x, int y) {
        AppUtils.centerViewAt(h, x, y);
    }

    /**
     * Shows a new shape: pinch scaling is disabled only for 1001, then the handles are laid out,
     * given their resting colour, and the outline is faded in.
     */
    public final void setShapeAndFade(int shapeMode, float l, float t, float r, float b, float rot) {
        scaleEnabled = shapeMode != 1001;
        applyShape(shapeMode, l, t, r, b, rot);
        updateHandles(currentColor());
        fadeHandles(false);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // -1 draws only what FrameLayout itself draws, with no outline.
        if (mode == -1) {
            super.onDraw(canvas);
            return;
        }
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        // The canvas is rotated about the bounds centre and is not restored in this method, so
        // every shape below is drawn in the rotated frame.
        canvas.rotate(rotation, bounds.centerX(), bounds.centerY());

        float margin;
        float diagonal;
        switch (mode) {
            case 1:
                // The radius comes from the width alone; the height of bounds does not affect the
                // circle.
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() * 0.5f, paint);
                return;
            case 2:
                canvas.drawOval(bounds, paint);
                return;
            case 3:
                canvas.drawRect(bounds, paint);
                return;
            case 4: {
                // One line half a stroke to the right of bounds.right, extended by the view's
                // diagonal above and below so it still crosses the whole view at any rotation; a
                // 300 by 400 view gives a diagonal of 500.
                margin = strokeWidth * 0.5f;
                float width = getWidth();
                float height = getHeight();
                diagonal = (float) Math.sqrt(height * height + width * width);
                canvas.drawLine(bounds.right + margin, bounds.top - diagonal, margin + bounds.right, bounds.bottom + diagonal, paint);
                return;
            }
            case 5: {
                margin = strokeWidth * 0.5f;
                float width = getWidth();
                float height = getHeight();
                diagonal = (float) Math.sqrt(height * height + width * width);
                // Two lines inset by half the stroke width, so their outer edges sit on
                // bounds.left and bounds.right.
                canvas.drawLine(bounds.left + margin, bounds.top - diagonal, bounds.left + margin, bounds.bottom + diagonal, paint);
                canvas.drawLine(bounds.right - margin, bounds.top - diagonal, bounds.right - margin, bounds.bottom + diagonal, paint);
                return;
            }
            case 6:
                canvas.drawRect(bounds, paint);
                RectF outer = tempRect;
                outer.set(bounds);
                outer.left -= 0;
                outer.top -= 0;
                outer.right += 0;
                outer.bottom += 0;
                canvas.drawRect(outer, paint);
                return;
            case 7:
                float radius = bounds.width() * 0.5f;
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius + 0, paint);
                return;
            case 1001:
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() * 0.5f, paint);
                return;
            case 1002:
            case 1003:
                canvas.drawRect(bounds, paint);
                return;
            // Unknown codes draw nothing, but the canvas rotation has already been applied.
            default:
                return;
        }
    }

    /**
     * Always returns true, so the overlay consumes every event. One pointer with no prior pinch
     * hit-tests the handles on DOWN, then resizes, rotates or translates on MOVE; one pointer
     * after a pinch only translates; two or more go to handleMultiTouch. Other actions end the
     * gesture: resting colour back, outline faded out, transform applied with commit false,
     * activity views re-inserted.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        // A disabled overlay and mode -1 still return true, consuming the event without changing
        // anything.
        if (!touchEnabled) return true;
        if (mode == -1) return true;
        int pc = e.getPointerCount();

        if (pc == 1) {
            // single-pointer logic
            if (!dragging) {
                // not dragging the whole selection: check taps on handles
                PointF pt = new PointF(e.getX(0), e.getY(0));
                // Masking removes the pointer index bits, so the cases compare plain action codes.
                int action = e.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        float cx = bounds.centerX(), cy = bounds.centerY();
                        float l = bounds.left, t = bounds.top, r = bounds.right, b = bounds.bottom;
                        // Each test below sets a code and breaks out of the mode switch, so when
                        // targets overlap the first match wins.
                        hitArea = 0; // default
                        switch (mode) {
                            case 1:
                            case 2:
                            case 6:
                            case 7: {
                                // handles on the rotated horizontal and vertical axes
                                double ang = Math.toRadians(rotation);
                                double dr = r - cx;
                                float tx = (float) (Math.cos(ang) * dr) + cx;
                                float ty = (float) (Math.sin(ang) * dr) + cy;
                                // Tests the handle point against a square of side twice hitRadius
                                // around the finger; with hitRadius 20 and a touch at (100, 100),
                                // a point at (115, 90) hits and one at (120, 100) misses, since
                                // the edges are exclusive.
                                if (contains(tx, ty, pt.x - hitRadius, pt.y - hitRadius, pt.x + hitRadius, pt.y + hitRadius)) {
                                    hitArea = 3; break;
                                }
                                double dl = l - cx;
                                tx = (float) (Math.cos(ang) * dl) + cx;
                                ty = (float) (Math.sin(ang) * dl) + cy;
                                if (contains(tx, ty, pt.x - hitRadius, pt.y - hitRadius, pt.x + hitRadius, pt.y + hitRadius)) {
                                    hitArea = 2; break;
                                }
                                double dt = t - cy;
                                double angV = ang + Math.PI / 2;
                                tx = (float) (Math.cos(angV) * dt) + cx;
                                ty = (float) (Math.sin(angV) * dt) + cy;
                                if (contains(tx, ty, pt.x - hitRadius, pt.y - hitRadius, pt.x + hitRadius, pt.y + hitRadius)) {
                                    hitArea = 1; break;
                                }
                                double db = b - cy;
                                tx = (float) (Math.cos(angV) * db) + cx;
                                ty = (float) (Math.sin(angV) * db) + cy;
                                if (contains(tx, ty, pt.x - hitRadius, pt.y - hitRadius, pt.x + hitRadius, pt.y + hitRadius)) {
                                    hitArea = 4; break;
                                }
                                break;
                            }
                            case 3: {
                                // handles on the rotated corners
                                double ang = Math.toRadians(rotation);
                                // All corners share one distance to the centre, so each corner is
                                // its unrotated angle plus the rotation. For bounds 0,0,200,100 at
                                // rotation 0, the radius is about 111.8 and atan2(-50, -100) about
                                // -153.4 degrees, which lands on (0, 0). Codes: 2 top-left, 3
                                // top-right, 1 bottom-right, 4 bottom-left.
                                float radius = (float) AppUtils.distance(l, t, cx, cy);
                                double dt = t - cy;
                                double dl = l - cx;
                                double a = ang + Math.atan2(dt, dl);
                                float tx = (float) (Math.cos(a) * radius) + cx;
                                float ty = (float) (Math.sin(a) * radius) + cy;
                                if (contains(tx, ty, pt.x - hitRadius, pt.y - hitRadius, pt.x + hitRadius, pt.y + hitRadius)) {
                                    hitArea = 2; break;
                                }
                                double dr = r - cx;
                                a = Math.atan2(dt, dr) + ang;
                                tx = (float) (Math.cos(a) * radius) + cx;
                                ty = (float) (Math.sin(a) * radius) + cy;
                                if (contains(tx, ty, pt.x - hitRadius, pt.y - hitRadius, pt.x + hitRadius, pt.y + hitRadius)) {
                                    hitArea = 3; break;
                                }
                                double db = b - cy;
                                a = Math.atan2(db, dr) + ang;
                                tx = (float) (Math.cos(a) * radius) + cx;
                                ty = (float) (Math.sin(a) * radius) + cy;
                                if (contains(tx, ty, pt.x - hitRadius, pt.y - hitRadius, pt.x + hitRadius, pt.y + hitRadius)) {
                                    hitArea = 1; break;
                                }
                                a = Math.atan2(db, dl) + ang;
                                tx = (float) (Math.cos(a) * radius) + cx;
                                ty = (float) (Math.sin(a) * radius) + cy;
                                if (contains(tx, ty, pt.x - hitRadius, pt.y - hitRadius, pt.x + hitRadius, pt.y + hitRadius)) {
                                    hitArea = 4; break;
                                }
                                break;
                            }
                            case 4:
                            case 5: {
                                // center + right
                                if (contains(cx, cy, pt.x - hitRadius, pt.y - hitRadius, pt.x + hitRadius, pt.y + hitRadius)) {
                                    hitArea = 2; break;
                                }
                                double ang = Math.toRadians(rotation);
                                double dr = r - cx;
                                float tx = (float) (Math.cos(ang) * dr) + cx;
                                float ty = (float) (Math.sin(ang) * dr) + cy;
                                if (contains(tx, ty, pt.x - hitRadius, pt.y - hitRadius, pt.x + hitRadius, pt.y + hitRadius)) {
                                    hitArea = 3; break;
                                }
                                break;
                            }
                            case 1001: {
                                double ang = Math.toRadians(rotation);
                                double dr = r - cx;
                                float tx = (float) (Math.cos(ang) * dr) + cx;
                                float ty = (float) (Math.sin(ang) * dr) + cy;
                                if (contains(tx, ty, pt.x - hitRadius, pt.y - hitRadius, pt.x + hitRadius, pt.y + hitRadius)) {
                                    hitArea = 3; break;
                                }
                                double dl = l - cx;
                                tx = (float) (Math.cos(ang) * dl) + cx;
                                ty = (float) (Math.sin(ang) * dl) + cy;
                                if (contains(tx, ty, pt.x - hitRadius, pt.y - hitRadius, pt.x + hitRadius, pt.y + hitRadius)) {
                                    // step rotation to the next multiple of 45 degrees
                                    rotation = normalizeAngle((int) Math.ceil((rotation + 1.0f) / 45.0f) * 45);
                                    // The +1 makes an exact multiple advance: 30 becomes 45, 45
                                    // becomes 90, -50 becomes -45, and 180 becomes 225, wrapped to
                                    // -135. Code -1 is cleared to 0 below, so a following move
                                    // translates the shape, and the new rotation reaches the
                                    // activity through applyTransform on that move or on release.
                                    hitArea = -1; break;
                                }
                                double dt = t - cy;
                                double angV = ang + Math.PI / 2;
                                tx = (float) (Math.cos(angV) * dt) + cx;
                                ty = (float) (Math.sin(angV) * dt) + cy;
                                if (contains(tx, ty, pt.x - hitRadius, pt.y - hitRadius, pt.x + hitRadius, pt.y + hitRadius)) {
                                    hitArea = 1; break;
                                }
                                double db = b - cy;
                                tx = (float) (Math.cos(angV) * db) + cx;
                                ty = (float) (Math.sin(angV) * db) + cy;
                                if (contains(tx, ty, pt.x - hitRadius, pt.y - hitRadius, pt.x + hitRadius, pt.y + hitRadius)) {
                                    hitArea = 4; break;
                                }
                                break;
                            }
                            case 1002:
                            case 1003: {
                                // four rotated corners
                                double ang = Math.toRadians(rotation);
                                // Same corner geometry as mode 3, tested in the order top-right,
                                // top-left, bottom-right, bottom-left; the top-left corner steps
                                // the rotation instead of becoming a drag target.
                                float radius = (float) AppUtils.distance(l, t, cx, cy);
                                double dt = t - cy;
                                double dr = r - cx;
                                double a = Math.atan2(dt, dr) + ang;
                                float tx = (float) (Math.cos(a) * radius) + cx;
                                float ty = (float) (Math.sin(a) * radius) + cy;
                                if (contains(tx, ty, pt.x - hitRadius, pt.y - hitRadius, pt.x + hitRadius, pt.y + hitRadius)) {
                                    hitArea = 3; break;
                                }
                                double dl = l - cx;
                                a = Math.atan2(dt, dl) + ang;
                                tx = (float) (Math.cos(a) * radius) + cx;
                                ty = (float) (Math.sin(a) * radius) + cy;
                                if (contains(tx, ty, pt.x - hitRadius, pt.y - hitRadius, pt.x + hitRadius, pt.y + hitRadius)) {
                                    // step rotation to the next multiple of 45 degrees
                                    rotation = normalizeAngle((int) Math.ceil((rotation + 1.0f) / 45.0f) * 45);
                                    hitArea = -1; break;
                                }
                                double db = b - cy;
                                a = Math.atan2(db, dr) + ang;
                                tx = (float) (Math.cos(a) * radius) + cx;
                                ty = (float) (Math.sin(a) * radius) + cy;
                                if (contains(tx, ty, pt.x - hitRadius, pt.y - hitRadius, pt.x + hitRadius, pt.y + hitRadius)) {
                                    hitArea = 1; break;
                                }
                                a = Math.atan2(db, dl) + ang;
                                tx = (float) (Math.cos(a) * radius) + cx;
                                ty = (float) (Math.sin(a) * radius) + cy;
                                if (contains(tx, ty, pt.x - hitRadius, pt.y - hitRadius, pt.x + hitRadius, pt.y + hitRadius)) {
                                    hitArea = 4; break;
                                }
                                break;
                            }
                        }
                        // highlight the handles only if the touched one is enabled
                        boolean active = false;
                        // Codes map to views as 1 handleBottomRight, 2 handleTopLeft, 3
                        // handleTopRight and 4 handleBottomLeft; -1 and 0 match no case, so they
                        // end as 0.
                        switch (hitArea) {
                            case 1: if (handleBottomRight.isEnabled()) active = true; break;
                            case 2: if (handleTopLeft.isEnabled()) active = true; break;
                            case 3: if (handleTopRight.isEnabled()) active = true; break;
                            case 4: if (handleBottomLeft.isEnabled()) active = true; break;
                        }
                        if (active) {
                            // For codes above 1000 the highlight equals the resting colour from
                            // currentColor, so only the plain modes visibly change colour.
                            updateHandles(mode > 1000 ? colors.normalTextColor : colors.pressedBackgroundColor);
                        } else {
                            hitArea = 0;
                        }
                        // Every DOWN fades the outline in and detaches the activity views, whether
                        // or not a handle was hit.
                        fadeHandles(false);
                        bringHandlesToFront();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // A positive code reshapes through the grabbed handle; 0 translates the
                        // whole shape by the finger delta.
                        if (hitArea > 0) {
                            switch (mode) {
                                case 3: {
                                    // resize from a corner along the rotated axes
                                    double moveAngle = Math.atan2(pt.y - lastTouch.y, pt.x - lastTouch.x) - Math.toRadians(rotation);
                                    double moveDist = (float) AppUtils.distance(lastTouch.x, lastTouch.y, pt.x, pt.y);
                                    float dx2 = (float) (Math.cos(moveAngle) * moveDist);
                                    float dy2 = (float) (Math.sin(moveAngle) * moveDist);
                                    // Each corner moves opposite edges in opposite directions, so
                                    // the rectangle grows symmetrically about a fixed centre. At
                                    // rotation 0, dragging the top-right corner by (+10, -5) adds
                                    // 20 to the width and 10 to the height.
                                    switch (hitArea) {
                                        case 1:
                                            bounds.top -= dy2;
                                            bounds.bottom += dy2;
                                            bounds.left -= dx2;
                                            bounds.right += dx2;
                                            break;
                                        case 2:
                                            bounds.top += dy2;
                                            bounds.bottom -= dy2;
                                            bounds.left += dx2;
                                            bounds.right -= dx2;
                                            break;
                                        case 3:
                                            bounds.top += dy2;
                                            bounds.bottom -= dy2;
                                            bounds.left -= dx2;
                                            bounds.right += dx2;
                                            break;
                                        case 4:
                                            bounds.top -= dy2;
                                            bounds.bottom += dy2;
                                            bounds.left += dx2;
                                            bounds.right -= dx2;
                                            break;
                                    }
                                    break;
                                }
                                case 4:
                                case 5: {
                                    float cx = bounds.centerX(), cy = bounds.centerY();
                                    if (hitArea == 2) {
                                        // move the center while the right handle stays in place
                                        float half = bounds.right - cx;
                                        double rad = Math.toRadians(rotation);
                                        double dHalf = half;
                                        // The anchor is the current right-handle position. The new
                                        // rotation points from the finger to it and the new
                                        // half-size is the distance, so centre plus half-size
                                        // along the rotation lands back on the anchor.
                                        float ax = (float) (Math.cos(rad) * dHalf) + cx;
                                        float ay = (float) (Math.sin(rad) * dHalf) + cy;
                                        float newRotation = (float) Math.toDegrees((float) Math.atan2(ay - pt.y, ax - pt.x));
                                        float radius = (float) AppUtils.distance(pt.x, pt.y, ax, ay);
                                        // The bounds become a square centred on the finger with
                                        // half-size radius, whatever their earlier aspect ratio.
                                        bounds.left = pt.x - radius;
                                        bounds.right = pt.x + radius;
                                        bounds.top = pt.y - radius;
                                        bounds.bottom = pt.y + radius;
                                        rotation = newRotation;
                                    } else if (hitArea == 3) {
                                        // resize and rotate around the center
                                        float hR = (float) AppUtils.distance(lastTouch.x, lastTouch.y, cx, cy);
                                        // hR is the previous finger distance from the centre and
                                        // vR its change, and delta is the turn about the centre in
                                        // radians. Growth is vR times cos(delta), so radial motion
                                        // resizes; 100 then 110 at the same angle grows every side
                                        // by 10 with no rotation.
                                        float vR = (float) AppUtils.distance(pt.x, pt.y, cx, cy) - hR;
                                        double a1 = Math.atan2(lastTouch.y - cy, lastTouch.x - cx);
                                        double delta = Math.atan2(pt.y - cy, pt.x - cx) - a1;
                                        float rAngle = (float) Math.toDegrees(delta);
                                        float grow = (float) (Math.cos(delta) * vR);
                                        bounds.left -= grow;
                                        bounds.right += grow;
                                        bounds.top -= grow;
                                        bounds.bottom += grow;
                                        rotation += rAngle;
                                    }
                                    break;
                                }
                                case 1002:
                                case 1003: {
                                    // 1 scales, 3 scales and rotates (resizes for 1003), 4 rotates
                                    float cx = bounds.centerX(), cy = bounds.centerY();
                                    float sCh = (float) AppUtils.distance(lastTouch.x, lastTouch.y, cx, cy);
                                    float sCurH = (float) AppUtils.distance(pt.x, pt.y, cx, cy);
                                    Math.toRadians(rotation);
                                    float aFrom = (float) Math.atan2(lastTouch.y - cy, lastTouch.x - cx);
                                    double aDelta = (float) Math.atan2(pt.y - cy, pt.x - cx) - aFrom;
                                    float rAngle = (float) Math.toDegrees(aDelta);
                                    Math.cos(aDelta);
                                    Math.sin(aDelta);
                                    // dx2 and dy2 are the movement in the rectangle's frame, used
                                    // by the 1003 resize exactly as in mode 3.
                                    double moveAngle = Math.atan2(pt.y - lastTouch.y, pt.x - lastTouch.x) - Math.toRadians(rotation);
                                    double moveDist = (float) AppUtils.distance(lastTouch.x, lastTouch.y, pt.x, pt.y);
                                    float dx2 = (float) (Math.cos(moveAngle) * moveDist);
                                    float dy2 = (float) (Math.sin(moveAngle) * moveDist);
                                    float maxH = maxHeight, maxW = maxWidth;
                                    switch (hitArea) {
                                        case 1: {
                                            // The scale is the ratio of finger distances from the
                                            // centre, applied about the centre. If the previous
                                            // distance was 0, the ratio is infinite or NaN, and
                                            // with a positive width and height the size check then
                                            // fails, so the bounds stay unchanged.
                                            float scale = sCurH / sCh;
                                            float w0 = bounds.width(), h0 = bounds.height();
                                            float w1 = w0 * scale, h1 = scale * h0;
                                            if (maxW > w1 && maxH > h1) {
                                                float dw = (w1 - w0) * 0.5f, dh = (h1 - h0) * 0.5f;
                                                bounds.left -= dw;
                                                bounds.top -= dh;
                                                bounds.right += dw;
                                                bounds.bottom += dh;
                                            }
                                            break;
                                        }
                                        case 3: {
                                            // 1003 resizes like mode 3's top-right corner, but
                                            // restores the previous bounds when the result would
                                            // have zero or negative width or height.
                                            if (mode == 1003) {
                                                RectF before = new RectF(bounds);
                                                bounds.top += dy2;
                                                bounds.bottom -= dy2;
                                                bounds.left -= dx2;
                                                bounds.right += dx2;
                                                if (bounds.width() <= 0.0f || bounds.height() <= 0.0f) {
                                                    bounds.set(before);
                                                }
                                                break;
                                            }
                                            float scale = sCurH / sCh;
                                            float w0 = bounds.width(), h0 = bounds.height();
                                            float w1 = w0 * scale, h1 = scale * h0;
                                            if (maxW > w1 && maxH > h1) {
                                                float dw = (w1 - w0) * 0.5f, dh = (h1 - h0) * 0.5f;
                                                bounds.left -= dw;
                                                bounds.top -= dh;
                                                bounds.right += dw;
                                                bounds.bottom += dh;
                                            }
                                            // 1002 scales and also rotates by the turn about the
                                            // centre.
                                            rotation += rAngle;
                                            break;
                                        }
                                        case 4:
                                            // Code 4 only rotates. Code 2 cannot reach this
                                            // switch, because the top-left target produced -1,
                                            // which was reset to 0.
                                            rotation += rAngle;
                                            break;
                                    }
                                    break;
                                }
                                case 1:
                                case 2:
                                case 1001: {
                                    // resize and rotate around the center
                                    float cx = bounds.centerX(), cy = bounds.centerY();
                                    float hR = (float) AppUtils.distance(lastTouch.x, lastTouch.y, cx, cy);
                                    float vR = (float) AppUtils.distance(pt.x, pt.y, cx, cy) - hR;
                                    float aRef = (float) Math.atan2(lastTouch.y - cy, lastTouch.x - cx);
                                    double delta = (float) Math.atan2(pt.y - cy, pt.x - cx) - aRef;
                                    float rAngle = (float) Math.toDegrees(delta);
                                    // Same growth rule as modes 4 and 5, but only modes 1 and 2
                                    // apply it, so in mode 1001 a handle drag rotates without
                                    // resizing.
                                    float scaleFactor = (float) (Math.cos(delta) * vR);
                                    if (mode == 1) {
                                        bounds.top -= scaleFactor;
                                        bounds.bottom += scaleFactor;
                                        bounds.left -= scaleFactor;
                                        bounds.right += scaleFactor;
                                    } else if (mode == 2) {
                                        int handle = hitArea;
                                        // For the oval, codes 1 and 4 change only the height, and
                                        // 2 and 3 only the width.
                                        if (handle == 1 || handle == 4) {
                                            bounds.top -= scaleFactor;
                                            bounds.bottom += scaleFactor;
                                        } else if (handle == 2 || handle == 3) {
                                            bounds.left -= scaleFactor;
                                            bounds.right += scaleFactor;
                                        } else {
                                            break;
                                        }
                                    }
                                    rotation += rAngle;
                                    break;
                                }
                                default:
                                    // no-op
                                    break;
                            }
                            // Repositions the handles for the changed bounds and keeps the
                            // highlight colour while the handle is held.
                            applyShape(mode, bounds.left, bounds.top, bounds.right, bounds.bottom, rotation);
                            updateHandles(mode > 1000 ? colors.normalTextColor : colors.pressedBackgroundColor);
                        } else {
                            // Translates by the finger delta since the previous event; the
                            // rotation is unchanged.
                            float dx = pt.x - lastTouch.x;
                            float dy = pt.y - lastTouch.y;
                            bounds.left += dx;
                            bounds.top += dy;
                            bounds.right += dx;
                            bounds.bottom += dy;
                            applyShape(mode, bounds.left, bounds.top, bounds.right, bounds.bottom, rotation);
                        }
                        invalidate();
                        // Each move applies with commit true; only the release paths pass false.
                        applyTransform(true);
                        break;
                    }
                    default:
                        // release/cancel
                        if (hitArea != 0) {
                            updateHandles(currentColor());
                            hitArea = 0;
                        }
                        // Clears the pointer baseline; above, hitArea is reset only if it was set,
                        // after the resting colour is restored.
                        activePointers = -1;
                        fadeHandles(true);
                        applyTransform(false);
                        updateLayerOrder();
                        break;
                }
                // Stored for every action, including DOWN, so the first MOVE measures from the
                // touch-down point.
                lastTouch = pt;
                return true;
            } else {
                // dragging branch
                PointF pt = new PointF(e.getX(0), e.getY(0));
                // The action is compared unmasked; with a single pointer the index bits are zero,
                // so it equals the masked value.
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE: {
                        // Translation applies only when the previous event also had one pointer,
                        // so the first one-finger event after a pinch just replaces the midpoint
                        // baseline with the finger position.
                        if (activePointers == pc) {
                            float dx = pt.x - lastTouch.x;
                            float dy = pt.y - lastTouch.y;
                            bounds.left += dx;
                            bounds.top += dy;
                            bounds.right += dx;
                            bounds.bottom += dy;
                            applyShape(mode, bounds.left, bounds.top, bounds.right, bounds.bottom, rotation);
                            invalidate();
                            applyTransform(true);
                        }
                        lastTouch = pt;
                        // Clearing lastDistance makes a later pinch start from a fresh baseline
                        // instead of a stale spacing.
                        lastDistance = -1;
                        activePointers = pc;
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                        // On UP, the base performClick runs only when no click listener is
                        // registered, then execution falls into the release handling below.
                        if (!hasOnClickListeners()) {
                            super.performClick();
                        }
                        // fall through
                    default:
                        // Leaving drag mode here means the next single-pointer gesture hit-tests
                        // the handles again.
                        activePointers = -1;
                        lastDistance = -1;
                        dragging = false;
                        if (hitArea != 0) {
                            updateHandles(currentColor());
                            hitArea = 0;
                        }
                        fadeHandles(true);
                        applyTransform(false);
                        updateLayerOrder();
                        return true;
                }
            }
        } else if (pc > 1) {
            // DOWN or a new pointer starts or extends a pinch, and MOVE and POINTER_UP feed it;
            // POINTER_UP still counts the lifting finger, so it applies one last step with the
            // same count.
            int action = e.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN ||
                    action == MotionEvent.ACTION_POINTER_DOWN) {
                fadeHandles(false);
                bringHandlesToFront();
                handleMultiTouch(e);
                return true;
            }
            if (action == MotionEvent.ACTION_MOVE ||
                    action == MotionEvent.ACTION_POINTER_UP) {
                handleMultiTouch(e);
                return true;
            }
            // Any other multi-pointer action, such as a cancel, ends the gesture in the same way
            // as a single-pointer release.
            activePointers = -1;
            lastDistance = -1;
            dragging = false;
            if (hitArea != 0) {
                updateHandles(currentColor());
                hitArea = 0;
            }
            applyTransform(false);
            fadeHandles(true);
            updateLayerOrder();
            return true;
        }
        // Reached only with zero pointers; the event is still consumed.
        return true;
    }

    /**
     * Strict test of whether (x, y) lies inside the box x1..x2, y1..y2; a point on an edge never
     * matches, and neither does any point when x2 is not greater than x1.
     */
    public static boolean contains(float x, float y, float x1, float y1, float x2, float y2) {
        return x1 < x && x < x2 && y1 < y && y < y2;
    }
}
