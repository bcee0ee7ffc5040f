/*
 * Snapping horizontal strip that keeps one highlighted cell. kind 0 builds a ButtonRow of text
 * cells that call scrollTarget when tapped; any other kind builds an ItemStripLayout of labeled
 * shapes whose changes arrive in onValueChanged and go on to an ItemSelectListener. scrollTarget
 * clears the old highlight, paints the new cell with the theme's pressed colors and scrolls it
 * into view; applyColorScheme repaints cells and then restores the highlight.
 */
package app.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.image.AppUtils;

public final class SelectableScrollView extends SnapScrollView implements AppConfig, ValueChangeListener {

	public final int kind;

	// ItemSelectListener or TabListener
	public Object listener;
	/**
	 * Index of the highlighted cell; -1 once the old highlight is cleared and the new idx was out
	 * of range.
	 */
	public int selectedIndex;
	// ButtonRow for kind 0, ItemStripLayout otherwise
	public LinearLayout strip;
	public ColorScheme theme;

	
	public SelectableScrollView(Context context, int kind) {
		super(context, 0);

		this.kind = kind;
		listener = null;
		selectedIndex = 0;
		strip = null;

		theme = new ColorScheme();

		// kind and theme are set before this call because buildLayout switches on kind.
		buildLayout(context);
	}

	public void scrollTarget(int idx, boolean stopAnim) {
		switch (kind) {
			case 0: {
				ArrayList items = ((ButtonRow) strip).items;

				int old = selectedIndex;
				int count = items.size();

				// Only a valid old index is repainted, to accentColor on a transparent background.
				if (old >= 0 && old < count) {
					TextView tv = (TextView)items.get(selectedIndex);
					tv.setTextColor(theme.accentColor);
					tv.setBackgroundColor(0);

					selectedIndex = (-1);
				}

				// Example: idx 5 in a row of three cells clears the old highlight and leaves
				// selectedIndex at -1, with no scrolling.
				if (idx >= 0 & idx < items.size()) {
					TextView textItem = (TextView)items.get(idx);

					textItem.setTextColor(theme.pressedTextColor);
					textItem.setBackgroundColor(theme.pressedBackgroundColor);

					selectedIndex = idx;
					AppUtils.scrollToView
						(this, (ButtonRow) strip, textItem, stopAnim);
				}
				return;
			}
			default: {
				ArrayList bits = ((ItemStripLayout) strip).items;
				int old = selectedIndex;
				int count = bits.size();
					
				if (old >= 0 && old < count) {
					LabeledItemLayout ti = (LabeledItemLayout)
						bits.get(selectedIndex);
					ShapeView item = (ShapeView)ti.content;

					item.setUniformColor(theme.accentColor, true);
					ti.setLabelColor(theme.accentColor);

					selectedIndex = (-1);
				}

				if ((idx >= 0) & (idx < bits.size())) {
					LabeledItemLayout ti = (LabeledItemLayout)
						bits.get(idx);
					ShapeView item = (ShapeView)ti.content;

					item.setUniformColor(theme.pressedBackgroundColor, true);
					ti.setLabelColor(theme.pressedBackgroundColor);
					
					selectedIndex = idx;
					AppUtils.scrollToView(this, (ItemStripLayout) strip, ti, stopAnim);
				}
				return;
			}
		}
	}

	public void buildLayout(Context context) {
		switch (kind) {
			case 0: {
				ButtonRow row = new ButtonRow(context, 0);
				strip = row;
				// The row sends its taps back here through its listener field.
				row.listener = this;

				row.setLayoutParams(new LinearLayout.LayoutParams
								   (LinearLayout.LayoutParams.MATCH_PARENT, 
								   LinearLayout.LayoutParams.MATCH_PARENT));
				AppUtils.addChildView(this, (ButtonRow) strip);
				return;
			}
			default: {
				ItemStripLayout itemStrip = new ItemStripLayout(context, ItemStripLayout.TypeValueChange);
				strip = itemStrip;
				itemStrip.listener = this;

				itemStrip.setLayoutParams(new LinearLayout.LayoutParams
						(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));

				AppUtils.addChildView(this, (ItemStripLayout) strip);
				return;
			}
		}
	}

	@Override
	public void onValueChanged
		(ItemStripLayout _src, int _idx) { 
		// The strip is highlighted before the listener hears of it; listener must be an
		// ItemSelectListener here or the cast throws.
		scrollTarget(_idx, true);
		ItemSelectListener l = 
			(ItemSelectListener)(this.listener);
		if (l != null)
			l.onItemSelected(this, _idx);
		return;
	}

	public void applyColorScheme(ColorScheme theme) {
		switch (kind) {
			case 0: {
				this.theme = theme;

				// Unlike other kinds, this branch leaves the scroll view's own background
				// unchanged.
				ButtonRow row = (ButtonRow) strip;
				int fg = theme.accentColor;

				ArrayList items = row.items;
				int count = items.size();
				int i = 0;

				// Every cell goes back to the accent color first, so only the selected cell keeps
				// the pressed colors.
				while (i < count) {
					TextView tv = (TextView)items.get(i);
					tv.setTextColor(fg);
					tv.setBackgroundColor(0);
					i++;
				}

				items = ((ButtonRow) strip).items;
				int idx = selectedIndex;

				TextView selected;
				if (0 <= idx && idx < items.size()) {
					selected = (TextView)items.get(selectedIndex);
				} else {
					selected = null;
				}

				TextView tv = selected;
				if (selected != null) {
					tv.setTextColor(this.theme.pressedTextColor);
					tv.setBackgroundColor(this.theme.pressedBackgroundColor);
				}
				return;
			}
			default: {
				this.theme = theme;
				setBackgroundColor(theme.backgroundColor);

				((ItemStripLayout) strip).applyColors(this.theme);

				// After applyColors recolors the strip, the selected item is repainted in the
				// pressed color.
				ArrayList items = ((ItemStripLayout) strip).items;
				int idx = selectedIndex;

				LabeledItemLayout lil;
				if (0 <= idx && idx < items.size()) {
					lil = (LabeledItemLayout)items.get(selectedIndex);
				} else {
					lil = null;
				}

				LabeledItemLayout ti = lil;

				if ((ti != null)) {
					ShapeView iv = (ShapeView)ti.content;
					iv.setUniformColor(this.theme.pressedBackgroundColor, true);
					ti.setLabelColor(this.theme.pressedBackgroundColor);
				}
				return;
			}
		}
	}
}
