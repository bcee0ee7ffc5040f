/*
 * Builds the settings overlay and applies what it collects. The constructor stacks a header with a
 * Done label, a separator and a scrolling list into contentLayout, and builds a separate toolPanel
 * that holds three color strips. Controls edit the view's own AppSettings copy, state, and onClick
 * dispatches on each clicked view's Integer tag in two passes: first it updates state, then it
 * acts on the MainActivity listener. Tag 1 copies state into the activity's settings and saves
 * them. animatePanel swaps between the list and the tool panel and disables scrollView first, and
 * onClick ignores every click while scrollView is disabled.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import android.app.AlertDialog;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import brush.Brush;
import metrics.Dimens;
import app.consent.ConsentCallback;
import app.consent.ConsentManager;
import app.crop.MenuBarView;
import app.task.ReviewDialogListener;
import app.image.AppUtils;
import app.anim.ActionTask;
import app.ui.ColorScheme;
import app.ui.LabeledFrame;
import app.ui.SelectionListener;
import app.ui.ShapeView;
import app.ui.StripLayout;
import app.task.DeferredTask;

import java.util.ArrayList;
import java.util.Random;

import jp.eltabex.android.glittereditor.MainActivity;
import jp.eltabex.android.glittereditor.R;
import jp.eltabex.android.imaging.ColorConverter;
import files.FileNames;

import android.widget.CheckBox;
import settings.SettingsListener;

public final class SettingsView extends FrameLayout
implements View.OnClickListener, View.OnTouchListener, SelectionListener,
		   CompoundButton.OnCheckedChangeListener {

	public static final int DEFAULT_STATE = 0;

	/**
	 * onClick does nothing while this is null, and it casts this to MainActivity, so it must be
	 * the hosting activity.
	 */
	public SettingsListener listener = null;
	public Context context = null;
	/**
	 * Passed as the point argument of both ActionTask.animate calls in animatePanel.
	 */
	public final Point touchPoint = new Point();

	public LinearLayout contentLayout = null;

	public FrameLayout headerLayout = null;
	public TextView headerDoneButton = null;

	public FrameLayout toolHeaderLayout = null;
	public TextView toolHeaderTitle = null;
	public TextView toolDoneButton = null;
	public LinearLayout toolPanel = null;

	public ScrollView scrollView = null;
	public LinearLayout settingsList = null;
	/**
	 * Holds 18 toggle icons indexed directly by tag id, so getOptionToggle(10) returns element 10;
	 * a raw list, so readers cast to ShapeView.
	 */
	public final ArrayList resolutionViews = new ArrayList();

	/**
	 * Set to the view that received ACTION_DOWN and cleared on UP or any other action; while it is
	 * set, onTouch swallows touches on every other view.
	 */
	public View touchedView = null;

	/**
	 * Working copy edited by the controls; the activity's settings change only when the Done label
	 * with tag 1 is clicked.
	 */
	public final AppSettings state = new AppSettings();
	/**
	 * This list and the three after it each hold four views built for ids 13 to 16, stored at
	 * index id minus 13.
	 */
	public final ArrayList toggleViews = new ArrayList();
	public final ArrayList checkBoxes = new ArrayList();
	public final ArrayList secondaryToggleViews = new ArrayList();
	public final ArrayList buttonViews = new ArrayList();

	/**
	 * The spacer, the three labels and the three pickers, added to toolPanel each time
	 * animatePanel(false) opens it.
	 */
	public final ArrayList<View> colorViews = new ArrayList<View>();
	public StripLayout backgroundColorPicker = null;
	public StripLayout normalColorPicker = null;
	public StripLayout selectColorPicker = null;
	/**
	 * Built with mode 0, so 27 entries; selectColors uses mode 1 and has 25. setColorMode rewrites
	 * element 0 of both.
	 */
	public int[] normalColors = null;
	public int[] selectColors = null;

	/**
	 * The strokeWidth argument becomes the icon's stroke width. The icon always takes 0.65 of the
	 * view whatever is passed.
	 */
	public static ShapeView createToggleIcon(
		final MainActivity activity, int shapeId, float strokeWidth, int width, int height
	) {
		final Brush data = new Brush();
		data.kind = 1;
		data.shapeId = shapeId;
		data.scale = 0.65f;
		// Stroke and fill get the same color; callers that need another one overwrite both
		// afterwards, as the constructor does for the id 13 to 16 toggles.
		data.strokeColor = data.fillColor = 0xff007aff;
		data.strokeWidth = strokeWidth;
		data.angle = 0f;
		data.ratio = 0.5f;
		data.style = 2;

		final ShapeView slider = new ShapeView(activity);
		slider.setShapeData(data);
		slider.setLayoutParams(new FrameLayout.LayoutParams(width, height));

		return(slider);
	}
	public static TextView createSectionTitle(
		final int height, MainActivity activity, String text
	) {
		final TextView textView = new TextView(activity);
		textView.setBackgroundColor(Color.TRANSPARENT);
		// An Integer tag keeps the cast in onClick valid, and -1 matches none of the ids it
		// handles.
		textView.setTag(Integer.valueOf(-1));
		textView.setTextColor(0xffFFffFF);
		textView.setText(text);
		textView.setGravity(Gravity.START);
		textView.setTextSize(14.0f);
		textView.setBackgroundColor(0xff555555);
		textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

		final ViewGroup.LayoutParams params = AppUtils.createFrameParams(
			0, 0, ViewGroup.LayoutParams.FILL_PARENT, height
		);
		textView.setLayoutParams(params);

		return(textView);
	}
	public static TextView createDescriptionText(
		final int height, MainActivity activity, String text
	) {
		final TextView textView = new TextView(activity);
		textView.setBackgroundColor(Color.TRANSPARENT);
		textView.setTag(Integer.valueOf(-1));
		textView.setTextColor(0xff555555);
		textView.setText(text);
		textView.setGravity(Gravity.START);
		textView.setTextSize(14.0f);
		// Bottom gravity puts the text on the lower edge of its row, just above the picker that
		// follows it in colorViews.
		textView.setGravity(Gravity.START | Gravity.BOTTOM);

		final ViewGroup.LayoutParams params = AppUtils.createFrameParams(
			0, 0, ViewGroup.LayoutParams.FILL_PARENT, height
		);
		textView.setLayoutParams(params);

		return(textView);
	}
	/**
	 * Changes the shape of the view's existing Brush in place, 31 for checked and 32 for
	 * unchecked, and invalidates so the icon is redrawn; view must not be null.
	 */
	public static void setToggleChecked(ShapeView view, boolean isChecked) {
		Brush data = view.getShapeData();
		data.shapeId = (isChecked)?(31):(32);
		view.invalidate();
	}
	public static FrameLayout createRowLayout(MainActivity activity, int height) {
		final FrameLayout frame = new FrameLayout(activity);
		final ViewGroup.LayoutParams params = AppUtils.createFrameParams(
			0, 0, ViewGroup.LayoutParams.FILL_PARENT, height
		);
		frame.setLayoutParams(params);
		frame.setBackgroundColor(Color.WHITE);

		return(frame);
	}
	/**
	 * Indexes by id with no offset and returns null outside 0 to 17.
	 */
	public ShapeView getOptionToggle(int id) {
		final ShapeView view =
			(0 <= id && id < resolutionViews.size())?
			((ShapeView)(resolutionViews.get(id))):null;
		return(view);
	}
	/**
	 * Lists start at id 13, so 13 is subtracted: id 16 gives index 3, while 12 or 17 give null.
	 * The three lookups below use the same offset.
	 */
	public ShapeView getToggle(int id) {
		id -= 13;
		final ShapeView view =
			(0 <= id && id < toggleViews.size())?
			((ShapeView)(toggleViews.get(id))):null;
		return(view);
	}
	public ShapeView getSecondaryToggle(int id) {
		id -= 13;
		final ShapeView view =
			(0 <= id && id < secondaryToggleViews.size())?
			((ShapeView)(secondaryToggleViews.get(id))):null;
		return(view);
	}
	public CheckBox getCheckBox(int id) {
		id -= 13;
		final CheckBox view =
			(0 <= id && id < checkBoxes.size())?
			((CheckBox)(checkBoxes.get(id))):null;
		return(view);
	}
	public LabeledFrame getActionButton(int id) {
		id -= 13;
		final LabeledFrame view =
			(0 <= id && id < buttonViews.size())?
			((LabeledFrame)(buttonViews.get(id))):null;
		return(view);
	}
	/**
	 * true leaves the tool panel for the list and false opens the tool panel. Both branches
	 * disable toolPanel and scrollView before animating, which blocks onClick until an
	 * EnableViewsTask in mode 2 or 3 runs at the end.
	 */
	public void animatePanel(boolean isToolPanel) {
		final Point point = this.touchPoint;
		if(isToolPanel) {
			AppUtils.addChildView(contentLayout, scrollView);
			toolPanel.setEnabled(false);
			scrollView.setEnabled(false);
			// toolPanel goes in the second view array here but in the first one when the panel
			// opens.
			ActionTask.animate(
				this, contentLayout, point,
				true, 300L, null, null,
				new View[]{toolPanel}, new int[]{ 0 },
				new EnableViewsTask(this, 2)
			);
		} else {
			toolHeaderTitle.setText(
				context.getString(R.string.app_setting_title_tool_color)
			);
			// The panel is attached to this view each time it opens, and its color views are added
			// again inside it.
			AppUtils.addChildView(this, toolPanel);
			for(View view : (ArrayList<View>)(colorViews)) {
				AppUtils.addChildView(toolPanel, view);
			}
			// The pickers are put back on the items stored in state before the panel animates in.
			restoreColors();
			toolPanel.setEnabled(false);
			scrollView.setEnabled(false);
			ActionTask.animate(
				this, contentLayout, point,
				true, 300L, new View[]{toolPanel}, new int[]{ 0 },
				null, null,
				new EnableViewsTask(this, 3)
			);
		}
	}
	/**
	 * Returns opaque ARGB swatches: a gray prefix (three entries for mode 0, one black for mode 1)
	 * followed by 24 hues.
	 */
	public static int[] createColorPalette(float saturation, int mode) {
		final float[] colors = new float[ (12 * 2) * 3 ];
		final byte[] rgb = new byte[colors.length];

		float hue = 0f;
		// Fills HSV triples, stepping hue down 15 degrees and wrapping below zero: i=0 is 0, i=1
		// is 345, i=13 is 165. Value is 0.8 for i 13 to 22 and 1 elsewhere.
		for(int i = 0, cl = 0; i < 12 * 2; i++) {
			colors[cl++] = hue;
			colors[cl++] = saturation;
			colors[cl++] = (13 <= i && i < 23)?(0.8f):(1f);

			hue -= 360f / (12f * 2f);
			hue = (hue < 0f)?(360f + hue):(hue);
		}

		// Converts all 24 triples into rgb, three bytes per color.
		ColorConverter.convertHsvToRgb(rgb, colors, 12 * 2);

		final int[] palette = new int[ (mode == 1)?(25):(27) ];
		int index = 0;
		switch(mode) {
			case 0:
			palette[0] = 0xff000000 | 0x00000000;
			palette[1] = 0xff000000 | 0x00555555;
			palette[2] = 0xff000000 | 0x00AAAAAA;
			index = 3;
			break;

			case 1:
			palette[0] = 0xff000000 | 0x00000000;
			index = 1;
			break;

			default:
			break;
		}
		// Each byte is masked with 0xFF before shifting so values above 127 don't sign-extend; a
		// byte of -1 becomes 255.
		for(int sourceIndex = 0; sourceIndex < 12 * 2; sourceIndex++) {
			palette[index++] =
				(0xff000000) | ((rgb[sourceIndex * 3 + 0] & 0x000000FF) << 16) |
				((rgb[sourceIndex * 3 + 1] & 0x000000FF) << 8) | (rgb[sourceIndex * 3 + 2] & 0x000000FF);
		}

		return(palette);
	}
	public void restoreColors() {
		// Queues DeferredTask on the main looper with a 100 ms delay; postDelayed returns false
		// only when the message cannot be queued.
		if(!new Handler(Looper.getMainLooper()).postDelayed(
			new DeferredTask(this, 18), 100
		)) {
			// the task could not be queued, so apply the colors right away
			final AppSettings state = this.state;
			setColorMode(state.toolColorBackgroundItem);
			backgroundColorPicker.scrollToIndex(state.toolColorBackgroundItem, false);
			normalColorPicker.scrollToIndex(state.toolColorNormalItem, false);
			selectColorPicker.scrollToIndex(state.toolColorSelectItem, false);
		}
	}
	/**
	 * Stores mode as the background item and sets slot 0 of both palettes from it. Item 0, whose
	 * swatch on the background strip is 0xff000000, makes slot 0 0xffFFffFF, and item 1 makes it
	 * 0xff000000. Other modes leave slot 0 unchanged. Both strips are then refilled.
	 */
	public void setColorMode(int mode) {
		state.toolColorBackgroundItem = mode;
		switch(mode) {
			case 1:
			normalColors[0] = selectColors[0] = 0xff000000;
			break;
			case 0:
			normalColors[0] = selectColors[0] = 0xffFFffFF;
			break;
		}
		normalColorPicker.setColors(normalColors);
		selectColorPicker.setColors(selectColors);
	}
	public LabeledFrame createButton(MainActivity activity, int id, String text, int height) {
		final LabeledFrame frame = new LabeledFrame(activity);
		// onClick reads this Integer tag to pick its case.
		frame.setTag(Integer.valueOf(id));

		final TextView textView = AppUtils.createLabel(
			Color.WHITE, 0xff1b1b1b, activity, text
		);
		textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		ViewGroup.LayoutParams params = AppUtils.createFrameParams(
			0, 0, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT
		);
		textView.setLayoutParams(params);
		frame.label = textView;
		AppUtils.addChildView(frame, textView);

		params = AppUtils.createFrameParams(0, 0, ViewGroup.LayoutParams.FILL_PARENT, height);
		frame.setLayoutParams(params);
		frame.setBackgroundColor(Color.WHITE);
		// This view is both click and touch listener, so onTouch can track the press and onClick
		// can handle it; sound effects are off.
		frame.setOnClickListener(this);
		frame.setSoundEffectsEnabled(false);
		frame.setOnTouchListener(this);

		return(frame);
	}
	public SettingsView(MainActivity activity) {
		super(activity);
		context = activity;

		final int fullWidth = ViewGroup.LayoutParams.FILL_PARENT;
		final int unitWidth = Dimens.unitWidth;
		final int rowHeight = Dimens.rowHeight;
		// Used for the blank text row that ends the list; with rowHeight 100 it is 150.
		final int bodyHeight = (int)(rowHeight * 1.5f);
		final int borderHeight = (int)(Dimens.spacing * 1f);
		final float strokeWidth = Dimens.sliderSpacing;

		// Inserted between the header and the scroll view at the end of the constructor.
		View separator = new View(activity);
		separator.setBackgroundColor(0xff1b1b1b);
		separator.setLayoutParams(
			new LinearLayout.LayoutParams( fullWidth, borderHeight)
		);

		contentLayout = new LinearLayout(activity);
		contentLayout.setBackgroundColor(Color.WHITE);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// onTouch consumes every touch on contentLayout itself.
		contentLayout.setOnTouchListener(this);

		headerLayout = new FrameLayout(activity);
		headerLayout.setLayoutParams( new LinearLayout.LayoutParams(fullWidth, rowHeight) );

		TextView textView = AppUtils.createTextLabel(
			0xff555555, activity, activity.getString(R.string.app_setting_title_app_setting)
		);
		textView.setLayoutParams(
			new FrameLayout.LayoutParams(fullWidth, rowHeight)
		);
		AppUtils.addChildView(headerLayout, textView);

		textView = AppUtils.createTitleLabel(
			1, activity, activity.getString(R.string.done)
		);
		textView.setLayoutParams(
			new FrameLayout.LayoutParams(unitWidth * 2, rowHeight)
		);
		// onClick casts this label's tag to Integer, so createTitleLabel must give it one.
		textView.setOnClickListener(this);
		textView.setSoundEffectsEnabled(false);
		AppUtils.addChildView(headerLayout, textView);
		headerDoneButton = textView;
		headerLayout.setBackgroundColor(0xffEEEEEE);

		int index;

		// resolutionViews needs 18 entries so that getOptionToggle covers every tag used in onClick,
		// including 8 and 9 to 11.
		for(index = 0; index < 18; index++) {
			// All 18 icons start with shape 32, the unchecked look used by setToggleChecked.
			resolutionViews.add( createToggleIcon(activity, 32, strokeWidth, rowHeight, rowHeight) );
		}
		// Grey icons for ids 13 to 16: id 14 becomes shape 1 turned 180 degrees and id 16 shape 2,
		// both scaled to 0.7, while 13 and 15 keep shape 28.
		for(index = 13; index <= 16; index++) {
			final ShapeView toggle = createToggleIcon(activity, 28, strokeWidth, rowHeight, rowHeight);
			final Brush data = toggle.getShapeData();

			data.strokeColor = data.fillColor = 0xff555555;
			switch(index) {
				case 14:
				data.shapeId = 1;
				data.angle = 180f;
				data.scale = 0.7f;
				break;
				case 16:
				data.shapeId = 2;
				data.scale = 0.7f;
				break;
			}
			toggleViews.add(toggle);
		}
		for(index = 13; index <= 16; index++) {
			final CheckBox check = new CheckBox(activity);
			// The int is boxed to an Integer, the type onCheckedChanged casts the tag to.
			check.setTag(index);
			check.setOnCheckedChangeListener(this);
			check.setLayoutParams(
				AppUtils.createFrameParams(0, 0, (int)(unitWidth * 1.5f), rowHeight)
			);
			check.setChecked(false);
			check.setTextSize(18);
			check.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			check.setText("");
			check.setTextColor(0xff555555);
			check.setBackgroundColor(Color.TRANSPARENT);
			checkBoxes.add(check);
		}
		for(index = 13; index <= 16; index++) {
			secondaryToggleViews.add( createToggleIcon(activity, 28, strokeWidth, rowHeight, rowHeight) );
		}
		for(index = 13; index <= 16; index++) {
			// Created with empty labels; each section block below sets its own text.
			buttonViews.add( createButton(activity, index, "", rowHeight) );
		}

		//////////
		scrollView = new ScrollView(activity);
		scrollView.setLayoutParams(
			new FrameLayout.LayoutParams(fullWidth, ViewGroup.LayoutParams.FILL_PARENT)
		);
		settingsList = new LinearLayout(activity);
		settingsList.setOrientation(LinearLayout.VERTICAL);
		settingsList.setLayoutParams(new LinearLayout.LayoutParams(fullWidth, fullWidth));
		{
			// ConsentManager is a lazily created shared instance built from the application
			// context; onClick case 17 does the same check.
			final Context ctx = context.getApplicationContext();
			if(ConsentManager.instance == null) {
				ConsentManager.instance = new ConsentManager(ctx);
			}

			// The privacy section and its tag 17 button are only added when the consent SDK
			// reports privacy options as required.
			if(ConsentManager.instance.consentInformation.getPrivacyOptionsRequirementStatus()
				== ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
				textView = createSectionTitle( rowHeight, activity, "\t" + activity.getString(R.string.app_setting_title_privacy_settings) );
				AppUtils.addChildView(settingsList, textView);
	
				final LabeledFrame buttonView = createButton( activity, 17, "\t\t" + activity.getString(R.string.app_setting_title_privacy_setting_button) , rowHeight);
				AppUtils.addChildView(settingsList, buttonView);
			}
		}
		{
			textView = createSectionTitle( rowHeight, activity, "\t" + activity.getString(R.string.app_setting_title_resolution) );
			AppUtils.addChildView(settingsList, textView);

			final String[] titles = { 
				activity.getString(R.string.app_setting_image_log_resolution),
				activity.getString(R.string.app_setting_image_mid_resolution),
				activity.getString(R.string.app_setting_image_high_resolution),
			};
			int resolution = 0;
			// Ids 9 to 11 map to titles 0 to 2 through resolution; each row stacks a full-width
			// button and resolutionViews[id] in one FrameLayout.
			for(index = 9; index <= 11; index++, resolution++) {
				final FrameLayout frame = createRowLayout(activity, rowHeight);
				AppUtils.addChildView( frame, createButton(activity, index, "\t\t" + titles[resolution], rowHeight) );
				AppUtils.addChildView( frame, getOptionToggle(index) );
				AppUtils.addChildView(settingsList, frame);
			}
		}
		{
			textView = createSectionTitle( rowHeight, activity, "\t" + activity.getString(R.string.app_setting_title_customize) );
			AppUtils.addChildView(settingsList, textView);

			final String[] titles = {
				activity.getString(R.string.app_setting_show_help)
			};
			int id = 13;

			final FrameLayout frame = createRowLayout(activity, rowHeight);
			// Each section uses titles[id minus its first id], so index 0, and adds the button,
			// both toggles and the check box for that id to one row.
			View view = getActionButton(id);
			if(view != null) {
				((LabeledFrame)view).label.setText( titles[ id - 13 ] );
			}
			AppUtils.addChildView( frame, view );
			AppUtils.addChildView( frame, getToggle(id) );
			AppUtils.addChildView( frame, getSecondaryToggle(id) );
			AppUtils.addChildView( frame, getCheckBox(id) );

			AppUtils.addChildView(settingsList, frame);
		}
		{
			textView = createSectionTitle( rowHeight, activity, "\t" + activity.getString(R.string.app_setting_title_undo) );
			AppUtils.addChildView(settingsList, textView);

			final String[] titles = { 
				activity.getString(R.string.app_setting_undo_record_blur)
			};
			int id = 14;

			final FrameLayout frame = createRowLayout(activity, rowHeight);
			View view = getActionButton(id);
			if(view != null) {
				((LabeledFrame)view).label.setText( titles[ id - 14 ] );
			}
			AppUtils.addChildView( frame, view );
			AppUtils.addChildView( frame, getToggle(id) );
			AppUtils.addChildView( frame, getSecondaryToggle(id) );
			AppUtils.addChildView( frame, getCheckBox(id) );

			AppUtils.addChildView(settingsList, frame);
		}
		{
			textView = createSectionTitle( rowHeight, activity, "\t" + activity.getString(R.string.app_setting_title_tw_show_page) );
			AppUtils.addChildView(settingsList, textView);

			String[] titles = { 
				activity.getString(R.string.app_setting_tw_tool_show_pen_page)
			};
			int id = 16;

			final FrameLayout frame = createRowLayout(activity, rowHeight);
			View view = getActionButton(id);
			if(view != null) {
				((LabeledFrame)view).label.setText( titles[ id - 16 ] );
			}
			AppUtils.addChildView( frame, view );
			AppUtils.addChildView( frame, getToggle(id) );
			AppUtils.addChildView( frame, getSecondaryToggle(id) );
			AppUtils.addChildView( frame, getCheckBox(id) );

			AppUtils.addChildView(settingsList, frame);
		}
		{
			textView = createSectionTitle( rowHeight, activity, "\t" + activity.getString(R.string.app_setting_title_general) );
			AppUtils.addChildView(settingsList, textView);

			// Tag 6 makes onClick call animatePanel(false) to open the tool panel.
			final LabeledFrame frame = createButton(activity, 6, "\t\t" + activity.getString(R.string.app_setting_title_tool_color) , rowHeight);
			AppUtils.addChildView(settingsList, frame);

			final View backgroundColorLabel, normalColorLabel, selectColorLabel, spaceView;

			final int colorPackHeight = (int)(Dimens.rowHeight * 0.5f);
			final int pickerHeight = Dimens.pickerHeight;

			// Section title styling with null text gives a plain strip half a spacing high.
			spaceView = createSectionTitle( (int)(Dimens.spacing * 0.5f), activity, null );
			colorViews.add(spaceView);

			backgroundColorLabel = createDescriptionText( colorPackHeight, activity, "\t" + activity.getString(R.string.app_setting_title_tool_background_color) );
			backgroundColorPicker = new StripLayout(activity);
			backgroundColorPicker.listener = this;
			backgroundColorPicker.setBackgroundColor(Color.WHITE);
			// Two swatches, so the selected index is 0 or 1, the values setColorMode handles.
			backgroundColorPicker.setColors( new int[]{ 0xff000000, 0xffFFffFF } );
			backgroundColorPicker.setLayoutParams( new FrameLayout.LayoutParams(fullWidth, pickerHeight) );
			colorViews.add(backgroundColorLabel);
			colorViews.add(backgroundColorPicker);

			normalColorLabel = createDescriptionText( colorPackHeight, activity, "\t" + activity.getString(R.string.app_setting_title_tool_normal_color) );
			normalColorPicker = new StripLayout(activity);
			normalColorPicker.listener = this;
			normalColorPicker.setBackgroundColor(Color.WHITE);
			normalColors = createColorPalette(0.5f, 0);
			normalColorPicker.setColors(normalColors);
			normalColorPicker.setLayoutParams( new FrameLayout.LayoutParams(fullWidth, pickerHeight) );
			colorViews.add(normalColorLabel);
			colorViews.add(normalColorPicker);

			selectColorLabel = createDescriptionText( colorPackHeight, activity, "\t" + activity.getString(R.string.app_setting_title_tool_select_color) );
			selectColorPicker = new StripLayout(activity);
			selectColorPicker.listener = this;
			selectColorPicker.setBackgroundColor(Color.WHITE);
			// Mode 1 gives a single black prefix (25 entries) at saturation 0.9, against the
			// normal strip's three grays (27 entries) at 0.5.
			selectColors = createColorPalette(0.90f, 1);
			selectColorPicker.setColors(selectColors);
			selectColorPicker.setLayoutParams( new FrameLayout.LayoutParams(fullWidth, pickerHeight) );
			colorViews.add(selectColorLabel);
			colorViews.add(selectColorPicker);
		}

		// Blank row so the last section can scroll clear of the screen edge.
		textView = createDescriptionText( bodyHeight, activity, "" );
		AppUtils.addChildView(settingsList, textView);
		settingsList.setBackgroundColor(0xfff7f7f7);
		scrollView.setBackgroundColor(Color.WHITE);
		AppUtils.addChildView(scrollView, settingsList);

		//////////
		toolPanel = new LinearLayout(activity);
		toolPanel.setOrientation(LinearLayout.VERTICAL);
		toolPanel.setLayoutParams( new LinearLayout.LayoutParams(fullWidth, ViewGroup.LayoutParams.FILL_PARENT) );
		toolPanel.setBackgroundColor(Color.WHITE);

		toolHeaderLayout = new FrameLayout(activity);
		toolHeaderLayout.setLayoutParams( new LinearLayout.LayoutParams(fullWidth, rowHeight) );

		textView = AppUtils.createTextLabel(
			0xff555555, activity, activity.getString(R.string.app_setting_title_app_setting)
		);
		textView.setLayoutParams(
			new FrameLayout.LayoutParams(fullWidth, rowHeight)
		);
		toolHeaderTitle = textView;
		AppUtils.addChildView(toolHeaderLayout, textView);

		// Tool panel Done label; onClick handles it as case 7.
		textView = AppUtils.createTitleLabel(
			7, activity, activity.getString(R.string.done)
		);
		textView.setLayoutParams(
			new FrameLayout.LayoutParams(unitWidth * 2, rowHeight)
		);
		textView.setOnClickListener(this);
		textView.setSoundEffectsEnabled(false);
		AppUtils.addChildView(toolHeaderLayout, textView);
		toolDoneButton = textView;
		toolHeaderLayout.setBackgroundColor(Color.WHITE);

		AppUtils.addChildView(toolPanel, toolHeaderLayout);

		//////////
		AppUtils.addChildView(this, contentLayout);
		AppUtils.addChildView(contentLayout, headerLayout);
		AppUtils.addChildView(contentLayout, separator);
		AppUtils.addChildView(contentLayout, scrollView);
	}
	@Override
	public void onClick(View view) {
		// scrollView is disabled during panel animations, so clicks made then are dropped.
		if(!scrollView.isEnabled()) {
			return;
		}

		int id;
		if(listener != null) {
			// Every view with this listener must carry an Integer tag.
			id = ((Integer)(view.getTag())).intValue();

			final AppSettings state = this.state;
			switch(id) {
				case 1:
				// Done: boxes 13 and 14 go into hintShow and undoRecordBlur; missing boxes are
				// skipped and the old values are kept.
				for(id = 13; id <= 14; id++) {
					final CheckBox checkBox = getCheckBox(id);
					if(checkBox == null) {
						continue;
					}
					final boolean isChecked = checkBox.isChecked();
					switch(id) {
						case 13:
						state.hintShow = isChecked;
						break;

						case 14:
						state.undoRecordBlur = isChecked;
						break;
					}
				}

				{
					final CheckBox checkBox = getCheckBox(16);
					if(checkBox != null) {
						// Bit 0x80 records the inverse of box 16: unchecked sets it and checked
						// clears it, so 0x01 becomes 0x81 or stays 0x01.
						state.toolTwHidePages = (!checkBox.isChecked())?(state.toolTwHidePages | 0x80):(state.toolTwHidePages & ~0x80);
					}
				}
				break;

				case 2:
				break;

				// Cases 4, 13 and 14 return here, and case 7 returns on its error path, so none of
				// them reach the second switch.
				case 4:
				return;

				case 6:
				animatePanel(false);
				break;

				case 7:
				// Rejects the choice only when both the normal and select items are 0. It then
				// shows a toast and starts an EnableViewsTask on each strip with a first value of
				// 100 to 140 in steps of 10 and a second of 20 or 30. The panel stays open.
				if(state.toolColorNormalItem == 0 && state.toolColorNormalItem == state.toolColorSelectItem) {
					Toast.makeText(
						getContext(), getContext().getString(R.string.app_setting_tool_color_select_error_1), Toast.LENGTH_SHORT
					).show();
					final Random random = new Random();
					new EnableViewsTask(this, 0).start(
						normalColorPicker,
						random.nextInt(5) * 10 + 100,
						random.nextInt(2) * 10 + 20
					);
					new EnableViewsTask(this, 1).start(
						selectColorPicker,
						random.nextInt(5) * 10 + 100,
						random.nextInt(2) * 10 + 20
					);
					return;
				}
				animatePanel(true);
				break;

				case 8:
				{
					// Flips bit 2 of fullscreenKinds: if it is set, enabled becomes false and the
					// bit is cleared. Without a toggle, enabled keeps the current value and the
					// bit is unchanged.
					boolean enabled = ((state.fullscreenKinds & 2) == 0)?(false):(true);
					final ShapeView toggle = getOptionToggle(id);
					if(toggle != null) {
						enabled = !enabled;
						setToggleChecked(toggle, enabled);
					}
					state.fullscreenKinds = (enabled)?(state.fullscreenKinds | 2):(state.fullscreenKinds & ~2);
				}
				break;

				case 9:
				case 10:
				case 11:
				{
					id = ((Integer)(view.getTag())).intValue();
					for(int i = 9; i <= 11; i++) {
						// Checks only the tapped toggle and clears the other two.
						setToggleChecked(getOptionToggle(i), id == i);
					}
					// Tag 10 gives imageResolution 1.
					id -= 9;
					state.imageResolution = (0 <= id && id <= 2)?(id):(AppSettings.defaultImageResolution);
					Toast.makeText(context, context.getString(R.string.app_setting_title_resolution_explain), Toast.LENGTH_SHORT).show();
				}
				break;

				case 13:
				case 14:
				return;

				case 17:
				{
					final Context ctx = context.getApplicationContext();
					if(ConsentManager.instance == null) {
						ConsentManager.instance = new ConsentManager(ctx);
					}
					// context holds the MainActivity passed to the constructor, so this cast
					// holds.
					final Activity hostActivity = (Activity)(context);
					UserMessagingPlatform.showPrivacyOptionsForm(
						hostActivity, new ConsentCallback(this, 1)
					);
				}
				break;
			}

			final MainActivity activity = (MainActivity)(listener);
			// The tag is read again because id was changed by the loop in case 1 and by the
			// subtraction in cases 9 to 11.
			final int tag = ((Integer)(view.getTag())).intValue();
			switch(tag) {
				case 1:
				{
					// hand the edited settings over to the activity
					final AppSettings settings = activity.appSettings;
					settings.hintShow = state.hintShow;
					settings.undoRecordBlur = state.undoRecordBlur;
					settings.imageResolution = state.imageResolution;
					settings.saveSessionHint = state.saveSessionHint;
					settings.toolColorBackgroundItem = state.toolColorBackgroundItem;
					settings.toolColorNormalItem = state.toolColorNormalItem;
					settings.toolColorSelectItem = state.toolColorSelectItem;
					settings.fullscreenHintFullscreen = state.fullscreenHintFullscreen;
					settings.fullscreenKinds = state.fullscreenKinds;
					settings.toolTwHidePages = state.toolTwHidePages;
					// Saved at once, so what Done keeps survives a restart.
					settings.save(activity, FileNames.names[0]);

					// The color scheme is applied again only when one of the three items differs
					// from the activity's current one.
					if(activity.toolColorBackground != state.toolColorBackgroundItem
						|| activity.toolColorNormal != state.toolColorNormalItem
						|| activity.toolColorSelect != state.toolColorSelectItem) {
						AppUtils.applyColorScheme(
							activity, state.toolColorBackgroundItem, state.toolColorNormalItem, state.toolColorSelectItem
						);
						final MenuBarView menuBar = activity.startMenu;
						if(menuBar != null) {
							final ColorScheme scheme = Dimens.toolColorScheme;
							final int background = scheme.backgroundColor;
							menuBar.setColors(
								background, scheme.accentColor,
								(background != 0xff000000)?(0xff444444):(Color.WHITE)
							);
							activity.startMenu.setBackgroundColor(scheme.backgroundColor);
						}
					}
					// Runs on every Done, whether or not the colors changed.
					activity.refreshMode(activity.currentMode);
					activity.toggleSettingsView(true);
				}
				break;

				case 3:
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.XPAAlertDialogStyle);
					builder.setTitle(activity.getString(R.string.title_reset_photo));
					builder.setMessage(activity.getString(R.string.msg_reset_photo_1));
					// Cancel is built with ReviewDialogListener mode 15 and Reset with mode 14.
					builder.setNegativeButton(activity.getString(R.string.cancel), new ReviewDialogListener(activity, 15));
					builder.setPositiveButton(activity.getString(R.string.reset), new ReviewDialogListener(activity, 14));
					final AlertDialog dialog = builder.show();
					// The buttons are fetched after show(), because AlertDialog.getButton returns
					// null before the dialog is created.
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
					dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(false);
				}
				break;

				case 12:
				activity.handleSettingsItem();
				break;
			}
		}
	}
	@Override
	public boolean onTouch(View target, MotionEvent event) {
		if(target == contentLayout) {
			return(true);
		} else if(touchedView != null && touchedView != target) {
			return(true);
		}

		// Returning true from a touch listener stops the view's own handling, so the event is
		// passed on by hand to keep its pressed state and click.
		target.onTouchEvent(event);
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			touchedView = target;
			break;

			case MotionEvent.ACTION_MOVE:
			break;

			case MotionEvent.ACTION_UP:
			// Views with an OnClickListener already got the click from onTouchEvent; the others
			// are clicked here.
			if(!target.hasOnClickListeners()) {
				target.performClick();
			}
			touchedView = null;
			break;

			// Cancel and any other action end the press without a click.
			default:
			touchedView = null;
			break;
		}
		return(true);
	}
	@Override
	public boolean performClick() {
		return( super.performClick() );
	}
	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		// Changes on disabled boxes are ignored; onClick case 1 reads the checked values straight
		// from the boxes.
		if(!view.isEnabled()) {
			return;
		}
		((Integer)(view.getTag())).intValue();
	}
}
