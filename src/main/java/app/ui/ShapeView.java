/*
 * Renders a preview of one Brush's shape into a custom View. The Brush lives in the IconPainter's
 * delegate field: setShapeData installs it, setColors and setUniformColor change its colours, and
 * onDraw hands off to drawShape. drawShape sizes a square-ish bounds rectangle from the Brush's
 * scale, picks the stroke and fill colours, rotates the canvas, and dispatches on the Brush's kind
 * and shapeId. It then draws with the shared paints, with IconPainter helpers, with PathBuilder
 * command arrays, or by way of a temporary bitmap. The paints, path and rectangles are fields
 * reused on every frame, so each draw resets them before use.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import app.image.AppUtils;
import drawing.IconPainter;
import app.color.ColorMath;
import app.image.render.GeometryUtil;
import metrics.Dimens;
import paint.PaintFactory;
import brush.Brush;
import jp.eltabex.android.a.PathBuilder;

public class ShapeView extends View {
    /**
     * Holds the current Brush in its delegate field and does most of the drawing, so setShapeData
     * must run before the first draw or colour change.
     */
    public IconPainter drawer = null;
    // Off, the shape is drawn in the inactive colour (and a toolbar button ignores presses).
    public boolean active = true;

    /**
     * Scratch centre point reused by the outlined-shape branch instead of allocating a PointF per
     * frame.
     */
    public final PointF center = new PointF();
    /**
     * Drawing area in view pixels, recomputed from the Brush's scale at the start of every
     * drawShape call and shrunk further by the 23/1023 branch.
     */
    public final RectF bounds = new RectF();
    /**
     * Scratch rectangle, used by the pointer triangle of shapes 33 and 34.
     */
    public final RectF tempBounds = new RectF();
    /**
     * Shared stroke paint; drawShape resets its colour, width and path effect each frame because
     * earlier frames may have left a dash effect or a different width on it.
     */
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared fill paint; its shader is cleared each frame because the 1023 branch installs a
     * gradient, and its text size is set by shape 28.
     */
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared path, reset before and after each drawShape so no geometry carries over between
     * frames.
     */
    public final Path path = new Path();
    /**
     * Dash pattern for style 3, or null for any other style; kept next to the effect built from
     * it.
     */
    public float[] dashIntervals = null;
    /**
     * Cached dash effect applied to the stroke paint for style-3 shapes; it is rebuilt whenever
     * setShapeData runs.
     */
    public DashPathEffect dashEffect = null;

    /**
     * The painter is created here, so drawer is non-null once the view exists, but its delegate
     * stays empty until setShapeData.
     */
    public ShapeView(Context context) {
        super(context);
        drawer = new IconPainter(19);
    }

    /**
     * Builds a 2-pixel-on, 2-pixel-off dash only for style 3 and clears both fields for every
     * other style, so a later style change cannot keep stale dashes.
     */
    public final void updateDashEffect(Brush brush) {
        if (brush.style == 3) {
            dashIntervals = new float[]{2.0f, 2.0f};
            dashEffect = new DashPathEffect(dashIntervals, 0f);
        } else {
            dashEffect = null;
            dashIntervals = null;
        }
    }

    /**
     * Draws icon command set 30 filled with color1, handing color2 and the offscreen flag on to
     * drawCommands. The counter-rotation and the re-rotation are paired, so the canvas leaves at
     * the angle it entered with. drawShape calls it with a fresh bitmap canvas when one can be
     * allocated and otherwise with the view canvas.
     */
    public final void drawPathLayer(Canvas canvas, int width, int height, Path path, float rotation, RectF bounds, Paint fill, int color1, int color2, boolean offscreen) {
        // Skips all drawing when the view has no size yet, for example before the first layout.
        if (width <= 0 || height <= 0) return;

        // drawShape has already rotated the canvas by this angle around the bounds centre; turning
        // it back lets the first path draw in unrotated coordinates.
        if (rotation != 0f) {
            canvas.rotate(-rotation, bounds.centerX(), bounds.centerY());
        }

        tempBounds.set(0, 0, width, height);
        // Draws the shared path with the caller's fill paint before that paint is recoloured
        // below.
        canvas.drawPath(path, fill);

        // Leaves the caller's fill paint recoloured to color2, and empties the path so later
        // drawing starts from nothing.
        fill.setColor(color2);
        path.reset();
        // Restores the rotation removed above, so the icon commands below draw at the shape's
        // angle.
        if (rotation != 0f) {
            canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
        }

        Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shapePaint.setColor(color1);
        shapePaint.setStyle(Paint.Style.FILL);
        shapePaint.setAntiAlias(true);
        // The four 50-slot arrays receive point coordinates, types and flags from iconCommands,
        // and the one-element array returns how many slots were filled, which bounds how far
        // drawCommands reads.
        float[] pointsX = new float[50];
        float[] pointsY = new float[50];
        int[] pointTypes = new int[50];
        int[] pointFlags = new int[50];
        int[] pointCount = new int[1];
        // Asks for command set 30 laid out across the bounds rectangle, with 0 as the final
        // argument.
        PathBuilder.iconCommands(pointsX, pointsY, pointTypes, pointFlags, pointCount, 30, bounds.left, bounds.top, bounds.right, bounds.bottom, 0f);
        IconPainter.drawCommands(canvas, pointsX, pointsY, pointTypes, pointFlags, pointCount[0], shapePaint, shapePaint, color2, offscreen);
    }


    /**
     * Does nothing when the view is unsized or no Brush is set, or when the Brush's kind is -1.
     * Otherwise kind 0 draws a path shape, kind 1 draws a symbol chosen by shapeId, and kind 2
     * draws a two-tone badge through a bitmap. Each branch reads the Brush through
     * drawer.delegate.
     */
    public final void drawShape(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        if (width <= 0 || height <= 0) return;

        Brush shapeData = (Brush) drawer.delegate;

        // A kind of -1 marks an empty Brush, and nothing is drawn for it, not even a background.
        if (shapeData != null && shapeData.kind != -1) {
            canvas.drawColor(0x00000000);
            Path p = path;
            p.reset();
            float scale = shapeData.scale;
            // Bounds run from offset to scale of each dimension, so the shape is centred. With
            // scale 0.9 on a 200 by 100 view, offset is 0.1 and bounds become (20, 10, 180, 90). A
            // scale of 0.5 collapses them to a zero-size rectangle at the centre.
            float offset = 1f - scale;
            RectF bounds = this.bounds;
            bounds.set(width * offset, height * offset, width * scale, height * scale);
            // Stroke colour first and fill colour second; most helpers below take them in that
            // order.
            int color1 = shapeData.strokeColor;
            int color2 = shapeData.fillColor;
            // When active is off, both stroke and fill use the inactive theme color, so the
            // preview looks the same whatever colors the Brush holds.
            if (!active) {
                int color = Dimens.inactiveColor;
                color1 = color;
                color2 = color;
            }

            Paint stroke = strokePaint;
            stroke.setColor(color1);
            stroke.setStyle(Paint.Style.STROKE);
            // The Brush's stroke width applies to every branch that draws with the shared stroke
            // paint; branches that build their own paints set widths of their own.
            stroke.setStrokeWidth(shapeData.strokeWidth);
            stroke.setAntiAlias(true);
            // Clears the dashes a style-3 Brush left on the shared stroke paint.
            stroke.setPathEffect(null);
            Paint fill = fillPaint;
            fill.setShader(null);
            fill.setColor(color2);
            fill.setStyle(Paint.Style.FILL);
            fill.setAntiAlias(true);
            // The canvas is rotated by the sum of both angles and not restored afterwards, which
            // is why the 23/1023 branch can undo only rotation and keep angle. For example,
            // rotation 30 and angle 15 turn the canvas 45 degrees, and that branch turns it back
            // 30, leaving 15.
            float rotation = shapeData.rotation + shapeData.angle;
            if (rotation != 0f) {
                canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
            }

            int type = shapeData.kind;
            switch (type) {
                case 0: {
                    IconPainter painter = drawer;
                    int subtype = ((Brush) painter.delegate).shapeId;
                    // Ids 29000 through 29999 select an outlined shape whose index is the id minus
                    // 29000, so 29005 draws outlined shape 5. These ids skip the style switch and
                    // the icon overlay entirely.
                    if (subtype >= 29000 && subtype < 30000) {
                        center.set(bounds.centerX(), bounds.centerY());
                        IconPainter.drawOutlinedShapes(canvas, center, bounds.width() * 0.5f, 0.5f * bounds.height(), 0f, ((Brush) drawer.delegate).shapeId - 29000, color2);
                        break;
                    }
                    // Adds the shape outline to the shared path, and the Brush's style then
                    // decides how it is painted.
                    painter.addShapePath(p, bounds);
                    Brush current = (Brush) drawer.delegate;
                    switch (current.style) {
                        // Style 0 fills only, style 1 fills then strokes so the outline sits on
                        // top, style 2 strokes only, and style 3 strokes with dashes. Any other
                        // style draws nothing here.
                        case 0:
                            canvas.drawPath(p, fill);
                            break;
                        case 1:
                            canvas.drawPath(p, fill);
                            canvas.drawPath(p, stroke);
                            break;
                        case 2:
                            canvas.drawPath(p, stroke);
                            break;
                        case 3:
                            // Builds the dash effect lazily if setShapeData did not already do so
                            // for a style-3 Brush.
                            if (dashEffect == null) {
                                updateDashEffect(current);
                            }
                            stroke.setPathEffect(dashEffect);
                            canvas.drawPath(p, stroke);
                            break;
                    }
                    // A non-zero return from addIconPath draws the path again as a stroke of twice
                    // that width; a return of 1.5 gives a 3-pixel line. The paint is recoloured
                    // first because the style switch above may have changed nothing, but the
                    // caller cannot rely on that.
                    float iconStroke = drawer.addIconPath(p, bounds);
                    if (iconStroke != 0f) {
                        stroke.setColor(color1);
                        stroke.setStyle(Paint.Style.STROKE);
                        stroke.setStrokeWidth(iconStroke * 2f);
                        canvas.drawPath(p, stroke);
                    }
                    break;
                }
                case 1: {
                    IconPainter painter = this.drawer;
                    Brush symbol = (Brush) painter.delegate;
                    int shapeId = symbol.shapeId;
                    // Shape 72 is a circle filling the bounds width, with three vertical bars
                    // inside a rectangle scaled by GeometryUtil. For a body 100 wide, the left bar
                    // is inset 30 pixels at each end, the middle bar 15, and the right bar spans
                    // the full height.
                    if (shapeId == 72) {
                        canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() * 0.5f, stroke);
                        RectF body = GeometryUtil.scaleRect(bounds, 0.5f);
                        float halfEdge = body.width() * 0.15f;
                        float quarterEdge = body.width() * 0.3f;
                        canvas.drawLine(body.left, body.top + quarterEdge, body.left, body.bottom - quarterEdge, stroke);
                        canvas.drawLine(body.centerX(), body.top + halfEdge, body.centerX(), body.bottom - halfEdge, stroke);
                        canvas.drawLine(body.right, body.top, body.right, body.bottom, stroke);
                    } else if (shapeId == 74) {
                        RectF box = GeometryUtil.scaleRect(bounds, 1.0f);
                        canvas.drawLine(box.left, box.top, box.right, box.top, stroke);
                        canvas.drawLine(box.right, box.top, box.left, box.bottom, stroke);
                        canvas.drawLine(box.left, box.bottom, box.right, box.bottom, stroke);
                        canvas.drawLine(box.right, box.bottom, box.right - box.width() * 0.333f, box.bottom - box.height() * 0.25f, stroke);
                        canvas.drawLine(box.right, box.bottom, box.right - box.width() * 0.333f, box.height() * 0.25f + box.bottom, stroke);
                    } else if (shapeId == 77) {
                        // Shape 77 passes the view size and both colours to the painter's buffered
                        // picture drawing.
                        painter.drawPictureBuffered(width, height, color1, color2, canvas, bounds);
                    } else if (shapeId == 1023 || shapeId == 23) {
                        // undo the tilt so the rectangle keeps only the base angle
                        float tilt = shapeData.rotation;
                        if (tilt != 0f) {
                            canvas.rotate(-tilt, bounds.centerX(), bounds.centerY());
                        }

                        // The inner box uses 90% of the Brush scale. With scale 0.9 that gives
                        // 0.81 and an offset of 0.19, so on a 200-pixel-wide view the box runs
                        // from 38 to 162. The shared bounds field is overwritten here, but the
                        // next draw recomputes it.
                        float innerScale = shapeData.scale * 0.9f;
                        float innerOffset = 1f - innerScale;
                        bounds.set(width * innerOffset, innerOffset * height, width * innerScale, innerScale * height);
                        // A fill of -1 (opaque white) is replaced by a fixed colour; without the
                        // swap, the gradient from Color.WHITE would end at that same colour.
                        int endColor = color2 == -1 ? -12303292 : color2;

                        if (((Brush) this.drawer.delegate).shapeId == 1023) {
                            // Only 1023 gets the horizontal white-to-fill gradient, which runs
                            // from the box's left edge to its right edge. 23 stays a flat fill.
                            fill.setShader(new LinearGradient(bounds.left, bounds.centerY(), bounds.right, bounds.centerY(), Color.WHITE, endColor, Shader.TileMode.CLAMP));
                        }

                        // The rectangle is filled first and stroked second, so the outline is not
                        // covered by the fill.
                        canvas.drawRect(bounds, fill);
                        canvas.drawRect(bounds, stroke);
                    } else {
                        // Every other symbol id is routed by this switch, mostly to IconPainter
                        // helpers that receive the bounds and colours directly.
                        switch (shapeId) {
                            case 0:
                                painter.drawPlayIcon(color1, color2, canvas, bounds, true);
                                break;
                            case 1:
                                IconPainter.addCurvedShape(p, bounds.centerX(), bounds.centerY(), bounds.width() * 0.5f, bounds.height() * 0.5f, 0, 0.5f);
                                canvas.drawPath(p, fill);
                                break;
                            case 2:
                                painter.drawRotatedBorder(canvas, bounds, color1, color2);
                                break;
                            case 3:
                                painter.drawTwoToneSymbol(canvas, bounds, color1, color2);
                                break;
                            case 4: {
                                // Shape 4 is drawn from rounded rectangles and a ring; a Brush
                                // style of 2 swaps which colour goes to the bodies.
                                Paint outline = PaintFactory.newPaint(1, color1);
                                outline.setStyle(Paint.Style.STROKE);
                                outline.setStrokeWidth(((Brush) painter.delegate).strokeWidth);
                                outline.setAntiAlias(true);
                                Paint body = new Paint(Paint.ANTI_ALIAS_FLAG);
                                body.setColor(color2);
                                body.setStyle(Paint.Style.FILL);
                                body.setAntiAlias(true);
                                if (((Brush) painter.delegate).style == 2) {
                                    outline.setColor(color2);
                                    body.setColor(color1);
                                }
                                float boxWidth = bounds.width();
                                float boxHeight = bounds.height();
                                // One unit is a fortieth of the bounds width, and rounded corners
                                // use three units, so a 160-pixel box has 4-pixel units and
                                // 12-pixel corners.
                                float unit = boxWidth / 40f;
                                float corner = unit * 3f;
                                RectF lower = new RectF();
                                // The lower rectangle is as wide as the bounds and 1/1.414 as
                                // tall. It is first built at the origin and then shifted into
                                // place by adding left and top to right and bottom.
                                lower.right = boxWidth * 1.0f * 1.0f;
                                lower.bottom = lower.width() / 1.414f;
                                lower.left = (boxWidth - lower.width()) * 0.5f + bounds.left;
                                float lowerTop = bounds.top + boxHeight - lower.height();
                                // This reduces to half of (boxHeight - 0.875 * boxWidth). For a
                                // 160 by 160 box, the margin is (160 - 140) / 2 = 10, so the lower
                                // rectangle's top moves from top + 46.85 up to top + 36.85.
                                float margin = boxHeight * ((boxHeight - boxWidth * 0.89285713f * 0.98f * 1.0f) * 0.5f / boxHeight);
                                lower.top = lowerTop - margin;
                                lower.right += lower.left;
                                lower.bottom += lower.top;
                                RectF upper = new RectF();
                                // The upper rectangle is about 0.714 of the lower width and 0.893
                                // of its height, centred horizontally and placed one margin below
                                // the top. For a 160-pixel box, it is 114.3 by 101.0, starting
                                // 22.9 pixels in from the left.
                                upper.right = lower.width() * 0.89285713f * 0.8f;
                                upper.bottom = lower.height() * 0.89285713f;
                                upper.left = (boxWidth - upper.width()) * 0.5f + bounds.left;
                                upper.top = bounds.top + margin;
                                upper.right += upper.left;
                                upper.bottom += upper.top;
                                PointF lensCenter = new PointF();
                                lensCenter.x = lower.centerX();
                                lensCenter.y = lower.centerY();
                                // The ring radius is half the lower rectangle's height, so the
                                // ring fits inside it vertically.
                                float radius = lower.height() * 0.5f;
                                canvas.drawRoundRect(upper, corner, corner, body);
                                canvas.drawRoundRect(lower, corner, corner, body);
                                // Style 0 ends with a ring of width radius * 0.161 * 1.5, drawn
                                // half a ring width above the lens centre. For a radius of 56.6
                                // the ring is about 13.6 pixels wide, and the break skips the
                                // inset drawing below.
                                if (((Brush) painter.delegate).style == 0) {
                                    float ringWidth = (radius - 0.89285713f * radius) * 1.5f;
                                    Paint ring = PaintFactory.newPaint(1, color1);
                                    ring.setStyle(Paint.Style.STROKE);
                                    ring.setStrokeWidth(ringWidth);
                                    ring.setAntiAlias(true);
                                    canvas.drawCircle(lensCenter.x, lensCenter.y - 0.5f * ringWidth, radius - ringWidth * 1.0f, ring);
                                    break;
                                }
                                // Other styles use a ring two units wide and inset both rectangles
                                // by that width. Filling the insets with color2 over color1
                                // bodies, as happens after the style-2 swap, gives a hollow frame.
                                float ringWidth = unit * 2f;
                                Paint ring = PaintFactory.newPaint(1, color1);
                                ring.setStyle(Paint.Style.STROKE);
                                ring.setStrokeWidth(ringWidth);
                                ring.setAntiAlias(true);
                                Paint inner = new Paint(Paint.ANTI_ALIAS_FLAG);
                                inner.setColor(color2);
                                inner.setStyle(Paint.Style.FILL);
                                inner.setStrokeWidth(ringWidth);
                                inner.setAntiAlias(true);
                                upper.left += ringWidth;
                                upper.top += ringWidth;
                                upper.right -= ringWidth;
                                upper.bottom -= ringWidth;
                                lower.left += ringWidth;
                                lower.top += ringWidth;
                                lower.right -= ringWidth;
                                lower.bottom -= ringWidth;
                                canvas.drawRoundRect(upper, corner, corner, inner);
                                canvas.drawRoundRect(lower, corner, corner, inner);
                                // Here the radius shrinks by two ring widths, so the ring clears
                                // the inset edges.
                                canvas.drawCircle(lensCenter.x, lensCenter.y - 0.5f * ringWidth, radius - ringWidth * 2f, ring);
                                break;
                            }
                            case 5: {
                                Paint outline = PaintFactory.newPaint(1, color1);
                                outline.setStyle(Paint.Style.STROKE);
                                outline.setStrokeWidth(((Brush) painter.delegate).strokeWidth);
                                outline.setAntiAlias(true);
                                Paint body = new Paint(Paint.ANTI_ALIAS_FLAG);
                                body.setColor(color2);
                                body.setStyle(Paint.Style.FILL);
                                body.setAntiAlias(true);
                                // The outline used for command set 5 is 15% of the bounds width,
                                // so a 160-pixel box gets a 24-pixel stroke.
                                float thickness = bounds.width() / 20f * 3f;
                                Paint thickOutline = PaintFactory.newPaint(1, color1);
                                thickOutline.setStyle(Paint.Style.STROKE);
                                thickOutline.setStrokeWidth(thickness);
                                thickOutline.setAntiAlias(true);
                                Paint thickBody = new Paint(Paint.ANTI_ALIAS_FLAG);
                                thickBody.setColor(color2);
                                thickBody.setStyle(Paint.Style.FILL);
                                thickBody.setAntiAlias(true);
                                float[] pointsX = new float[50];
                                float[] pointsY = new float[50];
                                int[] pointTypes = new int[50];
                                int[] pointFlags = new int[50];
                                int[] pointCount = new int[1];
                                // Each branch here names its own command set and always passes
                                // bounds as the layout box, and drawCommands then paints the
                                // filled slots with the given outline and body paints.
                                PathBuilder.iconCommands(pointsX, pointsY, pointTypes, pointFlags, pointCount, 5, bounds.left, bounds.top, bounds.right, bounds.bottom, 0f);
                                IconPainter.drawCommands(canvas, pointsX, pointsY, pointTypes, pointFlags, pointCount[0], thickOutline, thickBody, 0, false);
                                break;
                            }
                            case 6: {
                                Paint outline = PaintFactory.newPaint(1, color1);
                                outline.setStyle(Paint.Style.STROKE);
                                outline.setStrokeWidth(((Brush) painter.delegate).strokeWidth);
                                outline.setAntiAlias(true);
                                Paint body = new Paint(Paint.ANTI_ALIAS_FLAG);
                                // The body uses color2 after ColorMath.shade with factor 0.667,
                                // and the outline uses the Brush's stroke width.
                                body.setColor(ColorMath.shade(0.667f, color2));
                                body.setStyle(Paint.Style.FILL);
                                body.setAntiAlias(true);
                                float[] pointsX = new float[50];
                                float[] pointsY = new float[50];
                                int[] pointTypes = new int[50];
                                int[] pointFlags = new int[50];
                                int[] pointCount = new int[1];
                                PathBuilder.iconCommands(pointsX, pointsY, pointTypes, pointFlags, pointCount, 6, bounds.left, bounds.top, bounds.right, bounds.bottom, 0f);
                                IconPainter.drawCommands(canvas, pointsX, pointsY, pointTypes, pointFlags, pointCount[0], outline, body, 0, false);
                                break;
                            }
                            case 7:
                            case 8: {
                                Bitmap bitmap = null;
                                try {
                                    // Shapes 7 and 8 draw into a view-sized bitmap first and copy
                                    // it onto the canvas at the origin. If the bitmap cannot be
                                    // created, nothing is drawn for these ids.
                                    bitmap = AppUtils.createBitmapSafe(width, height, Bitmap.Config.ARGB_8888);
                                    if (bitmap != null) {
                                        Canvas layer = new Canvas(bitmap);
                                        layer.drawColor(0);
                                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                        paint.setColor(color2);
                                        paint.setStyle(Paint.Style.FILL);
                                        paint.setAntiAlias(true);
                                        float[] pointsX = new float[50];
                                        float[] pointsY = new float[50];
                                        int[] pointTypes = new int[50];
                                        int[] pointFlags = new int[50];
                                        int[] pointCount = new int[1];
                                        PathBuilder.iconCommands(pointsX, pointsY, pointTypes, pointFlags, pointCount, shapeId, bounds.left, bounds.top, bounds.right, bounds.bottom, 0f);
                                        // The true flag and a fixed colour argument are passed
                                        // only on this offscreen path. Cases 5, 6, 9 and 10 pass 0
                                        // and false and draw straight onto the view canvas.
                                        IconPainter.drawCommands(layer, pointsX, pointsY, pointTypes, pointFlags, pointCount[0], paint, paint, -16777216, true);
                                        canvas.drawBitmap(bitmap, 0f, 0f, null);
                                    }
                                } catch (Exception ignored) {
                                } finally {
                                    // The bitmap is recycled whether drawing succeeded or threw,
                                    // and swallowed exceptions leave this frame without the shape,
                                    // not without the view.
                                    AppUtils.recycleBitmap(bitmap);
                                }
                                break;
                            }
                            case 9: {
                                Paint outline = PaintFactory.newPaint(1, color1);
                                outline.setStyle(Paint.Style.STROKE);
                                outline.setStrokeWidth(((Brush) painter.delegate).strokeWidth);
                                outline.setAntiAlias(true);
                                float[] pointsX = new float[50];
                                float[] pointsY = new float[50];
                                int[] pointTypes = new int[50];
                                int[] pointFlags = new int[50];
                                int[] pointCount = new int[1];
                                PathBuilder.iconCommands(pointsX, pointsY, pointTypes, pointFlags, pointCount, 9, bounds.left, bounds.top, bounds.right, bounds.bottom, 0f);
                                // Shape 9 passes the same stroke paint twice, so command set 9 is
                                // drawn with no fill of its own.
                                IconPainter.drawCommands(canvas, pointsX, pointsY, pointTypes, pointFlags, pointCount[0], outline, outline, 0, false);
                                break;
                            }
                            case 10: {
                                Paint outline = PaintFactory.newPaint(1, color1);
                                outline.setStyle(Paint.Style.STROKE);
                                outline.setStrokeWidth(((Brush) painter.delegate).strokeWidth);
                                outline.setAntiAlias(true);
                                Paint body = new Paint(Paint.ANTI_ALIAS_FLAG);
                                body.setColor(color2);
                                body.setStyle(Paint.Style.FILL);
                                body.setAntiAlias(true);
                                float[] pointsX = new float[50];
                                float[] pointsY = new float[50];
                                int[] pointTypes = new int[50];
                                int[] pointFlags = new int[50];
                                int[] pointCount = new int[1];
                                PathBuilder.iconCommands(pointsX, pointsY, pointTypes, pointFlags, pointCount, 10, bounds.left, bounds.top, bounds.right, bounds.bottom, 0f);
                                IconPainter.drawCommands(canvas, pointsX, pointsY, pointTypes, pointFlags, pointCount[0], outline, body, 0, false);
                                break;
                            }
                            case 11:
                            case 12:
                            // Ids 11 to 13 share one recipe and pass their own id as the command
                            // set. The body is color2 after ColorMath.tint with factor 0.667.
                            case 13: {
                                Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
                                float outlineWidth = ((Brush) painter.delegate).strokeWidth;
                                outline.setColor(color1);
                                outline.setStyle(Paint.Style.STROKE);
                                outline.setStrokeWidth(outlineWidth);
                                outline.setAntiAlias(true);
                                Paint body = new Paint(Paint.ANTI_ALIAS_FLAG);
                                body.setColor(ColorMath.tint(0.667f, color2));
                                body.setStyle(Paint.Style.FILL);
                                body.setAntiAlias(true);
                                float[] pointsX = new float[50];
                                float[] pointsY = new float[50];
                                int[] pointTypes = new int[50];
                                int[] pointFlags = new int[50];
                                int[] pointCount = new int[1];
                                PathBuilder.iconCommands(pointsX, pointsY, pointTypes, pointFlags, pointCount, shapeId, bounds.left, bounds.top, bounds.right, bounds.bottom, 0f);
                                IconPainter.drawCommands(canvas, pointsX, pointsY, pointTypes, pointFlags, pointCount[0], outline, body, 0, false);
                                break;
                            }
                            // Ids 14 and 20 draw the same ring badge and differ only in the final
                            // flag.
                            case 14:
                                IconPainter.drawRingBadge(color1, color2, canvas, bounds, true);
                                break;
                            case 15:
                                painter.drawOutline15(canvas, bounds, color1);
                                break;
                            case 16:
                                painter.drawOutline16(canvas, bounds, color1);
                                break;
                            case 17:
                                IconPainter.drawBubbles(canvas, bounds, color1);
                                break;
                            case 18:
                                painter.drawOutline18(canvas, bounds, color1);
                                break;
                            case 19:
                                painter.drawOutline19(canvas, bounds, color1);
                                break;
                            case 20:
                                IconPainter.drawRingBadge(color1, color2, canvas, bounds, false);
                                break;
                            case 21:
                                painter.drawColorTiles(canvas, bounds, color1, color2);
                                break;
                            case 22:
                                painter.drawFourShapes(canvas, bounds, color2);
                                break;
                            case 24:
                                IconPainter.drawPetals(canvas, bounds, color2);
                                break;
                            case 25:
                                painter.drawShape25(canvas, bounds, color1, color2);
                                break;
                            case 26:
                                painter.drawOutline26(canvas, bounds, color1);
                                break;
                            case 27:
                                IconPainter.drawStarCluster(canvas, bounds, color2);
                                break;
                            case 28: {
                                // Shape 28 draws a question mark as tall as the bounds width,
                                // using the fill paint, whose text size is left set afterwards.
                                fill.setTextSize(bounds.width());
                                float textWidth = fill.measureText("?");
                                int textX = (int) (bounds.centerX() - textWidth * 0.5f);
                                // Subtracting half of ascent plus descent centres the glyph
                                // vertically: with ascent -80 and descent 20 the baseline drops 30
                                // pixels below the middle. The text x and baseline are truncated
                                // to whole pixels.
                                float middleY = bounds.height() * 0.5f + bounds.top;
                                canvas.drawText("?", textX, (int) (middleY - (fill.ascent() + fill.descent()) * 0.5f), fill);
                                // The ring's radius is 0.625 of the bounds width, wider than the
                                // bounds, so it extends an eighth of the width past each side.
                                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() * 0.625f, stroke);
                                break;
                            }
                            case 29:
                                painter.drawRotatedShapeWithPetals(canvas, bounds, color1, color2);
                                break;
                            case 30: {
                                Bitmap bitmap = null;
                                try {
                                    // Shape 30 draws offscreen when a bitmap can be allocated and
                                    // falls back to the view canvas when it cannot; drawPathLayer
                                    // gets a matching offscreen flag.
                                    bitmap = AppUtils.createBitmapSafe(width, height, Bitmap.Config.ARGB_8888);
                                    if (bitmap == null) {
                                        drawPathLayer(canvas, width, height, p, rotation, bounds, fill, color1, color2, false);
                                    } else {
                                        drawPathLayer(new Canvas(bitmap), width, height, p, rotation, bounds, fill, color1, color2, true);
                                        canvas.drawBitmap(bitmap, 0f, 0f, null);
                                    }
                                } catch (Exception ignored) {
                                } finally {
                                    AppUtils.recycleBitmap(bitmap);
                                }
                                break;
                            }
                            // Ids 31 and 32 share one framed-document drawing and differ only in
                            // the final flag.
                            case 31:
                                painter.drawFramedDocument(color1, canvas, bounds, true);
                                break;
                            case 32:
                                painter.drawFramedDocument(color1, canvas, bounds, false);
                                break;
                            case 33:
                            case 34: {
                                // Ids 33 and 34 reuse the artwork of ids 2 and 3 and add the
                                // pointer below.
                                if (shapeId == 33) {
                                    painter.drawRotatedBorder(canvas, bounds, color1, color2);
                                } else {
                                    painter.drawTwoToneSymbol(canvas, bounds, color1, color2);
                                }
                                // filled triangular pointer left of the icon
                                float pointerLeft = bounds.left - bounds.width() * 0.175f;
                                float pointerTop = bounds.height() * 0.25f + bounds.top;
                                // The pointer box starts 17.5% of the width left of the bounds and
                                // is 20% wide, beginning a quarter of the way down. For bounds (0,
                                // 0, 100, 100), tempBounds is (-17.5, 25, 2.5, 45).
                                float pointerRight = bounds.width() * 0.2f + (bounds.left - bounds.width() * 0.175f);
                                tempBounds.set(pointerLeft, pointerTop, pointerRight, bounds.height() * 0.2f + (bounds.height() * 0.25f + bounds.top));
                                // The triangle runs down the box's right edge for twice its
                                // height, 40% of the bounds height, and meets at the left edge
                                // halfway down. For the example above, the corners are (2.5, 25),
                                // (2.5, 65) and (-17.5, 45), a left-pointing arrow that partly
                                // leaves the bounds.
                                p.moveTo(tempBounds.width() + tempBounds.left, tempBounds.top);
                                p.lineTo(tempBounds.width() + tempBounds.left, tempBounds.height() * 2f + tempBounds.top);
                                p.lineTo(tempBounds.left, tempBounds.height() + tempBounds.top);
                                p.close();
                                canvas.drawPath(p, fill);
                                break;
                            }
                            case 35:
                                painter.drawPlayIcon(color1, color2, canvas, bounds, false);
                                break;
                            case 36:
                            case 37:
                            case 38:
                            case 39:
                                // Ids 36 to 39 all go to one painter method, which receives the id
                                // itself to tell them apart.
                                painter.drawShapeWithClear(shapeId, color1, color2, canvas, bounds);
                                break;
                            case 40:
                                painter.drawCamera(canvas, bounds, color1, color2);
                                break;
                            case 41:
                                // Ids 41 and 42 also pass the Brush's param value to their
                                // painters.
                                painter.drawShape40(canvas, bounds, symbol.param, color1, color2);
                                break;
                            case 42:
                                IconPainter.drawClippedShape(canvas, bounds, symbol.param, color1, color2);
                                break;
                            case 43:
                                painter.drawTriangles(canvas, bounds, color1, color2);
                                break;
                            default:
                                // Ids above 43 reach a second switch: the 100s family passes 50 to
                                // drawSizedIcon, the 150s family passes 400, and any unlisted id
                                // draws nothing.
                                switch (shapeId) {
                                    case 101:
                                    case 103:
                                    case 104:
                                        painter.drawSizedIcon(shapeId, color1, 50, canvas, bounds);
                                        break;
                                    case 102:
                                        // Translating by the view width and scaling x by -1
                                        // mirrors the canvas, mapping x to width - x. Ids 102 and
                                        // 152 are therefore left-right mirror images drawn with
                                        // their own artwork ids.
                                        canvas.translate(width, 0f);
                                        canvas.scale(-1f, 1f);
                                        painter.drawSizedIcon(shapeId, color1, 50, canvas, bounds);
                                        break;
                                    case 105:
                                        // Id 105 is turned a further 45 degrees around the view
                                        // centre, not the bounds centre, on top of the Brush's
                                        // rotation.
                                        canvas.rotate(45f, ((float) width * 0.5f), ((float) height * 0.5f));
                                        painter.drawSizedIcon(shapeId, color1, 50, canvas, bounds);
                                        break;
                                    case 106:
                                        // same artwork as 105, not rotated
                                        painter.drawSizedIcon(105, color1, 50, canvas, bounds);
                                        break;
                                    case 151:
                                    case 153:
                                    case 154:
                                        painter.drawSizedIcon(shapeId, color1, 400, canvas, bounds);
                                        break;
                                    case 152:
                                        canvas.translate(width, 0f);
                                        canvas.scale(-1f, 1f);
                                        painter.drawSizedIcon(shapeId, color1, 400, canvas, bounds);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                        }
                    }
                    break;
                }
                case 2:
                    drawBitmapLayer(width, height, color1, color2, canvas, bounds);
                    break;
            }
            // Empties the shared path so the next frame and any later use start from nothing.
            p.reset();
        }
    }

    /**
     * Draws the painter's two-tone badge into a view-sized bitmap and copies it onto the canvas at
     * the origin. If no bitmap can be created, nothing is drawn. Failures are swallowed and the
     * bitmap is always recycled.
     */
    public final void drawBitmapLayer(int width, int height, int color1, int color2, Canvas canvas, RectF bounds) {
        Bitmap bmp = null;

        try {
            bmp = AppUtils.createBitmapSafe(width, height, Bitmap.Config.ARGB_8888);

            if (bmp != null) {
                Canvas c = new Canvas(bmp);
                drawer.drawTwoToneBadge(c, bounds, color1, color2);
                canvas.drawBitmap(bmp, 0f, 0f, null);
            }
        } catch (Exception e) {
        } finally {
            AppUtils.recycleBitmap(bmp);
        }
    }

    public final Brush getShapeData() {
        // Returns the Brush currently installed on the painter, or null before setShapeData has
        // run.
        return (Brush) drawer.delegate;
    }

    /**
     * Installs the Brush and refreshes the dash cache for its style. It does not invalidate, so
     * callers must request a redraw themselves.
     */
    public final void setShapeData(Brush shapeData) {
        drawer.delegate = shapeData;
        updateDashEffect(shapeData);
    }

    /**
     * Writes both colours into the installed Brush, so it changes the shared Brush object itself,
     * not a copy. It then requests a redraw and needs a Brush to be set already.
     */
    public final void setColors(int primary, int secondary) {
        Brush shapeData = (Brush) drawer.delegate;
        shapeData.strokeColor = primary;
        shapeData.fillColor = secondary;
        invalidate();
    }

    /**
     * Gives stroke and fill the same colour. Passing false lets a caller batch several updates
     * before one redraw.
     */
    public final void setUniformColor(int value, boolean redraw) {
        Brush shapeData = (Brush) drawer.delegate;
        shapeData.strokeColor = value;
        shapeData.fillColor = value;
        if (redraw) {
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            drawShape(canvas);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }

}
