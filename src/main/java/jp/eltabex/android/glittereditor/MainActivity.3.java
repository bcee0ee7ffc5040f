package jp.eltabex.android.glittereditor;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;

import app.core.EditCanvasView;
import app.core.ProgressListener;

import settings.CanvasLayer;
import app.settings.ImageInfo;
import app.settings.ModeState;
import settings.SettingsListener;
import app.settings.ToolState;

import fireworks.EffectHolder;
import fireworks.EffectListener;
import app.fireworks.GestureListener;
import fireworks.PopupListener;

import brush.ScrollListener;
import app.brush.ShapeToolListener;
import app.brush.ToolListener;

import decoder.ImageDecoder;

import paint.PaintParams;
import java.util.concurrent.Semaphore;

import app.crop.ChangeListener;
import crop.CropListener;
import app.crop.EditorCallback;
import app.crop.HintHost;
import app.crop.PolygonTool;
import app.crop.ResultHandler;

import app.ui.ActionListener;
import app.ui.ColorListener;
import app.ui.HistoryListener;
import app.ui.ItemMetrics;
import app.ui.ItemSelectListener;
import app.ui.ItemStripLayout;
import app.ui.ResultListener;
import ui.SelectionListener;
import ui.SliderBinding;
import app.ui.SlotPanel;
import app.ui.ToolSelectListener;
import app.ui.ValueChangeListener;

import format.PaintFactory;
import app.task.ActivityTask;
import app.image.AppUtils;
import geometry.GeometryUtil;
import files.FileNames;
import bitmap.BitmapBuffer;
import tools.BrushSettings;
import tools.ColorValues;
import tools.EffectValues;

public class MainActivity extends Activity implements
		View.OnTouchListener, ResultListener, ColorListener, ValueChangeListener,
		ToolSelectListener, ResultHandler, ActionListener, ProgressListener,
		EditorCallback, ChangeListener, ShapeToolListener, ToolListener, ItemSelectListener,
		GestureListener, EffectListener, PopupListener, HintHost, ScrollListener,
		HistoryListener, SelectionListener, CropListener, SettingsListener {

	public static final int SHARED_VALUE;

	private static final int DEFAULT_MODE = 0;

	private static final int TOOL_SPRAY = 0;
	private static final int TOOL_ERASE = 1;
	private static final int TOOL_GRAYSCALE = 2;
	private static final int TOOL_BLUR = 3;
	private static final int TOOL_SEPIA = 4;
	private static final int TOOL_MOSAIC = 5;
	private static final int TOOL_POINT = 6;
	private static final int TOOL_LINE = 7;
	private static final int TOOL_SPOIDON = 8;


	public final Point screenSize = new Point(0, 0);
	public final CanvasLayer editState = new CanvasLayer();
	public final ImageInfo adjustState = new ImageInfo();
	public final Semaphore saveLock = new Semaphore(1);
	public int dirtyFlags = 0;


	public final ModeState adjustParams = new ModeState(0);
	public final ModeState adjustValues = new ModeState(0);
	public final ToolState brushParams2 = new ToolState();
	public final ToolState historyManager = new ToolState();


	public float zoomScale = 0;

	public final PaintParams actionQueue = new PaintParams();
	public final PaintParams editTools = new PaintParams();
	public Uri inputUri = null;
	public Uri outputUri = null;

	public EditCanvasView renderer;
	public ItemStripLayout blurTintOptionsBar = null;
	public SlotPanel adjustmentGroup = null;
	public View hintView = null;
	public PolygonTool cropTool = null;

	public final ImageDecoder brushState = new ImageDecoder();
	public final ImageDecoder bufferB = new ImageDecoder();

	public EffectHolder effectHolder = null;
	public BitmapBuffer baseBitmapSize = null;
	public BitmapBuffer bitmapB = null;
	public BitmapBuffer baseSnapshot = null;
	public BitmapBuffer bitmapD = null;
	public BitmapBuffer bitmapE = null;
	public BitmapBuffer bitmapF = null;



	/**
	 * Builds the slider panel for the current tool from the editTools settings and places it above
	 * the option bar. The slider order must match the index mapping in setToolValue.
	 */
	public final void showToolPanel() {
		int editMode = brushState.mode;
		int editTool = FileNames.ordinal(bufferB.tool);
		float toolRange = zoomScale;

		final int MAX_PARAMS = 3;
		ItemMetrics[] params = new ItemMetrics[MAX_PARAMS];
		String[] labels = new String[MAX_PARAMS];
		String[] values = new String[MAX_PARAMS];
		int paramIndex = 0;

		for (int i = 0; i < MAX_PARAMS; i++) {
			params[i] = new ItemMetrics();
		}

		PaintParams toolSettings = editTools;

		switch (editTool) {
			case TOOL_SPRAY:
				params[0].max = 100.0f;
				params[0].value = ((BrushSettings) toolSettings.spray).amount * 100.0f;
				params[1].max = 100.0f;
				// Hardness is stored in units of zoomScale and shown inverted: with zoomScale 2
				// and hardness 0.5, the slider reads 100 - 0.5/2*100 = 75. A zoomScale of zero
				// makes this division yield infinity or NaN.
				params[1].value = 100.0f - ((BrushSettings) toolSettings.spray).hardness / toolRange * 100.0f;
				labels[0] = getString(jp.eltabex.android.glittereditor.R.string.tool_amount);
				labels[1] = getString(jp.eltabex.android.glittereditor.R.string.tool_hard);
				values[0] = PaintFactory.formatFloat(params[0].value, new StringBuilder(), "%");
				values[1] = PaintFactory.formatFloat(params[1].value, new StringBuilder(), "%");
				paramIndex = 2;
				break;

			case TOOL_ERASE:
				params[0].max = 100.0f;
				params[0].value = toolSettings.erase.amount * 100.0f;
				params[1].max = 100.0f;
				params[1].value = 100.0f - toolSettings.erase.hardness / toolRange * 100.0f;
				labels[0] = getString(jp.eltabex.android.glittereditor.R.string.tool_amount);
				labels[1] = getString(jp.eltabex.android.glittereditor.R.string.tool_hard);
				values[0] = PaintFactory.formatFloat(params[0].value, new StringBuilder(), "%");
				values[1] = PaintFactory.formatFloat(params[1].value, new StringBuilder(), "%");
				paramIndex = 2;
				break;

			case TOOL_GRAYSCALE:
				params[0].max = 100.0f;
				params[0].value = ((BrushSettings) toolSettings.grayscale).amount * 100.0f;
				labels[0] = getString(jp.eltabex.android.glittereditor.R.string.tool_amount);
				values[0] = PaintFactory.formatFloat(params[0].value, new StringBuilder(), "%");
				paramIndex = 1;
				break;

			case TOOL_BLUR:
				params[0].max = 100.0f;
				params[0].value = ((EffectValues) toolSettings.blur).amount * 100.0f;
				params[1].max = 100.0f;
				params[1].value = 100.0f - ((EffectValues) toolSettings.blur).hardness / toolRange * 100.0f;
				labels[0] = getString(jp.eltabex.android.glittereditor.R.string.tool_amount);
				labels[1] = getString(jp.eltabex.android.glittereditor.R.string.tool_hard);
				values[0] = PaintFactory.formatFloat(params[0].value, new StringBuilder(), "%");
				values[1] = PaintFactory.formatFloat(params[1].value, new StringBuilder(), "%");
				paramIndex = 2;
				break;

			case TOOL_SEPIA:
				params[0].max = 100.0f;
				params[0].value = ((ColorValues) toolSettings.sepia).amount * 100.0f;
				params[1].max = 100.0f;
				params[1].value = 100.0f - ((ColorValues) toolSettings.sepia).hardness / toolRange * 100.0f;
				labels[0] = getString(jp.eltabex.android.glittereditor.R.string.tool_amount);
				labels[1] = getString(jp.eltabex.android.glittereditor.R.string.tool_hard);
				values[0] = PaintFactory.formatFloat(params[0].value, new StringBuilder(), "%");
				values[1] = PaintFactory.formatFloat(params[1].value, new StringBuilder(), "%");
				paramIndex = 2;
				break;

			case TOOL_MOSAIC:
				params[0].max = 100.0f;
				params[0].value = ((BrushSettings) toolSettings.mosaic).amount * 100.0f;
				params[1].max = 100.0f;
				params[1].value = 100.0f - ((BrushSettings) toolSettings.mosaic).hardness / toolRange * 100.0f;
				labels[0] = getString(jp.eltabex.android.glittereditor.R.string.tool_amount);
				labels[1] = getString(jp.eltabex.android.glittereditor.R.string.tool_hard);
				values[0] = PaintFactory.formatFloat(params[0].value, new StringBuilder(), "%");
				values[1] = PaintFactory.formatFloat(params[1].value, new StringBuilder(), "%");
				paramIndex = 2;
				break;

			case TOOL_POINT:
				params[0].max = 100.0f;
				params[0].value = ((BrushSettings) toolSettings.point).amount * 100.0f;
				params[1].max = 200.0f;
				// Point and line hardness lie in -1..1 and map onto a 0..200 slider; a hardness of
				// 0 shows as slider 100, and the label halves it to read 50%.
				params[1].value = (((BrushSettings) toolSettings.point).hardness * 100.0f) + 100.0f;
				labels[0] = getString(jp.eltabex.android.glittereditor.R.string.tool_amount);
				labels[1] = getString(jp.eltabex.android.glittereditor.R.string.tool_hard);
				values[0] = PaintFactory.formatFloat(params[0].value, new StringBuilder(), "%");
				// The label is half the slider value, so the 0..200 range reads as 0..100%.
				values[1] = AppUtils.roundToInt(params[1].value * 0.5f) + "%";
				paramIndex = 2;
				break;

			case TOOL_LINE:
				params[0].max = 100.0f;
				params[0].value = ((BrushSettings) toolSettings.line).amount * 100.0f;
				params[1].max = 200.0f;
				params[1].value = (((BrushSettings) toolSettings.line).hardness * 100.0f) + 100.0f;
				labels[0] = getString(jp.eltabex.android.glittereditor.R.string.tool_amount);
				labels[1] = getString(jp.eltabex.android.glittereditor.R.string.tool_hard);
				values[0] = PaintFactory.formatFloat(params[0].value, new StringBuilder(), "%");
				values[1] = AppUtils.roundToInt(params[1].value * 0.5f) + "%";
				paramIndex = 2;
				break;

			case TOOL_SPOIDON:
				params[0].max = 100.0f;
				params[0].value = ((BrushSettings) toolSettings.spoidon).amount * 100.0f;
				params[1].max = 100.0f;
				params[1].value = 100.0f - ((BrushSettings) toolSettings.spoidon).hardness / toolRange * 100.0f;
				labels[0] = getString(jp.eltabex.android.glittereditor.R.string.tool_amount);
				labels[1] = getString(jp.eltabex.android.glittereditor.R.string.tool_hard);
				values[0] = PaintFactory.formatFloat(params[0].value, new StringBuilder(), "%");
				values[1] = PaintFactory.formatFloat(params[1].value, new StringBuilder(), "%");
				paramIndex = 2;
				break;

			default:
				params[0].max = 0;
				params[0].value = 0;
				params[1].max = 0;
				params[1].value = 0;
				labels[0] = "";
				labels[1] = "";
				values[0] = "";
				values[1] = "";
				break;
		}


		// Outside the default mode the strength slot is filled but not counted
		if (editMode != DEFAULT_MODE) {
			params[paramIndex].max = 0;
			params[paramIndex].value = 0;
			labels[paramIndex] = getString(jp.eltabex.android.glittereditor.R.string.tool_strength);
			values[paramIndex] = "";
		} else {
			params[paramIndex].max = 100.0f;
			// Strength is shown as a percentage of GeometryUtil.maxStrength; setToolValue reverses
			// this with maxStrength * value * 0.01.
			params[paramIndex].value = historyManager.brush.strength / GeometryUtil.maxStrength * 100.0f;
			labels[paramIndex] = getString(jp.eltabex.android.glittereditor.R.string.tool_strength);
			values[paramIndex] = PaintFactory.formatFloat(params[paramIndex].value, new StringBuilder(), "%");
			paramIndex++;
		}

		// Only the first paramIndex entries are bound, so unused slots from the default branch
		// stay hidden.
		int panelHeight = adjustmentGroup.bindItems(paramIndex, params, labels, values);

		int controlHeight = AppUtils.getViewHeight(blurTintOptionsBar);
		// The panel sits directly above the option bar, flush with the bottom of the screen.
		int topPos = screenSize.y - panelHeight - controlHeight;
		AppUtils.setTopAndHeight(adjustmentGroup, topPos, panelHeight);
	}


	/**
	 * Pushes the pending base and overlay bitmaps into the renderer, then drops the references so
	 * a later call does not upload them again. A null base leaves layer 0 as it is, but the
	 * overlay is always pushed, even when bitmapB is null.
	 */
	public final void applyEdits(boolean updateTile) {
		if (baseBitmapSize != null) {
			renderer.renderer.updateLayer(0, baseBitmapSize, adjustState.baseScale);
			// Bit 1 marks the base layer as changed and bit 2 marks the tile as changed; the bits
			// are only ever added here.
			dirtyFlags |= 1;
		}
		renderer.renderer.updateLayer(1, bitmapB, adjustState.overlayScale);

		if (updateTile) {
			dirtyFlags |= 2;
		}

		renderer.setLayerHidden(0, false);
		renderer.setLayerHidden(2, true);
		renderer.setLayerStatus(0, 1);
		renderer.setLayerStatus(1, 1);
		// Resets the overlay alpha to fully opaque after any earlier fade.
		renderer.renderer.layerAt(1).colorScale[3] = 1.0f;

		PointF center = new PointF();
		renderer.renderer.getLayerCenter(0, center);
		renderer.centerOn(center.x, center.y);
		renderer.requestRedraw();

		baseBitmapSize = null;
		bitmapB = null;

		// State is saved only after the bitmap fields are cleared, and the progress display is
		// closed last.
		saveState();
		showProgress(null, true);
	}

	/**
	 * Applies a slider move from the panel built by showToolPanel; paramIndex is a slider position
	 * in that panel. Each write is the inverse of the mapping used for display there.
	 */
	public final void setToolValue(int paramIndex, float value) {
		int editMode = brushState.mode;
		int editTool = FileNames.ordinal(bufferB.tool);
		float toolRange = zoomScale;
		PaintParams toolSettings = editTools;

		String displayText = null;
		// Position of the strength slider counted after the tool's own sliders
		int strengthIndex;

		switch (editTool) {
			case TOOL_SPRAY:
				switch (paramIndex) {
					case 0:
						((BrushSettings) toolSettings.spray).amount = value * 0.01f;
						displayText = PaintFactory.formatFloat(value, new StringBuilder(), "%");
						break;
					case 1:
						((BrushSettings) toolSettings.spray).hardness = (100.0f - value) * toolRange * 0.01f;
						displayText = PaintFactory.formatFloat(value, new StringBuilder(), "%");
						break;
					default:
						displayText = "";
						break;
				}
				// Tools with two sliders put strength at index 2, so strengthIndex is 0 only for
				// the strength slider. For the tool sliders it goes negative.
				strengthIndex = paramIndex - 2;
				break;

			case TOOL_ERASE:
				switch (paramIndex) {
					case 0:
						toolSettings.erase.amount = value * 0.01f;
						displayText = PaintFactory.formatFloat(value, new StringBuilder(), "%");
						break;
					case 1:
						toolSettings.erase.hardness = (100.0f - value) * toolRange * 0.01f;
						displayText = PaintFactory.formatFloat(value, new StringBuilder(), "%");
						break;
					default:
						displayText = "";
						break;
				}
				strengthIndex = paramIndex - 2;
				break;

			case TOOL_GRAYSCALE:
				switch (paramIndex) {
					case 0:
						((BrushSettings) toolSettings.grayscale).amount = value * 0.01f;
						displayText = PaintFactory.formatFloat(value, new StringBuilder(), "%");
						break;
				}
				// Grayscale has a single tool slider, so strength follows it at index 1.
				strengthIndex = paramIndex - 1;
				break;

			case TOOL_BLUR:
				switch (paramIndex) {
					case 0:
						((EffectValues) toolSettings.blur).amount = value * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
					case 1:
						((EffectValues) toolSettings.blur).hardness = (100.0f - value) * toolRange * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
				}
				strengthIndex = paramIndex - 2;
				break;

			case TOOL_SEPIA:
				switch (paramIndex) {
					case 0:
						((ColorValues) toolSettings.sepia).amount = value * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
					case 1:
						((ColorValues) toolSettings.sepia).hardness = (100.0f - value) * toolRange * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
				}
				strengthIndex = paramIndex - 2;
				break;

			case TOOL_MOSAIC:
				switch (paramIndex) {
					case 0:
						((BrushSettings) toolSettings.mosaic).amount = value * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
					case 1:
						((BrushSettings) toolSettings.mosaic).hardness = (100.0f - value) * toolRange * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
				}
				strengthIndex = paramIndex - 2;
				break;

			case TOOL_POINT:
				switch (paramIndex) {
					case 0:
						((BrushSettings) toolSettings.point).amount = value * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
					case 1:
						((BrushSettings) toolSettings.point).hardness = value * 0.01f - 1.0f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(0.5f * value), "%");
						break;
				}
				strengthIndex = paramIndex - 2;
				break;

			case TOOL_LINE:
				switch (paramIndex) {
					case 0:
						((BrushSettings) toolSettings.line).amount = value * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
					case 1:
						((BrushSettings) toolSettings.line).hardness = value * 0.01f - 1.0f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(0.5f * value), "%");
						break;
				}
				strengthIndex = paramIndex - 2;
				break;

			case TOOL_SPOIDON:
				switch (paramIndex) {
					case 0:
						((BrushSettings) toolSettings.spoidon).amount = value * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
					case 1:
						((BrushSettings) toolSettings.spoidon).hardness = (100.0f - value) * toolRange * 0.01f;
						displayText = PaintFactory.formatInt(new StringBuilder(),
								AppUtils.roundToInt(value), "%");
						break;
				}
				strengthIndex = paramIndex - 2;
				break;

			default:
				// With an unknown tool there are no tool sliders, so index 0 is strength.
				strengthIndex = paramIndex;
				break;
		}

		// Strength is written only in the default mode, matching showToolPanel, which leaves the
		// strength slider without a range in other modes.
		if (editMode == DEFAULT_MODE && strengthIndex == 0) {
			historyManager.brush.strength = GeometryUtil.maxStrength * value * 0.01f;
			displayText = PaintFactory.formatFloat(value, new StringBuilder(), "%");
		}

		// Tools whose inner switch has no default leave the text null for an unmatched index, and
		// then no label is touched.
		if (displayText != null) {
			((SliderBinding) adjustmentGroup.sliders.get(paramIndex)).setValueText(displayText);
		}
	}


	/**
	 * With forceFullUpdate set, this compares the applied settings with the edited ones, records
	 * the old state as preview data when history is enabled, commits the edits, and runs the work
	 * in the background. Without it, the last overlay is reloaded and shown again directly.
	 */
	public final void refreshPreview(boolean forceFullUpdate) {
		// Cached snapshots are dropped on both paths, so none can outlive a settings change.
		baseSnapshot = null;
		bitmapD = null;
		bitmapE = null;
		bitmapF = null;

		if (forceFullUpdate) {
			// bit 1: mode settings, bit 2: tool state, bit 4: paint settings or selected tool
			int paramFlags = 0;
			boolean needsReload = false;
			if (adjustParams.left != adjustValues.left ||
					adjustParams.top != adjustValues.top ||
					adjustParams.right != adjustValues.right ||
					adjustParams.bottom != adjustValues.bottom ||
					adjustParams.rotation != adjustValues.rotation ||
					adjustParams.flip != adjustValues.flip) {
				needsReload = true;
			}

			// Geometry or blend changes need the full state including the base image, so they take
			// priority over flags 2 and 4.
			if (needsReload || adjustParams.blend != adjustValues.blend) {
				paramFlags |= 1;
			}


			// The non-short-circuit | calls every differsFrom. The result is the same as with ||,
			// but any side effects of differsFrom always run.
			if (brushParams2.brush.differsFrom(historyManager.brush)
					| brushParams2.color.differsFrom(historyManager.color)
					| brushParams2.size.differsFrom(historyManager.size)
					| brushParams2.density.differsFrom(historyManager.density)
					| brushParams2.shine.differsFrom(historyManager.shine)
					| brushParams2.sparkle.differsFrom(historyManager.sparkle)
					| brushParams2.outline.differsFrom(historyManager.outline)
					| brushParams2.shadow.differsFrom(historyManager.shadow)
					| brushParams2.gradient.differsFrom(historyManager.gradient)
					| brushParams2.texture.differsFrom(historyManager.texture)
					| brushParams2.rotation.differsFrom(historyManager.rotation)) {
				paramFlags |= 2;
			}

			boolean toolChanged = false;
			if (((BrushSettings) actionQueue.spray).differsFrom((BrushSettings) editTools.spray) ||
					actionQueue.erase.differsFrom(editTools.erase) ||
					((BrushSettings) actionQueue.grayscale).differsFrom((BrushSettings) editTools.grayscale)) {
				toolChanged = true;
			}

			ColorValues colorvelA = (ColorValues) actionQueue.sepia;
			ColorValues colorvelB = (ColorValues) editTools.sepia;
			boolean colorChanged = colorvelA.amount != colorvelB.amount ||
					colorvelA.hardness != colorvelB.hardness ||
					colorvelA.hue != colorvelB.hue ||
					colorvelA.saturation != colorvelB.saturation ||
					colorvelA.brightness != colorvelB.brightness ||
					colorvelA.contrast != colorvelB.contrast ||
					colorvelA.tint != colorvelB.tint;

			EffectValues effectA = (EffectValues) actionQueue.blur;
			EffectValues effectB = (EffectValues) editTools.blur;
			boolean effectChanged = effectA.amount != effectB.amount ||
					effectA.hardness != effectB.hardness ||
					effectA.radius != effectB.radius ||
					effectA.angle != effectB.angle ||
					effectA.offsetX != effectB.offsetX ||
					effectA.offsetY != effectB.offsetY ||
					effectA.scale != effectB.scale ||
					effectA.spread != effectB.spread;

			// Sepia and blur changes are folded into toolChanged, so they raise bit 4 just as the
			// brush-type tools do.
			if (toolChanged || colorChanged || effectChanged) {
				toolChanged = true;
			}

			if (toolChanged ||
					((BrushSettings) actionQueue.mosaic).differsFrom((BrushSettings) editTools.mosaic) ||
					((BrushSettings) actionQueue.spoidon).differsFrom((BrushSettings) editTools.spoidon) ||
					((BrushSettings) actionQueue.point).differsFrom((BrushSettings) editTools.point) ||
					((BrushSettings) actionQueue.line).differsFrom((BrushSettings) editTools.line)) {
				paramFlags |= 4;
			}

			if (brushState.tool != bufferB.tool) {
				paramFlags |= 4;
			}

			// Old state is offered only when history is enabled; the commit happens either way.
			boolean hasPendingEdits = editState.historyEnabled;

			if ((paramFlags & 1) != 0) {
				if (hasPendingEdits) {
					// State files 4 and 5 hold the base and overlay. The full encoding needs both,
					// while the compact one needs only the overlay.
					BitmapBuffer baseBuffer = AppUtils.loadStateFile(this,
							FileNames.stateFiles[4]);
					BitmapBuffer overlayBuffer = AppUtils.loadStateFile(this,
							FileNames.stateFiles[5]);

					offerPreviewData(AppUtils.encodeFullState(brushState,
							adjustParams,
							brushParams2,
							actionQueue,
							baseBuffer,
							overlayBuffer
					));
				}

				// The commit must run after encoding, because the encoders read the old applied
				// values before they are overwritten.
				adjustParams.copyFrom(adjustValues);
				historyManager.copyTo(brushParams2);
				brushState.tool = bufferB.tool;
				editTools.copyTo(actionQueue);
			} else if ((paramFlags & 6) != 0) {
				if (hasPendingEdits) {
					offerPreviewData(AppUtils.encodeCompactState(brushState,
							brushParams2,
							actionQueue,
							AppUtils.loadStateFile(this, FileNames.stateFiles[5])
					));
				}

				adjustParams.copyFrom(adjustValues);
				historyManager.copyTo(brushParams2);
				brushState.tool = bufferB.tool;
				editTools.copyTo(actionQueue);
			}


			// The background task runs even when no flag is set, so a forced refresh always
			// reprocesses.
			showProgress(getString(jp.eltabex.android.glittereditor.R.string.msg_processing), false);
			(new ActivityTask(this, 0)).execute(new Void[]{null, null, null});

		} else {
			bitmapB = AppUtils.loadStateFile(this, FileNames.stateFiles[5]);


			float blend = adjustParams.blend;
			// A positive blend uses layer mode 2 with that weight; otherwise the layer is reset to
			// mode 0 at full weight.
			if (blend > 0.0f) {
				renderer.setLayerParams(0, 2, blend);
			} else {
				renderer.setLayerParams(0, 0, 1.0f);
			}


			// applyEdits(false) uploads the reloaded overlay without setting the tile bit, then
			// updateLayers refreshes everything.
			applyEdits(false);
			updateLayers(true, true, true);
		}
	}



}
