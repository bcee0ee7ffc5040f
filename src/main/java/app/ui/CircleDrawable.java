/*
 * Draws one anti-aliased circle into the drawable's bounds from the public color, shader, style
 * and stroke width fields; each draw copies them onto the shared paint, so changes show on the
 * next redraw.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;

public final class CircleDrawable extends Drawable {
    public int color = -1;
    public SweepGradient shader = null;
    public final Paint paint = new Paint(1);
    public Paint.Style style = Paint.Style.FILL;
    public int strokeWidth = 1;
    
    public final void draw(final Canvas canvas) {
        final Paint paint = this.paint;
        paint.setColor(this.color);
        paint.setStyle(this.style);
        paint.setAntiAlias(true);
        paint.setShader(this.shader);
        paint.setStrokeWidth((float)this.strokeWidth);
        // Centre x, centre y and radius all come from the bounds width: width 40 with strokeWidth
        // 2 puts the circle at (20, 20) with radius 16, so a 2-pixel stroke stays inside the
        // bounds.
        canvas.drawCircle(this.getBounds().width() * 0.5f, this.getBounds().width() * 0.5f, this.getBounds().width() * 0.5f - this.strokeWidth * 2, paint);
    }
    
    public final int getOpacity() {
        // Translucent, since the area outside the circle is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
    
    public final void setAlpha(final int alpha) {
    }
    
    public final void setColorFilter(final ColorFilter colorFilter) {
    }
}
