package brush;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;

import app.image.AppUtils;
import app.ui.ColorScheme;
import app.ui.ShapeView;
import metrics.Dimens;

/**
 * Square preview of a pen or eraser offset, shown centred over the canvas while the offset
 * slider moves: button 0 (a ring) is where the finger is, button 1 (a disc) where the stroke is
 * drawn, value pixels above it.
 */
public final class OffsetPreview extends FrameLayout {
	public final ArrayList buttons = new ArrayList();
	public ColorScheme colors = new ColorScheme();
	public int value = 0;
	public int pickerWidth = 0, pickerHeight = 0;

	public OffsetPreview(Context context) {
		super(context);
		int[] styles = {2, 0};
		for (int i = 0; i < 2; i++) {
			ShapeView button = new ShapeView(context);
			button.setShapeData(new Brush(0, 26000, 0.8f, colors.accentColor, colors.accentColor, Dimens.lineWidth,
					0.0f, 0.0f, 0.0f, styles[i]));
			AppUtils.addChildView(this, button);
			buttons.add(button);
		}
	}

	/**
	 * Lays the two marks out in a width x height square: the ring a quarter of the side, centred
	 * near the bottom.
	 */
	public final void arrangeContent(int width, int height) {
		pickerWidth = width;
		pickerHeight = height;
		int side = Math.min(width, height) / 4;
		AppUtils.setLayoutBox((ShapeView) buttons.get(0), (width - side) / 2, height - side * 3 / 2, side, side);
		setValue(value);
	}

	/**
	 * Raises the disc offset pixels above the ring, as far as the top edge.
	 */
	public final void setValue(int offset) {
		value = offset;
		int side = Math.min(pickerWidth, pickerHeight) / 4;
		int top = Math.max(0, pickerHeight - side * 3 / 2 - offset);
		AppUtils.setLayoutBox((ShapeView) buttons.get(1), (pickerWidth - side) / 2, top, side, side);
	}

	/**
	 * Draws both marks in the scheme's accent colour.
	 */
	public final void setColors(ColorScheme scheme) {
		colors = scheme;
		for (int i = 0; i < buttons.size(); i++) {
			((ShapeView) buttons.get(i)).setColors(scheme.accentColor, scheme.accentColor);
		}
	}
}
