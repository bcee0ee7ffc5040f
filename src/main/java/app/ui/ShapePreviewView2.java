/*
 * Draws one brush, held as the delegate of an IconPainter of type 19, inside a box derived from
 * brush.scale and rotated by the brush's rotation plus angle. Bitmap brushes (kind 2) go to
 * drawBitmapLayer. Shape brushes (kind 0) are drawn as outlined shapes for ids 29000–29999, or
 * otherwise as a path filled and/or stroked per brush.style, followed by an optional icon stroke.
 * Other kinds draw nothing.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import metrics.Dimens;
import brush.Brush;
import drawing.IconPainter;

// ブラシの形をプレビュー表示するビュー。
public final class ShapePreviewView2 extends ShapeView
{
	public float glowRadius = 0.0f;
	public float strokeScale = 1.0f;

	public ShapePreviewView2(Context context)
	{
		super(context);

		drawer = new IconPainter(19);
	}

	@Override
	public final void onDraw(Canvas canvas)
	{
		final int width = getWidth();
		final int height = getHeight();
		if (width <= 0 || height <= 0) return;
		final Brush brush = (Brush) drawer.delegate;
		if (brush == null) return;
		Path path = this.path;
		path.reset();

		canvas.drawColor(0);

		// ブラシの比率から描画範囲を決める
		final float trimW = brush.scale;
		// The box spans from 1−scale to scale on each axis, so scale 0.8 on a 100×100 view gives
		// 20..80. The box is empty unless scale exceeds 0.5.
		final float remain = 1.0f - trimW;
		RectF bounds = this.bounds;
		bounds.set(
			remain * (float) width,
			remain * (float) height,
			trimW * (float) width,
			trimW * (float) height);

		int shapeColor = brush.strokeColor;
		int fillColor = brush.fillColor;
		// Inactive, both stroke and fill use the default icon colour.
		if (!this.active) {
			shapeColor = Dimens.inactiveColor;
			fillColor = shapeColor;
		}

		Paint p = this.strokePaint;
		p.setColor(shapeColor);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(brush.strokeWidth);
		p.setAntiAlias(true);

		Paint fillPaint = this.fillPaint;
		fillPaint.setColor(fillColor);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);

		// glowRadius が正のときだけ影を付ける
		if (glowRadius > 0.0f) {
			p.setShadowLayer(glowRadius,
				0.0f, 0.0f, shapeColor);
			fillPaint.setShadowLayer(
				glowRadius, 0.0f, 0.0f, fillColor);
		}else {
			// The paints are reused fields, so radius 0 clears any shadow left from an earlier
			// draw.
			p.setShadowLayer(0.0f,
				0.0f, 0.0f, shapeColor);
			fillPaint.setShadowLayer(
				0.0f, 0.0f, 0.0f, fillColor);
		}

		// 回転（度）
		float degrees = brush.rotation + brush.angle;
		// The rotation stays on the canvas for the rest of this draw, since the canvas is not
		// saved or restored.
		if (degrees != 0.0f)
			canvas.rotate(
				degrees,
				bounds.centerX(),
				bounds.centerY());

		switch (brush.kind)
		{
			default:
				break;

			case 2:
				drawBitmapLayer(
					width, height,
					shapeColor, fillColor,
					canvas, bounds);
				break;

			case 0:
				// 29000 番台は輪郭図形として描く
				if (29000 <= brush.shapeId && brush.shapeId < 30000) {
					center.set(bounds.centerX(), bounds.centerY());
					// For example, id 29003 gives shape type 3, drawn in the fill colour with half
					// the box width and height as radii.
					int shapeType = brush.shapeId - 29000;
					IconPainter.drawOutlinedShapes(
						canvas, center,
						bounds.width() * 0.5f,
						bounds.height() * 0.5f,
						0.0f,
						shapeType,
						fillColor);
				} else {
					drawer.addShapePath(path, bounds);

					// 0=塗りのみ、1=塗りと線、2=線のみ
					final int style = brush.style;
					if (style != 1)
						if (style != 2) {
							if (style == 0)
								canvas.drawPath(path, this.fillPaint);
						}
						else
							canvas.drawPath(path, p);
					else {
						canvas.drawPath(path, fillPaint);
						canvas.drawPath(path, p);
					}

					// A non-zero result is stroked at twice that width, reusing the stroke paint
					// and its colour.
					float iconStroke = drawer.addIconPath(path, bounds);
					if (iconStroke != 0.0f) {
						p.setStrokeWidth((2.0f * iconStroke));
						canvas.drawPath(path, p);
					}
				}

				break;
		}
	}
}
