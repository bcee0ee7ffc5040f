/*
 * Row of tappable cells whose click handling depends on kind, fixed at construction. With kind 0
 * the tag of the tapped cell is an index: the listener, a SelectableScrollView, highlights and
 * scrolls to that cell, then its tab listener, a SizeOffsetPanel, refreshes its labels for it.
 * With any other kind the listener is MainActivity and only the activity's buttonBar reacts: tag 1
 * flips the current tool's toggle, tag 0 copies the tool's levels back from defaultPaintParams.
 * Helper methods hide, recolor or find cells by position or by Integer tag.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import brush.BrushSettings;
import app.brush.ColorValues;
import app.brush.EffectValues;
import app.crop.SizeOffsetPanel;
import decode.ImageDecoder;
import files.FileNames;
import app.image.AppUtils;
import paint.PaintParams;
import jp.eltabex.android.glittereditor.MainActivity;
import views.TabListener;

public final class ButtonRow extends LinearLayout implements View.OnClickListener {

	/**
	 * Cells in display order; each method casts elements to the view type it needs, so the
	 * elements must be of that type when it runs.
	 */
	public final ArrayList items;
	/**
	 * 0 picks the scroll-strip path in onClick, any other value the tool-button path.
	 */
	public final int kind;
	// AppConfig for kind 0, ToolSelectListener otherwise
	public Object listener;

	public ButtonRow(Context context, int kind) {
		super(context);

		listener = null;
		this.kind = kind;
		items = new ArrayList();
	}

	/**
	 * Hidden cells use INVISIBLE, so they keep their space, and they are disabled so they
	 * can't be tapped.
	 */
	public void setCellHidden(int idx, boolean hidden) {
		ArrayList cells = this.items;

		// A negative or too-large idx leaves every cell unchanged.
		if (idx >= 0) {
			if ((idx < cells.size())) {
				LabeledItemLayout ti = (LabeledItemLayout)cells.get(idx);

				if (hidden) {
					ti.setVisibility(View.INVISIBLE);
					// Both the cell and its content view are disabled, so neither responds.
					AppUtils.setEnabledState(ti, false);
					AppUtils.setEnabledState(ti.content, false);
				} else {
					ti.setVisibility(View.VISIBLE);
					AppUtils.setEnabledState(ti, true);
					AppUtils.setEnabledState(ti.content, true);
				}
			}

			return;
		}
	}

	/**
	 * Linear search for the first cell whose Integer tag equals tag; untagged cells are skipped
	 * and null means no match.
	 */
	public View findCellView(int tag) {
		ArrayList buttons = items;
		int max = buttons.size();
		int i = 0;

		while (i < max) {
			View btn = (View)buttons.get(i);

			if (btn.getTag() != null) {
				int t = ((Integer)btn.getTag()).intValue();

				if (t == tag) {
					return btn;
				}
			}

			i++;
		}

		return null;
	}

	/**
	 * Same search as findCellView, but every cell up to the match must be a TextView or the cast
	 * throws.
	 */
	public TextView findCellText(int tag) {
		ArrayList buttons = items;
		int max = buttons.size();
		int i = 0;

		while (i < max) {
			TextView tv = (TextView)buttons.get(i);

			if (tv.getTag() != null) {
				int t = ((Integer)tv.getTag()).intValue();

				if (t == tag) {
					return tv;
				}
			}

			i++;
		}

		return null;
	}

	public void setCellBackground(CircleDrawable bg, int idx) {
		ArrayList cells = this.items;

		// An out-of-range idx is ignored.
		if (idx >= 0 && idx < cells.size()) {
			LabeledItemLayout item = (LabeledItemLayout)cells.get(idx);

			item.content.setBackground(bg);
		}
	}

	public void setCellColor(int color) {
		ArrayList cells = items;
		int cnt = cells.size();

		// Only the cell at index 1 is tinted; a row with fewer than two cells is left unchanged. A
		// ShapeView gets color for both its colors, other content a plain background color, and
		// the label follows.
		if (1 < cnt) {
			LabeledItemLayout item = (LabeledItemLayout)cells.get(1);

			View content = item.content;

			if (content instanceof ShapeView) {
				ShapeView shape = (ShapeView)content;
				shape.setColors(color, color);
			} else {
				content.setBackgroundColor(color);
			}

			item.setLabelColor(color);
		}
	}

	@Override
	public void onClick(View uiView) {
		int k = kind;
		// Default new toggle value, used when the current toggle is 0.
		int toggle = 1;
		switch (k) {
			case 0: {
				// A disabled row ignores taps in both paths.
				boolean enabled = isEnabled();

				if (enabled) {
					AppConfig scrollListener = (AppConfig)listener;
					if (scrollListener != null) {
						// The tag must be an Integer; it is the index handed to scrollTarget with
						// stopAnim true.
						int idx = (Integer)uiView.getTag();
						SelectableScrollView scroller = (SelectableScrollView)scrollListener;
						scroller.scrollTarget(idx, true);
						TabListener tabListener = (TabListener)scroller.listener;
						if (tabListener != null) {
							SizeOffsetPanel panel = (SizeOffsetPanel)tabListener;
							panel.refreshLabels(idx);
						}
					}
				}

				return;
			}
			default: {
				boolean enabled = isEnabled();
				if (enabled) {
					ToolSelectListener rowListener = (ToolSelectListener)listener;
					if (rowListener != null) {
						int btn = (Integer)uiView.getTag();
						MainActivity mainActivity = (MainActivity)rowListener;

						ButtonRow row = mainActivity.buttonBar;
						// Other rows of this kind ignore the click.
						if (this == row) {
							PaintParams param = mainActivity.editedPaintParams;
							ImageDecoder decoder = mainActivity.editedSelection;

							// Tag 0 restores levels, tag 1 flips the toggle, other tags do
							// nothing.
							if (btn != 0) {
								if (btn == 1) {
									// flip the toggle of the current tool
									if (param.getToggle(FileNames.ordinalOf(decoder.tool)) != 0) {
										// Any nonzero toggle becomes 0 and 0 becomes 1; for
										// example 1 gives 0.
										toggle = 0;
									}
									// Ordinal 2 and ordinals above 8 set no field, but the two
									// calls after the switch still run with the computed value.
									switch (FileNames.ordinalOf(decoder.tool)) {
										case 0: {
											param.spray.toggle = toggle;
											break; }
										case 1: {
											param.erase.toggle = toggle;
											break; }
										case 3: {
											param.blur.toggle = toggle;
											break; }
										case 4: {
											param.sepia.toggle = toggle;
											break; }
										case 5: {
											param.mosaic.toggle = toggle;
											break; }
										case 6: {
											param.point.toggle = toggle;
											break; }
										case 7: {
											param.line.toggle = toggle;
											break; }
										case 8: {
											param.spoidon.toggle = toggle;
											break; }
										default: {
											break; }
									}
									mainActivity.updateToggleButtons(toggle);
									mainActivity.handleSliderSelect(-1, false);
								}
							} else {
								// copy the stored values of the current tool back
								int tool = FileNames.ordinalOf(decoder.tool);
								// Levels are copied field by field from defaultPaintParams. Ordinals 0 to
								// 2 have no branch and are left as they are.
								PaintParams r = mainActivity.defaultPaintParams;
								// The ordinal 4 branch copies four levels, the others copy five.
								switch (tool) {
									case 3: {
										EffectValues target = param.blur;
										EffectValues source = r.blur;
										target.firstLevel = source.firstLevel;
										target.secondLevel = source.secondLevel;
										target.thirdLevel = source.thirdLevel;
										target.fourthLevel = source.fourthLevel;
										target.fifthLevel = source.fifthLevel;
										break; }
									case 4: {
										ColorValues target = param.sepia;
										ColorValues source = r.sepia;
										target.firstLevel = source.firstLevel;
										target.secondLevel = source.secondLevel;
										target.thirdLevel = source.thirdLevel;
										target.fourthLevel = source.fourthLevel;
										break; }
									case 5: {
										BrushSettings target = param.mosaic;
										BrushSettings source = r.mosaic;
										target.firstLevel = source.firstLevel;
										target.secondLevel = source.secondLevel;
										target.thirdLevel = source.thirdLevel;
										target.fourthLevel = source.fourthLevel;
										target.fifthLevel = source.fifthLevel;
										break; }
									case 6: {
										BrushSettings target = param.point;
										BrushSettings source = r.point;
										target.firstLevel = source.firstLevel;
										target.secondLevel = source.secondLevel;
										target.thirdLevel = source.thirdLevel;
										target.fourthLevel = source.fourthLevel;
										target.fifthLevel = source.fifthLevel;
										break; }
									case 7: {
										BrushSettings target = param.line;
										BrushSettings source = r.line;
										target.firstLevel = source.firstLevel;
										target.secondLevel = source.secondLevel;
										target.thirdLevel = source.thirdLevel;
										target.fourthLevel = source.fourthLevel;
										target.fifthLevel = source.fifthLevel;
										break; }
									case 8: {
										BrushSettings target = param.spoidon;
										BrushSettings source = r.spoidon;
										target.firstLevel = source.firstLevel;
										target.secondLevel = source.secondLevel;
										target.thirdLevel = source.thirdLevel;
										target.fourthLevel = source.fourthLevel;
										target.fifthLevel = source.fifthLevel;
										break; }
									default: {
										break; }
								}

								// These calls run for every ordinal, including those with no
								// branch above.
								mainActivity.updateSelectionOverlay();
								mainActivity.handleSliderSelect(-1, false);
							}
						}
					}
				}

				return;
			}
		}
	}

}
