/*
 * Builds a start menu from PreviewFrame tiles kept in items, a full-width top label and a
 * half-height bottom label, and turns taps on them into actions on the MainActivity behind
 * listener. layoutItems places the visible tiles two per row above the bottom label. onTouch
 * paints the pressed look and lets only one view be pressed at a time. onClick dispatches on the
 * tapped view's Integer tag to open pickers, a session popup, a settings view, the camera or
 * dialogs. The colour fields are shared state: setColors stores them and paints every tile, and
 * onTouch and reset reuse them.
 */
package app.crop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import app.color.ColorMath;

import metrics.Dimens;

import files.FileNames;

import jp.eltabex.android.glittereditor.MainActivity;
import jp.eltabex.android.glittereditor.R;

import app.settings.AppSettings;
import app.settings.SettingsView;

import app.anim.ActionTask;

import app.image.AppUtils;

import app.ui.PopupMenuView;
import app.ui.LabeledFrame;
import app.ui.ShapeView;

import android.widget.CheckBox;

/**
 * Acts as the click listener of both labels made in the constructor, and as click and touch
 * listener for any view that registers it.
 */
public final class MenuBarView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Receives the menu actions; onClick casts it to MainActivity, and nothing is dispatched while
	 * it is null.
	 */
	public PolygonTool      listener      = null;
	public int              idleColor     = Color.BLACK;
	/**
	 * Indicator circle colour of a tile while pressed; idleColor is the circle colour at rest.
	 */
	public int              pressedColor  = -16745729;
	/**
	 * Label and icon colour of a tile at rest, and the top label's text colour.
	 */
	public int              selectedColor = Color.WHITE;
	/**
	 * Label and icon colour of a tile while pressed; setColors puts it back to white.
	 */
	public int              markColor     = Color.WHITE;
	public TextView         topButton     = null;
	public TextView         bottomButton  = null;
	/**
	 * View whose press is in progress, or null. While it is set, onTouch ignores touches on any
	 * other view, so only one tile looks pressed at a time.
	 */
	public View             touchedView   = null;
	/**
	 * Menu tiles in display order. Most methods here cast each entry to PreviewFrame and read its
	 * tag as an Integer, so every entry must be a PreviewFrame with an Integer tag; tag 2 marks
	 * the session tile.
	 */
	public final ArrayList  items         = new ArrayList();

	/**
	 * No tiles are created here, so items starts empty.
	 */
	public MenuBarView(Context context) {
		super(context);
		int height = Dimens.barHeight;
		TextView labelTop = AppUtils.createLabel(Color.WHITE, 0xFF555555, context, "");
		// A width of -1 is MATCH_PARENT; layoutItems sets this label's box again through
		// setLayoutBox.
		labelTop.setLayoutParams(AppUtils.createFrameParams(0, 0, -1, height));
		labelTop.setGravity(Gravity.CENTER);
		labelTop.setOnClickListener(this);
		labelTop.setSoundEffectsEnabled(false);
		this.topButton = labelTop;

		TextView labelBottom = AppUtils.createLabel(6, Color.WHITE, context, "");
		// The bottom label is half the bar height; for example, a 112 px bar gives 56 px.
		int halfHeight = (int)(((float)height * 0.5f));
		labelBottom.setLayoutParams(AppUtils.createFrameParams(0, 0, -1, halfHeight));
		labelBottom.setGravity(Gravity.CENTER);
		labelBottom.setBackgroundColor(Color.BLACK);
		labelBottom.setOnClickListener(this);
		labelBottom.setSoundEffectsEnabled(false);
		this.bottomButton = labelBottom;
		// FrameLayout draws later children on top, so the bottom label covers the top one where
		// they overlap.
		AppUtils.addChildView(this, topButton);
		AppUtils.addChildView(this, bottomButton);
	}

	/**
	 * Does nothing unless a session tile exists. It schedules step 1 with a delay of 250 and step
	 * 0 with 300, so step 1 falls due first even though it is created second.
	 */
	public final void startTransitions() {
		PreviewFrame item = this.findSessionItem();
		if(item != null) {
			ActionTask.runDelayed(300L, new PanelTransition(this, 0));
			ActionTask.runDelayed(250L, new PanelTransition(this, 1));
		}
	}

	/**
	 * Linear scan that returns the first item tagged 2, or null when items is empty or no item has
	 * tag 2.
	 */
	public final PreviewFrame findSessionItem() {
		for(int i = 0; i < this.items.size(); ++i) {
			PreviewFrame item = (PreviewFrame) this.items.get(i);
			if(((Integer) item.getTag()).intValue() == 2) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Any nonzero argument hides the first item tagged 2 (the saved session) and zero shows it;
	 * later items with the same tag are left untouched.
	 */
	public final void setSessionItemHidden(int hidden) {
		int i;
		if(hidden != 0) {
			for(i = 0; i < this.items.size(); ++i) {
				View item = (PreviewFrame) this.items.get(i);
				if(((Integer) item.getTag()).intValue() != 2) {
					continue;
				}

				AppUtils.setVisibleOrHidden(item, true);
				return;
			}
		}
		else {
			for(i = 0; i < this.items.size(); ++i) {
				View item = (PreviewFrame) this.items.get(i);
				if(((Integer) item.getTag()).intValue() != 2) {
					continue;
				}

				AppUtils.setVisibleOrHidden(item, false);
				break;
			}
		}
	}

	/**
	 * Brings every tile back to its resting look and lets it take taps again, as after a load
	 * that was cancelled or failed.
	 */
	public final void reset() {
		// Clearing the lock first means a press cut off mid-gesture no longer makes onTouch ignore
		// other views.
		this.touchedView = null;
		for(int i = 0; i < this.items.size(); ++i) {
			View item = (View) this.items.get(i);
			// Undoes any dimming or disabling of tiles; an alpha of 1 is fully opaque.
			item.setAlpha(1.0f);
			item.setEnabled(true);
		}
		// Passing the current colours back repaints every tile in its rest state and resets
		// markColor to white.
		setColors(this.idleColor, this.pressedColor, this.selectedColor);
	}

	/**
	 * Stores the scheme and repaints every tile at rest: label and ShapeView icon in selected,
	 * indicator circle in idle, background transparent. pressed is only stored here, for onTouch
	 * to use.
	 */
	public final void setColors(int idle, int pressed, int selected) {
		this.idleColor = idle;
		this.pressedColor = pressed;
		this.selectedColor = selected;
		// markColor is not a parameter, so any pressed colour written straight to the field is
		// reverted here.
		this.markColor = Color.WHITE;

		int i;
		for(i = 0; i < this.items.size(); ++i) {
			PreviewFrame item = (PreviewFrame) this.items.get(i);
			item.contentView.setLabelColor(this.selectedColor);
			item.indicatorView.setBackground(AppUtils.createCircleDrawable(idle));
			item.setBackgroundColor(0);
			View icon = item.contentView.content;
			// Only ShapeView icons are recoloured; other icon views keep their own colours.
			if(!(icon instanceof ShapeView)) {
				continue;
			}

			((ShapeView)icon).getShapeData().strokeColor = selected;
			((ShapeView)icon).getShapeData().fillColor = selected;
			((ShapeView)icon).invalidate();
		}

		this.topButton.setTextColor(this.selectedColor);
	}

	/**
	 * Places visible tiles in a two-column grid, centred horizontally and set around the middle of
	 * the space above the bottom label. It then pins the top label just above that space's lower
	 * edge and the bottom label below it. Tiles that are not VISIBLE take no cell, so the grid
	 * closes up around them.
	 */
	public final void layoutItems(int areaWidth, int areaHeight) {
		PreviewFrame item;
		int halfBar = (int)(((float)Dimens.barHeight) * 0.5f);
		// Tile side is 120 dp converted to pixels and truncated; at density 2 it is 240 px. The
		// trailing factor of 1 leaves it unchanged.
		int width = (int)(((float)(((int)(120.0f * Dimens.density)))) * 1f);
		// y where the bottom label starts; for example, 1920 - 56 = 1864.
		int top = areaHeight - halfBar;
		int curCounter = 0;
		int i;
		// A first pass counts the visible tiles so the number of rows is known before any tile is
		// placed.
		for(i = 0; i < this.items.size(); ++i) {
			item = (PreviewFrame) this.items.get(i);
			if(item.getVisibility() != View.VISIBLE) {
				continue;
			}

			++curCounter;
		}

		// two items per row, centred on the area
		int rows_visible = (int) Math.ceil( ((float) curCounter) / 2.0f );
		int margin = (int)(width*0.25f);
		// Left edge of the first column is half the area width, minus half the gap, minus one
		// tile. With areaWidth 1080 and width 240, margin is 60 and startLeft = 540 - (30 + 240) =
		// 270, so the two columns span 270 to 810 around 540.
		int startLeft = (int)(((float)areaWidth * 0.5f)) - ((int)(((float)margin * 0.5f )) + width);
		// Starts half a tile above the middle of the space for each row; with top 1864 and 2 rows,
		// curTop = 932 - 120*2 = 692.
		int curTop = (int)(((float)top * 0.5f)) - (int)(((float)width * 0.5f)) * rows_visible;
		int curLeft = startLeft;
		int spacing = width + margin;
		int curPos = 0;
		i = 0;
		while(true) {
			if(i >= this.items.size()) break;
			item = (PreviewFrame) this.items.get(i);
			if(item.getVisibility() == View.VISIBLE) {
				AppUtils.setMargins(item, curLeft, curTop);
				curLeft += spacing;
				// After the second tile of a row, moves down one tile plus the gap and returns to
				// the left column.
				if(++curPos >= 2) {
					curTop += spacing;
					curLeft = startLeft;
					curPos = 0;
				}
			}
			++i;
		}

		int sideMargin = Dimens.buttonMargin;
		// The top label spans the area less buttonMargin on each side and is one tile tall, ending
		// where the bottom label begins.
		AppUtils.setLayoutBox(this.topButton, sideMargin, top-width, areaWidth - (sideMargin * 2), width);
		// The bottom label fills the full width over the last half bar height.
		AppUtils.setLayoutBox(this.bottomButton, 0, top, areaWidth, halfBar);
	}

	/**
	 * Dispatches by the clicked view's Integer tag to the MainActivity behind listener. listener
	 * must be a MainActivity, or the cast throws. The start menu is disabled first, and only
	 * the cases that fall through to the end turn it back on.
	 */
	@Override  // android.view.View$OnClickListener
	public final void onClick(View view) {
		if(view.isEnabled()) {
			((Integer) view.getTag()).intValue();
			// Clicks do nothing while this bar or the clicked view is disabled.
			if(this.isEnabled()) {
				PolygonTool menuListener = this.listener;
				if(menuListener != null) {
					int tag = (Integer) view.getTag();
					MainActivity activity = (MainActivity) menuListener;
					// Disabled views take no clicks, so the start menu stays inert from here until
					// something enables it again.
					activity.startMenu.setEnabled(false);
					AppSettings current = activity.appSettings;
					switch(tag) {
						case 0:
							// Tags 0 and 1 both open the picker and differ only in the flag
							// passed.
							activity.openPickerWithPermission(true);
							return;
						case 1:
							activity.openPickerWithPermission(false);
							return;
						case 2: {
							// Removes a popup left from an earlier tap, so at most one popup from
							// this path is attached and popupMenu does not point at a detached
							// one.
							PopupMenuView popupMenu = activity.popupMenu;
							if(popupMenu != null) {
								AppUtils.detachFromParent(popupMenu);
								activity.popupMenu = null;
							}
							// Each button's tag is its index in this array, so the array order
							// fixes which tag means which entry.
							String[] titles = {activity.getResources().getString(R.string.session_title_load),
									activity.getResources().getString(R.string.session_title_remove),
									activity.getResources().getString(R.string.cancel)};
							PopupMenuView menu = new PopupMenuView(activity);
							menu.setTag(Integer.valueOf(1));
							menu.setEnabled(false);
							// Buttons report their clicks to the menu, and the menu holds the
							// activity as its listener.
							menu.listener = activity;
							Context menuContext = menu.getContext();
							float density = Dimens.density;
							int buttonWidth = (int)(250.0F * density);
							int buttonHeight = (int)(density * 80.0F);
							ArrayList buttons = menu.children;
							for(int index = 0; index < 3; index++) {
								Button button = new Button(menuContext);
								button.setTag(Integer.valueOf(index));
								button.setTextColor(-8404993);
								button.setBackgroundColor(0);
								float buttonDensity = Dimens.density;
								button.setTextSize(18);
								button.setGravity(Gravity.CENTER);
								button.setText(titles[index]);
								button.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth, buttonHeight));
								button.setBackgroundColor(Color.WHITE);
								button.setOnClickListener(menu);
								button.setSoundEffectsEnabled(false);
								button.setLayoutParams(AppUtils.createFrameParams(0, 0, buttonWidth, buttonHeight));
								buttons.add(button);
								AppUtils.addChildView(menu, button);
							}
							if(2 < buttons.size()) {
								// Index 2 is the last entry, which gets its own text colour.
								Button cancelButton = (Button) buttons.get(2);
								cancelButton.setTextColor(-32897);
								cancelButton.setBackgroundColor(Color.WHITE);
							}
							menu.setBackgroundColor(ColorMath.withAlpha(0.2F, Color.BLACK));
							// The menu fills the root layout, so its translucent background dims
							// the whole screen behind it.
							AppUtils.setLayoutBox(menu, 0, 0, AppUtils.getViewWidth(activity.rootLayout), AppUtils.getViewHeight(activity.rootLayout));
							int menuWidth = AppUtils.getViewWidth(activity.rootLayout);
							int menuHeight = AppUtils.getViewHeight(activity.rootLayout);
							// With density 2, rowHeight is 160, and on a 1920 px root the rows
							// start at 1920 - 3*160 = 1440, then 1600 and 1760, each one full
							// width.
							int rowHeight = (int)(Dimens.density * 80.0F);
							// buttons are stacked at the bottom of the screen
							int rowTop = menuHeight - buttons.size() * rowHeight;
							for(int index = 0; index < buttons.size(); index++) {
								AppUtils.setLayoutBox((Button) buttons.get(index), 0, rowTop, menuWidth, rowHeight);
								rowTop += rowHeight;
							}
							// Attached to mainBackView but sized from rootLayout.
							AppUtils.addChildView((FrameLayout) activity.findViewById(R.id.mainBackView), menu);
							menu.animateToggle(true);
							// Kept so the next tag-2 tap can remove it first.
							activity.popupMenu = menu;
							return;
						}
						// Tag 3 builds the settings view only once, copying the current settings
						// field by field into its own settings object, so edits there do not touch
						// appSettings until it is applied elsewhere. Later presses reuse the cached
						// view.
						case 3: {
							if(activity.settingsView == null) {
								SettingsView settingsView = new SettingsView(activity);
								AppSettings copy = settingsView.state;
								copy.versionCode = current.versionCode;
								copy.hintStart = current.hintStart;
								copy.hintShow = current.hintShow;
								copy.saveSessionHint = current.saveSessionHint;
								copy.undoRecordBlur = current.undoRecordBlur;
								copy.imageResolution = current.imageResolution;
								copy.sessionDateTime = current.sessionDateTime;
								copy.reviewEnabled = current.reviewEnabled;
								copy.reviewYyyymmdd = current.reviewYyyymmdd;
								copy.reviewAfterCount = current.reviewAfterCount;
								copy.reviewYyyymmddCount = current.reviewYyyymmddCount;
								copy.reviewYyyymmddSaveCount = current.reviewYyyymmddSaveCount;
								copy.toolColorBackgroundItem = current.toolColorBackgroundItem;
								copy.toolColorNormalItem = current.toolColorNormalItem;
								copy.toolColorSelectItem = current.toolColorSelectItem;
								copy.fullscreenHintFullscreen = current.fullscreenHintFullscreen;
								copy.fullscreenKinds = current.fullscreenKinds;
								copy.toolTwHidePages = current.toolTwHidePages;
								copy.hint001 = current.hint001;
								// Ids 13 and 14 are checkboxes: the nested ternary maps 13 to
								// hintShow and 14 to undoRecordBlur, and gives false for any other
								// id.
								for(int id = 13; id <= 14; id++) {
									CheckBox checkBox = settingsView.getCheckBox(id);
									if(checkBox != null) {
										checkBox.setEnabled(false);
										checkBox.setChecked(id != 13 ? id != 14 ? false : copy.undoRecordBlur : copy.hintShow);
										checkBox.setEnabled(true);
									}
								}
								CheckBox flagBox = settingsView.getCheckBox(16);
								if(flagBox != null) {
									flagBox.setEnabled(false);
									// Checked when bit 0x80 of toolTwHidePages is clear.
									flagBox.setChecked((copy.toolTwHidePages & 0x80) == 0);
									flagBox.setEnabled(true);
								}
								// Option toggle 8 ends up on when the value-2 bit of
								// fullscreenKinds is set.
								boolean optionOff = (2 & copy.fullscreenKinds) == 0;
								ShapeView optionButton = settingsView.getOptionToggle(8);
								if(optionButton != null) {
									SettingsView.setToggleChecked(optionButton, !optionOff);
								}
								// Toggles 9 to 11 stand for imageResolution 0 to 2, and only the
								// matching one is checked; for example, resolution 1 checks toggle
								// 10, and a value outside 0 to 2 leaves all three off.
								for(int id = 9; id <= 11; id++) {
									SettingsView.setToggleChecked(settingsView.getOptionToggle(id), copy.imageResolution == id - 9);
								}
								settingsView.listener = activity;
								settingsView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
								Point screen = activity.screenSize;
								int x = screen.x;
								int y = screen.y;
								// Records the screen size in the view's touchPoint.
								Point viewSize = settingsView.touchPoint;
								viewSize.x = x;
								viewSize.y = y;
								int edgeMargin = Dimens.edgeMargin;
								View closeButton = settingsView.headerDoneButton;
								if(closeButton != null) {
									ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
									// Right-aligns the button with the screen edge: a 120 px wide
									// button on a 1080 px screen gets a left margin of 960.
									layoutParams.leftMargin = x - layoutParams.width;
									settingsView.headerDoneButton.setLayoutParams(layoutParams);
								}
								Iterator iterator = settingsView.resolutionViews.iterator();
								while(iterator.hasNext()) {
									View button = (ShapeView) iterator.next();
									ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
									layoutParams.leftMargin = x - layoutParams.width;
									button.setLayoutParams(layoutParams);
								}
								View infoButton = settingsView.toolDoneButton;
								if(infoButton != null) {
									ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) infoButton.getLayoutParams();
									layoutParams.leftMargin = x - layoutParams.width;
									settingsView.toolDoneButton.setLayoutParams(layoutParams);
								}
								Iterator leftIterator = settingsView.toggleViews.iterator();
								while(leftIterator.hasNext()) {
									View button = (ShapeView) leftIterator.next();
									ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
									// Toggles in toggleViews are pinned to the left edge.
									layoutParams.leftMargin = 0;
									button.setLayoutParams(layoutParams);
								}
								Iterator optionIterator = settingsView.secondaryToggleViews.iterator();
								while(optionIterator.hasNext()) {
									View button = (ShapeView) optionIterator.next();
									ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
									// Right-aligned like the buttons above but kept edgeMargin
									// clear of the edge, then removed from their parent.
									layoutParams.leftMargin = x - layoutParams.width - edgeMargin;
									button.setLayoutParams(layoutParams);
									AppUtils.detachFromParent(button);
								}
								Iterator checkBoxIterator = settingsView.checkBoxes.iterator();
								while(checkBoxIterator.hasNext()) {
									View checkBox = (CheckBox) checkBoxIterator.next();
									ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) checkBox.getLayoutParams();
									layoutParams.leftMargin = x - layoutParams.width - edgeMargin;
									checkBox.setLayoutParams(layoutParams);
								}
								// Rows run from sideInset to two icon widths short of the right
								// edge; with x 1080, sideInset 32 and iconSize 96, a row is 1080 -
								// 32 - 192 = 856 wide.
								int rightInset = (int)(Dimens.iconSize * 2.0F);
								int leftInset = Dimens.sideInset;
								Iterator rowIterator = settingsView.buttonViews.iterator();
								while(rowIterator.hasNext()) {
									View row = (LabeledFrame) rowIterator.next();
									ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) row.getLayoutParams();
									layoutParams.leftMargin = leftInset;
									layoutParams.width = x - leftInset - rightInset;
									row.setLayoutParams(layoutParams);
								}
								// Each colour strip is laid out for the screen width.
								settingsView.backgroundColorPicker.layoutStrip(x);
								settingsView.normalColorPicker.layoutStrip(x);
								settingsView.selectColorPicker.layoutStrip(x);
								// Cached only after every field and layout above is set.
								activity.settingsView = settingsView;
							}
							// Runs on every tag-3 tap, whether the view was just built or taken
							// from the cache.
							activity.toggleSettingsView(false);
							return;
						}
						case 4:
							// From API 23 on, the camera goes through a runtime permission check
							// with request code 1004; older releases grant permissions at install
							// time, so the camera opens directly.
							if(Build.VERSION.SDK_INT >= 23) {
								activity.checkPermissionAndDispatch(1004);
								return;
							}
							activity.launchCamera();
							return;
						case 5:
							activity.showInfoDialog(activity.getString(R.string.Usage),
									activity.getString(R.string.Usage_01_detail));
							// Sets bit 0 of hint001 and saves the settings to the first name in
							// FileNames.names.
							current.hint001 |= 1;
							current.save(activity, FileNames.names[0]);
							break;
						case 6:
							activity.showPrivacyPolicyDialog();
							break;
						default:
							break;
					}
					// Reached only by tags 5, 6 and tags not listed above.
					activity.startMenu.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Gives a tile its pressed look on ACTION_DOWN and its rest look on any action other than DOWN
	 * or MOVE, such as UP or CANCEL. Every path returns true, so it consumes each event it is
	 * given.
	 */
	@Override  // android.view.View$OnTouchListener
	public final boolean onTouch(View view, MotionEvent event) {
		if(this.touchedView == null || this.touchedView == view) {
			// Forwards the event to the view's own handler, so the view's normal click handling
			// still runs.
			view.onTouchEvent(event);
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// Locks touches to this view until an action other than DOWN or MOVE arrives.
					this.touchedView = view;

					if(view instanceof PreviewFrame) {
						((PreviewFrame)view).contentView.setLabelColor(this.markColor);
						((PreviewFrame)view).indicatorView.setBackground(AppUtils.createCircleDrawable(this.pressedColor));
						View icon = ((PreviewFrame)view).contentView.content;
						if(!(icon instanceof ShapeView)) {
							return true;
						}

						((ShapeView)icon).getShapeData().strokeColor = this.markColor;
						((ShapeView)icon).getShapeData().fillColor = this.markColor;
						((ShapeView)icon).invalidate();
						return true;
					}

					return true;
				}
				// MOVE keeps both the pressed look and the lock.
				case MotionEvent.ACTION_MOVE: {
					return true;
				}
				default: {
					// Releasing the lock lets the next DOWN on any view start a press.
					this.touchedView = null;
					if(view instanceof PreviewFrame) {
						((PreviewFrame)view).contentView.setLabelColor(this.selectedColor);
						((PreviewFrame)view).indicatorView.setBackground(AppUtils.createCircleDrawable(this.idleColor));
						View icon = ((PreviewFrame)view).contentView.content;
						if(!(icon instanceof ShapeView)) {
							return true;
						}

						((ShapeView)icon).getShapeData().strokeColor = this.selectedColor;
						((ShapeView)icon).getShapeData().fillColor = this.selectedColor;
						((ShapeView)icon).invalidate();
						return true;
					}

					return true;
				}
			}
		}

		// While another view is pressed, touches here are swallowed without reaching this view's
		// own handler.
		return true;
	}
}
