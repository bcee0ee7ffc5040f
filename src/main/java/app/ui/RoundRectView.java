/*
 * Draws a slider's track: a horizontal bar with curved ends, filled with the owning SliderLayout's
 * palette background and outlined in the slider's current colour at its stroke width. Sizes and
 * colours are read from the slider on every draw, so the slider only has to invalidate this view
 * after changing them.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public final class RoundRectView extends View
{
    public final RectF bounds;
    public final Paint fillPaint;
    public final SliderLayout slider;
    public final Path path;
    public final Paint strokePaint;
    
    public RoundRectView(final SliderLayout slider, final Context context) {
        super(context);
        this.slider = slider;
        this.bounds = new RectF();
        this.strokePaint = new Paint(1);
        this.fillPaint = new Paint(1);
        new Paint(1);
        this.path = new Path();
    }
    
    public final void onDraw(final Canvas canvas) {
        final float width = (float)this.getWidth();
        final float height = (float)this.getHeight();
        if (width <= 0.0f) {
            return;
        }
        if (height <= 0.0f) {
            return;
        }
        final Path path = this.path;
        path.reset();
        final RectF bounds = this.bounds;
        // The bar spans the width less paddingLeft on each side and the middle 80% of the height
        // less paddingTop: for height 50 and padding 6, top is 5 + 6 = 11 and bottom is 45 - 6 =
        // 39.
        bounds.set(0.0f + this.slider.paddingLeft, height * 0.100000024f + this.slider.paddingTop, width - this.slider.paddingLeft, height * 0.9f - this.slider.paddingTop);
        final SliderLayout slider = this.slider;
        final Paint strokePaint = this.strokePaint;
        strokePaint.setColor(slider.color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth((float)slider.strokeWidth);
        strokePaint.setAntiAlias(true);
        final ColorScheme palette = slider.palette;
        final Paint fillPaint = this.fillPaint;
        fillPaint.setColor(palette.backgroundColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth((float)slider.strokeWidth);
        fillPaint.setAntiAlias(true);
        // Each curved end reaches a quarter of the thumb length in from its side, so a 40-pixel
        // thumb gives ends 10 pixels wide.
        final float thumbLength = this.slider.thumbLength * 0.25f;
        // The path runs along the top edge, and at each end two cubic curves bend through the
        // vertical midpoint to the other edge, closing into one outline.
        path.moveTo(bounds.left + thumbLength, bounds.top);
        path.lineTo(bounds.right - thumbLength, bounds.top);
        path.cubicTo(bounds.right - thumbLength, bounds.top, bounds.right, bounds.top, bounds.right, bounds.centerY());
        path.cubicTo(bounds.right, bounds.centerY(), bounds.right, bounds.bottom, bounds.right - thumbLength, bounds.bottom);
        path.lineTo(bounds.left + thumbLength, bounds.bottom);
        path.cubicTo(bounds.left + thumbLength, bounds.bottom, bounds.left, bounds.bottom, bounds.left, bounds.centerY());
        path.cubicTo(bounds.left, bounds.centerY(), bounds.left, bounds.top, bounds.left + thumbLength, bounds.top);
        path.close();
        // Fill goes first so the outline is drawn over the fill's edge.
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }
}
