package jp.eltabex.android.glittereditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import anim.AnimationUtil;

import bitmap.BitmapBuffer;

import brush.BrushSpec;
import app.brush.ImageFilter;
import app.brush.PatternPickerView;
import app.brush.ShapeToolListener;
import app.brush.ShapeToolView;
import app.brush.ToolListener;
import app.brush.ToolPanelView;

import consent.ConsentManager;

import app.core.EditCanvasView;
import app.core.ProgressListener;

import effects.EffectTable;

import fireworks.FireworkCallback;
import fireworks.FireworkListener;
import app.fireworks.FireworkRenderer;
import app.fireworks.GestureListener;

import geometry.GeometryUtil;

import images.ImageDecoder;

import media.MediaUtil;

import paint.PaintParams;

import app.settings.AppSettings;
import app.settings.GameSettings;
import app.settings.ImageInfo;
import app.settings.ModeState;
import settings.SettingsListener;
import app.settings.SettingsView;
import app.settings.ToolState;

import app.task.ActivityTask;
import tasks.AnimationEndListener;
import app.task.DelayedAction;
import app.task.ReviewDialogListener;

import text.StringUtils;

import util.ViewUtils;

import java.util.Timer;
import java.util.concurrent.Semaphore;
import app.crop.ChangeListener;
import app.crop.EditorCallback;
import app.crop.HintHost;
import app.crop.HintOverlay;
import app.crop.MenuBarView;
import app.crop.PolygonTool;
import app.crop.ResultHandler;
import app.crop.SaveManager;
import app.crop.ToolbarLayout;

import app.ui.ActionListener;
import app.ui.ButtonRow;
import app.ui.ColorListener;
import ui.ColorScheme;
import app.ui.HistoryListener;
import ui.IconButton;
import app.ui.ItemSelectListener;
import app.ui.ItemStripLayout;
import ui.PanelListener;
import app.ui.ResultListener;
import app.ui.SelectableScrollView;
import ui.SliderItem;
import app.ui.SlotPanel;
import ui.SlotRow;
import app.ui.ToolSelectListener;
import app.ui.ValueChangeListener;

/**
 * Editor screen: it implements the listener and callback interfaces of its own panels, tools and
 * renderer, so those components report back directly to this activity.
 */
public class MainActivity extends Activity
        implements View.OnTouchListener, ResultListener, ColorListener,
        ValueChangeListener, ToolSelectListener, ResultHandler,
        ActionListener, ProgressListener, ChangeListener,
        PolygonTool, ImageFilter, ShapeToolListener,
        ItemSelectListener, GestureListener, FireworkListener,
        FireworkCallback, HintHost, ToolListener,
        PanelListener, HistoryListener, EditorCallback, SettingsListener {

    /**
     * Selected tab: 1, 2 or 3, or -1 when no tab panel is open; switchTab is the only place that
     * writes it.
     */
    public int currentMode = 1;

    public LinearLayout adContainer = null;
    public FrameLayout canvasFrame = null;
    public LinearLayout adLayout = null;
    public ToolbarLayout activeSession = null;
    public ItemStripLayout blurOptionsBar = null;
    public ItemStripLayout bottomPanel = null;
    public ItemStripLayout sidePanel = null;
    public ItemStripLayout blurTintOptionsBar = null;
    public SelectableScrollView effectLayer = null;
    public ButtonRow buttonBar = null;
    public SlotPanel adjustmentGroup = null;
    public MenuBarView backgroundView = null;
    public View hintView = null;
    public EditCanvasView renderer;
    public ConsentManager consentManager;

    public final Point screenSize = new Point(0, 0);
    public int flags = 0;
    public ColorScheme settings = new ColorScheme();
    public final AppSettings editState = new AppSettings();
    public final ImageInfo adjustState = new ImageInfo();
    public boolean isDirty = false;
    public boolean isSaving = false;
    public boolean isLoading = false;
    /**
     * Single permit guarding the background render task; scheduleRender coalesces requests while
     * the permit is held.
     */
    public final Semaphore renderLock = new Semaphore(1);
    public final Semaphore dataLock = new Semaphore(1);
    public final SaveManager fileCache = new SaveManager();
    public Timer autoSaveTimer = null;
    public final ModeState adjustParams = new ModeState(0);
    public final ModeState adjustValues = new ModeState(0);
    public final ToolState brushParams2 = new ToolState();
    public final ToolState historyManager = new ToolState();
    public final PaintParams actionQueue = new PaintParams();
    public final PaintParams editTools = new PaintParams();
    public final ImageDecoder brushState = new ImageDecoder();
    public final ImageDecoder bufferB = new ImageDecoder();
    public final PointF lastTouch = new PointF();
    public final GameSettings brushParams = new GameSettings();
    public final FireworkRenderer cropState = new FireworkRenderer();
    public PatternPickerView brushController = null;
    public ToolPanelView animator = null;
    public ProgressDialog progressDialog = null;
    public ShapeToolView billingHelper = null;
    public BitmapBuffer baseBitmapSize = null;
    public BitmapBuffer baseSnapshot = null;
    public BitmapBuffer bitmapE = null;
    public BitmapBuffer bitmapF = null;
    public BitmapBuffer bitmapG = null;
    public BitmapBuffer bitmapH = null;
    public final BitmapBuffer sourceImage = new BitmapBuffer();
    public final BitmapBuffer redoBitmap = new BitmapBuffer();
    public int brushMode = 0;
    public HintOverlay confirmView = null;
    public int activePointer = -1;
    public int lastX = -1;
    public int lastPointerId = -1;
    public int currentFxIndex = 0;
    public SettingsView curveTool = null;

    /**
     * Fills the six adjustment sliders from adjustValues and sizes the panel to sit just above
     * blurTintOptionsBar. The slider position is the stored value scaled to its range, and the
     * label is that position shifted so the neutral point reads 0%.
     */
    public final void updateAdjustLabels() {
        SliderItem[] items = new SliderItem[6];
        String[] texts = new String[6];
        for (int idx = 0; idx < 6; idx++) {
            items[idx] = new SliderItem();
            // Indices outside 0..5 map to -1, which takes the default branch and leaves an empty,
            // zero-range slider.
            int fxType = (idx >= 0 && idx < 6) ? EffectTable.fxTypes[idx] : -1;
            switch (fxType) {
                case 0:
                    items[idx].weight = 100.0f;
                    items[idx].position = ViewUtils.roundToInt(adjustValues.brightness * 100.0f);
                    // Brightness 0.5 gives position 50, and (50 - 50) * 2 = 0%; position 100 reads
                    // 100%.
                    texts[idx] = ViewUtils.roundToInt((items[idx].position - 50.0f) * 2.0f) + "%";
                    break;
                case 1:
                    items[idx].weight = 200.0f;
                    // Contrast is stored as position / 200, so 0.5 gives position 100, which reads
                    // 0%.
                    items[idx].position = ViewUtils.roundToInt(adjustValues.contrast * 200.0f);
                    texts[idx] = ViewUtils.roundToInt(items[idx].position - 100.0f) + "%";
                    break;
                case 2:
                    items[idx].weight = 200.0f;
                    items[idx].position = ViewUtils.roundToInt(adjustValues.saturation * 100.0f);
                    texts[idx] = ViewUtils.roundToInt(items[idx].position - 100.0f) + "%";
                    break;
                case 3:
                    items[idx].weight = 200.0f;
                    // Temperature is stored centered on 0, so -0.3 gives position 70, which reads
                    // -30%.
                    items[idx].position = ViewUtils.roundToInt(adjustValues.temperature * 100.0f) + 100;
                    texts[idx] = ViewUtils.roundToInt(items[idx].position - 100.0f) + "%";
                    break;
                case 4:
                    items[idx].weight = 50.0f;
                    // Tint runs over a 50-step range centered on 25, so a stored 0.1 gives
                    // position 35. The label 0.1 / 25 * 10000 = 40% matches setAdjustValue's (35 -
                    // 25) / 25 * 100.
                    items[idx].position = ViewUtils.roundToInt(adjustValues.tint * 100.0f) + 25;
                    texts[idx] = ViewUtils.roundToInt(adjustValues.tint / 25.0f * 10000.0f) + "%";
                    break;
                case 5:
                    items[idx].weight = 100.0f;
                    items[idx].position = ViewUtils.roundToInt(adjustValues.whitening * 100.0f);
                    texts[idx] = StringUtils.formatPercent(new StringBuilder(), (int) items[idx].position, "%");
                    break;
                default:
                    items[idx].weight = 0.0f;
                    items[idx].position = 0.0f;
                    texts[idx] = "";
                    break;
            }
        }
        // These label ids are indexed by slot, not by fxType, so they must stay in the same order
        // as EffectTable.fxTypes.
        int[] fxStrings = {R.string.fx_contrast, R.string.fx_brightness, R.string.fx_saturation, R.string.fx_temperature, R.string.fx_tint, R.string.fx_whitening};
        String[] labels = new String[6];
        for (int idx = 0; idx < labels.length; idx++) {
            labels[idx] = getString(fxStrings[idx]);
        }
        int panelHeight = adjustmentGroup.bindItems(6, items, labels, texts);
        // The panel's bottom edge sits on the top of blurTintOptionsBar: top = screen height -
        // panel height - bar height.
        ViewUtils.setTopAndHeight(adjustmentGroup, screenSize.y - panelHeight - ViewUtils.getViewHeight(blurTintOptionsBar), panelHeight);
    }

    /**
     * A selectedIndex2 below 0 means no current selection, so the previous index is restored
     * instead. The controls stay disabled after this call while the panel is shown.
     */
    public final void restoreEffectState() {
        currentFxIndex = animator.selectedIndex2 < 0 ? animator.previousIndex : animator.selectedIndex2;
        setFillEnabled(brushParams.fillMode);
        setFilterMode(brushParams.filterMode);
        setControlsEnabled(false);
        setPanelVisible(true);
    }

    /**
     * The inverse of updateAdjustLabels: converts a slider position back into the stored value and
     * refreshes only that row's text. Unknown types leave the text empty, so no row is touched.
     */
    public final void setAdjustValue(float value, int idx) {
        int fxType = (idx >= 0 && idx < 6) ? EffectTable.fxTypes[idx] : -1;
        String text = "";
        switch (fxType) {
            case 0:
                adjustValues.brightness = value / 100.0f;
                text = StringUtils.formatPercent(new StringBuilder(), ViewUtils.roundToInt((value - 50.0f) * 2.0f), "%");
                break;
            case 1:
                adjustValues.contrast = value / 200.0f;
                text = StringUtils.formatPercent(new StringBuilder(), ViewUtils.roundToInt(value - 100.0f), "%");
                break;
            case 2:
                adjustValues.saturation = value / 100.0f;
                text = StringUtils.formatPercent(new StringBuilder(), ViewUtils.roundToInt(value - 100.0f), "%");
                break;
            case 3:
                // Position 100 is neutral, so 130 stores 0.3 and reads 30%.
                adjustValues.temperature = (value - 100.0f) / 100.0f;
                text = StringUtils.formatPercent(new StringBuilder(), ViewUtils.roundToInt(value - 100.0f), "%");
                break;
            case 4:
                adjustValues.tint = (value - 25.0f) / 100.0f;
                // Position 25 is neutral, so 50 stores 0.25 and reads 100%.
                text = StringUtils.formatPercent(new StringBuilder(), ViewUtils.roundToInt((value - 25.0f) / 25.0f * 100.0f), "%");
                break;
            case 5:
                adjustValues.whitening = value / 100.0f;
                text = StringUtils.formatPercent(new StringBuilder(), ViewUtils.roundToInt(value), "%");
                break;
        }
        if (!text.isEmpty()) {
            ((SlotRow) adjustmentGroup.rows.get(idx)).setValueText(text);
        }
    }

    /**
     * Requests a re-render for the slider at index. Whitening is pushed to layers 0 and 2 first,
     * so the render picks it up; at 0 those layers go back to mode 0 at full strength.
     */
    public final void scheduleRender(int index) {
        if (((index >= 0 && index < 6) ? EffectTable.fxTypes[index] : -1) == 5) {
            if (adjustValues.whitening > 0.0f) {
                renderer.setLayerParams(0, 2, adjustValues.whitening);
                renderer.setLayerParams(2, 2, adjustValues.whitening);
            } else {
                renderer.setLayerParams(0, 0, 1.0f);
                renderer.setLayerParams(2, 0, 1.0f);
            }
        }
        // A render is already running, so this request becomes one delayed retry 100 ms later.
        // isDirty keeps that to a single pending post, and it is set from postDelayed's success
        // result.
        if (renderLock.availablePermits() == 0) {
            if (!isDirty) {
                isDirty = new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(this, 5), 100L);
            }
            return;
        }
        try {
            // The permit is meant to be given back by ActivityTask when it finishes; on interrupt
            // it and isLoading are rolled back here.
            renderLock.acquire();
            isLoading = true;
            new ActivityTask(this, 2).execute(null, null, null);
        } catch (InterruptedException ignored) {
            renderLock.release();
            isLoading = false;
        }
    }

    public final void setControlsEnabled(boolean enabled) {
        activeSession.setButtonsEnabled(enabled);
        sidePanel.setItemsEnabled(enabled);
        bottomPanel.setItemsEnabled(enabled);
        renderer.touchState.enabled = enabled;
        blurOptionsBar.setItemsEnabled(enabled);
        ViewUtils.setEnabledState(billingHelper, enabled);
        // Undo and redo button states are only refreshed when controls become enabled, because
        // disabling must not reactivate them.
        if (enabled) updateProgressTabs();
    }

    /**
     * Renders a layer into a copy of src, writes the result back into src and shows it in renderer
     * layer 1. A data size change needs a full bitmap replace (mode 1); an equal size only copies
     * the pixels (mode 2).
     */
    public final void updateLayerBitmap(int layer, PaintParams params, BitmapBuffer src, BitmapBuffer dst, float alpha) {
        BitmapBuffer tempBuffer = new BitmapBuffer();
        tempBuffer.copyFrom(src);
        ViewUtils.renderLayer(this, layer, params, tempBuffer, dst, alpha);
        src.copyFrom(tempBuffer);
        BitmapBuffer currentBitmap = renderer.getLayer(1).bitmap;
        if (currentBitmap.dataLength() != tempBuffer.data.length) {
            renderer.layers.setBitmap(1, tempBuffer, tempBuffer.scale);
            renderer.updateLayer(1, 1);
        } else {
            currentBitmap.copyDataFrom(tempBuffer);
            renderer.updateLayer(1, 2);
        }
    }

    /**
     * Toggles a tab: unless keepTab is set, choosing the tab that is already open closes it (-1).
     * Any other value also closes the panels. Both panels are detached first, so at most one is
     * attached afterwards.
     */
    public final void switchTab(int tabIndex, boolean keepTab) {
        if (!keepTab) {
            switch (tabIndex) {
                case 1:
                    tabIndex = (currentMode != 1) ? 1 : -1;
                    break;
                case 2:
                    tabIndex = (currentMode != 2) ? 2 : -1;
                    break;
                case 3:
                    tabIndex = (currentMode != 3) ? 3 : -1;
                    break;
                default:
                    tabIndex = -1;
                    break;
            }
        }
        blurTintOptionsBar.setItemColor(1, settings.normalColor);
        blurTintOptionsBar.setItemColor(2, settings.normalColor);
        blurTintOptionsBar.setItemColor(3, settings.normalColor);
        // Item 2's icon also changes with selection, not only its color.
        blurTintOptionsBar.setItemIcon(2, (tabIndex == 2) ? 0 : 2, (tabIndex == 2) ? settings.selectedColor : settings.normalColor);
        ViewUtils.detachFromParent(effectLayer);
        ViewUtils.detachFromParent(adjustmentGroup);
        if (tabIndex != -1) {
            blurTintOptionsBar.setItemColor(tabIndex, settings.selectedColor);
            switch (tabIndex) {
                case 1:
                    updateAdjustLabels();
                    ViewUtils.addChildView(canvasFrame, adjustmentGroup);
                    break;
                case 2:
                    showToolPanel();
                    ViewUtils.addChildView(canvasFrame, adjustmentGroup);
                    break;
                case 3:
                    ViewUtils.addChildView(canvasFrame, effectLayer);
                    break;
            }
        }
        currentMode = tabIndex;
    }

    public final void setSliderActive(boolean active) {
        // Layer 1's fourth parameter follows the selected effect's value before the tool state is
        // refreshed.
        int effectIndex = EffectTable.toIndex(bufferB.offsetY);
        renderer.layers.getParams(1).values[3] = editTools.getValue(effectIndex);
        isSaving = active;
        refreshToolState();
    }

    /**
     * mode -1 hides button 1. mode 0 shows it with accent base and selected paint. Any other mode
     * swaps the colors but leaves the visibility as it was.
     */
    public final void updateToggleButtons(int mode) {
        if (mode == -1) {
            buttonBar.setButtonHidden(1, true);
        } else if (mode == 0) {
            buttonBar.setButtonHidden(1, false);
            buttonBar.setBaseColor(settings.accentColor);
            buttonBar.setButtonPaint(ViewUtils.createPaint(settings.selectedColor), 1);
        } else {
            buttonBar.setBaseColor(settings.selectedColor);
            buttonBar.setButtonPaint(ViewUtils.createPaint(settings.accentColor), 1);
        }
    }

    /**
     * touchMode -2 is ignored. 0 only live-updates layer 1 while dragging. -1 also updates it and
     * then commits the active state. Other modes only commit.
     */
    public final void handleSliderSelect(int touchMode, boolean active) {
        switch (touchMode) {
            case -2:
                break;
            case -1:
            case 0:
                int effectIndex = EffectTable.toIndex(bufferB.offsetY);
                renderer.layers.getParams(1).values[3] = editTools.getValue(effectIndex);
                if (touchMode == 0) {
                    renderer.updateLayer(1, 2);
                    renderer.requestRender();
                    return;
                }
                isSaving = active;
                refreshToolState();
                break;
            default:
                isSaving = active;
                refreshToolState();
                break;
        }
    }

    /**
     * Rebuilds the compact list of chosen pattern entries from the bit set. Entry k of the first
     * packed int is bit k; only 40 entries exist, so bits past index 39 are ignored. The count of
     * set bits becomes colorCount.
     */
    public final void rebuildPixelMask(boolean updateColors) {
        FireworkRenderer fireworks = cropState;
        byte[][] pixels = fireworks.selectedPatterns;
        int[] colorMap = fireworks.selectedIndices;
        byte[][] colorTable = fireworks.patterns;
        int pixelCount = 0;
        int totalPixels = 0;
        // Each int holds the selection bits of 32 colors; only the first 40 colors are used.
        for (int packed : brushParams.selectedColors) {
            for (int bit = 0; bit < 32; bit++) {
                if ((packed & 1 << bit) != 0) {
                    pixels[pixelCount] = colorTable[totalPixels];
                    colorMap[pixelCount] = totalPixels;
                    ++pixelCount;
                }
                // Reaching the 40th entry must stop both loops; the outer check below ends the
                // outer one.
                if (++totalPixels >= 40) {
                    break;
                }
            }
            if (totalPixels >= 40) {
                break;
            }
        }
        brushParams.colorCount = pixelCount;
        if (updateColors) {
            animator.trackGrid.setColors(brushParams.selectedColors);
        }
    }

    // 画像読込
    public final void loadImage() {
        // Mask 1 puts a fresh opaque cover view over the canvas while loading.
        updateOverlay(1);
        ViewUtils.addChildView(canvasFrame, hintView);
        renderer.setLayerVisible(0, true);
        renderer.setLayerVisible(1, true);
        renderer.setLayerVisible(4, true);
        renderer.setLayerVisible(3, true);
        renderer.setLayerVisible(2, true);
        showMessage(getString(R.string.msg_load_image_2), false);
        new ActivityTask(this, 4).execute(null, null, null);
    }

    /**
     * Copies a preset into brushParams. A pointIndex outside presetPoints gives a null point, so
     * the preset must carry a valid index. Both selection words are copied before applyMode,
     * because applyMode rebuilds the pattern list from them.
     */
    public final void applyPresetSettings(BrushSpec preset) {
        if (preset == null) return;
        FireworkRenderer fireworks = cropState;
        int pointIndex = preset.pointIndex;
        Point colorPoint = (pointIndex >= 0 && pointIndex < fireworks.presetPoints.length) ? fireworks.presetPoints[pointIndex] : null;
        int cellX = colorPoint.x;
        brushParams.cellX = cellX;
        int cellY = brushParams.cellY = colorPoint.y;
        brushParams.size = preset.size;
        brushParams.density = preset.density;
        brushParams.speed = preset.speed;
        brushParams.angle = preset.angle;
        brushParams.selectedColors[0] = preset.lowColorBits;
        brushParams.selectedColors[1] = preset.highColorBits;
        brushParams.shape = preset.shape;
        brushParams.fillMode = preset.fillMode;
        brushParams.filterMode = preset.filterMode;
        brushParams.glowLevel = preset.glowLevel;
        brushParams.sparkleLevel = preset.sparkleLevel;
        brushParams.twinkle = preset.twinkle;
        // The rotation is reset rather than taken from the preset.
        brushParams.rotation = 0;
        brushParams.spacing = preset.spacing;
        brushParams.opacity = preset.opacity;
        brushParams.blur = preset.blur;
        fireworks.selectedCell = fireworks.grid[cellX][cellY];
        applyMode(preset.toolType);
    }

    /**
     * Resets offsets, adjustment parameters and state, and then returns to the tool menu.
     */
    public final void resetCanvas() {
        brushState.offsetX = 0;
        brushState.offsetY = 0;
        adjustParams.reset();
        resetState();
        ensureGlView();
        if (backgroundView != null) {
            backgroundView.reset();
            backgroundView.layoutItems(ViewUtils.getViewWidth(canvasFrame), ViewUtils.getViewHeight(canvasFrame));
        }
        renderer.resetView();
    }

    /**
     * The tool type only switches tools in edit modes 0 and 1, and the mapping is inverted: type 0
     * selects tool 1. The cell and pattern list are refreshed in every mode.
     */
    public final void applyMode(int mode) {
        switch (brushParams.editMode) {
            case 0:
            case 1:
                switch (mode) {
                    case 0:
                        selectTool(1);
                        break;
                    case 1:
                        selectTool(0);
                        break;
                }
                break;
        }
        selectCell(brushParams.cellX, brushParams.cellY, true);
        rebuildPixelMask(true);
    }

    /**
     * Maps a layer control event to an action. For most layers, subTypes 0 and 1 are slider events
     * and subType - 2 == 0 is the action; layer 2 shifts by 1 instead. An action with subType -2
     * is dropped.
     */
    public final void onLayerChanged(boolean visible, int matrixType, int layer, int subType) {
        boolean affectsRendering = false;
        int adjustedType = subType;
        switch (layer) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 8:
                affectsRendering = (subType == 0 || subType == 1);
                adjustedType = subType - 2;
                break;
            case 2:
                affectsRendering = (subType == 0);
                adjustedType = subType - 1;
                break;
            case 5:
                affectsRendering = (subType == 0 || subType == 1);
                adjustedType = subType - 2;
                break;
            case 6:
                affectsRendering = (subType == 0 || subType == 1);
                adjustedType = subType - 2;
                break;
            case 7:
                affectsRendering = (subType == 0 || subType == 1);
                adjustedType = subType - 2;
                break;
        }
        boolean isAction = (matrixType == 0 && adjustedType == 0);
        if (isAction) {
            if (subType != -2) {
                isSaving = visible;
                refreshPreview();
            }
        } else if (affectsRendering) {
            handleSliderSelect(subType, visible);
        }
    }

    /**
     * With no undo steps, or no redo steps, any pending autosave timer is cancelled and cleared.
     */
    public final void updateProgressTabs() {
        if (fileCache.undoCount > 0) {
            activeSession.undoButton.active = true;
            activeSession.undoButton.invalidate();
        } else {
            activeSession.undoButton.active = false;
            activeSession.undoButton.invalidate();
            if (autoSaveTimer != null) {
                autoSaveTimer.cancel();
                autoSaveTimer = null;
            }
        }
        if (fileCache.redoCount > 0) {
            activeSession.redoButton.active = true;
            activeSession.redoButton.invalidate();
        } else {
            activeSession.redoButton.active = false;
            activeSession.redoButton.invalidate();
            if (autoSaveTimer != null) {
                autoSaveTimer.cancel();
                autoSaveTimer = null;
            }
        }
    }

    /**
     * Same as updateLayerBitmap, but through a geometric transform scaled by strength *
     * outputScale. On an equal size it replaces the bitmap in place.
     */
    public final void applyAdjustments(ToolState toolState, ModeState modeState, BitmapBuffer refFrame, BitmapBuffer srcFrame,
                   BitmapBuffer dstFrame, float outputScale) {
        BitmapBuffer tempBuffer = new BitmapBuffer();
        tempBuffer.copyFrom(refFrame);
        GeometryUtil.transformLayer(this, tempBuffer, srcFrame, tempBuffer, modeState.buildMatrix(), modeState, toolState.config.strength * outputScale, null);
        dstFrame.copyFrom(tempBuffer);
        if (renderer.getLayer(1).bitmap.dataLength() != tempBuffer.data.length) {
            renderer.layers.setBitmap(1, tempBuffer, tempBuffer.scale);
            renderer.updateLayer(1, 1);
        } else {
            renderer.replaceBitmap(1, tempBuffer, tempBuffer.scale);
            renderer.updateLayer(1, 2);
        }
    }

    public final void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.XPAAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), new ReviewDialogListener(this, 5));
        AlertDialog alertDialog = builder.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
        // The negative button is looked up although no negative button is set here.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(false);
    }

    /**
     * Rebuilds layers 2 and 1 from baseSnapshot with the current adjustments. allowRecycle or a
     * size mismatch forces a full bitmap reset (mode 1); otherwise they are replaced in place
     * (mode 2). deferUpdate leaves bitmapE and bitmapF untouched.
     */
    public final void commitHistory(boolean deferUpdate, boolean allowRecycle) {
        int operationType = 0;
        BitmapBuffer workingBitmap = renderer.getLayer(2).bitmap;
        BitmapBuffer transformBuffer = new BitmapBuffer();
        BitmapBuffer resultBuffer = new BitmapBuffer();
        float effectiveScale = adjustState.scale;
        transformBuffer.copyFrom(baseSnapshot);
        resultBuffer.copyFrom(baseSnapshot);
        if (allowRecycle || transformBuffer.data.length != workingBitmap.dataLength()) {
            operationType = 1;
        }
        GeometryUtil.transformLayer(this, transformBuffer, bitmapE, resultBuffer, adjustValues.buildMatrix(), adjustValues, historyManager.config.strength * effectiveScale, null);
        if (!deferUpdate) {
            bitmapE.copyFrom(resultBuffer);
            MediaUtil.copyBuffer(this, bitmapF, bitmapE);
        }
        if (operationType != 0) {
            renderer.layers.setBitmap(2, transformBuffer, transformBuffer.scale);
            renderer.layers.setBitmap(1, resultBuffer, resultBuffer.scale);
            renderer.updateLayer(2, 1);
            renderer.updateLayer(1, 1);
        } else {
            renderer.replaceBitmap(2, transformBuffer, transformBuffer.scale);
            renderer.replaceBitmap(1, resultBuffer, resultBuffer.scale);
            renderer.updateLayer(2, 2);
            renderer.updateLayer(1, 2);
        }
    }

    /**
     * Builds the tool menu only once, after clearing the layers and loading the saved project. The
     * editing panels are detached every time.
     */
    public final void ensureGlView() {
        if (backgroundView == null) {
            renderer.clearLayers();
            setControlsEnabled(false);
            boolean hasData = loadProject();
            int currentWidth = ViewUtils.getViewWidth(canvasFrame);
            int availableHeight = ViewUtils.getViewHeight(canvasFrame);
            backgroundView = ViewUtils.createToolMenu(this, editState, currentWidth, availableHeight, hasData);
            ViewUtils.addChildView(canvasFrame, backgroundView);
        }
        ViewUtils.detachFromParent(blurOptionsBar);
        ViewUtils.detachFromParent(activeSession);
        ViewUtils.detachFromParent(sidePanel);
        ViewUtils.detachFromParent(bottomPanel);
    }

    /**
     * Bit 4 removes the cover and wins over the other bits. Bit 1 recreates the cover above the
     * renderer. Bit 2 animates the existing cover over 600 ms.
     */
    public final void updateOverlay(int cellMask) {
        if ((cellMask & 4) != 0) {
            ViewUtils.detachFromParent(hintView);
            hintView = null;
            return;
        }
        Point size = screenSize;
        if ((cellMask & 1) != 0) {
            ViewUtils.detachFromParent(hintView);
            hintView = new View(this);
            hintView.setLayoutParams(new FrameLayout.LayoutParams(size.x, size.y));
            hintView.setBackgroundColor(settings.backgroundColor);
            ViewUtils.addViewAfter(canvasFrame, hintView, renderer);
        }
        if (hintView != null && (cellMask & 2) != 0) {
            AnimationUtil.runAnimation(canvasFrame, renderer, size, true, 600L, null, null,
                    new View[]{hintView}, new int[]{2},
                    new AnimationEndListener(this, 5));
        }
    }

    public final void showPermissionSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.XPAAlertDialogStyle);
        builder.setTitle(getString(R.string.title_permissions_setting));
        builder.setMessage(getString(R.string.msg_permissions_setting));
        builder.setPositiveButton(getString(R.string.button_setting), new ReviewDialogListener(this, 17));
        builder.setNegativeButton(getString(R.string.cancel), new ReviewDialogListener(this, 16));
        AlertDialog alertDialog = builder.show();
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setSoundEffectsEnabled(false);
    }

    @Override
    public final void onItemSelected(SelectableScrollView view, int index) {
        selectEffectItem(index);
    }
}
