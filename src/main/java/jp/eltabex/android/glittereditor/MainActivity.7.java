package jp.eltabex.android.glittereditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import anim.PanelAnimator;

import brush.BoardView;
import brush.ColorPicker;
import app.brush.ImageFilter;
import app.brush.PatternPickerView;
import app.brush.ShapeToolListener;
import app.brush.ShapeToolView;
import app.brush.ToolListener;

import app.core.EditCanvasView;
import app.core.ProgressListener;
import app.core.Sprite;

import app.settings.GameSettings;
import app.settings.ImageInfo;
import app.settings.ModeState;
import settings.SettingsListener;
import settings.ShapeSpec;
import app.settings.ToolState;

import fireworks.FireworkListener;
import fireworks.FireworkObserver;
import app.fireworks.FireworkRenderer;
import app.fireworks.GestureListener;
import app.fireworks.SmudgeBrush;

import common.Dimens;

import decode.ImageDecoder;

import paint.PaintParams;

import file.FileNames;

import buffer.BitmapBuffer;

import math.ColorMath;
import math.GeometryUtil;

import app.image.AppUtils;

import task.DelayedAction;
import task.FadeAction;
import task.RefreshTask;

import app.crop.ChangeListener;
import app.crop.EditorCallback;
import app.crop.HintHost;
import app.crop.PolygonTool;
import app.crop.ResultHandler;
import crop.SpriteFile;
import app.crop.ToolbarLayout;

import app.ui.ActionListener;
import app.ui.AnimatedItem;
import app.ui.ColorListener;
import ui.ColorScheme;
import app.ui.EditorPanel;
import app.ui.HistoryListener;
import app.ui.ItemSelectListener;
import app.ui.ItemStripLayout;
import ui.PaletteListener;
import ui.PatternCell;
import app.ui.ResultListener;
import app.ui.SlotPanel;
import app.ui.TabBarView;
import app.ui.ToolSelectListener;
import app.ui.ValueChangeListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.Semaphore;

public class MainActivity extends Activity implements
        View.OnTouchListener,
        ResultListener,
        ColorListener,
        ValueChangeListener,
        ToolSelectListener,
        ResultHandler,
        ActionListener,
        ProgressListener,
        ChangeListener,
        PolygonTool,
        ImageFilter,
        ShapeToolListener,
        ItemSelectListener,
        GestureListener,
        FireworkListener,
        FireworkObserver,
        HintHost,
        ToolListener,
        PaletteListener,
        HistoryListener,
        EditorCallback,
        SettingsListener {

    public static final int REQUEST_CODE = 1;

    public EditCanvasView renderer;
    public boolean hasAdPlacement = true;
    public boolean adLoadFailed = false;
    public int appMode = 1;
    public final Point screenSize = new Point(0, 0);
    public final ImageInfo workingState = new ImageInfo();
    public boolean isProcessing = false;
    public final Semaphore saveQueue = new Semaphore(1);
    // Bit set of the layers changed by undo/redo
    public int dirtyFlags = 0;
    public final SpriteFile saveEngine = new SpriteFile();
    public Timer busyTimer = null;
    public int actionType = 0;
    public final ToolState adjustParams = new ToolState(0);
    public final ModeState modeState = new ModeState();
    public final PaintParams paintParams = new PaintParams();
    public LinearLayout adContainer = null;
    public FrameLayout rootFrame = null;
    public ToolbarLayout sessionPanel = null;
    public ItemStripLayout boxPanel = null;
    public ItemStripLayout toolPanel = null;
    public ItemStripLayout mainPanel = null;
    public SlotPanel adjustmentGroup = null;
    public EditorPanel menuPanel = null;
    public TabBarView taskPanel = null;
    public BoardView statusPanel = null;
    public ColorPicker semaPanel = null;
    public Bitmap renderBitmap = null;
    public final ImageDecoder brushLib = new ImageDecoder();
    public final ImageDecoder fileLib = new ImageDecoder();
    public SmudgeBrush traceLib = null;
    public final GameSettings settings = new GameSettings();
    public final FireworkRenderer cropSettings = new FireworkRenderer();
    public ShapeToolView shapePanel = null;
    public BitmapBuffer sendImage = null;
    public BitmapBuffer bgImage = null;
    public BitmapBuffer eventImage = null;
    public BitmapBuffer addImage = null;
    public int lastCursor = -1;

    @Override
    public final void onCloseRequested() {
        // Action type 7 marks that this panel is open.
        this.actionType = 7;

        // Layout Panel
        ShapeToolView shapePanel = new ShapeToolView(this);
        shapePanel.displayListener = this;
        shapePanel.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        int w = screenSize.x;
        int closeSize = Dimens.closeMargin;
        AppUtils.setLeftMargin(shapePanel.closeButton, closeSize);

        int target = Dimens.panelWidth;
        int itemSize = Dimens.sliderHeight;
        // The slider width is capped at the screen width. With w 1080 and panelWidth 900, margin
        // is (1080 - 900) / 2 = 90, which centers the slider.
        if (target >= w) {
            target = w;
        }

        int margin = (int) ((w - target) * 0.5f);
        ArrayList<AnimatedItem> animateItems = shapePanel.sliders;
        AnimatedItem firstSlider = (AnimatedItem) animateItems.get(0);
        AppUtils.setMargins(firstSlider, margin, 0);
        firstSlider.setSize(target, itemSize);

        int cbMargin = (int) (Dimens.unit * 2.0f);

        View cb = shapePanel.randomCheckBox;
        ViewGroup.MarginLayoutParams cbLp = (ViewGroup.MarginLayoutParams) cb.getLayoutParams();
        // The checkbox's right edge is placed at w - margin, in line with the right end of the
        // slider.
        cbLp.leftMargin = w - cbLp.width - margin;
        cb.setLayoutParams(cbLp);

        View rs = shapePanel.randomSwitchRow;
        ViewGroup.MarginLayoutParams rsLp = (ViewGroup.MarginLayoutParams) rs.getLayoutParams();
        rsLp.leftMargin = margin;
        // The switch row leaves two units free at its right end for the checkbox. The rows below
        // use the full centered width.
        rsLp.width = w - margin * 2 - cbMargin;
        rs.setLayoutParams(rsLp);

        View re = shapePanel.randomExplainRow;
        ViewGroup.MarginLayoutParams reLp = (ViewGroup.MarginLayoutParams) re.getLayoutParams();
        reLp.leftMargin = margin;
        reLp.width = w - margin * 2;
        re.setLayoutParams(reLp);

        View so = shapePanel.sampleOrderRow;
        ViewGroup.MarginLayoutParams soLp = (ViewGroup.MarginLayoutParams) so.getLayoutParams();
        soLp.leftMargin = margin;
        soLp.width = w - margin * 2;
        so.setLayoutParams(soLp);

        // Patterns: seven cells per row
        int unit = Dimens.unit;
        // Each cell is 0.8 unit wide with half the leftover space as a gap. With unit 100 this
        // gives cell 80, gap 10, pWidth 7 × 90 + 10 = 640, and pStart (1080 - 640) / 2 = 220.
        int cellSize = (int) (unit * 0.8f);
        int gap = (int) ((unit - cellSize) * 0.5f);
        int pWidth = (cellSize + gap) * 7 + gap;

        int rowHeight = AppUtils.getViewHeight(shapePanel.patternRowLayout);
        View prLayout = shapePanel.patternRowLayout;
        int pStart = (int) ((w - pWidth) * 0.5f);
        ViewGroup.MarginLayoutParams slot;
        // A row without layout params gets fresh margin params, so the left margin and width can
        // still be set.
        if (prLayout.getLayoutParams() != null) {
            slot = (ViewGroup.MarginLayoutParams) prLayout.getLayoutParams();
        } else {
            slot = new ViewGroup.MarginLayoutParams(0, 0);
        }
        slot.leftMargin = pStart;
        slot.width = pWidth;
        prLayout.setLayoutParams(slot);

        int patternHeight = AppUtils.getViewHeight(shapePanel.patternPicker);
        // The pattern picker is centered vertically in its row: (rowHeight - patternHeight) / 2
        // from the top.
        shapePanel.patternPicker.setLayoutParams(
                AppUtils.createFrameParams(0, (int) ((rowHeight - patternHeight) * 0.5f), pWidth, patternHeight));
        shapePanel.patternPicker.fitToWidth(pWidth);

        int sampleHeight = AppUtils.getViewHeight(shapePanel.samplePickerLayout);
        prLayout = shapePanel.samplePickerLayout;
        if (prLayout.getLayoutParams() != null) {
            slot = (ViewGroup.MarginLayoutParams) prLayout.getLayoutParams();
        } else {
            slot = new ViewGroup.MarginLayoutParams(0, 0);
        }
        slot.leftMargin = pStart;
        slot.width = pWidth;
        prLayout.setLayoutParams(slot);

        shapePanel.samplePicker.setLayoutParams(AppUtils.createFrameParams(0, 0, pWidth, sampleHeight));
        shapePanel.samplePicker.fitToWidth(pWidth);

        // Shift the sample cells alternately down and up
        PatternPickerView view = shapePanel.samplePicker;
        // The shift is a sixteenth of a unit. Even cells move down by it and odd cells move up.
        int shift = (int) (Dimens.unit * 0.0625f);
        ArrayList cells = view.cells;
        int count = cells.size();
        for (int i = 0; i < count; i++) {
            AppUtils.setTopMargin((PatternCell) cells.get(i), i % 2 == 0 ? shift : -shift);
        }

        // [Start of init data]
        shapePanel.shapeSettings = settings;
        FireworkRenderer cTmpl = shapePanel.extraSettings = cropSettings;

        AnimatedItem shapeSlider = (AnimatedItem) animateItems.get(0);
        // The start value scales with density, giving density × 50 - 1. For example, density 2
        // gives 99.
        float max = settings.density * 50.0f - 1.0f;
        shapeSlider.setValue(max, false);
        shapePanel.updateScale(shapeSlider, max);

        ShapeSpec shape = shapePanel.extraSettings.defaultShape;

        // The message is shown when there is no default shape, or when its kind is anything other
        // than 0 or 4.
        boolean hideMessage = false;
        if (shape != null) {
            int st = shape.kind;
            if (st == 0 || st == 4) {
                hideMessage = true;
            }
        }

        if (hideMessage) {
            AppUtils.detachFromParent(shapePanel.unusedMessage);
        } else {
            AppUtils.addChildView(shapeSlider, shapePanel.unusedMessage);
        }

        // The checkbox is checked only when randomMode is exactly 1.
        shapePanel.randomCheckBox.setChecked(shapePanel.shapeSettings.randomMode == 1);

        PatternPickerView pattern = shapePanel.patternPicker;
        pattern.patternSet = shapePanel.extraSettings.trailSpecs;
        ColorScheme scheme = Dimens.defaultScheme;
        pattern.setColors(scheme);
        shapePanel.patternPicker.setBackMask(shapePanel.shapeSettings.selectionMask);
        shapePanel.patternPicker.applySettings(shapePanel.extraSettings.defaultShape);
        // Both pickers get the same pattern set, colors, mask, shape and cell size (density × 10),
        // so the sample matches the patterns.
        shapePanel.patternPicker.setCellSize(shapePanel.shapeSettings.density * 10.0f);

        PatternPickerView sample = shapePanel.samplePicker;
        sample.patternSet = shapePanel.extraSettings.trailSpecs;
        sample.setColors(scheme);
        shapePanel.samplePicker.setBackMask(shapePanel.shapeSettings.selectionMask);
        shapePanel.samplePicker.applySettings(shapePanel.extraSettings.defaultShape);
        shapePanel.samplePicker.setCellSize(shapePanel.shapeSettings.density * 10.0f);

        shapePanel.refreshSamplePicker();

        // [Start of init theme]
        ColorScheme theme = Dimens.activeScheme;
        shapePanel.colorScheme = theme;

        float brightness = 0.85f;
        // Root and header both use the background color at 85% brightness.
        int rootColor = ColorMath.scaleBrightness(brightness, theme.backgroundColor);
        int headerColor = ColorMath.scaleBrightness(brightness, shapePanel.colorScheme.backgroundColor);
        shapePanel.rootLayout.setBackgroundColor(rootColor);
        shapePanel.headerLayout.setBackgroundColor(headerColor);

        shapePanel.titleView.setTextColor(shapePanel.colorScheme.accentColor);

        ((AnimatedItem) animateItems.get(0)).setStyle(Dimens.sliderStyle);

        shapePanel.unusedMessage.setTextColor(0xFFFF7F7F);
        // The message keeps the scheme's background RGB but uses a fixed alpha of 0xEF, so the
        // slider stays faintly visible behind it.
        shapePanel.unusedMessage.setBackgroundColor(shapePanel.colorScheme.backgroundColor & 0x00FFFFFF | 0xEF000000);

        shapePanel.patternPicker.setColors(shapePanel.colorScheme);
        shapePanel.patternPicker.setBackgroundColor(Color.TRANSPARENT);
        shapePanel.randomSwitchRow.label.setTextColor(shapePanel.colorScheme.accentColor);
        shapePanel.randomExplainRow.label.setTextColor(shapePanel.colorScheme.accentColor);
        shapePanel.samplePicker.setColors(shapePanel.colorScheme);
        shapePanel.samplePicker.setBackgroundColor(Color.TRANSPARENT);
        shapePanel.sampleOrderRow.label.setTextColor(shapePanel.colorScheme.accentColor);
        shapePanel.contentsRow.label.setTextColor(shapePanel.colorScheme.accentColor);

        // The field is assigned only after the whole setup, just before updatePreview.
        this.shapePanel = shapePanel;
        updatePreview(false);
    }

    public final void animateFadeView(boolean show, boolean animate) {
        Point point = this.screenSize;
        if (!show) {
            View[] hidden = new View[1];
            // The task panel is made fully transparent at once when hiding, rather than fading
            // during the 200 ms slide.
            View view = hidden[0] = this.taskPanel;
            int[] directions = {2};
            view.setAlpha(0.0f);
            PanelAnimator.animate(rootFrame, menuPanel, point, animate, 200L, hidden, directions, null, null,
                    new DelayedAction(this, 10));
        } else {
            View[] shown = {this.taskPanel};
            int[] directions = {2};
            PanelAnimator.animate(rootFrame, menuPanel, point, animate, 200L, null, null, shown, directions,
                    new DelayedAction(this, 11));
        }
    }

    public final void processFrame() {
        final SpriteFile saver = this.saveEngine;
        final Semaphore semaphore = this.saveQueue;

        // A second request while a save or restore is running returns here instead of waiting, so
        // the calling thread is never blocked on acquire. The semaphore holds one permit, so only
        // one pass runs at a time.
        if (semaphore.availablePermits() <= 0) {
            return;
        }

        // Controls stay disabled for the whole pass and are enabled again only after the permit is
        // released below.
        this.setControlsEnabled(false);

        try {
            semaphore.acquire();

            // Before a stored entry is applied, the current state is encoded and offered, so the
            // opposite step can return to it. Type 1 stores both layer 0 and layer 1 images; type
            // 2 stores only layer 1.
            int kdType = saver.nextAction();
            if (kdType == 1) {
                // Encode full mode
                Sprite page0 = renderer.getLayer(0);
                Sprite page1 = renderer.getLayer(1);
                BitmapBuffer buffer0 = page0.image;
                BitmapBuffer buffer1 = page1.image;
                offerImageData(AppUtils.encodeFullState(this.brushLib, this.adjustParams, this.modeState,
                        this.paintParams, buffer0, buffer1));
            } else if (kdType == 2) {
                // Encode buffer mode
                offerImageData(AppUtils.encodeCompactState(this.brushLib, this.modeState, this.paintParams,
                        renderer.getLayer(1).image));
            }

            byte[] data = saver.takeData();

            if (data != null) {
                // The kind decides which layers the entry covers and which flags are set in
                // dirtyFlags: 1 sets 3 (layers 0 and 1), 2 sets 2, 3 sets 4, and 4 or 5 set 0xc.
                int ret = saver.kind;

                switch (ret) {
                    case 1: {
                        // Restore full state
                        this.dirtyFlags |= 3;
                        Sprite page0 = renderer.getLayer(0);
                        Sprite page1 = renderer.getLayer(1);
                        BitmapBuffer buffer0 = page0.image;
                        BitmapBuffer buffer1 = page1.image;

                        AppUtils.decodeFullState(data, this.brushLib, this.adjustParams, this.modeState,
                                this.paintParams, buffer0, buffer1);

                        // A positive strength is applied with layer mode 2. Zero or a negative
                        // strength falls back to mode 0 at full 1.0.
                        float str = this.adjustParams.strength;
                        if (str > 0.0f) {
                            this.renderer.setLayerParams(0, 2, str);
                        } else {
                            this.renderer.setLayerParams(0, 0, 1.0f);
                        }

                        this.renderer.setLayerStatus(0, 2);
                        this.renderer.setLayerStatus(1, 2);
                        this.renderer.requestRender();
                        break;
                    }
                    case 2: {
                        this.dirtyFlags |= 2;
                        AppUtils.decodeCompactState(data, this.brushLib, this.modeState, this.paintParams,
                                renderer.getLayer(1).image);
                        this.renderer.setLayerStatus(1, 2);
                        this.renderer.requestRender();
                        break;
                    }
                    case 3: {
                        BitmapBuffer restoredImg = new BitmapBuffer();
                        Rect rect = new Rect();
                        AppUtils.decodeRectState(data, restoredImg, rect);

                        // An empty rectangle means there is nothing to restore: no flag is set, no
                        // opposite entry is recorded and nothing is redrawn.
                        if (rect.width() > 0 && rect.height() > 0) {
                            this.dirtyFlags |= 4;
                            BitmapBuffer currentImg = this.renderer.getLayer(4).image;

                            // The pixels under the rectangle are copied out before mergeSplit
                            // overwrites them. Swapping these steps would record the restored
                            // pixels instead of the replaced ones.
                            BitmapBuffer oldImg = new BitmapBuffer();
                            if (GeometryUtil.computeSplit(oldImg, currentImg, null, null, rect)) {
                                byte[] rectBytes = AppUtils.encodeRectState(oldImg, rect);
                                oldImg.release();
                                offerImageData(rectBytes);
                            }

                            GeometryUtil.mergeSplit(currentImg, restoredImg, null, null, rect);

                            this.renderer.setLayerStatus(4, 2);
                            this.renderer.requestRender();
                        }
                        break;
                    }
                    case 4:
                    case 5: {
                        Rect rect2 = new Rect();
                        BitmapBuffer l3Img = new BitmapBuffer();
                        BitmapBuffer l4Img = new BitmapBuffer();
                        AppUtils.decodeLayeredState(data, l3Img, l4Img, rect2);

                        if (rect2.width() > 0 && rect2.height() > 0) {
                            this.dirtyFlags |= 0xc;
                            Sprite drawSprite = this.renderer.getLayer(4);
                            Sprite mixSprite = this.renderer.getLayer(3);
                            BitmapBuffer drawer = drawSprite.image;
                            BitmapBuffer mixer = mixSprite.image;

                            BitmapBuffer drawOld = new BitmapBuffer();
                            BitmapBuffer mixOld = new BitmapBuffer();
                            if (GeometryUtil.computeSplit(drawOld, drawer, mixOld, mixer, rect2)) {
                                // The original kind (4 or 5) is passed through, so the opposite
                                // entry is decoded the same way.
                                byte[] layerBytes = AppUtils.encodeLayeredState(ret, drawOld, mixOld, rect2);
                                drawOld.release();
                                mixOld.release();
                                offerImageData(layerBytes);
                            }

                            // Layer 4 takes the first decoded image and layer 3 takes the second.
                            // This is the same order in which computeSplit read them.
                            GeometryUtil.mergeSplit(drawer, l3Img, mixer, l4Img, rect2);

                            this.renderer.setLayerStatus(4, 2);
                            this.renderer.setLayerStatus(3, 2);
                            this.renderer.requestRender();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            // This runs inside the try block, so the tabs are not refreshed when the wait for the
            // permit is interrupted.
            this.updateProgressTabs();

        } catch (InterruptedException e) {
            // Interrupted while waiting for the lock: nothing is applied
        } finally {
            semaphore.release();
        }

        this.setControlsEnabled(true);
    }

    public final void adjustFilterLevel(int selected) {
        int nextVal = 100;
        if (this.appMode == 1) {
            int kind = -1;
            // Only indices 0 to 5 are looked up in the filter list. Any other index leaves kind at
            // -1, which falls to the default value of 0.
            if (selected >= 0 && selected < 6) {
                kind = FileNames.filterList[selected];
            }

            // Reset values by filter kind: 0 gives 50, 1 to 3 keep 100, 4 gives 25, and any other
            // kind gives 0.
            switch (kind) {
                case 0:
                    nextVal = 50;
                    break;
                case 1:
                case 2:
                case 3:
                    break;
                case 4:
                    nextVal = 25;
                    break;
                default:
                    nextVal = 0;
                    break;
            }

            ((AnimatedItem) this.adjustmentGroup.items.get(selected)).setValue((float) nextVal, true);
            this.setAdjustValue((float) nextVal, selected);
            // The flag is cleared before scheduleRender, so the new value is rendered for this
            // slider.
            this.isProcessing = false;
            this.scheduleRender(selected);
        } else if (this.appMode == 2) {
            ImageDecoder brush = this.brushLib;
            int currentMode = brush.mode;
            ImageDecoder fileDecoder = this.fileLib;
            int effectMode = FileNames.kindOf(fileDecoder.index);
            // Index of the slider within its group; the first one gets 20 in mode 0
            int slot;

            // The effect kind sets how many leading sliders come before the group. For example,
            // kind 0 with selected 2 gives slot 0, so brush mode 0 resets that slider to 20 rather
            // than 0.
            switch (effectMode) {
                case 0:
                case 1:
                case 3:
                case 4:
                case 5:
                case 8:
                    if (selected == 0) {
                        nextVal = 100;
                    } else if (selected == 1) {
                        nextVal = 20;
                    } else {
                        nextVal = 0;
                    }
                    slot = selected - 2;
                    break;
                case 2:
                    // For kind 2 only the first slider keeps 100.
                    if (selected != 0) {
                        nextVal = 0;
                    }
                    slot = selected - 1;
                    break;
                case 6:
                case 7:
                    // For kinds 6 and 7 the first two sliders keep 100.
                    if (selected != 0 && selected != 1) {
                        nextVal = 0;
                    }
                    slot = selected - 2;
                    break;
                default:
                    nextVal = 0;
                    slot = selected;
                    break;
            }

            if (currentMode == 0 && slot == 0) {
                nextVal = 20;
            }

            ((AnimatedItem) this.adjustmentGroup.items.get(selected)).setValue((float) nextVal, true);
            this.setToolValue(selected, (float) nextVal);

            // The hint is refreshed with the current brush mode and effect kind, so it matches the
            // value just reset.
            updateDrawHint(false, brush.mode, FileNames.kindOf(fileDecoder.index), selected);
        }
    }

    public final void showEditPanel(boolean animate, boolean zoom, boolean hint) {
        Point s = this.screenSize;

        this.menuPanel.setBackgroundColor(0);
        this.menuPanel.overlay.setVisibility(View.INVISIBLE);
        this.menuPanel.slideOverlay(true);

        // Each entry in directions pairs by index with the view at the same position. The tool and
        // main panels use direction 0; the session and box panels use direction 1.
        View[] hidden = new View[]{this.toolPanel, this.mainPanel, this.sessionPanel, this.boxPanel};
        int[] directions = new int[]{0, 0, 1, 1};
        PanelAnimator.animate(rootFrame, this.renderer, s, animate, 300L, hidden, directions, null, null,
                new FadeAction(this, hint));
        // Layer visibility is set before the renderer is shown.
        this.toggleLayerVisibility(this.renderer);
        this.renderer.setVisibility(View.VISIBLE);

        // The saved zoom level and focus point are restored only on request. Otherwise the current
        // view is kept.
        if (zoom) {
            ImageInfo state = this.workingState;
            this.renderer.zoomAt(state.zoomLevel, state.focusPoint);
        }
    }

    public final void updateTimer(boolean start, boolean skip) {
        // Skip stops and drops the timer without running a pass.
        if (skip) {
            if (this.busyTimer != null) {
                this.busyTimer.cancel();
                this.busyTimer = null;
            }

            return;
        }

        if (start) {
            // The refresh task starts at once and repeats every 100 ms until the timer is
            // cancelled.
            this.busyTimer = new Timer();
            RefreshTask task = new RefreshTask(this, 0);
            this.busyTimer.schedule(task, 0L, 100L);
            return;
        }

        // A stop request runs one last processFrame before the timer is cancelled.
        this.processFrame();

        if (this.busyTimer != null) {
            this.busyTimer.cancel();
            this.busyTimer = null;
        }
    }
}
