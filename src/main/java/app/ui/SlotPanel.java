/*
 * Vertical panel of ten slider items and one extra button that push values into MainActivity.
 * bindItems fills the first count items from metrics, titles and descriptions and detaches the
 * rest, and resizeItems centers each item. While a slider is pressed the other items, the button,
 * four activity views and canvas gestures are switched off; release shows the items and button
 * again, re-adds three of those views and resumes gestures. Moves and releases send the value
 * according to the activity's currentMode.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import files.FileNames;
import app.image.AppUtils;
import metrics.Dimens;
import jp.eltabex.android.glittereditor.MainActivity;

public final class SlotPanel extends LinearLayout implements ItemAnimationListener, View.OnClickListener, View.OnTouchListener {

	/**
	 * Ten items whose Integer tag, 0 to 9, is their position and the slot passed to the activity.
	 */
	public final ArrayList items;
	public Button button;
	public ResultListener listener;

	public ColorScheme palette;

	public SlotPanel(Context context) {
		super(context);

		listener = null;
		items = new ArrayList();
		button = null;

		palette = new ColorScheme();

		int h = Dimens.buttonHeight;

		setOrientation(LinearLayout.VERTICAL);
		setOnTouchListener(this);

		for (int i = 0; i < 10; i++) {
			AnimatedItem item = new AnimatedItem(context);
			item.setTag(Integer.valueOf(i));
			item.listener = this;

			item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			AppUtils.addChildView(this, item);
			items.add(item);
		}

		// Built with tag -1, but not added as a child in this constructor.
		final Button b = new Button(context);
		b.setTag(Integer.valueOf((-1)));
		b.setTextColor(0xFFFF7F7F);
		b.setBackgroundColor(Dimens.defaultScheme.backgroundColor);
		b.setTextSize(18);
		b.setGravity(Gravity.CENTER);
		b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
		b.setOnClickListener(this);
		b.setSoundEffectsEnabled(false);
		button = b;
	}

	@Override
	public void onSliderReleased(AnimatedItem item, float value) {
		int idx = ((Integer)item.getTag()).intValue();

		// The other items come back first, even without a listener.
		setOthersHidden(idx, false);

		if (listener != null) {
			int tag = ((Integer)item.getTag()).intValue();

			MainActivity activity = (MainActivity)listener;
			int mode = activity.currentMode;

			// Mode 1 sets an adjustment value, clears livePreview and schedules a render for this
			// slot; mode 2 sets a tool value and forwards it with false as the first argument;
			// other modes skip both.
			if (mode == 1) {
				activity.setAdjustValue(value, tag);
				activity.livePreview = false;
				activity.scheduleRender(tag);
			} else if (mode == 2) {
				activity.setToolValue(tag, value);

				int tool = activity.editedSelection.tool;
				int x = FileNames.ordinalOf(tool);
				activity.handleDirectionalInput(false, activity.appliedSelection.mode, x, tag);
			}

			activity.toggleLayerVisibility(activity.adjustmentGroup);

			// Re-adds three of the views detached in onSliderPressed, each placed after its anchor
			// view.
			AppUtils.addViewAfter(activity.rootLayout, activity.blurTintOptionsBar, activity.adjustmentGroup);
			AppUtils.addViewAfter(activity.rootLayout, activity.buttonBar, activity.adjustmentGroup);
			AppUtils.addViewAfter(activity.rootLayout, activity.selectionOverlay, activity.editCanvas);

			activity.editCanvas.gestures.active = true;
		}

	}

	@Override
	public void onSliderMoved(AnimatedItem item, float value) {
		// Same mode dispatch as on release, except handleDirectionalInput gets true and the layout
		// is not restored.
		if (listener != null) {
			int tag = ((Integer)item.getTag()).intValue();

			MainActivity activity = (MainActivity)listener;
			int mode = activity.currentMode;

			if (mode == 1) {
				activity.setAdjustValue(value, tag);
				activity.livePreview = false;
				activity.scheduleRender(tag);
			} else if (mode == 2) {
				activity.setToolValue(tag, value);

				int tool = activity.editedSelection.tool;
				int x = FileNames.ordinalOf(tool);
				activity.handleDirectionalInput(true, activity.appliedSelection.mode, x, tag);
			}
		}

	}

	// hides (or shows again) every item except the one at idx
	public void setOthersHidden(int idx, boolean hidden) {
		int visibility;
		// Hidden makes the panel background transparent and the other items INVISIBLE, so they
		// keep their space.
		if (hidden) {
			setBackgroundColor(0);
			visibility = View.INVISIBLE;
		} else {
			setBackgroundColor(palette.backgroundColor);
			visibility = View.VISIBLE;
		}

		int i = 0;
		while (i < items.size()) {
			if (idx != i) {
				AnimatedItem item = (AnimatedItem)items.get(i);
				item.setVisibility(visibility);
			}
			i+=1;
		}

		AppUtils.setVisibleOrHidden(button, hidden);
	}

	/**
	 * Returns the summed height of the bound items. Example: count 3 with itemHeight 40 binds
	 * items 0 to 2, detaches 3 to 9 and the button, and returns 120; count is capped at 10, and
	 * cells, titles and descs need that many entries.
	 */
	public int bindItems(int count, ItemMetrics[] cells, String[] titles, String[] descs) {
		int itemH = Dimens.itemHeight;
		int total = 0;
		int i = 0, limit = 10;

		while (i < count && i < limit) {
			int r = i;

			AnimatedItem item = (AnimatedItem)items.get(i);
			total += itemH;

			ItemMetrics cell = cells[i];
			float w = cell.max;

			item.slider.maxValue = w;
			item.setValue(cell.value, false);

			item.setTitle(titles[r]);
			item.setValueText(descs[r]);

			AppUtils.addChildView(this, item);
			++i;
		}

		while (i < limit) {
			AppUtils.detachFromParent((View)items.get(i));
			i++;
		}

		AppUtils.detachFromParent(button);
		return total;
	}

	@Override
	public void onValueLabelClicked(AnimatedItem item) {
		if (listener != null) {
			int x = ((Integer)item.getTag()).intValue();

			MainActivity activity = (MainActivity)listener;
			activity.adjustFilterLevel(x);
		}

	}

	@Override
	public void onSliderPressed(AnimatedItem item) {
		int idx = ((Integer)item.getTag()).intValue();

		setOthersHidden(idx, true);

		if (listener != null) {
			((Integer)item.getTag()).intValue();

			MainActivity activity = (MainActivity)listener;
			// While sliding, these bars and the overlay are detached and canvas gestures paused.
			AppUtils.detachFromParent(activity.blurOptionsBar);
			AppUtils.detachFromParent(activity.blurTintOptionsBar);
			AppUtils.detachFromParent(activity.buttonBar);
			AppUtils.detachFromParent(activity.selectionOverlay);

			activity.editCanvas.gestures.active = false;
		}

	}

	public void resizeItems(int totalW, int height) {
		int l = Dimens.maxItemWidth;
		int h = Dimens.itemHeight;

		if (l >= totalW) {
			l = totalW;
		}

		for (int i = 0; i < 10; i++) {
			AnimatedItem item = (AnimatedItem)items.get(i);

			// Example: totalW 1000 with maxItemWidth 600 gives width 600 and a 200 left margin;
			// totalW 500 gives width 500 and margin 0.
			int mx = (int)(((float)totalW - (float)l) * 0.5f);

			item.setLayoutParams(AppUtils.createLinearParams(mx, 0, l, -2));

			item.setSize(l, h);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch so none passes through the panel to views below.
		return true;
	}

	@Override
	public void onClick(View v) {
		boolean en = v.isEnabled();
		if (!en) {
			return;
		}

		// Only the button reacts here, calling adjustFilterLevel with 0, while onValueLabelClicked
		// passes the item's slot.
		if (v == button && listener != null) {
			MainActivity activity = (MainActivity)listener;

			activity.adjustFilterLevel(0);
		}

	}
}
