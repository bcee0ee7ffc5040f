/*
 * Draws the slider thumb as a circle filled with the owning SliderLayout's palette background and
 * outlined in the slider's current colour, so the outline follows its switch between pressed and
 * accent colours. The circle is inset by the slider's paddings and sized from the inset width,
 * with the fill drawn first and the outline over its edge.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class ThumbView extends View
{
    public final Paint fillPaint;
    public final RectF rect;
    public final SliderLayout slider;
    public final Paint strokePaint;
    
    public ThumbView(final SliderLayout slider, final Context context) {
        super(context);
        this.slider = slider;
        this.strokePaint = new Paint(1);
        this.fillPaint = new Paint(1);
        this.rect = new RectF();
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
        final SliderLayout slider = this.slider;
        final Paint strokePaint = this.strokePaint;
        strokePaint.setColor(slider.color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth((float)slider.strokeWidth);
        strokePaint.setAntiAlias(true);
        final Paint fillPaint = this.fillPaint;
        fillPaint.setColor(slider.palette.backgroundColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth((float)slider.strokeWidth);
        fillPaint.setAntiAlias(true);
        final RectF rect = this.rect;
        // For a 40-pixel square view with padding 6 the rect runs from 6 to 34 each way, giving
        // radius 14 about the centre (20, 20).
        rect.set(0.0f + this.slider.paddingLeft, 0.0f + this.slider.paddingTop, width - this.slider.paddingLeft, height - this.slider.paddingTop);
        canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() * 0.5f, fillPaint);
        canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() * 0.5f, strokePaint);
    }
}
