package app.brush;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;

import app.color.ColorMath;
import app.image.AppUtils;
import app.ui.ColorScheme;
import app.ui.ShapeView;
import brush.Brush;
import metrics.Dimens;

/**
 * Board shown over the canvas while a twinkle slider moves: three stamps of the current shape in
 * a row, so the angle, spacing, size and opacity being set can be seen.
 */
public final class BoardView extends FrameLayout {
	/**
	 * This is the default scheme until setColors replaces it; setAmount mixes its accent colour.
	 */
	public ColorScheme palette = new ColorScheme();
	public final ArrayList tiles = new ArrayList();
	public int boardWidth = 0, boardHeight = 0;
	// Side of each stamp and the gap between two, in pixels.
	public float cellSize = 0.0f;
	public int spacing = 0;

	public BoardView(Context context) {
		super(context);
		// Exactly three stamps; layoutTiles sizes the row as cell * 3 + spacing * 2.
		for (int i = 0; i < 3; i++) {
			ShapeView tile = new ShapeView(context);
			tile.setShapeData(new Brush(0, 26000, 0.9f, palette.accentColor, palette.accentColor, Dimens.lineWidth,
					0.0f, 0.0f, 0.0f, 0));
			AppUtils.addChildView(this, tile);
			tiles.add(tile);
		}
	}

	public final void arrangeContent(int width, int height) {
		boardWidth = width;
		boardHeight = height;
		layoutTiles();
	}

	public final void setCellSize(float size) {
		cellSize = size;
		layoutTiles();
	}

	public final void setSize(int size) {
		setCellSize(size);
	}

	public final void setSpacing(int spacing) {
		this.spacing = spacing;
		layoutTiles();
	}

	/**
	 * Turns every stamp by angle degrees.
	 */
	public final void setAngle(float angle) {
		for (int i = 0; i < tiles.size(); i++) {
			ShapeView tile = (ShapeView) tiles.get(i);
			tile.getShapeData().angle = angle;
			tile.invalidate();
		}
	}

	/**
	 * Draws the stamps in the palette colour at opacity amount (0 to 1).
	 */
	public final void setAmount(float amount) {
		// The accent's own alpha is scaled. For example, amount 0.5 on an opaque accent gives
		// alpha 128.
		int color = ColorMath.mixColor(amount, palette.accentColor);
		for (int i = 0; i < tiles.size(); i++) {
			((ShapeView) tiles.get(i)).setColors(color, color);
		}
	}

	/**
	 * Shows the stamps as shape shapeId.
	 */
	public final void showPattern(int shapeId) {
		for (int i = 0; i < tiles.size(); i++) {
			ShapeView tile = (ShapeView) tiles.get(i);
			tile.getShapeData().shapeId = shapeId;
			tile.invalidate();
		}
	}

	public final void setColors(ColorScheme scheme) {
		palette = scheme;
		for (int i = 0; i < tiles.size(); i++) {
			((ShapeView) tiles.get(i)).setColors(scheme.accentColor, scheme.accentColor);
		}
	}

	// The stamps sit centred in a row, cellSize wide (a third of the height until it is set) with
	// spacing between them.
	final void layoutTiles() {
		// Example: a 300 x 90 board with no cellSize and spacing 10 gives cell 30, left (300 -
		// 110) / 2 = 95 and top 30, so the stamps sit at x 95, 135 and 175.
		int cell = cellSize > 0.0f ? (int) cellSize : boardHeight / 3;
		// A row wider than the board gets a negative left and overhangs both sides equally.
		int left = (boardWidth - (cell * 3 + spacing * 2)) / 2;
		int top = (boardHeight - cell) / 2;
		for (int i = 0; i < tiles.size(); i++) {
			AppUtils.setLayoutBox((ShapeView) tiles.get(i), left + i * (cell + spacing), top, cell, cell);
		}
	}
}
