/*
 * Draws vector icons and brush-tip shapes onto an Android Canvas. Most drawing follows one
 * pipeline: a caller sizes parallel arrays, PathBuilder fills them with points and numbered
 * commands for a shape id inside a rectangle, and drawCommands turns each command into a Path or
 * wedge painted with a stroke, fill or clear Paint. The static add* helpers append star, polygon,
 * curve, fan, outline and rounded outlines to a caller's Path from PathBuilder point lists, and
 * addShapePath picks among them by ranges of the brush shape id. Instance methods read stroke
 * width, style, shape id, ratio, aspect, scale and variation from the Brush in delegate, which the
 * constructor leaves null, so it must be set before drawing. Several methods rotate the canvas or
 * resize the caller's RectF in place, so call order on a shared canvas or rectangle matters.
 */
package drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import paint.PaintFactory;
import app.image.AppUtils;
import app.image.render.GeometryUtil;
import brush.Brush;
import jp.eltabex.android.a.PathBuilder;

/**
 * Holds one Brush in delegate for the instance methods; the static methods need no instance and
 * take everything through parameters, drawing directly or appending to a caller's Path.
 */
public class IconPainter {
    /**
     * Each instance method reads this as a Brush through a cast, so a value of another type throws
     * ClassCastException there. Most of those methods dereference it without a null check;
     * addShapePath and addIconPath return early when it is null.
     */
    public Object delegate;

    /**
     * The type argument is not used, and every instance starts without a brush, so callers assign
     * delegate before using the instance methods.
     */
    public IconPainter(int type) {
        delegate = null;
    }

    /**
     * 図形コマンド列を描画
     * @param canvas canvas
     * @param xs x 座標
     * @param ys y 座標
     * @param ends 各コマンドの終端インデックス
     * @param types 各コマンドの種別
     * @param count コマンド数
     */
    public static void drawCommands(Canvas canvas, float[] xs, float[] ys, int[] ends, int[] types, int count,
            Paint strokePaint, Paint fillPaint, int clearColor, boolean clear) {
        // One Path is reused for every command and reset after each draw, so commands never share
        // geometry; arc commands bypass it and draw straight to the canvas.
        Path path = new Path();
        RectF rcArc = new RectF();
        // Commands 22, 32 and 33 paint with this. It erases destination pixels only when clear is
        // true; otherwise it paints clearColor with the default transfer mode, and every call in
        // this class passes false.
        Paint clearPaint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, clearColor);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setAntiAlias(true);
        if( clear ) {
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        // pos is the read index into xs and ys shared by all commands; after each command it jumps
        // to that command's end, so commands read consecutive slices of the point arrays.
        int pos = 0;
        Paint currentPaint = strokePaint;
        int index = 0;
        // ends[index] is the exclusive end of the command's points and types[index] picks the
        // drawing rule; count must not exceed the length of ends and types.
        while( index < count ) {
            int end = ends[index];
            int type = types[index];
            // The labeled blocks route each type to one of three exits: break next skips drawing
            // entirely (arcs), break draw draws the path but keeps end as read from ends, and
            // leaving keepEnd normally sets end to pos, the index where the point loop stopped.
            next: {
                draw: {
                    if( type != 0 ) {
                        keepEnd: {
                            if( type != 1 ) {
                                if( type != 2 ) {
                                    if( type == 3 ) {
                                        // 閉じた曲線（塗りつぶし）
                                        path.moveTo(xs[pos], ys[pos]);
                                        // Points come in triples of control, control, end, and the
                                        // first control is the same point the path moved to. With
                                        // pos 0 and end 6 this adds cubic(p0,p1,p2) and
                                        // cubic(p3,p4,p5) and leaves pos at 6.
                                        for( ; pos < end; pos += 3 ) {
                                            float x1 = xs[pos];
                                            float y1 = ys[pos];
                                            int second = pos + 1;
                                            float x2 = xs[second];
                                            float y2 = ys[second];
                                            int third = pos + 2;
                                            path.cubicTo(x1, y1, x2, y2, xs[third], ys[third]);
                                        }
                                        path.close();
                                        currentPaint = fillPaint;
                                    } else {
                                        // Type 4 is the only polyline left open; it leaves by
                                        // break draw after setting end itself, so it never reaches
                                        // the shared end assignment.
                                        if( type == 4 ) {
                                            // 開いた折れ線
                                            path.moveTo(xs[pos], ys[pos]);
                                            // The pre-increment skips the start point already used
                                            // by moveTo. With pos 4 and end 8 it adds lines to p5,
                                            // p6 and p7 and stops with pos 8; if pos already
                                            // equals end, no line is added and pos moves one past
                                            // end.
                                            while( ++pos < end ) {
                                                path.lineTo(xs[pos], ys[pos]);
                                            }
                                            end = pos;
                                            currentPaint = strokePaint;
                                            break draw;
                                        }
                                        // Types other than 5 continue into the rectangle, circle
                                        // and arc cases; type 5 skips them and falls through to
                                        // the open curve below.
                                        if( type != 5 ) {
                                            strokeShape: {
                                                // Type 10 skips this block and adds the rectangle
                                                // right after it; type 30 leaves through break
                                                // strokeShape, past that rectangle code, so both end
                                                // up stroked.
                                                if( type != 10 ) {
                                                    fillShape: {
                                                        // Type 11 skips to the filled rectangle after this
                                                        // block; type 31 leaves through break fillShape,
                                                        // past that rectangle code, so both end up filled.
                                                        if( type != 11 ) {
                                                            float sweepAngle;
                                                            float startAngle;
                                                            Paint arcPaint;
                                                            // Arc types 20, 21 and 22 read the oval's corners
                                                            // from points pos and pos+1 and the start and sweep
                                                            // angles, in degrees, from the x and y of point
                                                            // pos+2; they differ only in the paint.
                                                            switch( type ) {
                                                                case 20: {
                                                                    rcArc.left = xs[pos];
                                                                    rcArc.top = ys[pos];
                                                                    int second = pos + 1;
                                                                    rcArc.right = xs[second];
                                                                    rcArc.bottom = ys[second];
                                                                    pos += 2;
                                                                    startAngle = xs[pos];
                                                                    sweepAngle = ys[pos];
                                                                    arcPaint = strokePaint;
                                                                    break;
                                                                }
                                                                case 21: {
                                                                    rcArc.left = xs[pos];
                                                                    rcArc.top = ys[pos];
                                                                    int second = pos + 1;
                                                                    rcArc.right = xs[second];
                                                                    rcArc.bottom = ys[second];
                                                                    pos += 2;
                                                                    startAngle = xs[pos];
                                                                    sweepAngle = ys[pos];
                                                                    arcPaint = fillPaint;
                                                                    break;
                                                                }
                                                                case 22: {
                                                                    rcArc.left = xs[pos];
                                                                    rcArc.top = ys[pos];
                                                                    int second = pos + 1;
                                                                    rcArc.right = xs[second];
                                                                    rcArc.bottom = ys[second];
                                                                    pos += 2;
                                                                    startAngle = xs[pos];
                                                                    sweepAngle = ys[pos];
                                                                    arcPaint = clearPaint;
                                                                    break;
                                                                }
                                                                // Types 30 to 33 add a circle or rectangle to the
                                                                // path; any other number leaves through keepEnd and
                                                                // so consumes no points.
                                                                default:
                                                                    switch( type ) {
                                                                        // Circle: center from point pos, radius from the x
                                                                        // of point pos+1; the y of that point is not read.
                                                                        case 30: {
                                                                            float cx = xs[pos];
                                                                            float cy = ys[pos];
                                                                            pos++;
                                                                            path.addCircle(cx, cy, xs[pos],
                                                                                    Path.Direction.CW);
                                                                            break strokeShape;
                                                                        }
                                                                        case 31: {
                                                                            float cx = xs[pos];
                                                                            float cy = ys[pos];
                                                                            pos++;
                                                                            path.addCircle(cx, cy, xs[pos],
                                                                                    Path.Direction.CW);
                                                                            break fillShape;
                                                                        }
                                                                        case 32: {
                                                                            float cx = xs[pos];
                                                                            float cy = ys[pos];
                                                                            pos++;
                                                                            path.addCircle(cx, cy, xs[pos],
                                                                                    Path.Direction.CW);
                                                                            // Breaking only the inner switch lands on the
                                                                            // clearPaint assignment, which types 32 and 33
                                                                            // share.
                                                                            break;
                                                                        }
                                                                        case 33: {
                                                                            float left = xs[pos];
                                                                            float top = ys[pos];
                                                                            pos++;
                                                                            // The rectangle takes its left and top from point
                                                                            // pos and its right and bottom from point pos+1,
                                                                            // like types 10 and 11.
                                                                            path.addRect(left, top, xs[pos], ys[pos],
                                                                                    Path.Direction.CCW);
                                                                            break;
                                                                        }
                                                                        // An unknown type leaves pos where it started, so
                                                                        // end becomes the start index, an empty path is
                                                                        // drawn, and the next command reads the same points
                                                                        // again.
                                                                        default:
                                                                            break keepEnd;
                                                                    }
                                                                    currentPaint = clearPaint;
                                                                    break draw;
                                                            }
                                                            // useCenter true makes a wedge closed through the
                                                            // oval's center. break next skips drawPath and reset
                                                            // because the arc never went into path; pos stops on
                                                            // the angle point but is replaced by end when the
                                                            // loop advances.
                                                            canvas.drawArc(rcArc, startAngle, sweepAngle, true, arcPaint);
                                                            break next;
                                                        }
                                                        // Type 11: filled rectangle from the two corner
                                                        // points at pos and pos+1.
                                                        float left = xs[pos];
                                                        float top = ys[pos];
                                                        pos++;
                                                        path.addRect(left, top, xs[pos], ys[pos], Path.Direction.CCW);
                                                    }
                                                    currentPaint = fillPaint;
                                                    break draw;
                                                }
                                                // Type 10: the same two-corner rectangle, later
                                                // stroked.
                                                float left = xs[pos];
                                                float top = ys[pos];
                                                pos++;
                                                path.addRect(left, top, xs[pos], ys[pos], Path.Direction.CCW);
                                            }
                                            currentPaint = strokePaint;
                                            break draw;
                                        }
                                        // 開いた曲線
                                        path.moveTo(xs[pos], ys[pos]);
                                        // Same triple layout as the closed curve, but without
                                        // close, so the last end point stays open and no segment
                                        // returns to the start.
                                        for( ; pos < end; pos += 3 ) {
                                            float x1 = xs[pos];
                                            float y1 = ys[pos];
                                            int second = pos + 1;
                                            float x2 = xs[second];
                                            float y2 = ys[second];
                                            int third = pos + 2;
                                            path.cubicTo(x1, y1, x2, y2, xs[third], ys[third]);
                                        }
                                        currentPaint = strokePaint;
                                    }
                                } else {
                                    // 閉じた曲線（線）
                                    path.moveTo(xs[pos], ys[pos]);
                                    // Type 2 strokes this closed curve, so close adds an outlined
                                    // segment from the last end point back to the start.
                                    for( ; pos < end; pos += 3 ) {
                                        float x1 = xs[pos];
                                        float y1 = ys[pos];
                                        int second = pos + 1;
                                        float x2 = xs[second];
                                        float y2 = ys[second];
                                        int third = pos + 2;
                                        path.cubicTo(x1, y1, x2, y2, xs[third], ys[third]);
                                    }
                                    path.close();
                                    currentPaint = strokePaint;
                                }
                            } else {
                                // 閉じた折れ線（塗りつぶし）
                                path.moveTo(xs[pos], ys[pos]);
                                while( ++pos < end ) {
                                    path.lineTo(xs[pos], ys[pos]);
                                }
                                path.close();
                                currentPaint = fillPaint;
                            }
                        }
                        // Reached by types 1, 2, 3 and 5 and by unknown types; the point loops
                        // leave pos just past the last point read, and that becomes the next
                        // command's start.
                        end = pos;
                    } else {
                        // 閉じた折れ線（線）
                        path.moveTo(xs[pos], ys[pos]);
                        while( ++pos < end ) {
                            path.lineTo(xs[pos], ys[pos]);
                        }
                        path.close();
                        // Type 0 sets end here because its branch sits outside keepEnd and would
                        // otherwise keep ends[index].
                        end = pos;
                        currentPaint = strokePaint;
                    }
                }
                // Every path-based type reaches this draw with currentPaint set by its own case.
                canvas.drawPath(path, currentPaint);
                // Resetting keeps the next command from redrawing this command's geometry with its
                // own paint.
                path.reset();
            }
            index++;
            // For types that left through break draw or break next, end is still ends[index], so
            // the next command starts at the stored boundary even if this one read fewer points.
            pos = end;
        }
    }

    /**
     * Fills command set 41, parameterized by param, clipped to the circle inscribed across
     * rcIcon's width. The same fill-style paint goes into both the stroke and fill slots, so
     * stroke-type commands are filled as well; save and restore remove the clip afterwards.
     */
    public static void drawClippedShape(Canvas canvas, RectF rcIcon, float param, int color, int paintColor) {
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, paintColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.save();
        Path path = new Path();
        path.addCircle(rcIcon.centerX(), rcIcon.centerY(), rcIcon.width() * 0.5F * 1.0F, Path.Direction.CW);
        canvas.clipPath(path);
        // setColor replaces paintColor, so the shapes are drawn in color.
        paint.setColor(color);
        // PathBuilder writes into arrays of 300 entries and reports the command count in count[0],
        // which drawCommands then uses as its loop bound.
        float[] xs = new float[300];
        float[] ys = new float[300];
        int[] ends = new int[300];
        int[] types = new int[300];
        int[] count = new int[1];
        PathBuilder.iconCommands(xs, ys, ends, types, count, 41, rcIcon.left, rcIcon.top, rcIcon.right, rcIcon.bottom,
                param);
        drawCommands(canvas, xs, ys, ends, types, count[0], paint, paint, 0, false);
        canvas.restore();
    }

    /**
     * Optionally fills a background disc in fillColor, then draws command set 14 with stroke and
     * fill paints in strokeColor inside a centered rectangle scaled to 62.5% when withCircle is
     * true, or at full size otherwise.
     */
    public static void drawRingBadge(int strokeColor, int fillColor, Canvas canvas, RectF rcIcon, boolean withCircle) {
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float strokeWidth = rcIcon.width() * 0.05F;
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        float scale;
        if( withCircle ) {
            canvas.drawCircle(rcIcon.centerX(), rcIcon.centerY(), rcIcon.width() * 0.5F, fillPaint);
            scale = 0.625F;
        } else {
            scale = 1.0F;
        }
        // The inner rectangle is built in steps: size first into right and bottom, then left and
        // top from half the leftover space, then right and bottom as offsets. For rcIcon
        // (10,20,110,120) with the circle: size 62.5, left 28.75, top 38.75, result
        // (28.75,38.75,91.25,101.25), sharing the icon center (60,70).
        RectF rcInner = new RectF(rcIcon);
        rcInner.right = rcInner.width() * scale;
        rcInner.bottom = rcInner.height() * scale;
        double left = rcInner.left;
        rcInner.left = (float) ((rcIcon.width() - rcInner.right) * 0.5 + left);
        double top = rcInner.top;
        float height = rcIcon.height();
        float bottom = rcInner.bottom;
        float innerTop = rcInner.top = (float) ((height - bottom) * 0.5 + top);
        rcInner.right += rcInner.left;
        rcInner.bottom = bottom + innerTop;
        Paint shapeStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The outline width is 5% of the inner width, for example 3.125 for a 62.5-wide inner
        // rect, so it scales with the badge rather than following any brush.
        float shapeStrokeWidth = rcInner.width() * 0.05F;
        shapeStroke.setColor(strokeColor);
        shapeStroke.setStyle(Paint.Style.STROKE);
        shapeStroke.setStrokeWidth(shapeStrokeWidth);
        shapeStroke.setAntiAlias(true);
        Paint shapeFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        shapeFill.setColor(strokeColor);
        shapeFill.setStyle(Paint.Style.FILL);
        shapeFill.setAntiAlias(true);
        float[] xs = new float[50];
        float[] ys = new float[50];
        int[] ends = new int[50];
        int[] types = new int[50];
        int[] count = new int[1];
        PathBuilder.iconCommands(xs, ys, ends, types, count, 14, rcInner.left, rcInner.top, rcInner.right,
                rcInner.bottom, 0.0F);
        drawCommands(canvas, xs, ys, ends, types, count[0], shapeStroke, shapeFill, 0, false);
    }

    /**
     * Fills three five-point stars with inner ratio 0.5, each rotated about its own center, in one
     * path drawn once. Positions are fractions of span, 1.4 times the icon width; for width 100
     * the centers are (left+28, top+70), (left+87.5, top+70) and (left+63, top+21), with radii
     * 39.06, 23.44 and 14.65.
     */
    public static void drawStarCluster(Canvas canvas, RectF rcIcon, int color) {
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        RectF rcStar = new RectF();
        Path path = new Path();
        Path pathStar = new Path();
        Matrix matrix = new Matrix();
        new PointF(rcIcon.centerX(), rcIcon.centerY());
        float size = rcIcon.width() * 0.625F;
        float span = rcIcon.width() * 1.4F;
        float halfSpan = span * 0.5F;
        PointF center1 = new PointF(0.2F * span + rcIcon.left, rcIcon.top + halfSpan);
        float x1 = center1.x;
        float radius1 = 0.625F * size;
        float y1 = center1.y;
        rcStar.set(x1 - radius1, y1 - radius1, x1 + radius1, y1 + radius1);
        addStar(pathStar, rcStar, 5, 0.5F, 0.0F);
        // Rotating the accumulated path by -θ, appending the unrotated star and rotating
        // everything by +θ returns earlier stars to where they were and leaves only the new star
        // turned by +θ about its center; θ is 75 here, then 30 and 15 for the next two stars.
        matrix.setRotate(-75.0F, center1.x, center1.y);
        path.transform(matrix);
        path.addPath(pathStar);
        // pathStar is reset so the next addStar call starts empty instead of appending to this
        // star.
        pathStar.reset();
        matrix.setRotate(75.0F, center1.x, center1.y);
        path.transform(matrix);
        PointF center2 = new PointF(0.625F * span + rcIcon.left, rcIcon.top + halfSpan);
        float x2 = center2.x;
        float radius2 = size * 0.375F;
        float y2 = center2.y;
        rcStar.set(x2 - radius2, y2 - radius2, x2 + radius2, y2 + radius2);
        addStar(pathStar, rcStar, 5, 0.5F, 0.0F);
        matrix.setRotate(-30.0F, center2.x, center2.y);
        path.transform(matrix);
        path.addPath(pathStar);
        pathStar.reset();
        matrix.setRotate(30.0F, center2.x, center2.y);
        path.transform(matrix);
        PointF center3 = new PointF(0.45F * span + rcIcon.left, span * 0.15F + rcIcon.top);
        float x3 = center3.x;
        float radius3 = radius2 * 0.625F;
        float y3 = center3.y;
        rcStar.set(x3 - radius3, y3 - radius3, x3 + radius3, y3 + radius3);
        addStar(pathStar, rcStar, 5, 0.5F, 0.0F);
        matrix.setRotate(-15.0F, center3.x, center3.y);
        path.transform(matrix);
        path.addPath(pathStar);
        pathStar.reset();
        matrix.setRotate(15.0F, center3.x, center3.y);
        path.transform(matrix);
        canvas.drawPath(path, paint);
    }

    // 星形を曲線で作成
    public static void addRoundStar(Path path, float cx, float cy, float rx, float ry, int points, float ratio) {
        int i = 2;
        // Fewer than three points leaves the path untouched.
        if( points <= 2 ) {
            return;
        }
        // Buffers hold ten entries per point, the room PathBuilder gets for its output.
        int size = points * 10;
        float[] xs = new float[size];
        float[] ys = new float[size];
        int[] count = new int[1];
        PathBuilder.starPoints(xs, ys, count, cx - rx, cy - ry, cx + rx, cy + ry, points, ratio, 0.0F);
        int total = count[0];
        // Odd-indexed points are on the curve and even-indexed points act as controls: the path
        // starts at p1 and joins odd points with cubics whose controls are the preceding point and
        // the even point between. With 6 points: cubic(p1,p2,p3), cubic(p3,p4,p5), then the
        // closing cubic(p5,p0,p1), where p0 serves as the wrap-around control.
        path.moveTo(xs[1], ys[1]);
        for( ; i < total; i += 2 ) {
            int prev = i - 1;
            float x1 = xs[prev];
            float y1 = ys[prev];
            float x2 = xs[i];
            float y2 = ys[i];
            int next = i + 1;
            path.cubicTo(x1, y1, x2, y2, xs[next], ys[next]);
        }
        int prev = i - 1;
        path.cubicTo(xs[prev], ys[prev], xs[0], ys[0], xs[1], ys[1]);
        path.close();
    }

    /**
     * Appends a closed straight-edged outline through every point polygonPoints produces for the
     * box centered at (cx, cy) with radii rx and ry; taper is passed through to the generator.
     * Fewer than three points adds nothing.
     */
    public static void addPolygon(Path path, float cx, float cy, float rx, float ry, int points, float ratio,
            float taper) {
        if( points <= 2 ) {
            return;
        }
        int size = points * 10;
        float[] xs = new float[size];
        float[] ys = new float[size];
        int i = 1;
        int[] count = new int[1];
        PathBuilder.polygonPoints(xs, ys, count, cx - rx, cy - ry, cx + rx, cy + ry, points, ratio, taper);
        int total = count[0];
        path.moveTo(xs[0], ys[0]);
        for( ; i < total; i++ ) {
            path.lineTo(xs[i], ys[i]);
        }
        path.close();
    }

    /**
     * Appends a closed curve from roundCurvePoints: point 0 is the start and each following triple
     * is control, control, end, so 7 points give cubic(p1,p2,p3) and cubic(p4,p5,p6). The
     * generator writes into 50-entry arrays.
     */
    public static void addCurvedShape(Path path, float cx, float cy, float rx, float ry, int kind, float ratio) {
        float[] xs = new float[50];
        float[] ys = new float[50];
        int i = 1;
        int[] count = new int[1];
        PathBuilder.roundCurvePoints(xs, ys, count, cx - rx, cy - ry, cx + rx, cy + ry, kind, ratio, 0.0F);
        int total = count[0];
        path.moveTo(xs[0], ys[0]);
        for( ; i < total; i += 3 ) {
            float x1 = xs[i];
            float y1 = ys[i];
            int second = i + 1;
            float x2 = xs[second];
            float y2 = ys[second];
            int third = i + 2;
            path.cubicTo(x1, y1, x2, y2, xs[third], ys[third]);
        }
        path.close();
    }

    /**
     * Same layout and curve loop as addCurvedShape, but the points come from fanCurvePoints for
     * the corners of rc instead of a center and radii.
     */
    public static void addFanShape(Path path, RectF rc, int kind, float ratio) {
        float[] xs = new float[50];
        float[] ys = new float[50];
        int i = 1;
        int[] count = new int[1];
        PathBuilder.fanCurvePoints(xs, ys, count, rc.left, rc.top, rc.right, rc.bottom, kind, ratio, 0.0F);
        int total = count[0];
        path.moveTo(xs[0], ys[0]);
        for( ; i < total; i += 3 ) {
            float x1 = xs[i];
            float y1 = ys[i];
            int second = i + 1;
            float x2 = xs[second];
            float y2 = ys[second];
            int third = i + 2;
            path.cubicTo(x1, y1, x2, y2, xs[third], ys[third]);
        }
        path.close();
    }

    // 星形（多角形）を直線で作成
    public static void addStar(Path path, RectF rc, int points, float ratio, float twist) {
        if( points <= 2 ) {
            return;
        }
        int size = points * 10;
        float[] xs = new float[size];
        float[] ys = new float[size];
        int i = 1;
        int[] count = new int[1];
        PathBuilder.starPoints(xs, ys, count, rc.left, rc.top, rc.right, rc.bottom, points, ratio, twist);
        int total = count[0];
        path.moveTo(xs[0], ys[0]);
        for( ; i < total; i++ ) {
            path.lineTo(xs[i], ys[i]);
        }
        path.close();
    }

    /**
     * Appends a closed polyline of up to 720 points from outlinePoints; a reported count above 720
     * is clamped to the buffer size, and a count of zero or less adds nothing. ratio and aspect
     * shape the outline inside the generator.
     */
    public static void addOutline(Path path, RectF rc, float ratio, float aspect) {
        int i = 1;
        int[] count = new int[1];
        int limit = 720;
        float[] xs = new float[720];
        float[] ys = new float[720];
        PathBuilder.outlinePoints(xs, ys, count, rc.left, rc.top, rc.right, rc.bottom, ratio, aspect);
        int total = count[0];
        if( total > 0 ) {
            if( total <= 720 ) {
                limit = total;
            }
            path.moveTo(xs[0], ys[0]);
            for( ; i < limit; i++ ) {
                path.lineTo(xs[i], ys[i]);
            }
            path.close();
        }
    }

    /**
     * Point 0 starts the path, then every group of four is a straight line to the first point
     * followed by a cubic through the other three; 9 points give line p1, cubic(p2,p3,p4), line
     * p5, cubic(p6,p7,p8), and the path is then closed. ratio reaches roundedPoints with kind
     * fixed to 0.
     */
    public static void addRoundedShape(Path path, RectF rc, float ratio) {
        float[] xs = new float[50];
        float[] ys = new float[50];
        int[] count = new int[1];
        PathBuilder.roundedPoints(xs, ys, count, rc.left, rc.top, rc.right, rc.bottom, 0, ratio, 0.0F);
        path.moveTo(xs[0], ys[0]);
        int total = count[0];
        for( int i = 1; i < total; i += 4 ) {
            path.lineTo(xs[i], ys[i]);
            int second = i + 1;
            float x1 = xs[second];
            float y1 = ys[second];
            int third = i + 2;
            float x2 = xs[third];
            float y2 = ys[third];
            int fourth = i + 3;
            path.cubicTo(x1, y1, x2, y2, xs[fourth], ys[fourth]);
        }
        path.close();
    }

    /**
     * Asks strokeSegments for closed polygons around center, sized width by height and turned by
     * rotation, each with its own line width and style, and draws them one at a time with a single
     * reused paint.
     */
    public static void drawOutlinedShapes(Canvas canvas, PointF center, float width, float height, float rotation,
            int kind, int color) {
        Path path = new Path();
        float[] xs = new float[300];
        float[] ys = new float[300];
        int[] ends = new int[100];
        int[] styles = new int[100];
        float[] widths = new float[100];
        PathBuilder.strokeSegments(xs, ys, ends, styles, widths, center.x, center.y, width, height, rotation, kind);
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        int pos = 0;
        // 終端 0 まで各線分を描画
        for( int segment = 0; ends[segment] != 0; segment++ ) {
            // pos runs across segments, so each one starts where the previous ended; ends {3,7,0}
            // give points 0 to 2 and 3 to 6. The list must hold a zero within its 100 entries to
            // stop the loop, and no segment can end at index 0.
            path.moveTo(xs[pos], ys[pos]);
            pos++;
            for( ; pos < ends[segment]; pos++ ) {
                path.lineTo(xs[pos], ys[pos]);
            }
            path.close();
            paint.setStrokeWidth(widths[segment]);
            // Style 1 means stroke; any other value fills the closed segment.
            paint.setStyle(styles[segment] != 1 ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            path.reset();
        }
    }

    /**
     * バブル（半透明の同心円）
     * @param canvas
     * @param rcIcon
     * @param colorBk
     */
    public static void drawBubbles(Canvas canvas, RectF rcIcon, int colorBk) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        float[] x = new float[50];
        float[] y = new float[50];
        int[] to = new int[50];
        int[] colors = new int[50];
        float left = rcIcon.left;
        float top = rcIcon.top;
        float right = rcIcon.right;
        float bottom = rcIcon.bottom;
        float width = Math.abs(right - left);
        float height = Math.abs(bottom - top);
        // Radius comes from the width alone, while the center's y uses the height, so circles in a
        // tall rect stay width-sized. For width 100 the radii are 50, 31.25 and 18.75.
        float radius = width * 0.5F;
        float xCenter = left + radius;
        float yCenter = height * 0.5F + top;
        // Levels are laid out like a command list: x holds the center x at even slots and the
        // radius at the next odd slot, y holds the center y, to[level] gives where the next level
        // starts, and terminator supplies the level count of 3.
        int level = 0;
        x[0] = xCenter;
        y[0] = yCenter;
        x[1] = radius;
        // Only the RGB of colorBk is kept; each level ORs in its own alpha byte, 0x3a and 0x5f for
        // the outer two and fully opaque for the innermost.
        int rgb = colorBk & 0xffffff;
        colors[0] = 0x3a000000 | rgb;
        to[0] = 2;
        x[2] = xCenter;
        y[2] = yCenter;
        x[3] = 0.625F * width * 0.5F;
        colors[1] = 0x5f000000 | rgb;
        to[1] = 4;
        x[4] = xCenter;
        y[4] = yCenter;
        x[5] = width * 0.375F * 0.5F;
        colors[2] = 0xff000000 | rgb;
        to[2] = 6;
        int[] terminator = {3};
        Path path = new Path();
        int levelCount = terminator[0];
        int iStart = 0;
        // Drawing from largest to smallest lets each smaller circle cover the middle of the
        // previous one, so the translucent outer circles show as bands around the opaque center.
        while( level < levelCount ) {
            int iEnd = to[level];
            float x0 = x[iStart];
            float y0 = y[iStart];
            float r = x[iStart + 1];
            paint.setColor(colors[level]);
            path.addCircle(x0, y0, r, Path.Direction.CW);
            canvas.drawPath(path, paint);
            path.reset();
            level++;
            iStart = iEnd;
        }
    }

    /**
     * Fills three four-point stars with inner ratio 0.8, spaced 120 degrees apart around a point
     * 10% of the height above the icon center, each squeezed to half width and each 85% the size
     * of the one before.
     */
    public static void drawPetals(Canvas canvas, RectF rcIcon, int color) {
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        PointF center = new PointF(rcIcon.centerX(), rcIcon.centerY() - rcIcon.height() * 0.1F);
        float distance = rcIcon.width() * 0.4F;
        // The starting angle in radians is -2π/3 + π/4 + π, about 1.83, or 105 degrees; after
        // subtracting 2π/3 twice the petals sit at about 105, -15 and -135 degrees, at distance
        // 0.4 of the width.
        float rotate = (float) (-2.0943952F + 0.7853981633974483 + 3.141592653589793);
        RectF rcPetal = new RectF();
        Path path = new Path();
        float ratio = 1.0F;
        for( int n = 0; n < 3; n++ ) {
            double radian = rotate;
            float cos = (float) Math.cos(radian);
            float sin = (float) Math.sin(radian);
            PointF peak = new PointF(center.x, center.y);
            peak.x = cos * distance + peak.x;
            peak.y = sin * distance + peak.y;
            // The petal box is the whole icon size times ratio, centered on the peak: ratios 1,
            // 0.85 and 0.7225 across the three passes.
            rcPetal.right = rcIcon.width() * 1.0F * ratio;
            float petalHeight = rcIcon.height() * 1.0F * ratio;
            float peakX = peak.x;
            float petalWidth = rcPetal.right;
            float petalLeft = rcPetal.left = peakX - petalWidth * 0.5F;
            float petalTop = rcPetal.top = peak.y - petalHeight * 0.5F;
            rcPetal.right = petalWidth + petalLeft;
            rcPetal.bottom = petalHeight + petalTop;
            addStar(path, rcPetal, 4, 0.8F, 0.0F);
            // 横方向に縮めて花びらにする
            canvas.scale(0.5F, 1.0F, rcPetal.centerX(), rcPetal.centerY());
            canvas.drawPath(path, paint);
            path.reset();
            // Scaling back by 2 about the same pivot undoes the squeeze, so the canvas matrix is
            // unchanged between petals up to float rounding.
            canvas.scale(2.0F, 1.0F, rcPetal.centerX(), rcPetal.centerY());
            rotate += -2.0943952F;
            ratio = (float) (ratio * 0.85);
        }
    }

    /**
     * Draws command set 2 with the canvas turned -135 degrees about the icon center. With brush
     * style 2 it strokes with the brush width; otherwise fillPaint fills both paint slots, so
     * every command is filled. The canvas is still rotated when the method returns.
     */
    public final void drawRotatedBorder(Canvas canvas, RectF rcIcon, int strokeColor, int fillColor) {
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(((Brush) delegate).strokeWidth);
        paint.setAntiAlias(true);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        RectF rc = new RectF(rcIcon);
        Brush brush = (Brush) delegate;
        // The inset is equal on all sides, so rc keeps rcIcon's center and only serves as the
        // rotation pivot; the commands themselves are generated for rcIcon.
        if( brush.style == 2 ) {
            float inset = brush.strokeWidth;
            rc.left += inset;
            rc.top += inset;
            rc.right -= inset;
            rc.bottom -= inset;
        } else {
            paint = fillPaint;
        }
        canvas.rotate(-135.0F, rc.centerX(), rc.centerY());
        float[] xs = new float[50];
        float[] ys = new float[50];
        int[] ends = new int[50];
        int[] types = new int[50];
        int[] count = new int[1];
        PathBuilder.iconCommands(xs, ys, ends, types, count, 2, rcIcon.left, rcIcon.top, rcIcon.right, rcIcon.bottom,
                0.0F);
        drawCommands(canvas, xs, ys, ends, types, count[0], paint, paint, 0, false);
    }

    // オフスクリーンのビットマップ経由で描画
    public final void drawPictureBuffered(int width, int height, int strokeColor, int fillColor, Canvas canvas,
            RectF rcIcon) {
        Bitmap bitmap = null;
        try {
            // drawPicture erases part of its back frame with a CLEAR paint; drawing into a
            // separate ARGB_8888 bitmap keeps that erase within the icon's own pixels instead of
            // clearing what the target canvas already holds. When no bitmap is created, it draws
            // straight onto canvas and the erase reaches the target.
            bitmap = AppUtils.createBitmapSafe(width, height, Bitmap.Config.ARGB_8888);
            if( bitmap == null ) {
                drawPicture(width, height, strokeColor, fillColor, canvas, rcIcon);
            } else {
                drawPicture(width, height, strokeColor, fillColor, new Canvas(bitmap), rcIcon);
                // The bitmap is composited at the canvas origin, so width and height describe the
                // area from (0,0) in which drawPicture centers the icon.
                canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
            }
        } catch( Exception e ) {
            // 描画失敗は無視
        } finally {
            // recycleBitmap runs in finally on every path, including after a caught exception and
            // when creation returned null.
            AppUtils.recycleBitmap(bitmap);
        }
    }

    /**
     * Draws the commands for shapeId with a brush-width stroke and a fill, both in color. clear is
     * false, so commands 22, 32 and 33 paint with clearColor under the default transfer mode
     * rather than erasing.
     */
    public final void drawShapeWithClear(int shapeId, int color, int clearColor, Canvas canvas, RectF rcIcon) {
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(((Brush) delegate).strokeWidth);
        paint.setAntiAlias(true);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        float[] xs = new float[50];
        float[] ys = new float[50];
        int[] ends = new int[50];
        int[] types = new int[50];
        int[] count = new int[1];
        PathBuilder.iconCommands(xs, ys, ends, types, count, shapeId, rcIcon.left, rcIcon.top, rcIcon.right,
                rcIcon.bottom, 0.0F);
        drawCommands(canvas, xs, ys, ends, types, count[0], paint, fillPaint, clearColor, false);
    }

    /**
     * Fills the brush shape from addShapePath in one of three modes read from brush.style: 0 fills
     * it with fillColor; 1 fills it with strokeColor, erases a copy shrunk by 0.75 of the stroke
     * width and fills that copy with fillColor; 2 fills with strokeColor and erases the shrunk
     * copy, leaving a ring. Other styles draw nothing. Modes 1 and 2 shrink the caller's rcIcon in
     * place, so stroke 8 turns (0,0,100,100) into (6,6,94,94).
     */
    public final void drawTwoToneBadge(Canvas canvas, RectF rcIcon, int strokeColor, int fillColor) {
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        Path path = new Path();
        addShapePath(path, rcIcon);
        Brush brush = (Brush) delegate;
        float inset = brush.strokeWidth * 0.75F;
        int mode = brush.style;
        if( mode != 0 ) {
            if( mode != 1 ) {
                if( mode != 2 ) {
                    return;
                }
                // 外側を描画し、内側をくり抜く
                paint.setColor(strokeColor);
                canvas.drawPath(path, paint);
                rcIcon.left += inset;
                rcIcon.top += inset;
                rcIcon.right -= inset;
                rcIcon.bottom -= inset;
                // For mode 2 the final drawPath below uses this CLEAR paint, so the inner copy is
                // erased rather than filled.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                paint.setStyle(Paint.Style.FILL);
                path.reset();
                addShapePath(path, rcIcon);
            } else {
                Paint clearPaint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, -1);
                clearPaint.setStyle(Paint.Style.FILL);
                clearPaint.setAntiAlias(true);
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                paint.setColor(strokeColor);
                canvas.drawPath(path, paint);
                rcIcon.left += inset;
                rcIcon.top += inset;
                rcIcon.right -= inset;
                rcIcon.bottom -= inset;
                path.reset();
                addShapePath(path, rcIcon);
                // Erasing before the refill removes strokeColor inside the shrunk shape, so a
                // translucent fillColor is not blended with it.
                canvas.drawPath(path, clearPaint);
                paint.setColor(fillColor);
            }
        }
        // Mode 0 reaches here with the unshrunk path and fillColor.
        canvas.drawPath(path, paint);
    }

    /**
     * Draws command set 25 with a brush-width stroke in strokeColor and a fill in fillColor; each
     * command's type decides which of the two paints it gets in drawCommands.
     */
    public final void drawShape25(Canvas canvas, RectF rcIcon, int strokeColor, int fillColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(((Brush) delegate).strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        float[] xs = new float[50];
        float[] ys = new float[50];
        int[] ends = new int[50];
        int[] types = new int[50];
        int[] count = new int[1];
        PathBuilder.iconCommands(xs, ys, ends, types, count, 25, rcIcon.left, rcIcon.top, rcIcon.right,
                rcIcon.bottom, 0.0F);
        drawCommands(canvas, xs, ys, ends, types, count[0], paint, fillPaint, 0, false);
    }

    /**
     * Draws command set 18 with one brush-width stroke paint in both slots, so fill-type commands
     * come out as outlines too.
     */
    public final void drawOutline18(Canvas canvas, RectF rcIcon, int color) {
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(((Brush) delegate).strokeWidth);
        paint.setAntiAlias(true);
        float[] xs = new float[50];
        float[] ys = new float[50];
        int[] ends = new int[50];
        int[] types = new int[50];
        int[] count = new int[1];
        PathBuilder.iconCommands(xs, ys, ends, types, count, 18, rcIcon.left, rcIcon.top, rcIcon.right,
                rcIcon.bottom, 0.0F);
        drawCommands(canvas, xs, ys, ends, types, count[0], paint, paint, 0, false);
    }

    /**
     * Within a circular clip, strokes a circle 1 pixel inside the icon edge, strokes a triangle to
     * the right of center and fills a slightly larger one turned through the center to the left;
     * save and restore undo the clip and the rotation.
     */
    public final void drawTriangles(Canvas canvas, RectF rcIcon, int strokeColor, int fillColor) {
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(((Brush) delegate).strokeWidth);
        paint.setAntiAlias(true);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        canvas.save();
        float radius = rcIcon.width() * 0.5F;
        PointF center = new PointF(rcIcon.centerX(), rcIcon.centerY());
        Path path = new Path();
        path.addCircle(center.x, center.y, radius, Path.Direction.CW);
        canvas.clipPath(path);
        canvas.drawCircle(center.x, center.y, rcIcon.width() * 0.5F - 1.0F, paint);
        // Triangles come from addStar with 3 points, inner ratio 0 and twist -0.625 in a square of
        // half-side half. For width and height 100, half is 24 and the right center is x 67.5,
        // giving the stroked box (44.5,27,90.5,73).
        float half = radius * 1.0F * 0.5F - 1.0F;
        PointF rightPt = new PointF(center.x, center.y);
        PointF leftPt = new PointF(center.x, center.y);
        rightPt.x = rcIcon.height() * 0.175F + rightPt.x;
        leftPt.x -= rcIcon.height() * 0.175F;
        path.reset();
        addStar(path, new RectF(rightPt.x - half + 1.0F, rightPt.y - half + 1.0F, rightPt.x + half - 1.0F,
                rightPt.y + half - 1.0F), 3, 0.0F, -0.625F);
        canvas.rotate(0.0F, rcIcon.centerX(), rcIcon.centerY());
        canvas.drawPath(path, paint);
        path.reset();
        addStar(path, new RectF(rightPt.x - half + 0.0F, rightPt.y - half + 0.0F, rightPt.x + half - 0.0F,
                rightPt.y + half - 0.0F), 3, 0.0F, -0.625F);
        // Rotating 180 degrees about the icon center carries the second, 1 pixel larger triangle
        // from x 67.5 to 32.5 in the width-100 example, turning it point for point through the
        // center.
        canvas.rotate(180.0F, rcIcon.centerX(), rcIcon.centerY());
        canvas.drawPath(path, fillPaint);
        canvas.restore();
    }

    /**
     * Draws command set 40, shaped by param, in a copy of rcIcon from GeometryUtil.scaleRect at
     * factor 1. The arrays hold five entries each, so the command set has to fit in five points
     * and five commands.
     */
    public final void drawShape40(Canvas canvas, RectF rcIcon, float param, int strokeColor, int fillColor) {
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(((Brush) delegate).strokeWidth);
        paint.setAntiAlias(true);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        canvas.save();
        RectF rc = GeometryUtil.scaleRect(rcIcon, 1.0F);
        float[] xs = new float[5];
        float[] ys = new float[5];
        int[] ends = new int[5];
        int[] types = new int[5];
        int[] count = new int[1];
        PathBuilder.iconCommands(xs, ys, ends, types, count, 40, rc.left, rc.top, rc.right, rc.bottom, param);
        drawCommands(canvas, xs, ys, ends, types, count[0], paint, fillPaint, 0, false);
        canvas.restore();
    }

    /**
     * Places four shapes at the quarter points of rcIcon: a circle top-left, a fan bottom-left, a
     * five-point star top-right and an outline bottom-right, each turned about its own center and
     * turned back afterwards. Brush style 0 fills them; any other style strokes them with the
     * brush width and shrinks their size by two stroke widths.
     */
    public final void drawFourShapes(Canvas canvas, RectF rcIcon, int color) {
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        RectF rc = new RectF(rcIcon);
        float size;
        if( ((Brush) delegate).style == 0 ) {
            paint.setStyle(Paint.Style.FILL);
            size = rc.width() * 0.55F;
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(((Brush) delegate).strokeWidth);
            // For width 100 and stroke 4, size is 55 - 8 = 47, so the circle radius is 0.45 × 47 =
            // 21.15.
            size = rc.width() * 0.55F - ((Brush) delegate).strokeWidth * 2.0F;
        }
        Path path = new Path();
        // 左上: 円
        float circleX = rc.width() * 0.25F + rcIcon.left;
        canvas.drawCircle(circleX, rc.height() * 0.25F + rcIcon.top, 0.45F * size, paint);
        // 左下: 扇
        float fanX = rc.width() * 0.25F + rcIcon.left;
        float fanY = rc.height() * 0.75F + rcIcon.top;
        // Each of the other three shapes sits in a square of side size centered on its quarter
        // point; with width 100 and fill style that square is 55 wide around (25,75), so it
        // reaches 2.5 past the icon edge.
        float half = size * 0.5F;
        addFanShape(path, new RectF(fanX - half, fanY - half, fanX + half, fanY + half), 1001, 0.0F);
        // Rotating the canvas by 180 about the fan's center and back by -180 after drawing turns
        // only this shape; the star and outline repeat the pattern with -90 and 135 degrees.
        canvas.rotate(180.0F, fanX, fanY);
        canvas.drawPath(path, paint);
        canvas.rotate(-180.0F, fanX, fanY);
        path.reset();
        // 右上: 星
        float starX = rc.width() * 0.75F + rcIcon.left;
        float starY = rc.height() * 0.25F + rcIcon.top;
        addStar(path, new RectF(starX - half, starY - half, starX + half, starY + half), 5, 0.25F, 0.0F);
        canvas.rotate(-90.0F, starX, starY);
        canvas.drawPath(path, paint);
        canvas.rotate(90.0F, starX, starY);
        path.reset();
        // 右下: 輪郭
        float outlineX = rc.width() * 0.75F + rcIcon.left;
        float outlineY = rc.height() * 0.75F + rcIcon.top;
        addOutline(path, new RectF(outlineX - half, outlineY - half, outlineX + half, half + outlineY), 0.7F, 0.5F);
        canvas.rotate(135.0F, outlineX, outlineY);
        canvas.drawPath(path, paint);
        canvas.rotate(-135.0F, outlineX, outlineY);
        path.reset();
    }

    /**
     * Draws command set 2 rotated -135 degrees as drawRotatedBorder does, turns the canvas back,
     * then overlays three squeezed petals in fillColor as drawPetals does, with the distance cut
     * to 0.25 of the width.
     */
    public final void drawRotatedShapeWithPetals(Canvas canvas, RectF rcIcon, int strokeColor, int fillColor) {
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(((Brush) delegate).strokeWidth);
        paint.setAntiAlias(true);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        RectF rc = new RectF(rcIcon);
        Brush brush = (Brush) delegate;
        if( brush.style == 2 ) {
            float inset = brush.strokeWidth;
            rc.left += inset;
            rc.top += inset;
            rc.right -= inset;
            rc.bottom -= inset;
        } else {
            paint = fillPaint;
        }
        canvas.rotate(-135.0F, rc.centerX(), rc.centerY());
        float[] xs = new float[50];
        float[] ys = new float[50];
        int[] ends = new int[50];
        int[] types = new int[50];
        int[] count = new int[1];
        PathBuilder.iconCommands(xs, ys, ends, types, count, 2, rcIcon.left, rcIcon.top, rcIcon.right, rcIcon.bottom,
                0.0F);
        drawCommands(canvas, xs, ys, ends, types, count[0], paint, paint, 0, false);
        // The rotation is undone about rcIcon's center, which equals rc's center because the inset
        // is symmetric.
        canvas.rotate(135.0F, rcIcon.centerX(), rcIcon.centerY());
        // The caller's rcIcon is rewritten by multiplying absolute coordinates: left becomes 0 and
        // top, right and bottom are halved, so (0,0,100,100) becomes (0,0,50,50) and the petals
        // land in the top-left quarter, while an offset rect also moves toward the origin.
        rcIcon.left *= 0.0F;
        rcIcon.top *= 0.5F;
        rcIcon.right *= 0.5F;
        rcIcon.bottom *= 0.5F;
        Paint petalPaint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, fillColor);
        petalPaint.setStyle(Paint.Style.FILL);
        petalPaint.setAntiAlias(true);
        PointF center = new PointF(rcIcon.centerX(), rcIcon.centerY() - rcIcon.height() * 0.1F);
        float distance = rcIcon.width() * 0.25F;
        float rotate = (float) (-2.0943952F + 0.7853981633974483 + 3.141592653589793);
        RectF rcPetal = new RectF();
        Path path = new Path();
        float ratio = 1.0F;
        for( int n = 0; n < 3; n++ ) {
            double radian = rotate;
            float cos = (float) Math.cos(radian);
            float sin = (float) Math.sin(radian);
            PointF peak = new PointF(center.x, center.y);
            peak.x = cos * distance + peak.x;
            peak.y = sin * distance + peak.y;
            rcPetal.right = rcIcon.width() * 1.0F * ratio;
            float petalHeight = rcIcon.height() * 1.0F * ratio;
            float peakX = peak.x;
            float petalWidth = rcPetal.right;
            float petalLeft = rcPetal.left = peakX - petalWidth * 0.5F;
            float petalTop = rcPetal.top = peak.y - 0.5F * petalHeight;
            rcPetal.right = petalWidth + petalLeft;
            rcPetal.bottom = petalHeight + petalTop;
            addStar(path, rcPetal, 4, 0.8F, 0.0F);
            canvas.scale(0.5F, 1.0F, rcPetal.centerX(), rcPetal.centerY());
            canvas.drawPath(path, petalPaint);
            path.reset();
            canvas.scale(2.0F, 1.0F, rcPetal.centerX(), rcPetal.centerY());
            rotate += -2.0943952F;
            ratio = (float) (ratio * 0.85);
        }
    }

    // 写真（額と山と太陽）のアイコン
    public final void drawPicture(int width, int height, int strokeColor, int fillColor, Canvas canvas,
            RectF rcIcon) {
        // width and height are the area the icon is centered in; either being zero or negative
        // skips all drawing. Only rcIcon's size is used, not its position.
        if( width > 0 && height > 0 ) {
            Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(((Brush) delegate).strokeWidth);
            paint.setAntiAlias(true);
            Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(fillColor);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            clearPaint.setColor(Color.WHITE);
            clearPaint.setStyle(Paint.Style.FILL);
            clearPaint.setAntiAlias(true);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // Brush style 2 swaps the colors, so outlines use fillColor and the mountain and sun
            // use strokeColor.
            if( ((Brush) delegate).style == 2 ) {
                paint.setColor(fillColor);
                fillPaint.setColor(strokeColor);
            }
            float iconWidth = rcIcon.width();
            float iconHeight = rcIcon.height();
            float marginX = iconWidth * 0.1F;
            float marginY = iconHeight * 0.1F;
            float canvasWidth = width;
            float canvasHeight = height;
            float pivotX = canvasWidth * 0.5F;
            float pivotY = canvasHeight * 0.5F;
            RectF rcFrame = new RectF();
            // The frame is 70% of the icon wide and 56% high. For a 100×100 area and icon: spare
            // space 30 and 44, left 3.75 + 15 = 18.75, top 5.5 + 22 + 10 = 37.5, so rcFrame is
            // (18.75,37.5,88.75,93.5).
            float frameWidth = iconWidth * 0.7F;
            float frameHeight = 0.7F * iconHeight * 4.0F / 5.0F;
            float spareWidth = iconWidth - frameWidth;
            float spareHeight = iconHeight - frameHeight;
            float frameLeft = rcFrame.left = spareWidth * 0.125F + spareWidth * 0.5F
                    + ((canvasWidth - iconWidth) * 0.5F + 0.0F);
            float frameTop = rcFrame.top = spareHeight * 0.125F + spareHeight * 0.5F
                    + ((canvasHeight - iconHeight) * 0.5F + marginY);
            rcFrame.right = frameWidth + frameLeft;
            rcFrame.bottom = frameHeight + frameTop;
            // The outline width becomes 5% of the frame width, 3.5 in the example, replacing the
            // brush width set above.
            paint.setStrokeWidth(rcFrame.width() * 0.05F);
            // 後ろの額を傾けて描画
            canvas.rotate(-30.0F, pivotX, pivotY);
            float shiftX = rcFrame.width() * 0.2F;
            float adjustX = marginX * 0.3F;
            float shiftY = rcFrame.height() * 0.6F;
            float adjustY = marginY * 1.0F;
            // Inside the -30 degree rotation the back frame is shifted up and left by 20% of the
            // frame width and 60% of its height less small margin corrections, -11 and -23.6 in
            // the example.
            canvas.translate(-(shiftX - adjustX), -(shiftY - adjustY));
            canvas.drawRect(rcFrame, paint);
            // Translating back by the same amounts and then rotating +30 reverses the two steps in
            // opposite order, restoring the canvas matrix before the front frame is drawn.
            canvas.translate(rcFrame.width() * 0.2F - adjustX, rcFrame.height() * 0.6F - adjustY);
            canvas.rotate(30.0F, pivotX, pivotY);
            // The CLEAR fill erases the back frame's lines where the front frame covers them,
            // before the front outline is drawn.
            canvas.drawRect(rcFrame, clearPaint);
            canvas.drawRect(rcFrame, paint);
            float innerLeft = rcFrame.width() * 0.1F + rcFrame.left;
            float innerWidth = rcFrame.width() * 0.8F;
            float innerTop = rcFrame.height() * 0.1F + rcFrame.top;
            float innerHeight = rcFrame.height() * 0.8F;
            // The mountain polygon runs along the bottom of the inner area (80% of the frame,
            // inset 10%) and up to a peak at 65% across and 60% up, a dip at 40% across and 20%
            // up, and a shoulder at 25% across and 40% up before closing.
            Path path = new Path();
            float baseY = innerTop + innerHeight;
            path.moveTo(innerLeft, baseY);
            path.lineTo(innerLeft + innerWidth, baseY);
            float peakY = baseY - 0.6F * innerHeight;
            path.lineTo(0.65F * innerWidth + innerLeft, peakY);
            path.lineTo(innerWidth * 0.4F + innerLeft, baseY - 0.2F * innerHeight);
            float sunX = innerWidth * 0.25F + innerLeft;
            path.lineTo(sunX, baseY - innerHeight * 0.4F);
            path.close();
            canvas.drawPath(path, fillPaint);
            // The sun is a circle 15% of the frame width across, centered at the shoulder's x and
            // the peak's height; in the example at (39.75, 61.02) with radius 5.25.
            float sunSize = rcFrame.width() * 0.15F;
            RectF rcSun = new RectF();
            float halfSun = sunSize * 0.5F;
            float sunLeft = rcSun.left = sunX - halfSun;
            float sunTop = rcSun.top = peakY - halfSun;
            rcSun.right = sunLeft + sunSize;
            rcSun.bottom = sunSize + sunTop;
            canvas.drawCircle(rcSun.centerX(), rcSun.centerY(), rcSun.width() * 0.5F, fillPaint);
        }
    }

    /**
     * ブラシ設定の図形 ID に応じたパスを作成
     * @param path 出力先
     * @param rcIcon 描画範囲
     */
    public final void addShapePath(Path path, RectF rcIcon) {
        Object current = delegate;
        Brush brush = (Brush) current;
        // With no brush the path is left untouched; brush kinds other than 0 and 2 also add
        // nothing.
        if( brush == null ) {
            return;
        }
        int kind = brush.kind;
        if( kind == 0 || kind == 2 ) {
            int shape = brush.shapeId;
            // Shape ids are split into ranges. Below 100 the id itself is the star's point count,
            // and 100 to 199 subtract 100 before reaching the star at the end.
            if( shape >= 100 ) {
                if( shape < 200 ) {
                    shape -= 100;
                } else {
                    int i = 1;
                    // 200 to 299 use multiContourPoints with buffers of ten entries per unit of
                    // the id. info[0] selects the layout: 1 is a single closed polygon of info[1]
                    // points, 2 is info[1] contours whose end indices follow from info[2]; other
                    // values add nothing.
                    if( shape < 300 ) {
                        float ratio = brush.ratio;
                        if( shape <= 2 ) {
                            return;
                        }
                        int size = shape * 10;
                        float[] xs = new float[size];
                        float[] ys = new float[size];
                        int[] info = new int[2];
                        PathBuilder.multiContourPoints(xs, ys, info, rcIcon.left, rcIcon.top, rcIcon.right,
                                rcIcon.bottom, shape, 0.0F, ratio);
                        int mode = info[0];
                        if( mode != 1 ) {
                            if( mode != 2 ) {
                                return;
                            }
                            int contours = info[1];
                            // In the multi-contour case each pass lines to xs[i] while i is below
                            // contourEnd - 1, closes, then adds a line to xs[contourEnd]; i is not
                            // reset, so the next pass resumes at contourEnd - 1.
                            path.moveTo(xs[0], ys[0]);
                            for( int contour = 0; contour < contours; contour++ ) {
                                int contourEnd = info[contour + 2];
                                for( ; i < contourEnd - 1; i++ ) {
                                    path.lineTo(xs[i], ys[i]);
                                }
                                path.close();
                                path.lineTo(xs[contourEnd], ys[contourEnd]);
                            }
                            return;
                        }
                        path.moveTo(xs[0], ys[0]);
                        for( int p = 1; p < info[1]; p++ ) {
                            path.lineTo(xs[p], ys[p]);
                        }
                        path.close();
                        return;
                    }
                    // 300 to 399 add nothing; 400 to 599 fall to the subtraction of 500 below, so
                    // 400 to 502 give two points or fewer and addStar adds nothing.
                    if( shape < 400 ) {
                        return;
                    }
                    // 600 to 1099 go to addFanShape with the id as its kind; 1100 to 1999 build a
                    // closed curve from blobCurvePoints in the same start-plus-triples layout as
                    // addCurvedShape.
                    if( shape >= 600 ) {
                        int offset = 2000;
                        if( shape < 2000 ) {
                            if( shape < 1100 ) {
                                addFanShape(path, rcIcon, shape, brush.ratio);
                                return;
                            }
                            float ratio = brush.ratio;
                            float aspect = brush.aspect;
                            float[] xs = new float[50];
                            float[] ys = new float[50];
                            int[] count = new int[1];
                            PathBuilder.blobCurvePoints(xs, ys, count, rcIcon.left, rcIcon.top, rcIcon.right,
                                    rcIcon.bottom, shape, ratio, aspect);
                            int total = count[0];
                            path.moveTo(xs[0], ys[0]);
                            for( int p = 1; p < total; p += 3 ) {
                                float x1 = xs[p];
                                float y1 = ys[p];
                                int second = p + 1;
                                float x2 = xs[second];
                                float y2 = ys[second];
                                int third = p + 2;
                                path.cubicTo(x1, y1, x2, y2, xs[third], ys[third]);
                            }
                            path.close();
                            return;
                        }
                        // angle becomes the running angle of the outer copies in the star layout
                        // used above 21500.
                        float angle = 0.0F;
                        if( shape < 3000 ) {
                            // 星形＋中央の穴
                            if( shape >= 2100 ) {
                                // offset maps ids to a point count: 2000 to 2099 subtract 2000,
                                // 2100 to 2199 subtract 2100, 2200 to 2299 subtract 2200, and 2300
                                // to 2999 subtract nothing.
                                offset = 2200;
                                if( shape < 2200 ) {
                                    offset = 2100;
                                } else if( shape >= 2300 ) {
                                    offset = 0;
                                }
                            }
                            addStar(path, rcIcon, shape - offset, brush.ratio, brush.aspect);
                            // The center star has radius width × 0.09375, scaled by |aspect| when
                            // aspect is non-zero; for width 100 and aspect -0.5 it is 4.6875. It
                            // is added as a second contour of the same path with inner ratio 0.95,
                            // so whether it shows as a hole depends on the path's fill type and
                            // the contours' directions.
                            float holeRadius = rcIcon.width() * 0.5F * 0.375F * 0.5F;
                            float aspect = ((Brush) delegate).aspect;
                            if( aspect < 0.0F ) {
                                aspect = -aspect;
                                holeRadius *= aspect;
                            } else if( aspect > 0.0F ) {
                                holeRadius *= aspect;
                            }
                            addRoundStar(path, rcIcon.centerX(), rcIcon.centerY(), holeRadius, holeRadius,
                                    ((Brush) delegate).shapeId - offset, 0.95F);
                            return;
                        }
                        // 3000 to 4999 add nothing; 5000 to 5999 fall to addCurvedShape with the
                        // full brush shape id as kind and the brush ratio.
                        if( shape < 5000 ) {
                            return;
                        }
                        float curveCx;
                        float curveCy;
                        float curveRx;
                        int curveKind;
                        float curveRatio;
                        float curveRy;
                        if( shape < 6000 ) {
                            curveCx = rcIcon.centerX();
                            curveCy = rcIcon.centerY();
                            curveRx = rcIcon.width() * 0.5F;
                            curveRy = rcIcon.height() * 0.5F;
                            Brush settings = (Brush) delegate;
                            curveKind = settings.shapeId;
                            curveRatio = settings.ratio;
                        } else {
                            // From here on ids are at least 6000; below 20000 the point count is
                            // negative, so the branch returns right away.
                            if( shape < 21000 ) {
                                int points = shape - 20000;
                                if( points <= 2 ) {
                                    return;
                                }
                                int size = points * 10;
                                PathBuilder.polygonPoints(new float[size], new float[size], new int[1], rcIcon.left,
                                        rcIcon.top, rcIcon.right, rcIcon.bottom, points, brush.ratio, 0.625F);
                                return;
                            }
                            if( shape < 22000 ) {
                                // 21000 to 21999 give a rounded star with the last two digits as
                                // point count; a negative aspect scales the vertical radius by
                                // |aspect| and a positive one the horizontal radius, so 21005 with
                                // aspect 0.5 on a 100×100 icon gives a five-point star 50 wide and
                                // 100 tall.
                                int points = shape % 100;
                                float radiusX = rcIcon.width() * 0.5F;
                                float radiusY = rcIcon.height() * 0.5F;
                                float aspect = ((Brush) delegate).aspect;
                                if( aspect < 0.0F ) {
                                    radiusY *= -aspect;
                                } else if( aspect > 0.0F ) {
                                    radiusX *= aspect;
                                }
                                addRoundStar(path, rcIcon.centerX(), rcIcon.centerY(), radiusX, radiusY, points,
                                        ((Brush) delegate).ratio);
                                // Above 21500 the star is rotated 45 degrees and then replaced by
                                // eight scaled copies of itself; the unscaled center star is not
                                // kept.
                                if( 21500 < ((Brush) delegate).shapeId ) {
                                    // 周囲に縮小コピーを配置
                                    Path pathCopy = new Path();
                                    Matrix matrix = new Matrix();
                                    float centerX = rcIcon.centerX();
                                    float centerY = rcIcon.centerY();
                                    rcIcon.width();
                                    rcIcon.height();
                                    pathCopy.reset();
                                    matrix.reset();
                                    matrix.setRotate(45.0F, centerX, centerY);
                                    pathCopy.addPath(path, matrix);
                                    path.reset();
                                    path.addPath(pathCopy);
                                    pathCopy.reset();
                                    float[] outerScales = {0.375F, 0.375F, 0.375F, 0.375F};
                                    float outerRx = rcIcon.width() * 0.85F * 0.75F;
                                    float outerRy = outerRx * 0.75F;
                                    for( int n = 0; n < 4; n++ ) {
                                        double radian = angle * 3.141592653589793 / 180.0;
                                        float dx = (float) Math.cos(radian) * outerRx;
                                        float dy = (float) Math.sin(radian) * outerRy;
                                        float scale = outerScales[n] * 0.625F;
                                        // setScale about the pivot center + d maps the star's
                                        // center to center + d × (1 - scale), not to the pivot.
                                        // Outer copies use an ellipse of 0.6375 by 0.478 of the
                                        // width at 0, 90, 180 and 270 degrees with scale 0.234375,
                                        // so for width 100 the right-hand copy sits 48.8 right of
                                        // center.
                                        matrix.setScale(scale, scale, dx + centerX, dy + centerY);
                                        pathCopy.addPath(path, matrix);
                                        angle += 90.0F;
                                    }
                                    float[] innerScales = {0.375F, 0.5F, 0.375F, 0.5F};
                                    float innerRx = rcIcon.width() * 0.75F * 0.75F;
                                    float innerRy = 0.75F * innerRx;
                                    float innerAngle = 45.0F;
                                    // Inner copies sit on an ellipse of 0.5625 by 0.422 of the
                                    // width at 45, 135, 225 and 315 degrees, alternating scales
                                    // 0.234375 and 0.3125.
                                    for( int n = 0; n < 4; n++ ) {
                                        double radian = innerAngle * 3.141592653589793 / 180.0;
                                        float dx = (float) Math.cos(radian) * innerRx;
                                        float dy = (float) Math.sin(radian) * innerRy;
                                        float scale = innerScales[n] * 0.625F;
                                        matrix.setScale(scale, scale, dx + centerX, dy + centerY);
                                        pathCopy.addPath(path, matrix);
                                        innerAngle += 90.0F;
                                    }
                                    // pathCopy holds only the copies, all built from the rotated
                                    // star, and becomes the whole path.
                                    path.reset();
                                    matrix.reset();
                                    path.addPath(pathCopy, matrix);
                                }
                                return;
                            }
                            if( shape < 23000 ) {
                                // 22000 to 22999 give a curved star whose box is grown by 1 +
                                // ratio on each radius; with ratio 0.5 on a 100-wide icon the box
                                // is 150 wide. The point count is the id minus 22000.
                                float radiusX = rcIcon.width() * 0.5F;
                                float radiusY = rcIcon.height() * 0.5F;
                                float scale = ((Brush) delegate).scale;
                                float centerX = rcIcon.centerX();
                                float centerY = rcIcon.centerY();
                                Brush settings = (Brush) delegate;
                                int points = settings.shapeId - 22000;
                                float ratio = settings.ratio;
                                if( points <= 2 ) {
                                    return;
                                }
                                float grow = 1.0F + ratio;
                                float grownHeight = radiusY * grow;
                                float grownWidth = grow * radiusX;
                                int size = points * 10;
                                float[] xs = new float[size];
                                float[] ys = new float[size];
                                int[] count = new int[1];
                                PathBuilder.starPoints(xs, ys, count, centerX - grownWidth, centerY - grownHeight,
                                        grownWidth + centerX, centerY + grownHeight, points, ratio, 0.0F);
                                int total = count[0];
                                path.moveTo(xs[0], ys[0]);
                                int prev;
                                // Starting at p0, each step adds cubic(p[i-1], p[i], p[i+1]) and
                                // advances i by two until i + 2 reaches the count; a final cubic
                                // through p[i-1] and p[i] returns to p0. For 6 points:
                                // cubic(p0,p1,p2), cubic(p2,p3,p4), then cubic(p4,p5,p0).
                                while( true ) {
                                    int next = i + 2;
                                    prev = i - 1;
                                    if( next >= total ) {
                                        break;
                                    }
                                    float x1 = xs[prev];
                                    float y1 = ys[prev];
                                    float x2 = xs[i];
                                    float y2 = ys[i];
                                    i++;
                                    path.cubicTo(x1, y1, x2, y2, xs[i], ys[i]);
                                    i = next;
                                }
                                path.cubicTo(xs[prev], ys[prev], xs[i], ys[i], xs[0], ys[0]);
                                path.close();
                                return;
                            }
                            // 23000 to 24999 skip this block and reach the default curved shape at
                            // the end (kind 0, ratio 0.5); ids of 52000 and above inside it return
                            // with nothing added.
                            if( shape >= 25000 ) {
                                if( shape < 26000 ) {
                                    // 25000 to 25999 give a straight polygon with the id minus
                                    // 25000 points and a fixed taper of 0.625.
                                    float radiusX = rcIcon.width() * 0.5F;
                                    float radiusY = rcIcon.height() * 0.5F;
                                    Brush settings = (Brush) delegate;
                                    float scale = settings.scale;
                                    int points = settings.shapeId - 25000;
                                    addPolygon(path, rcIcon.centerX(), rcIcon.centerY(), radiusX, radiusY, points,
                                            ((Brush) delegate).ratio, 0.625F);
                                    return;
                                }
                                if( shape < 27000 ) {
                                    // 26000 adds the full inscribed ellipse as a 360-degree arc,
                                    // 26001 an ellipse whose top and bottom are each inset by
                                    // 18.75% of the height so 62.5% remains, and 26500 an open
                                    // polyline of up to 1440 dense points; other ids from 26000 to
                                    // 26999 add nothing.
                                    if( shape != 26000 ) {
                                        if( shape != 26001 ) {
                                            if( shape != 26500 ) {
                                                return;
                                            }
                                            RectF rc = new RectF(rcIcon);
                                            float[] xs = new float[1440];
                                            float[] ys = new float[1440];
                                            int[] count = new int[1];
                                            PathBuilder.densePoints(xs, ys, count, 1440, rc.left, rc.top, rc.right,
                                                    rc.bottom, 0.0F, 0.0F);
                                            int total = count[0];
                                            if( total > 0 ) {
                                                path.moveTo(xs[0], ys[0]);
                                                // The dense polyline is not closed, and the loop is
                                                // bounded by the 1440-entry buffer as well as the
                                                // reported count.
                                                for( ; i < total && i < 1440; i++ ) {
                                                    path.lineTo(xs[i], ys[i]);
                                                }
                                            }
                                            return;
                                        }
                                        RectF rc = new RectF(rcIcon);
                                        float inset = rc.height() * 0.375F * 0.5F;
                                        rc.top += inset;
                                        rc.bottom -= inset;
                                        path.addOval(rc, Path.Direction.CW);
                                        return;
                                    }
                                    path.addArc(rcIcon, 0.0F, 360.0F);
                                    return;
                                }
                                if( shape < 28000 ) {
                                    // 27000 adds a rectangle and 27001 an addRoundedShape outline;
                                    // 27002 and 27003 first inset top and bottom by 18.75% of the
                                    // height, then add the rectangle or fall through to the
                                    // rounded outline; 27004 narrows the width to |ratio| when
                                    // ratio is negative or the height to ratio when positive.
                                    // These insets rewrite the caller's rcIcon.
                                    switch( shape ) {
                                        case 27000:
                                            break;
                                        case 27003: {
                                            float height = rcIcon.height();
                                            float top = rcIcon.top;
                                            float inset = height * 0.375F * 0.5F;
                                            rcIcon.top = top + inset;
                                            rcIcon.bottom -= inset;
                                            current = delegate;
                                        }
                                        case 27001:
                                            addRoundedShape(path, rcIcon, ((Brush) current).ratio);
                                            return;
                                        case 27002: {
                                            float height = rcIcon.height();
                                            float top = rcIcon.top;
                                            float inset = height * 0.375F * 0.5F;
                                            rcIcon.top = top + inset;
                                            rcIcon.bottom -= inset;
                                            break;
                                        }
                                        case 27004: {
                                            float ratio = brush.ratio;
                                            if( ratio < 0.0F ) {
                                                // With ratio -0.5 on (0,0,100,100) the rectangle
                                                // becomes (25,0,75,100); ratio 0 leaves it full
                                                // size.
                                                float halfWidth = rcIcon.width() * -ratio * 0.5F;
                                                float centerX = rcIcon.centerX();
                                                rcIcon.left = centerX - halfWidth;
                                                rcIcon.right = centerX + halfWidth;
                                                break;
                                            }
                                            if( ratio > 0.0F ) {
                                                float halfHeight = rcIcon.height() * ratio * 0.5F;
                                                float centerY = rcIcon.centerY();
                                                rcIcon.top = centerY - halfHeight;
                                                rcIcon.bottom = centerY + halfHeight;
                                            }
                                            break;
                                        }
                                        default:
                                            return;
                                    }
                                    path.addRect(rcIcon, Path.Direction.CW);
                                    return;
                                }
                                if( shape < 29000 ) {
                                    // 28000 to 28999 use compositePoints; only 28002 and 28004 add
                                    // anything.
                                    float variation = brush.variation;
                                    float ratio = brush.ratio;
                                    float[] xs = new float[50];
                                    float[] ys = new float[50];
                                    float[] circleXs = new float[50];
                                    float[] circleYs = new float[50];
                                    float[] angles = new float[50];
                                    int[] counts = new int[50];
                                    float left = rcIcon.left;
                                    float top = rcIcon.top;
                                    float right = rcIcon.right;
                                    float bottom = rcIcon.bottom;
                                    int angleIndex = 0;
                                    PathBuilder.compositePoints(xs, ys, circleXs, circleYs, angles, counts, left, top,
                                            right, bottom, shape, variation);
                                    Path pathPart = new Path();
                                    if( shape != 28002 ) {
                                        if( shape != 28004 ) {
                                            return;
                                        }
                                        RectF rcOval = new RectF();
                                        // For 28004, xs and ys hold oval corners in pairs, and
                                        // circleXs and circleYs hold circles as a center at even
                                        // slots and a radius in the x of the next slot; counts[0]
                                        // and counts[1] are the entries in each list, stepped by
                                        // two.
                                        for( int p = 0; p < counts[0]; p += 2 ) {
                                            float ovalLeft = xs[p];
                                            float ovalTop = ys[p];
                                            int next = p + 1;
                                            rcOval.set(ovalLeft, ovalTop, xs[next], ys[next]);
                                            pathPart.addOval(rcOval, Path.Direction.CW);
                                            path.addPath(pathPart);
                                            pathPart.reset();
                                        }
                                        for( int p = 0; p < counts[1]; p += 2 ) {
                                            float circleX = circleXs[p];
                                            float circleY = circleYs[p];
                                            int next = p + 1;
                                            float radius = circleXs[next];
                                            float radiusY = circleYs[next];
                                            pathPart.addCircle(circleX, circleY, radius, Path.Direction.CW);
                                            path.addPath(pathPart);
                                            pathPart.reset();
                                        }
                                        return;
                                    }
                                    // For 28002, point 0 is the rotation pivot; the curve starts
                                    // at p1 and uses the same alternating on-curve and control
                                    // layout as the curved stars, closing back to p1, and is then
                                    // turned -90 degrees about the pivot.
                                    float pivotX = xs[0];
                                    float pivotY = ys[0];
                                    pathPart.moveTo(xs[1], ys[1]);
                                    int p = 2;
                                    int prev;
                                    while( true ) {
                                        int next = p + 2;
                                        int limit = counts[0];
                                        prev = p - 1;
                                        if( next >= limit ) {
                                            break;
                                        }
                                        float x1 = xs[prev];
                                        float y1 = ys[prev];
                                        float x2 = xs[p];
                                        float y2 = ys[p];
                                        p++;
                                        pathPart.cubicTo(x1, y1, x2, y2, xs[p], ys[p]);
                                        p = next;
                                    }
                                    pathPart.cubicTo(xs[prev], ys[prev], xs[p], ys[p], xs[1], ys[1]);
                                    Matrix matrix = new Matrix();
                                    matrix.setRotate(-90.0F, pivotX, pivotY);
                                    pathPart.transform(matrix);
                                    path.addPath(pathPart);
                                    pathPart.reset();
                                    RectF rcOval = new RectF();
                                    int q = 0;
                                    // Each following oval is given by corner pairs in circleXs and
                                    // circleYs and is turned by its own entry in angles about its
                                    // center before being added.
                                    while( q < counts[1] ) {
                                        rcOval.left = circleXs[q];
                                        rcOval.top = circleYs[q];
                                        int next = q + 1;
                                        rcOval.right = circleXs[next];
                                        rcOval.bottom = circleYs[next];
                                        pathPart.addOval(rcOval, Path.Direction.CW);
                                        Matrix rotation = new Matrix();
                                        rotation.setRotate(angles[angleIndex], rcOval.centerX(), rcOval.centerY());
                                        pathPart.transform(rotation);
                                        path.addPath(pathPart);
                                        pathPart.reset();
                                        q += 2;
                                        angleIndex++;
                                    }
                                    return;
                                }
                                // 29000 to 30999 use addOutline with the brush ratio and aspect.
                                if( shape < 31000 ) {
                                    addOutline(path, rcIcon, brush.ratio, brush.aspect);
                                    return;
                                }
                                if( shape < 52000 ) {
                                    // ばね／星の組み合わせ
                                    Path pathBase = new Path();
                                    Path pathAlt = new Path();
                                    Matrix matrix = new Matrix();
                                    int code = ((Brush) delegate).shapeId;
                                    // Digits of the id drive the layout: variant is the tens and
                                    // hundreds digits as a number (41023 gives 2), a thousands
                                    // digit of 1 shrinks both polygons to 37.5% with taper 0.2,
                                    // and layout is the id ANDed with 0xa, where 8 selects the
                                    // four-copy layout. 41023 & 0xa is 10, so it uses the two-copy
                                    // layout.
                                    int variant = (int) (code / 10.0F % 100.0F);
                                    int layout = code & 0xa;
                                    float radiusX = rcIcon.width() * 0.5F;
                                    float radiusY = rcIcon.height() * 0.5F;
                                    Brush settings = (Brush) delegate;
                                    float scale = settings.ratio;
                                    float taper;
                                    if( (int) (code / 1000.0F % 10.0F) == 1 ) {
                                        radiusX *= 0.375F;
                                        radiusY *= 0.375F;
                                        taper = 0.2F;
                                    } else {
                                        taper = 0.01875F;
                                    }
                                    // From 50100 up the second polygon keeps full size instead of
                                    // taking the brush ratio.
                                    if( settings.shapeId >= 50100 ) {
                                        scale = 1.0F;
                                    }
                                    pathBase.reset();
                                    addPolygon(pathBase, rcIcon.centerX(), rcIcon.centerY(), radiusX, radiusY, 4, 0.0F,
                                            taper);
                                    pathAlt.reset();
                                    // pathAlt is the same four-point polygon scaled by the brush
                                    // ratio, with taper divided by that ratio and multiplied by
                                    // 0.75.
                                    addPolygon(pathAlt, rcIcon.centerX(), rcIcon.centerY(), radiusX * scale,
                                            radiusY * scale, 4, 0.0F, taper / scale * 0.75F);
                                    float[] rotations;
                                    int[] useAlt;
                                    float[] extraScales;
                                    float[] extraRotations;
                                    // Two-copy layout: base at 0 degrees and base or alt at 90 by
                                    // variant, plus alt copies at 45 and 135 scaled by extraScales
                                    // about the center. Four-copy layout: rotations 0, 90, 45 and
                                    // 135 with the variant choosing which use pathAlt, and no
                                    // extra copies.
                                    if( layout != 8 ) {
                                        rotations = new float[]{0.0F, 90.0F};
                                        if( variant != 1 ) {
                                            if( variant != 2 ) {
                                                useAlt = new int[]{0, 0};
                                                extraScales = new float[]{1.0F, 1.0F};
                                            } else {
                                                useAlt = new int[]{0, 1};
                                                extraScales = new float[]{1.0F, 0.75F};
                                            }
                                        } else {
                                            useAlt = new int[]{0, 1};
                                            extraScales = new float[]{0.75F, 0.75F};
                                        }
                                        extraRotations = new float[]{45.0F, 135.0F};
                                    } else {
                                        rotations = new float[]{0.0F, 90.0F, 45.0F, 135.0F};
                                        extraScales = null;
                                        if( variant != 1 ) {
                                            if( variant != 2 ) {
                                                if( variant != 3 ) {
                                                    useAlt = new int[]{0, 0, 1, 1};
                                                } else {
                                                    useAlt = new int[]{1, 0, 1, 1};
                                                }
                                            } else {
                                                useAlt = new int[]{0, 1, 1, 1};
                                            }
                                        } else {
                                            useAlt = new int[]{0, 0, 0, 1};
                                        }
                                        extraRotations = null;
                                    }
                                    // 展開描画
                                    for( int n = 0; n < useAlt.length; n++ ) {
                                        float rotation = rotations[n];
                                        Path pathDraw = useAlt[n] != 1 ? pathBase : pathAlt;
                                        matrix.reset();
                                        matrix.postRotate(rotation, rcIcon.centerX(), rcIcon.centerY());
                                        path.addPath(pathDraw, matrix);
                                    }
                                    if( extraRotations != null ) {
                                        for( int n = 0; n < extraRotations.length; n++ ) {
                                            float rotation = extraRotations[n];
                                            float extraScale = extraScales[n];
                                            matrix.reset();
                                            matrix.postRotate(rotation, rcIcon.centerX(), rcIcon.centerY());
                                            matrix.postScale(extraScale, extraScale, rcIcon.centerX(),
                                                    rcIcon.centerY());
                                            path.addPath(pathAlt, matrix);
                                        }
                                    }
                                    // 中央の穴
                                    pathAlt.reset();
                                    // The center star's radius is width × 0.09375, scaled by
                                    // |aspect| when aspect is non-zero, then × 0.375; for width
                                    // 100 and aspect 0 that is about 3.52. It is added with the
                                    // matrix left from the last copy, so it takes that copy's
                                    // rotation and, in the two-copy layout, its scale about the
                                    // center.
                                    float holeRadius = rcIcon.width() * 0.5F * 0.375F * 0.5F;
                                    float aspect = ((Brush) delegate).aspect;
                                    if( aspect < 0.0F ) {
                                        aspect = -aspect;
                                        holeRadius *= aspect;
                                    } else if( aspect > 0.0F ) {
                                        holeRadius *= aspect;
                                    }
                                    float innerRadius = holeRadius * 0.375F;
                                    addRoundStar(pathAlt, rcIcon.centerX(), rcIcon.centerY(), innerRadius, innerRadius,
                                            4, 0.95F);
                                    path.addPath(pathAlt, matrix);
                                }
                                return;
                            }
                            // Shared tail for 5000 to 5999 (brush values) and 23000 to 24999
                            // (fixed kind 0 and ratio 0.5): a curved shape filling rcIcon.
                            curveCx = rcIcon.centerX();
                            curveCy = rcIcon.centerY();
                            curveRx = rcIcon.width() * 0.5F;
                            curveRy = rcIcon.height() * 0.5F;
                            curveKind = 0;
                            curveRatio = 0.5F;
                        }
                        addCurvedShape(path, curveCx, curveCy, curveRx, curveRy, curveKind, curveRatio);
                        return;
                    }
                    shape -= 500;
                }
            }
            // Reached by ids below 200 and by 400 to 599 after subtracting 500; the id becomes the
            // point count and the brush aspect becomes the twist.
            addStar(path, rcIcon, shape, brush.ratio, brush.aspect);
        }
    }

    // 内側の円を作成し、線幅を返す
    public final float addIconPath(Path path, RectF rcIcon) {
        Brush brush = (Brush) delegate;
        // With no brush nothing is added and 0 is returned.
        if( brush == null ) {
            return 0.0F;
        }
        int shape = brush.shapeId;
        float strokeWidth;
        float radius;
        // Five id ranges add a circle, as the only contour after reset: 101–199 and 2101–2199 use
        // radius 0.3125 of the width and stroke 0.005 of the width; 501–599 and 2201–2299 use
        // radius 0.25 and stroke 0.005 of the width but never below 0.075; 50001–59999 use the
        // brush scale. Every other id returns 0 and leaves the path as it was.
        if( 100 >= shape || shape >= 200 ) {
            strokeWidth = 0.075F;
            float candidate;
            if( 500 < shape && shape < 600 ) {
                radius = rcIcon.width() * 0.5F * 0.5F;
                // For width 200 the candidate is 1.0 and is used; for width 10 it is 0.05, so
                // 0.075 stays.
                candidate = rcIcon.width() * 0.005F;
                if( !(candidate < 0.075F) ) {
                    strokeWidth = candidate;
                }
            } else if( 2100 < shape && shape < 2200 ) {
                radius = rcIcon.width() * 0.625F * 0.5F;
                strokeWidth = rcIcon.width() * 0.005F;
            } else if( 2200 >= shape || shape >= 2300 ) {
                if( 50000 >= shape || shape >= 60000 ) {
                    return 0.0F;
                }
                // variant is the thousands digit: 51xxx shrinks the radius by 0.95 and triples the
                // base width, giving stroke 0.005625 of the width against 0.001875 for other
                // variants. For width 100 and scale 0.8 with variant 1 the radius is 38.
                int variant = (int) (shape % 10000 / 1000.0F);
                int points = shape % 100;
                float scale = brush.scale;
                float baseWidth;
                if( variant == 1 ) {
                    radius = rcIcon.width() * (scale * 0.95F) * 0.5F;
                    baseWidth = rcIcon.width() * 0.00125F * 3.0F;
                } else {
                    radius = rcIcon.width() * scale * 0.5F;
                    baseWidth = rcIcon.width() * 0.00125F;
                }
                strokeWidth = baseWidth * 1.5F;
            } else {
                radius = rcIcon.width() * 0.5F * 0.5F;
                candidate = rcIcon.width() * 0.005F;
                if( !(candidate < 0.075F) ) {
                    strokeWidth = candidate;
                }
            }
        } else {
            radius = rcIcon.width() * 0.625F * 0.5F;
            strokeWidth = rcIcon.width() * 0.005F;
        }
        path.reset();
        path.addCircle(rcIcon.centerX(), rcIcon.centerY(), radius, Path.Direction.CW);
        return strokeWidth;
    }

    /**
     * Draws command set 26 with one brush-width stroke paint in both slots.
     */
    public final void drawOutline26(Canvas canvas, RectF rcIcon, int color) {
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, color);
        paint.setStrokeWidth(((Brush) delegate).strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        float[] xs = new float[50];
        float[] ys = new float[50];
        int[] ends = new int[50];
        int[] types = new int[50];
        int[] count = new int[1];
        PathBuilder.iconCommands(xs, ys, ends, types, count, 26, rcIcon.left, rcIcon.top, rcIcon.right,
                rcIcon.bottom, 0.0F);
        drawCommands(canvas, xs, ys, ends, types, count[0], paint, paint, 0, false);
    }

    // カメラ（本体とレンズ）のアイコン
    public final void drawCamera(Canvas canvas, RectF rcIcon, int strokeColor, int fillColor) {
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(((Brush) delegate).strokeWidth);
        paint.setAntiAlias(true);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        if( ((Brush) delegate).style == 2 ) {
            paint.setColor(fillColor);
            fillPaint.setColor(strokeColor);
        }
        float width = rcIcon.width();
        float height = rcIcon.height();
        // Sizes come from the width: the body is as wide as the icon and width / 1.414 tall,
        // left-aligned with rcIcon, and its bottom sits offset above the icon bottom, where offset
        // is half of height - 0.875 × width (0.89285713 × 0.98).
        float unit = width / 40.0F;
        RectF rcBody = new RectF();
        rcBody.right = width * 1.0F * 1.0F;
        rcBody.bottom = rcBody.width() / 1.414F;
        rcBody.left = (width - rcBody.width()) * 0.5F + rcIcon.left;
        float bodyBottomTop = rcIcon.top + height - rcBody.height();
        // The height factor cancels, since height × (x / height) is x. For a 100×100 icon offset
        // is 6.25, the body is 70.72 tall and spans y 23.03 to 93.75.
        float offset = height * ((height - width * 0.89285713F * 0.98F * 1.0F) * 0.5F / height);
        float bodyTop = rcBody.top = bodyBottomTop - offset;
        rcBody.right += rcBody.left;
        rcBody.bottom += bodyTop;
        RectF rcHead = new RectF();
        // The head is 0.714 of the body width and 0.893 of its height, centered and starting
        // offset below the icon top, then trimmed by 10% of its width on each side; in the example
        // it spans x 21.43 to 78.57 from y 6.25.
        rcHead.right = rcBody.width() * 0.89285713F * 0.8F;
        rcHead.bottom = rcBody.height() * 0.89285713F;
        float headLeft = rcHead.left = (width - rcHead.width()) * 0.5F + rcIcon.left;
        float headTop = rcHead.top = rcIcon.top + offset;
        rcHead.right += headLeft;
        rcHead.bottom += headTop;
        float trim = rcHead.width() * 0.1F;
        rcHead.left += trim;
        rcHead.right -= trim;
        PointF center = new PointF();
        center.x = rcBody.centerX();
        center.y = rcBody.centerY();
        // The lens circle is centered on the body with radius half the body height, 35.36 in the
        // example.
        float lensRadius = rcBody.height() * 0.5F;
        if( ((Brush) delegate).style == 0 ) {
            // Style 0 draws only the lens ring: its width is 0.1607 of the lens radius (5.68 in
            // the example), its radius is reduced by that width, and it is raised by half of it.
            float ringWidth = (lensRadius - 0.89285713F * lensRadius) * 1.5F;
            Paint ringPaint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, strokeColor);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(ringWidth);
            ringPaint.setAntiAlias(true);
            canvas.drawCircle(center.x, center.y - 0.5F * ringWidth, lensRadius - ringWidth * 1.0F, ringPaint);
        } else {
            // Other styles outline body and head as one polygon with line width 2/40 of the icon
            // width, first insetting both rects by half the line so the stroke stays inside them.
            float lineWidth = unit * 2.0F;
            Paint linePaint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, strokeColor);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(lineWidth);
            linePaint.setAntiAlias(true);
            Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bodyPaint.setColor(fillColor);
            bodyPaint.setStyle(Paint.Style.FILL);
            bodyPaint.setStrokeWidth(lineWidth);
            bodyPaint.setAntiAlias(true);
            float halfLine = 0.5F * lineWidth;
            rcHead.left += halfLine;
            rcHead.top += halfLine;
            rcHead.right -= halfLine;
            rcHead.bottom -= halfLine;
            rcBody.left += halfLine;
            rcBody.top += halfLine;
            rcBody.right -= halfLine;
            rcBody.bottom -= halfLine;
            Path path = new Path();
            // The outline runs across the head top, slopes out to 15% of the head width beyond
            // each side where it meets the body top, and goes round the body; the lens circle is
            // shrunk by two line widths.
            path.moveTo(rcHead.left, rcHead.top);
            path.lineTo(rcHead.right, rcHead.top);
            path.lineTo(rcHead.width() * 1.15F + rcHead.left, rcBody.top);
            path.lineTo(rcBody.width() + rcBody.left, rcBody.top);
            float bodyRight = rcBody.width() + rcBody.left;
            path.lineTo(bodyRight, rcBody.height() + rcBody.top);
            path.lineTo(rcBody.left, rcBody.height() + rcBody.top);
            path.lineTo(rcBody.left, rcBody.top);
            path.lineTo(rcHead.left - rcHead.width() * 0.15F, rcBody.top);
            path.close();
            canvas.drawPath(path, linePaint);
            canvas.drawCircle(center.x, center.y - halfLine, lensRadius - lineWidth * 2.0F, linePaint);
        }
    }

    /**
     * Draws command set 16 with the brush-width stroke paint in both slots.
     */
    public final void drawOutline16(Canvas canvas, RectF rcIcon, int color) {
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(((Brush) delegate).strokeWidth);
        paint.setAntiAlias(true);
        float[] xs = new float[50];
        float[] ys = new float[50];
        int[] ends = new int[50];
        int[] types = new int[50];
        int[] count = new int[1];
        PathBuilder.iconCommands(xs, ys, ends, types, count, 16, rcIcon.left, rcIcon.top, rcIcon.right,
                rcIcon.bottom, 0.0F);
        drawCommands(canvas, xs, ys, ends, types, count[0], paint, paint, 0, false);
    }

    // 2x2 のタイル
    public final void drawColorTiles(Canvas canvas, RectF rcIcon, int strokeColor, int fillColor) {
        int[] alColor = new int[4];
        Paint.Style style = Paint.Style.FILL;
        // Brush style 0 fills the four tiles with four fixed light colors; any other style strokes
        // all four in strokeColor.
        if( ((Brush) delegate).style == 0 ) {
            alColor[0] = Color.argb(255, 223, 191, 255);
            alColor[1] = Color.argb(255, 255, 191, 191);
            alColor[2] = Color.argb(255, 223, 255, 191);
            alColor[3] = Color.argb(255, 191, 223, 255);
        } else {
            alColor[0] = strokeColor;
            alColor[1] = strokeColor;
            alColor[2] = strokeColor;
            alColor[3] = strokeColor;
            style = Paint.Style.STROKE;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        paint.setStyle(style);
        paint.setAntiAlias(true);
        PointF size = new PointF();
        size.x = rcIcon.width();
        float sizeY = size.y = rcIcon.height();
        float w = size.x * 0.5F;
        float h = sizeY * 0.5F;
        float left = rcIcon.left;
        float y = rcIcon.top;
        Path pathParallel = new Path();
        int nCnt = 0;
        // Tiles go row by row, so colors 0 to 3 land top-left, top-right, bottom-left,
        // bottom-right.
        for( int i = 0; i < 2; i++ ) {
            float x = left;
            int j = 0;
            while( j < 2 ) {
                float nextX;
                RectF rc = new RectF(x, y, nextX = x + w, y + h);
                RectF rect = new RectF(rc);
                // The inset reads width and height after left and top have moved, so for a 50×50
                // cell at the origin the tile spans 2.5 to 45.25 on both axes: a 2.5 margin at
                // top-left and 4.75 at bottom-right.
                rect.left = rect.width() * 0.05F + rect.left;
                rect.top = rect.height() * 0.05F + rect.top;
                rect.right = rect.width() * 0.9F + rect.left;
                rect.bottom = rect.height() * 0.9F + rect.top;
                paint.setColor(alColor[nCnt]);
                // Each tile is an addRoundedShape outline with ratio 0.2, drawn and reset before
                // the next one.
                addRoundedShape(pathParallel, rect, 0.2F);
                canvas.drawPath(pathParallel, paint);
                pathParallel.reset();
                nCnt++;
                j++;
                x = nextX;
            }
            y += h;
        }
    }

    /**
     * Draws command set 35, or set 0 when plain is true, with a brush-width stroke in strokeColor
     * and a fill in fillColor.
     */
    public final void drawPlayIcon(int strokeColor, int fillColor, Canvas canvas, RectF rcIcon, boolean plain) {
        int shapeId = !plain ? 35 : 0;
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(((Brush) delegate).strokeWidth);
        paint.setAntiAlias(true);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        float[] xs = new float[50];
        float[] ys = new float[50];
        int[] ends = new int[50];
        int[] types = new int[50];
        int[] count = new int[1];
        PathBuilder.iconCommands(xs, ys, ends, types, count, shapeId, rcIcon.left, rcIcon.top, rcIcon.right,
                rcIcon.bottom, 0.0F);
        drawCommands(canvas, xs, ys, ends, types, count[0], paint, fillPaint, 0, false);
    }

    /**
     * capacity sets the length of all four arrays, so it must cover every point and command
     * PathBuilder writes for shapeId; stroke and fill both use color.
     */
    public final void drawSizedIcon(int shapeId, int color, int capacity, Canvas canvas, RectF rcIcon) {
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(((Brush) delegate).strokeWidth);
        paint.setAntiAlias(true);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        float[] xs = new float[capacity];
        float[] ys = new float[capacity];
        int[] ends = new int[capacity];
        int[] types = new int[capacity];
        int[] count = new int[1];
        PathBuilder.iconCommands(xs, ys, ends, types, count, shapeId, rcIcon.left, rcIcon.top, rcIcon.right,
                rcIcon.bottom, 0.0F);
        drawCommands(canvas, xs, ys, ends, types, count[0], paint, fillPaint, 0, false);
    }

    /**
     * Draws command set 15 outlined with the brush width; drawFramedDocument draws the same set as
     * its center mark.
     */
    public final void drawOutline15(Canvas canvas, RectF rcIcon, int color) {
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(((Brush) delegate).strokeWidth);
        paint.setAntiAlias(true);
        float[] xs = new float[50];
        float[] ys = new float[50];
        int[] ends = new int[50];
        int[] types = new int[50];
        int[] count = new int[1];
        PathBuilder.iconCommands(xs, ys, ends, types, count, 15, rcIcon.left, rcIcon.top, rcIcon.right,
                rcIcon.bottom, 0.0F);
        drawCommands(canvas, xs, ys, ends, types, count[0], paint, paint, 0, false);
    }

    /**
     * Fills command set 3 in fillColor with the canvas turned -135 degrees about the icon center;
     * fillPaint fills both slots, so stroke-type commands are filled too, and the canvas stays
     * rotated on return.
     */
    public final void drawTwoToneSymbol(Canvas canvas, RectF rcIcon, int strokeColor, int fillColor) {
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(((Brush) delegate).strokeWidth);
        paint.setAntiAlias(true);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        canvas.rotate(-135.0F, rcIcon.centerX(), rcIcon.centerY());
        float[] xs = new float[50];
        float[] ys = new float[50];
        int[] ends = new int[50];
        int[] types = new int[50];
        int[] count = new int[1];
        PathBuilder.iconCommands(xs, ys, ends, types, count, 3, rcIcon.left, rcIcon.top, rcIcon.right, rcIcon.bottom,
                0.0F);
        drawCommands(canvas, xs, ys, ends, types, count[0], fillPaint, fillPaint, 0, false);
    }

    /**
     * Draws command set 19 with one brush-width stroke paint in both slots.
     */
    public final void drawOutline19(Canvas canvas, RectF rcIcon, int color) {
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(((Brush) delegate).strokeWidth);
        paint.setAntiAlias(true);
        float[] xs = new float[50];
        float[] ys = new float[50];
        int[] ends = new int[50];
        int[] types = new int[50];
        int[] count = new int[1];
        PathBuilder.iconCommands(xs, ys, ends, types, count, 19, rcIcon.left, rcIcon.top, rcIcon.right,
                rcIcon.bottom, 0.0F);
        drawCommands(canvas, xs, ys, ends, types, count[0], paint, paint, 0, false);
    }

    // 枠と、必要なら中央のマーク
    public final void drawFramedDocument(int color, Canvas canvas, RectF rcIcon, boolean withMark) {
        Paint paint = PaintFactory.newPaint(Paint.ANTI_ALIAS_FLAG, color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(((Brush) delegate).strokeWidth);
        paint.setAntiAlias(true);
        canvas.drawRect(rcIcon, paint);
        if( withMark ) {
            RectF rcMark = new RectF();
            rcMark.right = rcIcon.width() * 0.5F;
            rcMark.bottom = rcIcon.height() * 0.5F;
            // The mark is half the icon in each direction, centered and then moved left by 10% of
            // its own width; for (0,0,100,100) it is (20,25,70,75).
            rcMark.left = (rcIcon.width() - rcMark.right) * 0.5F + rcIcon.left - rcMark.width() * 0.1F;
            float height = rcIcon.height();
            float bottom = rcMark.bottom;
            float markTop = rcIcon.top + (height - bottom) * 0.5F;
            rcMark.top = markTop;
            float right = rcMark.right;
            float markLeft = rcMark.left;
            float markRight = rcMark.right = right + markLeft;
            float markBottom = rcMark.bottom = bottom + markTop;
            float[] xs = new float[50];
            float[] ys = new float[50];
            int[] ends = new int[50];
            int[] types = new int[50];
            int[] count = new int[1];
            // The mark draws command set 15 with the same stroke paint and brush width as the
            // frame.
            PathBuilder.iconCommands(xs, ys, ends, types, count, 15, markLeft, markTop, markRight, markBottom, 0.0F);
            drawCommands(canvas, xs, ys, ends, types, count[0], paint, paint, 0, false);
        }
    }
}
