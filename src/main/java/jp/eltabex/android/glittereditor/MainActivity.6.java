package jp.eltabex.android.glittereditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import anim.ActionTask;

import brush.BrushSettings;

import buffer.BitmapBuffer;
import buffer.Brush;

import canvas.CanvasRenderer;
import app.crop.ChangeListener;

import config.AppConfig;

import decode.ImageDecoder;

import files.FileNames;

import graphics.ColorMath;
import graphics.GeometryUtil;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import app.ui.ActionListener;
import app.crop.CropView2;
import app.crop.GaugeState;
import app.brush.ImageFilter;
import app.crop.MenuBarView;
import app.crop.PolygonTool;
import app.crop.SaveManager;
import panel.SettingsListener;
import app.crop.SizeOffsetPanel;
import app.brush.ToolListener;

import app.ui.ItemSelectListener;
import app.brush.PatternPickerView;
import picker.PopupMenuListener;
import picker.PresetEntry;
import picker.PresetTabView;
import app.brush.ShapeToolListener;
import app.brush.ToolPanelView;

import presets.FireworkListener;
import app.fireworks.FireworkRenderer;
import app.crop.HintHost;
import presets.TrailListener;

import service.ServiceManager;

import app.settings.AppSettings;
import app.settings.GameSettings;
import app.settings.ImageInfo;
import app.settings.ModeState;
import settings.PanelListener;
import settings.PresetItem;
import app.settings.SettingsView;
import app.settings.ToolState;

import app.task.ActivityTask;
import tasks.PanelCallback;
import app.task.ValueUpdateRunnable;

import theme.Dimens;

import app.image.AppUtils;

import app.ui.ButtonRow;
import widget.ColorScheme;
import app.crop.EditorCallback;
import app.ui.HistoryListener;
import app.ui.ItemStripLayout;
import widget.PopupListener;
import app.core.ProgressListener;
import app.crop.ResultHandler;
import app.ui.ResultListener;
import app.ui.SelectableScrollView;
import app.ui.ShapeView;
import widget.SliderBinding;
import app.ui.TabBarView;
import widget.TabHeader;
import app.ui.ToolSelectListener;
import app.ui.ValueChangeListener;

public class MainActivity extends Activity implements View.OnTouchListener, ResultListener, ValueChangeListener,
		ToolSelectListener, ResultHandler, ActionListener, ProgressListener, ChangeListener, PolygonTool, ImageFilter,
		ShapeToolListener, ItemSelectListener, PopupListener, FireworkListener, TrailListener, HintHost, ToolListener,
		PopupMenuListener, HistoryListener, EditorCallback, SettingsListener, PanelListener {
	public static final int CONFIG_FLAGS;

	public ServiceManager serviceManager;

	public CanvasRenderer renderer;

	public InterstitialAd interstitialAd = null;

	public int currentMode = 1;

	public final Point screenSize = new Point(0, 0);

	public final AppSettings editState = new AppSettings();

	public final ImageInfo adjustState = new ImageInfo();

	public boolean isLoading = false;

	public final Semaphore saveLock = new Semaphore(1);

	public int flags2 = 0;

	public final SaveManager fileCache = new SaveManager();

	public int panelState = 0;

	public final ModeState adjustParams = new ModeState(0);

	public final ModeState adjustValues = new ModeState(0);

	public final ToolState brushParams2 = new ToolState();

	public final ToolState historyManager = new ToolState();

	public final AppConfig actionQueue = new AppConfig();

	public final AppConfig editTools = new AppConfig();

	public FrameLayout backLayer = null;

	public LinearLayout adLayout = null;

	public ItemStripLayout bottomPanel = null;
	public ItemStripLayout sidePanel = null;
	public SelectableScrollView effectLayer = null;
	public ButtonRow buttonBar = null;
	public TabBarView canvasView = null;
	public SizeOffsetPanel sizeOffsetPanel = null;
	public MenuBarView backgroundView = null;
	public CropView2 cancelView = null;
	public ColorScheme colorScheme = new ColorScheme();
	public final ImageDecoder bufferA = new ImageDecoder();
	public final ImageDecoder bufferB = new ImageDecoder();
	public final GaugeState bitmapLayout = new GaugeState();

	public int fitMode = 1;

	public final GameSettings brushParams = new GameSettings();
	public final FireworkRenderer cropState = new FireworkRenderer();
	public int currentFxIndex = 0;
	public PatternPickerView brushController = null;
	public ToolPanelView animator = null;
	public BitmapBuffer baseSnapshot = null;
	public BitmapBuffer bitmapD = null;
	public BitmapBuffer bitmapE = null;
	public BitmapBuffer bitmapF = null;
	public BitmapBuffer bitmapG = null;
	public BitmapBuffer bitmapH = null;
	public final BitmapBuffer sourceImage = new BitmapBuffer();

	public int savedPivotX = -1;

	public int savedPivotY = -1;

	public int savedScale = -1;

	public SettingsView curveTool = null;

	public final boolean tryLoadImage() {
		BitmapBuffer[] layers = {new BitmapBuffer(), new BitmapBuffer(), new BitmapBuffer(), new BitmapBuffer()};
		float density = Dimens.density;
		this.fileCache.setPaths(getFilesDir().getAbsolutePath(), FileNames.projectFiles[6], FileNames.projectFiles[7]);
		computeLayoutSizes();
		boolean success = ColorMath.loadProject(this, FileNames.projectFiles[3], layers[0], layers[1], layers[2], layers[3], this.adjustState, this.bufferA, this.adjustParams, this.brushParams2, this.actionQueue, this.fileCache);
		// Sprite transforms and cache verification run only if the project loaded; any failure
		// skips the renderer setup and returns false.
		if (success) {
			setupSpriteTransforms(layers[0], layers[1], layers[2], layers[3]);
			success = this.fileCache.verify();
		}
		if (success) {
			// A positive stored scale selects layer mode 2 with that scale; zero or a negative
			// value resets the layer to mode 0 at 1.0.
			if (this.adjustParams.scale > 0.0f) {
				this.renderer.setLayerParams(0, 2, this.adjustParams.scale);
			} else {
				this.renderer.setLayerParams(0, 0, 1.0f);
			}
			// Bit 0 of flags2 is set only after a successful load.
			this.flags2 |= 1;
			new ActivityTask(this, 7).execute(new BitmapBuffer[]{null, null, null});
		}
		return success;
	}

	public final void toggleMainBack(boolean hide) {
		FrameLayout targetLayer = findViewById(R.id.mainBackView);
		// If either view is missing, any curve tool is detached and cleared, and the background
		// view is re-enabled when it exists.
		if (this.backgroundView == null || this.curveTool == null) {
			AppUtils.detachFromParent(this.curveTool);
			this.curveTool = null;
			if (this.backgroundView != null) {
				this.backgroundView.setEnabled(true);
				return;
			}
			return;
		}
		if (!hide) {
			// The pivot and scale are saved before the curve tool opens so they can be restored
			// when it closes.
			this.savedPivotX = this.editState.pivotX;
			this.savedPivotY = this.editState.pivotY;
			this.savedScale = this.editState.scale;
			AppUtils.addChildView(targetLayer, this.curveTool);
			this.curveTool.restoreColors();
			int targetHeight = AppUtils.getViewHeight(targetLayer);
			// The background view stays disabled for the 300 ms delay while the curve tool moves
			// in or out; the last argument selects show (0) or hide (1).
			this.backgroundView.setEnabled(false);
			ActionTask.runDelayed(300L, new ValueUpdateRunnable(this, targetHeight, 0));
		} else {
			int targetHeight = AppUtils.getViewHeight(targetLayer);
			this.backgroundView.setEnabled(false);
			ActionTask.runDelayed(300L, new ValueUpdateRunnable(this, targetHeight, 1));
		}
	}

	public final void restoreProject() {
		ModeState tintValuesRef = this.adjustValues;
		AppConfig previewConfigRef = this.editTools;
		ImageDecoder imageDataRef = this.bufferB;
		ImageInfo tintParamsRef = this.adjustState;
		// Controls are disabled and state is saved before panelState changes, so a failure in the
		// try block can re-enable them and reset panelState to 0.
		setControlsEnabled(false);
		saveState();
		try {
			this.panelState = 3;
			// The working adjustment, tool and config state is copied into the tint copies, and
			// the preview scales are reset to 1.0.
			tintValuesRef.set(this.adjustParams);
			this.brushParams2.set(this.historyManager);
			imageDataRef.selectedIndex = this.bufferA.selectedIndex;
			this.actionQueue.set(previewConfigRef);
			BrushSettings originalPreview = previewConfigRef.originalScale;
			originalPreview.scaleX = 1.0f;
			originalPreview.scaleY = 1.0f;
			BrushSettings resultPreview = previewConfigRef.resultScale;
			resultPreview.scaleX = 1.0f;
			resultPreview.scaleY = 1.0f;
			SelectableScrollView elementVisual = this.effectLayer;
			elementVisual.selectItem(imageDataRef.selectedIndex, false);
			updateToggleButtons(previewConfigRef.toggleStateFor(FileNames.categoryOf(imageDataRef.selectedIndex)));
			boolean isSpecialPattern = FileNames.categoryOf(imageDataRef.selectedIndex) == 2;
			ButtonRow controlsLayout = this.buttonBar;
			// Cell 0 of the button bar is shown only for patterns in category 2.
			controlsLayout.setCellVisible(0, isSpecialPattern);
			switch (this.currentMode) {
				case 1:
					updateAdjustLabels();
					break;
				case 2:
					showToolPanel();
					break;
				case 3:
					break;
				// An unknown mode is coerced to mode 1.
				default:
					this.currentMode = 1;
					updateAdjustLabels();
					break;
			}
			this.baseSnapshot = AppUtils.createLayerBitmap(this, FileNames.layerFiles[2]);
			this.baseSnapshot.angle = tintParamsRef.firstAngle;
			this.bitmapD = AppUtils.createLayerBitmap(this, FileNames.layerFiles[3]);
			this.bitmapD.angle = tintParamsRef.secondAngle;
			BitmapBuffer overlaySprite = this.renderer.getLayer(1).offset;
			this.bitmapH = new BitmapBuffer();
			BitmapBuffer tintOriginalBitmap = this.bitmapH;
			tintOriginalBitmap.x = tintParamsRef.basePosition.x;
			tintOriginalBitmap.y = tintParamsRef.basePosition.y;
			tintOriginalBitmap.angle = tintParamsRef.baseAngle;
			this.bitmapE = new BitmapBuffer();
			BitmapBuffer tintResultBitmap = this.bitmapE;
			tintResultBitmap.x = tintParamsRef.firstPosition.x;
			tintResultBitmap.y = tintParamsRef.firstPosition.y;
			tintResultBitmap.angle = tintParamsRef.firstAngle;
			this.bitmapF = new BitmapBuffer();
			BitmapBuffer renderParamsBitmap = this.bitmapF;
			renderParamsBitmap.x = tintParamsRef.secondPosition.x;
			renderParamsBitmap.y = tintParamsRef.secondPosition.y;
			renderParamsBitmap.angle = tintParamsRef.secondAngle;
			GeometryUtil.placeSprites(this, this.bitmapH, this.bitmapE, this.bitmapF, overlaySprite, overlaySprite);
			commitHistory(false, true);
			setSliderActive(false);
			// During tinting, layer 0 is hidden and layer 2 is shown, using the same scale rule as
			// loading.
			this.renderer.setLayerHidden(0, true);
			this.renderer.setLayerHidden(2, false);
			if (tintValuesRef.scale > 0.0f) {
				this.renderer.setLayerParams(2, 2, tintValuesRef.scale);
			} else {
				this.renderer.setLayerParams(2, 0, 1.0f);
			}
			PointF center = new PointF();
			this.renderer.renderer.getCenter(0, center);
			this.renderer.centerOn(center.x, center.y);
			this.renderer.requestRedraw();
			setupPreviewView();
			updateSelectionOverlay();
			transitionLayout(false, true, true);
		} catch (Exception e) {
			this.panelState = 0;
			setControlsEnabled(true);
			showInfoDialog(getString(R.string.error), getString(R.string.msg_open_tint_action_error));
		}
	}

	public final void toggleSizeOffsetPanel(boolean hide) {
		if (!hide) {
			GaugeState gauge = this.bitmapLayout;
			if (this.sizeOffsetPanel == null) {
				int screenWidth = this.screenSize.x;
				int rowHeight = Dimens.rowHeight;
				SizeOffsetPanel panel = new SizeOffsetPanel(this);
				panel.listener = this;
				panel.setBackgroundColor(0);
				panel.gauge = gauge;
				int sliderHeight = Dimens.sliderHeight;
				SliderBinding valueSliderControl = panel.slider;
				AppUtils.detachFromParent(valueSliderControl);
				valueSliderControl.setSize(screenWidth, sliderHeight);
				valueSliderControl.range.max = 100.0f;
				valueSliderControl.setValue(panel.gauge.value, false);
				AppUtils.setSize(valueSliderControl, screenWidth, sliderHeight);
				AppUtils.detachFromParent(valueSliderControl);
				try {
					// An empty panel appends the slider; otherwise the slider is inserted at index
					// 0 so it becomes the first child.
					if (panel.getChildCount() <= 0) {
						panel.addView(valueSliderControl);
					} else {
						panel.addView(valueSliderControl, 0);
					}
				} catch (IndexOutOfBoundsException ignored) {
				}
				// Total height is the brush row, the slider, and three rows. The panel is
				// positioned at minus this height so it begins entirely off-screen.
				int panelHeight = AppUtils.getViewHeight(panel.brushRow) + (sliderHeight + 0) + rowHeight + rowHeight + rowHeight;
				// Starts above the top edge, fully hidden
				panel.setLayoutParams(AppUtils.createFrameParams(0, 0 - panelHeight, screenWidth, panelHeight));
				Brush[] brushSettings = new Brush[5];
				for (int i = 0; i < 5; i++) {
					Brush brush = new Brush();
					brush.style = 0;
					brush.size = 26000;
					brush.alpha = 0.8f;
					int baseColor = Dimens.buttonColors.normalColor;
					brush.color = baseColor;
					brush.pressedColor = baseColor;
					brush.strokeWidth = Dimens.strokeWidth;
					brush.style = 0;
					brush.offset = 0;
					brush.size = 26000;
					// The five preset brushes differ only in alpha, in steps of 0.2 from 0.2 to
					// 1.0, over the same base color.
					switch (i) {
						case 0:
							brush.color = ColorMath.withAlpha(0.2f, baseColor);
							break;
						case 1:
							brush.color = ColorMath.withAlpha(0.4f, baseColor);
							break;
						case 2:
							brush.color = ColorMath.withAlpha(0.6f, baseColor);
							break;
						case 3:
							brush.color = ColorMath.withAlpha(0.8f, baseColor);
							break;
						case 4:
							brush.color = ColorMath.withAlpha(1.0f, baseColor);
							break;
					}
					// The pressed color is copied after the alpha change so that a press does not
					// revert to the opaque base color.
					brush.pressedColor = brush.color;
					brushSettings[i] = brush;
				}
				String penLabel = getString(R.string.pen_size);
				String offsetLabel = getString(R.string.pen_offset);
				panel.sizeLabel = penLabel;
				panel.offsetLabel = offsetLabel;
				String[] segmentLabels = {getString(R.string.pen_segment_pen), getString(R.string.pen_segment_offset)};
				int controlSize = Dimens.rowHeight;
				int padding = Dimens.padding;
				panel.header.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, controlSize));
				panel.header.setSizes(screenWidth, screenWidth - controlSize * 1 - padding - padding * 2, padding, controlSize);
				ArrayList brushButtons = panel.brushButtons;
				brushButtons.clear();
				panel.brushRow.removeAllViews();
				for (int i = 0; i < 5; i++) {
					ShapeView button = new ShapeView(panel.brushRow.getContext());
					button.setBrush(brushSettings[i]);
					button.setTag(Integer.valueOf(i));
					button.setOnClickListener(panel);
					button.setSoundEffectsEnabled(false);
					button.setLayoutParams(new LinearLayout.LayoutParams(rowHeight, rowHeight));
					brushButtons.add(button);
					AppUtils.addChildView(panel.brushRow, button);
					button.invalidate();
				}
				int brushRowHeight = AppUtils.getViewHeight(panel.brushRow);
				int spacing = Dimens.spacing;
				int buttonCount = brushButtons.size();
				View[] buttonViews = new View[buttonCount];
				for (int i = 0; i < brushButtons.size(); i++) {
					AppUtils.detachFromParent(buttonViews[i] = (View) brushButtons.get(i));
				}
				float rowWidth = screenWidth;
				for (int i = 0; i < buttonCount; i++) {
					AppUtils.measureWidth(buttonViews[i]);
				}
				AppUtils.distributeViews(panel.brushRow, buttonViews, rowWidth, spacing, spacing, brushRowHeight);
				int segmentPadding = Dimens.padding;
				ButtonRow segmentRow = (ButtonRow) panel.segmentControl.row;
				// The two segments split the screen width equally using integer division; on an
				// odd width one pixel is unused.
				int segmentWidth = screenWidth / 2;
				int segmentHeight = rowHeight - segmentPadding;
				int[] segmentWidths = new int[2];
				for (int i = 0; i < 2; i++) {
					segmentWidths[i] = segmentWidth;
				}
				Context context = segmentRow.getContext();
				segmentRow.removeAllViews();
				ArrayList cells = segmentRow.cells;
				cells.clear();
				for (int i = 0; i < 2; i++) {
					TextView view = new TextView(context);
					view.setTag(Integer.valueOf(i));
					view.setText(segmentLabels[i]);
					float density = Dimens.density;
					view.setTextSize(14);
					view.setGravity(17);
					view.setOnClickListener(segmentRow);
					view.setSoundEffectsEnabled(false);
					view.setLayoutParams(AppUtils.createLinearParams(0, segmentPadding, segmentWidths[i], segmentHeight));
					AppUtils.addChildView(segmentRow, view);
					cells.add(view);
				}
				panel.segmentControl.select(0, false);
				int sliderWidth = Dimens.maxSliderWidth;
				int sliderBarHeight = Dimens.sliderHeight;
				// The slider is capped at the screen width and centered by half of the leftover
				// width.
				if (sliderWidth >= screenWidth) {
					sliderWidth = screenWidth;
				}
				panel.slider.setLayoutParams(AppUtils.createLinearParams((int) ((screenWidth - sliderWidth) * 0.5f), 0, sliderWidth, -2));
				panel.slider.setSize(sliderWidth, sliderBarHeight);
				AppUtils.addChildView(panel.container, panel.slider);
				panel.brushRow.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, rowHeight));
				AppUtils.addChildView(panel.container, panel.brushRow);
				panel.segmentControl.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, rowHeight));
				AppUtils.addChildView(panel.container, panel.segmentControl);
				this.sizeOffsetPanel = panel;
				AppUtils.setTopMargin(panel, getViewOffset(panel));
			}
			SizeOffsetPanel panelView = this.sizeOffsetPanel;
			panelView.colorScheme = Dimens.panelColors;
			panelView.slider.applyColors(Dimens.sliderColors);
			panelView.segmentControl.applyColors(panelView.colorScheme);
			panelView.container.setBackgroundColor(panelView.colorScheme.background);
			panelView.header.applyBackground(AppUtils.createRoundedDrawable(Dimens.cornerRadius, panelView.colorScheme.background), 0);
			for (int i = 0; i < panelView.brushButtons.size(); i++) {
				ShapeView iconTypeView = (ShapeView) panelView.brushButtons.get(i);
				// Keep each button's alpha, take the scheme's RGB
				int iconColor = iconTypeView.getBrush().color & ~0xffffff | panelView.colorScheme.normalColor & 0xffffff;
				iconTypeView.setColors(iconColor, iconColor);
			}
			// Converts the gauge value to a percentage of its max, truncated to an int. For
			// example, value 30 with max 120 gives 25.
			int sliderValue = (int) ((float) gauge.value / gauge.max * 100.0f);
			this.sizeOffsetPanel.slider.setTitle(getString(R.string.tool_size));
			this.sizeOffsetPanel.slider.setValueText(sliderValue + "%");
			this.sizeOffsetPanel.slider.setValue(sliderValue, false);
			this.sizeOffsetPanel.selectSegment(gauge.segment, false);
			this.bottomPanel.setItemColor(3, this.colorScheme.selectedColor);
			// Showing slides the size/offset panel in and the bottom and side panels out; hiding
			// below reverses the two view lists, and the callback code is 3 for show and 4 for
			// hide.
			ActionTask.swapPanels(this.backLayer, this.renderer, this.screenSize, true, 200L, new View[]{this.sizeOffsetPanel}, new int[]{0}, new View[]{this.bottomPanel, this.sidePanel}, new int[]{2, 2}, new PanelCallback(this, 3));
			return;
		}
		this.bottomPanel.setItemColor(3, this.colorScheme.normalColor);
		ActionTask.swapPanels(this.backLayer, this.renderer, this.screenSize, true, 200L, new View[]{this.bottomPanel, this.sidePanel}, new int[]{2, 2}, new View[]{this.sizeOffsetPanel}, new int[]{0}, new PanelCallback(this, 4));
	}

	public final void buildBrushPanel() {
		setControlsEnabled(false);
		// panelState is set before saveState.
		this.panelState = 4;
		saveState();
		FireworkRenderer presetCatalog = this.cropState;
		GameSettings brushStateSnapshot = this.brushParams;
		// The picker view is built once and reused on later calls; only its binding and placement
		// are redone.
		if (this.brushController == null) {
			PatternPickerView palettePickerView = new PatternPickerView(this);
			palettePickerView.listener = this;
			int rowHeight = Dimens.rowHeight;
			int pickerHeight = rowHeight * 8;
			int scrollTop = Dimens.spacing;
			int controlHeight = this.animator.getRowHeight(0);
			int viewHeight = Dimens.barHeight;
			int screenHeight = this.screenSize.y;
			int reservedHeight = viewHeight * 2 + controlHeight;
			int availableHeight = screenHeight - reservedHeight - scrollTop * 2;
			// The picker is limited to eight rows but shrinks to whatever height is left after the
			// two bars, the first tool row and the top and bottom spacing.
			if (availableHeight < pickerHeight) {
				pickerHeight = availableHeight;
			}
			int availableCenter = (int) (((float) screenHeight - (reservedHeight + pickerHeight)) * 0.5f + viewHeight);
			int bottomReserved = Dimens.rowHeight + viewHeight;
			int maxAvailableHeight = this.animator.getRowHeight(4) + bottomReserved;
			int baseY = this.screenSize.y - maxAvailableHeight - pickerHeight;
			// The picker is placed bottom-aligned above tool row 4 and the bottom bar when that
			// still lies below the top bar; otherwise it is centered in the free area.
			palettePickerView.setLayoutParams(AppUtils.createFrameParams(0, viewHeight < baseY ? baseY : availableCenter, rowHeight, pickerHeight));
			palettePickerView.patterns = presetCatalog.patterns;
			palettePickerView.setWidth(this.screenSize.x);
			// These layout params replace the ones just set, so the final picker is full screen
			// width, one row tall, at origin 0,0.
			palettePickerView.setLayoutParams(AppUtils.createFrameParams(0, 0, this.screenSize.x, rowHeight));
			palettePickerView.applyColors(Dimens.panelColors);
			palettePickerView.setSelection(brushStateSnapshot.patternIndex);
			palettePickerView.setPatternSet(presetCatalog.patternSet);
			palettePickerView.setScale(brushStateSnapshot.scale * 10.0f);
			this.brushController = palettePickerView;
		}
		this.animator.bindSettings(brushStateSnapshot);
		ToolPanelView panelLayout = this.animator;
		panelLayout.pickerView = this.brushController;
		// The picker's top margin puts it directly above the tool bar.
		int panelOffset = panelLayout.toolBar.getTop() - AppUtils.getViewHeight(panelLayout.pickerView);
		AppUtils.setTopMargin(panelLayout.pickerView, panelOffset);
		AppUtils.addChildView(panelLayout, panelLayout.pickerView);
		PresetEntry[][] presetGroups = AppUtils.buildPresetGroups(this, brushStateSnapshot);
		ToolPanelView toolPanel = this.animator;
		int selectedTab = this.fitMode;
		toolPanel.presetGroups = presetGroups;
		String[][] names = new String[11][];
		PresetItem[][] items = new PresetItem[11][];
		for (int group = 0; group < 11; group++) {
			names[group] = new String[presetGroups[group].length];
			items[group] = new PresetItem[presetGroups[group].length];
			for (int index = 0; index < presetGroups[group].length; index++) {
				int presetIndex = presetGroups[group][index].presetIndex;
				PresetItem source;
				// A negative or out-of-range preset index yields a PresetItem built from null
				// rather than reading the catalog grid.
				if (presetIndex >= 0) {
					Point[] positions = presetCatalog.presetPositions;
					if (presetIndex < positions.length) {
						Point point = positions[presetIndex];
						source = presetCatalog.presetGrid[point.x][point.y];
					} else {
						source = null;
					}
				} else {
					source = null;
				}
				items[group][index] = new PresetItem(source);
				Brush brush = items[group][index];
				brush.alpha = 0.95f;
				PresetEntry entry = presetGroups[group][index];
				brush.icon = entry.icon;
				names[group][index] = entry.name;
			}
		}
		PresetTabView tabs = toolPanel.presetTabs;
		String[] tabNames = new String[11];
		Context context = toolPanel.getContext();
		tabNames[0] = context.getString(R.string.PresetTagName08);
		tabNames[1] = context.getString(R.string.PresetTagName11);
		tabNames[2] = context.getString(R.string.PresetTagName10);
		tabNames[3] = context.getString(R.string.PresetTagName09);
		tabNames[4] = context.getString(R.string.PresetTagName02);
		tabNames[5] = context.getString(R.string.PresetTagName01);
		tabNames[6] = context.getString(R.string.PresetTagName05);
		tabNames[7] = context.getString(R.string.PresetTagName03);
		tabNames[8] = context.getString(R.string.PresetTagName04);
		tabNames[9] = context.getString(R.string.PresetTagName07);
		tabNames[10] = context.getString(R.string.PresetTagName06);
		tabs.items = items;
		tabs.labels = names;
		// A fitMode outside the eleven tabs falls back to tab 1.
		if (selectedTab < 0 || 11 <= selectedTab) {
			selectedTab = 1;
		}
		TabHeader header = tabs.header;
		ViewGroup tabContainer = tabs.tabContainer;
		ArrayList tabViews = tabs.tabViews;
		tabContainer.removeAllViews();
		tabViews.clear();
		Context tabContext = tabs.getContext();
		int tabHeight = AppUtils.getViewHeight(header);
		int tabWidth = FileNames.tabWidth;
		for (int i = 0; i < 11; i++) {
			ColorScheme tabColors = tabs.colorScheme;
			int textColor = tabColors.normalColor;
			if (i == tabs.selectedIndex) {
				textColor = tabColors.selectedColor;
			}
			String label = tabNames[i];
			TextView view = new TextView(tabContext);
			view.setBackgroundColor(0);
			view.setTag(Integer.valueOf(i));
			view.setTextColor(textColor);
			view.setText(label);
			view.setGravity(8388611);
			float density = Dimens.density;
			view.setTextSize(14);
			view.setLayoutParams(AppUtils.createLinearParams(0, 0, tabWidth, tabHeight));
			// The size and gravity set here override the earlier calls, so labels end up 12 sp and
			// top-centered.
			view.setTextSize(12.0f);
			view.setGravity(49);
			view.setOnClickListener(tabs);
			view.setSoundEffectsEnabled(false);
			tabViews.add(view);
		}
		int tabCount = tabViews.size();
		tabContainer.removeAllViews();
		for (int i = 0; i < tabCount; i++) {
			tabContainer.addView((TextView) tabViews.get(i));
		}
		tabs.selectTab(selectedTab, false);
		ToolPanelView toolPanelView = this.animator;
		toolPanelView.hiddenMask = this.editState.toolFlags & 0x80;
		int barWidth = AppUtils.measureWidth(toolPanelView.toolBar);
		// 1 marks a tool slot hidden by the mask
		int[] hidden = new int[8];
		int visibleCount = 8;
		for (int i = 0; i < 8; i++) {
			if ((toolPanelView.hiddenMask & 1 << i) != 0) {
				hidden[i] = 1;
				visibleCount--;
			}
		}
		float barWidthF = barWidth;
		// visibleCount can reach zero only if all eight mask bits are set; the mask here keeps
		// just bit 7, so at most one slot is hidden and at least seven stay visible.
		int itemWidth = (int) Math.floor(AppUtils.divide(barWidthF, visibleCount));
		// Pixels left over after flooring the even split are handed to distributeViews as padding.
		// For example, a 1000 px bar over 7 slots gives 142 px each and a remainder of 6.
		int remainder = barWidth - visibleCount * itemWidth;
		ItemStripLayout toolRow = (ItemStripLayout) toolPanelView.toolBar.row;
		ArrayList toolItems = toolRow.items;
		int shownCount = 0;
		// Bounded by both 8 and the strip's item count, so a strip with fewer items than the mask
		// covers is not indexed past its end.
		for (int i = 0; i < 8 && i < toolItems.size(); i++) {
			if (hidden[i] == 0) {
				shownCount++;
			}
		}
		View[] shownViews = new View[shownCount];
		int next = 0;
		for (int i = 0; i < 8 && i < toolItems.size(); i++) {
			if (hidden[i] == 0) {
				shownViews[next] = (View) toolItems.get(i);
				next++;
			}
		}
		AppUtils.distributeViews(toolRow, shownViews, barWidthF, remainder, 0, itemWidth);
		this.animator.selectTool(this.currentFxIndex, false);
		setPanelShown(false);
	}
}
