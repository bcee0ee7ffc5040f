package app.brush;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;

import app.ui.AnimatedItem;
import app.ui.ItemAnimationListener;
import app.ui.ItemStripLayout;
import jp.eltabex.android.glittereditor.MainActivity;

/**
 * Pen-offset page of the twinkle settings: one slider (tag 0) whose value goes to
 * ToolPanelView.onOffsetChanged, with the offset preview shown on the canvas while it is dragged.
 */
public final class SliderPanel extends FrameLayout implements ItemAnimationListener {
	public PanelController listener = null;
	public final ArrayList sliders = new ArrayList();

	public SliderPanel(Context context) {
		super(context);
		AnimatedItem slider = new AnimatedItem(context);
		// The tag is the index passed to onOffsetChanged as its second argument.
		slider.setTag(Integer.valueOf(0));
		slider.listener = this;
		addView(slider);
		sliders.add(slider);
	}

	/**
	 * Released: the value is kept and the preview closes, which gives the controls back.
	 */
	@Override
	public final void onSliderReleased(AnimatedItem item, float value) {
		if (listener != null) {
			ToolPanelView tool = (ToolPanelView) listener;
			// The value is reported before dismissOverlay(4), so the preview closes on the value
			// that is kept.
			tool.onOffsetChanged(value, ((Integer) item.getTag()).intValue());
			tool.dismissOverlay(4);
		}
	}

	@Override
	public final void onSliderMoved(AnimatedItem item, float value) {
		if (listener != null) {
			ToolPanelView tool = (ToolPanelView) listener;
			tool.onOffsetChanged(value, ((Integer) item.getTag()).intValue());
			// Each move reports its value and reapplies overlay 4, the same overlay that the
			// release dismisses.
			tool.applyOverlay(4);
		}
	}

	/**
	 * A tap on the value changes nothing: the offset has no preset stops to step through.
	 */
	@Override
	public final void onValueLabelClicked(AnimatedItem item) {
	}

	/**
	 * Pressed: the rest of the screen is locked until the release closes the preview.
	 */
	@Override
	public final void onSliderPressed(AnimatedItem item) {
		if (listener != null) {
			ToolPanelView tool = (ToolPanelView) listener;
			// With no host, only the panel's own row and page strip are locked.
			if (tool.host != null) {
				((MainActivity) tool.host).setControlsEnabled(false);
			}
			tool.toggleRow.setEnabled(false);
			((ItemStripLayout) tool.pageScroll.strip).setItemsEnabled(false);
		}
	}
}
