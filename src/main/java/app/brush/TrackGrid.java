package app.brush;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import app.image.AppUtils;
import app.settings.BrushParams;
import app.ui.ShapeView;
import brush.Brush;
import jp.eltabex.android.glittereditor.MainActivity;
import metrics.Dimens;

/**
 * Colour page of the twinkle settings: 40 colour tiles (ToolPanelView lays them out). In single
 * mode a tap picks one colour; in multi mode (colour mode on) a tap adds or removes a colour of
 * the set the glitter takes its colours from (BrushParams.selectedColors, one bit per colour).
 * Chosen tiles are drawn large, the others small.
 */
public final class TrackGrid extends FrameLayout implements View.OnClickListener {
	public PanelController listener = null;
	public final ArrayList tiles = new ArrayList();
	// RGB of the 40 palette colours, set by MainActivity.
	public byte[][] colorBytes = null;
	public boolean multiple = false;

	public TrackGrid(Context context) {
		super(context);
		for (int i = 0; i < 40; i++) {
			ShapeView tile = new ShapeView(context);
			tile.setShapeData(new Brush(0, 27001, 0.6f, 0, 0, Dimens.lineWidth, 0.0f, 0.3f, 0.0f, 0));
			tile.setTag(Integer.valueOf(i));
			tile.setOnClickListener(this);
			tile.setSoundEffectsEnabled(false);
			AppUtils.addChildView(this, tile);
			tiles.add(tile);
		}
	}

	/**
	 * true lets several colours be chosen, false one; the tiles show the settings' choice.
	 */
	public final void setMode(boolean several) {
		multiple = several;
		BrushParams settings = ((ToolPanelView) listener).settings;
		if (several) {
			setColors(settings.selectedColors);
		} else {
			select(settings.colorIndex);
		}
	}

	/**
	 * Shows colorIndex as the one chosen colour.
	 */
	public final void select(int colorIndex) {
		for (int i = 0; i < tiles.size(); i++) {
			mark(i, i == colorIndex);
		}
	}

	/**
	 * Shows the colours whose bits are set (bit k of masks[k / 32] for colour k) as chosen.
	 */
	public final void setColors(int[] masks) {
		for (int i = 0; i < tiles.size(); i++) {
			mark(i, (masks[i / 32] & (1 << (i % 32))) != 0);
		}
	}

	final void mark(int index, boolean chosen) {
		ShapeView tile = (ShapeView) tiles.get(index);
		tile.getShapeData().scale = chosen ? 0.9f : 0.6f;
		tile.invalidate();
	}

	@Override
	public final void onClick(View view) {
		if (listener == null) {
			return;
		}
		ToolPanelView tool = (ToolPanelView) listener;
		BrushParams settings = tool.settings;
		int index = ((Integer) view.getTag()).intValue();
		int[] masks = settings.selectedColors;
		if (multiple) {
			masks[index / 32] ^= 1 << (index % 32);
		} else {
			for (int i = 0; i < masks.length; i++) {
				masks[i] = 0;
			}
			masks[index / 32] = 1 << (index % 32);
			settings.colorIndex = index;
		}
		setColors(masks);
		if (tool.host != null) {
			((MainActivity) tool.host).rebuildPixelMask(false);
		}
	}
}
