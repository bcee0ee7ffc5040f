/*
 * Draws a row of colour swatches, each the same shape (a square for shapeType 1, a rounded shape
 * for 2, a circle otherwise) filled with one entry of colors and outlined in black. The owning
 * StripLayout sets colors, swatchSize and offsetX and scrolls this view; the first swatch starts
 * offsetX from the left and each next one sits swatchSize further right. The shape paths are
 * rebuilt at the start of every draw and emptied after it.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import app.image.AppUtils;
import drawing.IconPainter;
import jp.eltabex.android.glittereditor.MainActivity;

public final class ShapePreviewView extends View
{
    public final RectF bounds;
    /**
     * Colours drawn left to right, one per swatch; null draws no swatches.
     */
    public int[] colors;
    public final Path fillPath;
    public final Paint fillPaint;
    public final Path outlinePath;
    public final Paint strokePaint;
    public final Path clipPath;
    public int shapeType;
    public float swatchSize;
    public float offsetX;
    public final StripLayout owner;
    
    public ShapePreviewView(final StripLayout owner, final MainActivity activity) {
        super(activity);
        this.owner = owner;
        this.shapeType = 1;
        this.swatchSize = 40.0f;
        this.offsetX = 0.0f;
        this.colors = null;
        this.fillPaint = new Paint(1);
        this.strokePaint = new Paint(1);
        new Paint(1);
        this.fillPath = new Path();
        this.outlinePath = new Path();
        this.clipPath = new Path();
        this.bounds = new RectF();
    }
    
    /**
     * Returns the swatch count, or 0 with no colours; the null check reads the owner's strip,
     * which StripLayout assigns to this view, so it tests the same array whose length is returned.
     */
    public final int getColorCount() {
        if (this.owner.strip.colors != null) {
            return this.colors.length;
        }
        return 0;
    }
    
    public final void onDraw(final Canvas canvas) {
        canvas.drawColor(0);
        final Path fillPath = this.fillPath;
        final Path outlinePath = this.outlinePath;
        final Path clipPath = this.clipPath;
        fillPath.reset();
        outlinePath.reset();
        clipPath.reset();
        final Paint fillPaint = this.fillPaint;
        final Paint strokePaint = this.strokePaint;
        final RectF bounds = this.bounds;
        // The shape fills 75% of its cell: a 40-pixel swatch gives a 30-pixel shape, radius 15,
        // and a stroke of (int)(0.75 + 0.5) = 1 pixel.
        final float shapeSize = this.swatchSize * 0.75f;
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth((int)(shapeSize * 0.025f + 0.5f));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        // The diagonal of the shape's square, sizing the clip rect so it encloses the whole
        // shape.
        final float diagonal = (float)AppUtils.distance(0.0f, 0.0f, shapeSize, shapeSize);
        // Each shape is built once in a cell at the origin and then repeated by translating the
        // canvas.
        final float cellSize = this.swatchSize + 0.0f;
        bounds.set(0.0f, 0.0f, cellSize, cellSize);
        final float radius = shapeSize * 0.5f;
        switch (this.shapeType) {
            case 1: {
                // The square's half side is 90% of the radius: radius 15 gives 13.5, so in a
                // 40-pixel cell centred at 20 it spans 6.5 to 33.5.
                final float halfSide = radius * 0.9f;
                final float centerX = bounds.centerX();
                final float centerY = bounds.centerY();
                bounds.left = centerX - halfSide;
                bounds.top = centerY - halfSide;
                bounds.right = centerX + halfSide;
                bounds.bottom = centerY + halfSide;
                fillPath.addRect(bounds, Path.Direction.CW);
                outlinePath.addRect(bounds, Path.Direction.CW);
                final float clipCenterX = bounds.centerX();
                final float halfDiagonal = diagonal * 0.5f;
                final float clipLeft = clipCenterX - halfDiagonal;
                final float clipTop = bounds.centerY() - halfDiagonal;
                clipPath.addRect(new RectF(clipLeft, clipTop, clipLeft + diagonal, clipTop + diagonal), Path.Direction.CW);
                break;
            }
            case 2: {
                final float halfSide = radius * 0.9f;
                final float centerX = bounds.centerX();
                final float centerY = bounds.centerY();
                bounds.left = centerX - halfSide;
                bounds.top = centerY - halfSide;
                bounds.right = centerX + halfSide;
                bounds.bottom = centerY + halfSide;
                new IconPainter(19);
                // The same square as shapeType 1 is passed to IconPainter with the factor 0.1 for
                // both the fill and the outline path.
                IconPainter.addRoundedShape(fillPath, bounds, 0.1f);
                IconPainter.addRoundedShape(outlinePath, bounds, 0.1f);
                final float clipCenterX = bounds.centerX();
                final float halfDiagonal = diagonal * 0.5f;
                final RectF rectF = new RectF(clipCenterX - halfDiagonal, bounds.centerY() - halfDiagonal, clipCenterX - halfDiagonal + diagonal, diagonal + (bounds.centerY() - halfDiagonal));
                IconPainter.addRoundedShape(clipPath, rectF, 0.1f);
                break;
            }
            default: {
                // Any other shapeType gets a full circle of the shape radius, centred in the cell.
                fillPath.addCircle(bounds.centerX(), bounds.centerY(), radius, Path.Direction.CW);
                outlinePath.addCircle(bounds.centerX(), bounds.centerY(), radius, Path.Direction.CW);
                clipPath.addCircle(bounds.centerX(), bounds.centerY(), radius, Path.Direction.CW);
                break;
            }
        }
        // Drawing starts offsetX in, and each swatch paints its fill and then the black outline
        // before shifting one swatch right; the translations add up over the loop, so swatch i
        // lands at offsetX + i * swatchSize.
        if (this.colors != null) {
            canvas.translate(this.offsetX, 0.0f);
            for (final int color : this.colors) {
                fillPaint.setColor(color);
                canvas.drawPath(fillPath, fillPaint);
                canvas.drawPath(outlinePath, strokePaint);
                canvas.translate(this.swatchSize, 0.0f);
            }
        }
        // The next draw rebuilds all three paths from swatchSize and shapeType, so nothing here is
        // kept between draws.
        fillPath.reset();
        outlinePath.reset();
        clipPath.reset();
    }
    
    public final boolean performClick() {
        return super.performClick();
    }
}
