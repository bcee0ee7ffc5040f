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

/**
 * The type of listener depends on kind. Kind 0 expects a SelectableScrollView whose listener is a
 * SizeOffsetPanel; other kinds expect MainActivity.
 */
public final class ButtonRow extends LinearLayout implements View.OnClickListener {

	public final ArrayList items;
	public final int kind;
	// AppConfig for kind 0, ButtonRowListener otherwise
	public Object listener;

	public ButtonRow(Context context, int kind) {
		super(context);

		listener = null;
		this.kind = kind;
		items = new ArrayList();
	}

	/**
	 * Hidden cells use INVISIBLE (4), so they keep their space, and they are disabled so they
	 * can't be tapped.
	 */
	public void setCellHidden(int idx, boolean hidden) {
		ArrayList cells = this.items;

		if (idx >= 0) {
			if ((idx < cells.size())) {
				LabeledItemLayout ti = (LabeledItemLayout)cells.get(idx);

				if (hidden) {
					ti.setVisibility(4);
					AppUtils.setEnabledState(ti, false);
					AppUtils.setEnabledState(ti.content, false);
				} else {
					ti.setVisibility(0);
					AppUtils.setEnabledState(ti, true);
					AppUtils.setEnabledState(ti.content, true);
				}
			}

			return;
		}
	}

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
	 * Every item must be a TextView, or the cast throws.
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

		if (idx >= 0 && idx < cells.size()) {
			LabeledItemLayout item = (LabeledItemLayout)cells.get(idx);

			item.content.setBackground(bg);
		}
	}

	/**
	 * Only the cell at index 1 is recolored; with fewer than two cells, nothing happens.
	 */
	public void setCellColor(int color) {
		ArrayList ti2 = items;
		int cnt = ti2.size();

		if (1 < cnt) {
			LabeledItemLayout item = (LabeledItemLayout)ti2.get(1);

			View iv2 = item.content;

			if (iv2 instanceof ShapeView) {
				ShapeView iv = (ShapeView)iv2;
				iv.setColors(color, color);
			} else {
				iv2.setBackgroundColor(color);
			}

			item.setLabelColor(color);
		}
	}

	@Override
	public void onClick(View uiView) {
		int k = kind;
		int toggle = 1;
		switch (k) {
			case 0: {
				boolean enabled2 = isEnabled();

				if (enabled2) {
					AppConfig config = (AppConfig)listener;
					if (config != null) {
						int idx = (Integer)uiView.getTag();
						SelectableScrollView w = (SelectableScrollView)config;
						w.scrollTarget(idx, true);
						TabListener handler = (TabListener)w.listener;
						if (handler != null) {
							SizeOffsetPanel u = (SizeOffsetPanel)handler;
							u.refreshLabels(idx);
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
						// Only the activity's buttonBar reacts. Button 0 restores levels, button 1
						// flips the toggle, and other tags are ignored.
						if (this == row) {
							PaintParams param = mainActivity.editedPaintParams;
							ImageDecoder decoder = mainActivity.editedSelection;

							if (btn != 0) {
								if (btn == 1) {
									// flip the toggle of the current tool
									if (param.getToggle(FileNames.ordinalOf(decoder.tool)) != 0) {
										toggle = 0;
									}
									switch (FileNames.ordinalOf(decoder.tool)) {
										case 0: {
											((BrushSettings) param.spray).toggle = toggle;
											break; }
										case 1: {
											((BrushSettings) param.erase).toggle = toggle;
											break; }
										case 3: {
											((EffectValues) param.blur).toggle = toggle;
											break; }
										case 4: {
											((ColorValues) param.sepia).toggle = toggle;
											break; }
										case 5: {
											((BrushSettings) param.mosaic).toggle = toggle;
											break; }
										case 6: {
											((BrushSettings) param.point).toggle = toggle;
											break; }
										case 7: {
											((BrushSettings) param.line).toggle = toggle;
											break; }
										case 8: {
											((BrushSettings) param.spoidon).toggle = toggle;
											break; }
										default: {
											break; }
									}
									mainActivity.updateToggleButtons(toggle);
									mainActivity.handleSliderSelect(-1, false);
								}
							} else {
								// copy the stored values of the current tool back
								int t2 = FileNames.ordinalOf(decoder.tool);
								// Levels are copied field by field from defaultPaintParams. Ordinals 0 to
								// 2 have no branch and are left as they are.
								PaintParams r = mainActivity.defaultPaintParams;
								switch (t2) {
									case 3: {
										EffectValues target = (EffectValues) param.blur;
										EffectValues source = (EffectValues) r.blur;
										target.firstLevel = source.firstLevel;
										target.secondLevel = source.secondLevel;
										target.thirdLevel = source.thirdLevel;
										target.fourthLevel = source.fourthLevel;
										target.fifthLevel = source.fifthLevel;
										break; }
									case 4: {
										ColorValues color = (ColorValues) param.sepia;
										ColorValues color2 = (ColorValues) r.sepia;
										color.firstLevel = color2.firstLevel;
										color.secondLevel = color2.secondLevel;
										color.thirdLevel = color2.thirdLevel;
										color.fourthLevel = color2.fourthLevel;
										break; }
									case 5: {
										BrushSettings target = (BrushSettings) param.mosaic;
										BrushSettings source = (BrushSettings) r.mosaic;
										target.firstLevel = source.firstLevel;
										target.secondLevel = source.secondLevel;
										target.thirdLevel = source.thirdLevel;
										target.fourthLevel = source.fourthLevel;
										target.fifthLevel = source.fifthLevel;
										break; }
									case 6: {
										BrushSettings target = (BrushSettings) param.point;
										BrushSettings source = (BrushSettings) r.point;
										target.firstLevel = source.firstLevel;
										target.secondLevel = source.secondLevel;
										target.thirdLevel = source.thirdLevel;
										target.fourthLevel = source.fourthLevel;
										target.fifthLevel = source.fifthLevel;
										break; }
									case 7: {
										BrushSettings target = (BrushSettings) param.line;
										BrushSettings source = (BrushSettings) r.line;
										target.firstLevel = source.firstLevel;
										target.secondLevel = source.secondLevel;
										target.thirdLevel = source.thirdLevel;
										target.fourthLevel = source.fourthLevel;
										target.fifthLevel = source.fifthLevel;
										break; }
									case 8: {
										BrushSettings target = (BrushSettings) param.spoidon;
										BrushSettings source = (BrushSettings) r.spoidon;
										target.firstLevel = source.firstLevel;
										target.secondLevel = source.secondLevel;
										target.thirdLevel = source.thirdLevel;
										target.fourthLevel = source.fourthLevel;
										target.fifthLevel = source.fifthLevel;
										break; }
									default: {
										break; }
								}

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
