package jp.eltabex.android.glittereditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;
import com.google.android.gms.ads.AdView;

import app.core.EditCanvasView;
import app.core.ProgressListener;

import app.settings.GameSettings;
import app.settings.ImageInfo;
import app.settings.ModeState;
import settings.SettingsListener;
import app.settings.ShellSpec;

import fireworks.BrushListener;
import fireworks.CanvasRenderer;
import app.fireworks.FireworkRenderer;
import app.fireworks.GestureListener;
import app.fireworks.PixelBrush;
import fireworks.RenderListener;
import app.fireworks.SmudgeBrush;

import app.brush.ImageFilter;
import brush.PaletteBar;
import app.brush.PatternPickerView;
import app.brush.ShapeToolListener;
import brush.SizePanel;
import brush.SliderPanel;
import app.brush.ToolListener;
import app.brush.ToolPanelView;

import config.Dimens;
import drawing.BitmapBuffer;
import drawing.Brush;
import files.FileNames;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

import app.crop.ChangeListener;
import app.crop.EditorCallback;
import app.crop.GaugeState;
import app.crop.HintHost;
import app.crop.PolygonTool;
import app.crop.ResultHandler;
import app.crop.ToolbarLayout;

import app.ui.ActionListener;
import app.ui.BitmapTile;
import app.ui.BitmapView;
import app.ui.ButtonRow;
import app.ui.ColorListener;
import ui.ColorScheme;
import app.ui.HistoryListener;
import app.ui.ItemSelectListener;
import app.ui.ItemStripLayout;
import app.ui.LabeledItemLayout;
import app.ui.PaletteView;
import ui.PanelListener;
import ui.PatternStrip;
import app.ui.ResultListener;
import app.ui.SelectableScrollView;
import app.ui.ShapeView;
import app.ui.SlotPanel;
import app.ui.TabBarView;
import app.ui.ToolSelectListener;
import app.ui.ValueChangeListener;
import app.image.AppUtils;

public class MainActivity extends Activity implements View.OnTouchListener, ResultListener, ColorListener, ValueChangeListener, ToolSelectListener, ResultHandler, ActionListener, ProgressListener, ChangeListener,
        PolygonTool, ImageFilter, ShapeToolListener, ItemSelectListener, GestureListener, BrushListener, RenderListener, HintHost, ToolListener, PanelListener, HistoryListener, EditorCallback, SettingsListener {
    public EditCanvasView renderer;
    public AdView adView = null;
    public final Point screenSize = new Point(0, 0);
    public final ImageInfo adjustState = new ImageInfo();
    /**
     * A single permit, so at most one holder of saveLock at a time.
     */
    public final Semaphore saveLock = new Semaphore(1);
    public final ModeState adjustParams = new ModeState(0);
    public ToolbarLayout activeSession = null;
    public ItemStripLayout blurOptionsBar = null;
    public ItemStripLayout bottomPanel = null;
    public ItemStripLayout sidePanel = null;
    public ItemStripLayout blurTintOptionsBar = null;
    public SelectableScrollView effectLayer = null;
    public ButtonRow buttonBar = null;
    public SlotPanel adjustmentGroup = null;
    public TabBarView canvasView = null;
    public BoardView boardView = null;
    public ColorPicker colorPicker = null;
    public ShapeView indicatorSwatch = null;
    public ColorScheme settings = new ColorScheme();
    public SmudgeBrush brushState2 = null;
    public PixelBrush effectHolder = null;
    public final StrokeDrawer cropState2 = new StrokeDrawer();
    public final GaugeState bitmapLayout = new GaugeState();
    public final GameSettings brushParams = new GameSettings();
    public final FireworkRenderer cropState = new FireworkRenderer();
    public PatternPickerView brushController = null;
    public ToolPanelView animator = null;
    public ProgressDialog progressDialog = null;
    public BitmapBuffer baseBitmapSize = null;
    public BitmapBuffer bitmapB = null;

    /**
     * Builds every toolbar, panel and swatch the editor shows, and resets the brush settings and
     * gauge limits from the current screenSize. Each view is created only while its field is still
     * null, so calling this again keeps the existing views. The settings, gauge and renderer setup
     * in the middle still runs on every call, and the method ends by reselecting the current tool
     * with the controls disabled.
     */
    public final void buildLayout() {
        int toolbarHeight = Dimens.toolbarHeight;
        int panelHeight = Dimens.panelHeight;
        int gradationBarHeight = Dimens.gradationItemSize;
        int buttonSize = Dimens.buttonSize;
        int panelMargin = Dimens.panelMargin;
        int itemSpacing = Dimens.itemSpacing;
        Point size = screenSize;
        float width = size.x;
        float height = size.y;
        adjustState.setViewSize(width, height);
        AppUtils.setWidth(adView, size.x);
        if (activeSession == null) {
            int barWidth = size.x;
            ToolbarLayout toolbarLayout = new ToolbarLayout(this);
            toolbarLayout.host = this;
            toolbarLayout.setBackgroundColor(0);
            toolbarLayout.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, toolbarHeight));
            toolbarLayout.layoutButtons(barWidth, itemSpacing, itemSpacing, buttonSize);
            activeSession = toolbarLayout;
            // Every view is positioned by setting its top margin from getViewOffset after it is
            // created, so the offset logic decides its vertical placement.
            AppUtils.setTopMargin(toolbarLayout, getViewOffset(toolbarLayout));
        }
        if (blurOptionsBar == null) {
            int barWidth = size.x;
            int iconSize = (int) (buttonSize * 0.95F);
            ItemStripLayout strip = new ItemStripLayout(this, 1);
            strip.listener = this;
            strip.setBackgroundColor(0);
            strip.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, iconSize));
            Brush[] icons = new Brush[1];
            Brush icon = new Brush();
            icon.kind = 1;
            icon.shapeId = 28;
            icon.scale = 0.725F;
            icon.fillColor = -1;
            icon.strokeColor = -1;
            icon.strokeWidth = Dimens.lineWidth;
            icon.rotation = 0.0F;
            icon.ratio = 1.0F;
            icon.style = 2;
            icons[0] = icon;
            strip.addItems(icons, new String[]{null}, iconSize, iconSize, 0, 0);
            strip.setItemBackground(AppUtils.createRoundedDrawable(Dimens.cornerRadius, Dimens.panelColors.backgroundColor), 0);
            blurOptionsBar = strip;
            AppUtils.setTopMargin(strip, getViewOffset(strip));
        }
        if (bottomPanel == null) {
            int barWidth = size.x;
            int strokeWidth = Dimens.lineWidth;
            ItemStripLayout strip = new ItemStripLayout(this, 1);
            strip.listener = this;
            strip.setBackgroundColor(Dimens.panelColors.backgroundColor);
            strip.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, panelHeight));
            Brush[] icons = new Brush[4];
            Brush blurIcon = new Brush();
            blurIcon.kind = 1;
            blurIcon.shapeId = 1;
            blurIcon.scale = 0.85F;
            blurIcon.fillColor = -1;
            blurIcon.strokeColor = -1;
            float iconStroke = blurIcon.strokeWidth = strokeWidth;
            blurIcon.rotation = 180.0F;
            blurIcon.ratio = 0.5F;
            blurIcon.style = 0;
            icons[0] = blurIcon;
            String blurLabel = getString(R.string.tool_tw_blur);
            int wideItemWidth = (int) (buttonSize * 1.5F);
            Brush emptyIcon1 = new Brush();
            emptyIcon1.kind = 1;
            emptyIcon1.shapeId = -1;
            icons[1] = emptyIcon1;
            Brush emptyIcon2 = new Brush();
            emptyIcon2.kind = 1;
            emptyIcon2.shapeId = -1;
            icons[2] = emptyIcon2;
            // This is the width of the first three items: one wide item and two button-wide items.
            // The fourth, wide item is added when the padding is computed.
            int itemsWidth = wideItemWidth + 0 + buttonSize + buttonSize;
            Brush twinkleIcon = new Brush();
            twinkleIcon.kind = 1;
            twinkleIcon.shapeId = 27;
            twinkleIcon.scale = 0.85F;
            twinkleIcon.fillColor = -1;
            twinkleIcon.strokeColor = -1;
            twinkleIcon.strokeWidth = iconStroke;
            twinkleIcon.rotation = 0.0F;
            twinkleIcon.ratio = 0.5F;
            twinkleIcon.style = 0;
            icons[3] = twinkleIcon;
            strip.createItems(icons, new String[]{blurLabel, null, null, getString(R.string.tool_tw)},
                    new int[]{wideItemWidth, buttonSize, buttonSize, wideItemWidth}, Dimens.labelTextSize, 0, 0);
            // Centre the items horizontally within the bar
            int sidePadding = (int) ((barWidth - (itemsWidth + wideItemWidth)) * 0.5F);
            strip.layoutItems(barWidth, sidePadding, sidePadding, buttonSize);
            bottomPanel = strip;
            strip.setOnTouchListener(this);
            ItemStripLayout modeBar = bottomPanel;
            AppUtils.setTopMargin(modeBar, getViewOffset(modeBar));
        }
        if (adjustmentGroup == null) {
            int barWidth = size.x;
            SlotPanel panel = new SlotPanel(this);
            panel.listener = this;
            panel.setBackgroundColor((panel.palette = Dimens.panelColors).backgroundColor);
            panel.button.setTextColor(-32897);
            panel.button.setBackgroundColor(panel.palette.backgroundColor);
            panel.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, panelHeight));
            panel.resizeItems(barWidth, panelHeight);
            adjustmentGroup = panel;
            panel.setOnTouchListener(this);
            SlotPanel addedPanel = adjustmentGroup;
            AppUtils.setTopMargin(addedPanel, getViewOffset(addedPanel));
        }
        float shortSide = Math.min(size.x, size.y);
        GameSettings settings = brushParams;
        float density = Dimens.density;
        // The pen and blur limits are scaled by the screen's short side against a 320dp reference.
        // For example, density 2 and a 1080px short side give penSize 48, reference 640, scale
        // 1.6875, a scaled pen of 81 and blurSize 337.5.
        float penSize = (int) (24.0F * density);
        // Both 24dp and 320dp are truncated to whole pixels before use, so the scale is the short
        // side over the truncated reference width.
        float scale = shortSide / (int) (320.0F * density);
        float scaledPenSize = penSize * scale;
        float blurSize = (int) (100.0F * density) * scale;
        // The larger of the raw and scaled pen sizes is kept, so screens smaller than the
        // reference never shrink the pen below 24dp. The negated test also takes the scaled value
        // when either operand is NaN.
        if (!(penSize > scaledPenSize)) {
            penSize = scaledPenSize;
        }
        float tintSize = Dimens.maxTintSize;
        // A non-positive limit falls back to a default for the local value only. The matching
        // settings.max field is then left as it was, so later code that reads the settings field
        // can see a different limit than the one used for the initial sizes below.
        if (penSize <= 0.0F) {
            penSize = 64.0F;
        } else {
            settings.maxSize = penSize;
        }
        if (blurSize <= 0.0F) {
            blurSize = 200.0F;
        } else {
            settings.maxBlurSize = blurSize;
        }
        if (tintSize <= 0.0F) {
            tintSize = 200.0F;
        } else {
            settings.maxTintSize = tintSize;
        }
        // The initial sizes are fractions of the limits: the pen starts at 20% of its limit, blur
        // starts at full size, and tint starts at 0.
        settings.size = penSize * 0.2F;
        settings.blurAmount = 0.0F;
        settings.blurSize = blurSize * 1.0F;
        settings.opacity = 1.0F;
        settings.tintSize = tintSize * 0.0F;
        int[] colorHistory = settings.colorHistory;
        // The colour history is cleared to 0 on every call and then seeded with a single first
        // entry.
        Arrays.fill(colorHistory, 0);
        colorHistory[0] = 33554431;
        settings.particleCount = 25;
        settings.particleLayers = 3;
        settings.particleSpread = 2;
        // The gauge reads the stored settings limits rather than the local fallbacks above. If a
        // limit was never set, the gauge gets its own defaults of 200 and 64 instead.
        int maxSize = (int) settings.maxTintSize;
        GaugeState gauge = bitmapLayout;
        gauge.maxValue = maxSize;
        // The handle is twice the pen limit, truncated to int; with the 81px example above it is
        // 162.
        int handleSize = gauge.scale = (int) settings.maxSize * 2;
        if (maxSize <= 0) {
            gauge.maxValue = 200;
        }
        if (handleSize <= 0) {
            gauge.scale = 64;
        }
        // The touch area copies the final handle size but is never smaller than 16px.
        if ((gauge.limit = gauge.scale) < 16) {
            gauge.limit = 16;
        }
        int foreground = this.settings.accentColor;
        FireworkRenderer fireworks = cropState;
        // The firework renderer is set up before the canvas renderer links to it and before the
        // tool panel below reads its colorBytes, patternIcons and patterns.
        fireworks.init(this, settings, foreground);
        SmudgeBrush smudge = brushState2;
        PixelBrush pixel = effectHolder;
        // The brushes and canvas are linked by their current field values, which may still be null
        // on this call.
        EditCanvasView canvas = this.renderer;
        StrokeDrawer renderer = this.cropState2;
        renderer.cb = settings;
        renderer.smudgeBrush = smudge;
        renderer.pixelBrush = pixel;
        renderer.brushEngine = fireworks;
        renderer.canvasHelper = canvas;
        // The renderer's size follows screenSize on every call, even when no views are rebuilt.
        renderer.tmpPoint.set(size.x, size.y);
        if (sidePanel == null) {
            int barWidth = size.x;
            int itemWidth = (int) (buttonSize * 1.5F);
            int strokeWidth = Dimens.lineWidth;
            ItemStripLayout strip = new ItemStripLayout(this, 1);
            strip.listener = this;
            strip.setBackgroundColor(Dimens.panelColors.backgroundColor);
            strip.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, panelHeight));
            Brush[] icons = new Brush[5];
            Brush penIcon = new Brush();
            penIcon.kind = 1;
            penIcon.shapeId = 29;
            penIcon.scale = 0.85F;
            penIcon.fillColor = -1;
            penIcon.strokeColor = -1;
            float iconStroke = strokeWidth;
            penIcon.strokeWidth = iconStroke;
            penIcon.rotation = 0.0F;
            penIcon.ratio = 0.5F;
            penIcon.style = 0;
            icons[0] = penIcon;
            String penLabel = getString(R.string.tool_tw_pen);
            Brush colorIcon = new Brush();
            colorIcon.kind = 1;
            colorIcon.shapeId = 2;
            colorIcon.scale = 0.85F;
            colorIcon.fillColor = -1;
            colorIcon.strokeColor = -1;
            colorIcon.strokeWidth = iconStroke;
            colorIcon.rotation = 0.0F;
            colorIcon.ratio = 0.5F;
            colorIcon.style = 0;
            icons[1] = colorIcon;
            String colorLabel = getString(R.string.tool_tw_color);
            Brush eraserIcon = new Brush();
            eraserIcon.kind = 1;
            eraserIcon.shapeId = 3;
            eraserIcon.scale = 0.85F;
            eraserIcon.fillColor = -1;
            eraserIcon.strokeColor = -1;
            eraserIcon.strokeWidth = iconStroke;
            eraserIcon.rotation = 0.0F;
            eraserIcon.ratio = 0.5F;
            eraserIcon.style = 0;
            icons[2] = eraserIcon;
            String eraserLabel = getString(R.string.tool_tw_eraser);
            Brush locusIcon = new Brush();
            locusIcon.kind = 1;
            locusIcon.shapeId = 24;
            locusIcon.scale = 0.725F;
            locusIcon.fillColor = -1;
            locusIcon.strokeColor = -1;
            locusIcon.strokeWidth = Dimens.lineWidth;
            locusIcon.rotation = 0.0F;
            locusIcon.ratio = 0.25F;
            locusIcon.style = 2;
            icons[3] = locusIcon;
            String locusLabel = getString(R.string.tool_tw_locus);
            Brush randomIcon = new Brush();
            randomIcon.kind = 1;
            randomIcon.shapeId = 25;
            randomIcon.scale = 0.725F;
            randomIcon.fillColor = -1;
            randomIcon.strokeColor = -1;
            randomIcon.strokeWidth = Dimens.lineWidth;
            randomIcon.rotation = 0.0F;
            randomIcon.ratio = 1.0F;
            randomIcon.style = 2;
            icons[4] = randomIcon;
            strip.addItems(icons,
                    new String[]{penLabel, colorLabel, eraserLabel, locusLabel,
                    getString(R.string.tool_tw_random)}, itemWidth, Dimens.labelTextSize, 0, 0);
            strip.layoutItems(barWidth, panelMargin, panelMargin, itemWidth);
            sidePanel = strip;
            strip.setOnTouchListener(this);
            ItemStripLayout toolBar = sidePanel;
            AppUtils.setTopMargin(toolBar, getViewOffset(toolBar));
            // These calls come after sidePanel is assigned, so anything they do with that
            // field sees the new bar. They run only when the bar is first built.
            setFillEnabled(settings.fillMode);
            setFilterMode(settings.filterMode);
            selectTool(settings.mode);
        }
        if (blurTintOptionsBar == null) {
            int barWidth = size.x;
            ItemStripLayout strip = new ItemStripLayout(this, 1);
            strip.listener = this;
            strip.setBackgroundColor(Dimens.panelColors.backgroundColor);
            strip.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, panelHeight));
            int strokeWidth = Dimens.lineWidth;
            Brush[] icons = new Brush[5];
            Brush leftIcon = new Brush();
            leftIcon.kind = 1;
            leftIcon.shapeId = 16;
            leftIcon.scale = 0.65F;
            leftIcon.fillColor = -32897;
            leftIcon.strokeColor = -32897;
            float iconStroke = strokeWidth;
            leftIcon.strokeWidth = iconStroke;
            leftIcon.rotation = 0.0F;
            leftIcon.ratio = 0.5F;
            leftIcon.style = 2;
            icons[0] = leftIcon;
            Brush tintIcon = new Brush();
            tintIcon.kind = 1;
            tintIcon.shapeId = 0;
            tintIcon.scale = 0.85F;
            tintIcon.fillColor = -1;
            tintIcon.strokeColor = -1;
            tintIcon.strokeWidth = iconStroke;
            tintIcon.rotation = 0.0F;
            tintIcon.ratio = 0.5F;
            tintIcon.style = 0;
            icons[1] = tintIcon;
            String tintLabel = getString(R.string.tool_tool_blur_tint);
            // The tint and gradation items are 1.75 button widths wide, and the three unlabeled
            // items are one button wide.
            int wideItemWidth = (int) (buttonSize * 1.75F);
            Brush blurIcon = new Brush();
            blurIcon.kind = 0;
            blurIcon.shapeId = 24000;
            blurIcon.scale = 0.85F;
            blurIcon.fillColor = -1;
            blurIcon.strokeColor = -1;
            blurIcon.strokeWidth = iconStroke;
            blurIcon.rotation = 180.0F;
            blurIcon.ratio = 0.5F;
            blurIcon.style = 2;
            icons[2] = blurIcon;
            String blurLabel = getString(R.string.tool_tool_blur_blur);
            Brush gradationIcon = new Brush();
            gradationIcon.kind = 1;
            gradationIcon.shapeId = 17;
            gradationIcon.scale = 0.85F;
            gradationIcon.fillColor = -1;
            gradationIcon.strokeColor = -1;
            gradationIcon.strokeWidth = (int) (Dimens.density * 4.0F);
            gradationIcon.rotation = 0.0F;
            gradationIcon.ratio = 0.5F;
            gradationIcon.style = 0;
            icons[3] = gradationIcon;
            String gradationLabel = getString(R.string.tool_tool_blur_gradation);
            Brush rightIcon = new Brush();
            rightIcon.kind = 1;
            rightIcon.shapeId = 15;
            rightIcon.scale = 0.65F;
            rightIcon.fillColor = -16745729;
            rightIcon.strokeColor = -16745729;
            rightIcon.strokeWidth = iconStroke;
            rightIcon.rotation = 0.0F;
            rightIcon.ratio = 0.5F;
            rightIcon.style = 2;
            icons[4] = rightIcon;
            strip.createItems(icons, new String[]{null, tintLabel, blurLabel, gradationLabel, null}, new int[]{buttonSize, wideItemWidth, buttonSize, wideItemWidth, buttonSize}, Dimens.labelTextSize, 0, 0);
            strip.layoutItems(barWidth, panelMargin, panelMargin, buttonSize);
            blurTintOptionsBar = strip;
            strip.setOnTouchListener(this);
            ItemStripLayout toolBar = blurTintOptionsBar;
            AppUtils.setTopMargin(toolBar, getViewOffset(toolBar));
        }
        if (buttonBar == null) {
            int barWidth = size.x;
            ButtonRow buttonRow = new ButtonRow(this, 1);
            buttonRow.listener = this;
            buttonRow.setBackgroundColor(0);
            buttonRow.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, buttonSize));
            BitmapTile[] tiles = new BitmapTile[2];
            BitmapTile resetTile = new BitmapTile();
            resetTile.image = BitmapFactory.decodeResource(getResources(), R.mipmap.reset);
            tiles[0] = resetTile;
            BitmapTile shapeTile = new BitmapTile();
            shapeTile.kind = 0;
            shapeTile.shapeId = 24000;
            shapeTile.scale = 0.85F;
            shapeTile.fillColor = -1;
            shapeTile.strokeColor = -1;
            shapeTile.strokeWidth = Dimens.lineWidth;
            shapeTile.rotation = 180.0F;
            shapeTile.ratio = 0.5F;
            shapeTile.style = 0;
            tiles[1] = shapeTile;
            String[] labels = {null, null};
            int[] widths = {buttonSize, buttonSize};
            int iconSize = (int) (buttonSize * 0.95F);
            Context context = buttonRow.getContext();
            // The row is rebuilt from scratch. Bitmaps of the old image items are recycled before
            // the list is cleared, so nothing still refers to them once the list is emptied.
            buttonRow.removeAllViews();
            ArrayList items = buttonRow.items;
            for (LabeledItemLayout item : (ArrayList<LabeledItemLayout>) items) {
                View content = item.content;
                if (content != null && content instanceof BitmapView) {
                    AppUtils.clearImage((BitmapView) content);
                }
            }
            items.clear();
            int clickableIndex = 0;
            for (int index = 0; index < 2; index++) {
                BitmapTile tile = tiles[index];
                View view;
                // A tile with a bitmap becomes a BitmapView. A tile without one is drawn as a
                // ShapeView from its shape fields.
                if (tile.image == null) {
                    ShapeView shapeView = new ShapeView(context);
                    view = shapeView;
                    shapeView.setShapeData(tile);
                } else {
                    BitmapView bitmapView = new BitmapView(context);
                    view = bitmapView;
                    bitmapView.setImageBitmap(tile.image);
                }
                View itemView = LabeledItemLayout.create(buttonRow.getContext(), view, labels[index], widths[index], iconSize, 0, 0);
                // Only tiles with a non-negative id are clickable. Their tags count only the
                // clickable items, so the tags run 0, 1, … with no gaps even if some items are
                // skipped.
                if (tile.shapeId >= 0) {
                    itemView.setTag(Integer.valueOf(clickableIndex));
                    clickableIndex++;
                    itemView.setOnClickListener(buttonRow);
                    // Click sounds are turned off for these buttons.
                    itemView.setSoundEffectsEnabled(false);
                }
                AppUtils.addChildView(buttonRow, itemView);
                items.add(itemView);
            }
            buttonBar = buttonRow;
            AppUtils.setTopMargin(buttonRow, getViewOffset(buttonRow));
            buttonBar.setCellBackground(AppUtils.createPaint(this.settings.backgroundColor), 0);
        }
        if (effectLayer == null) {
            int barWidth = size.x;
            SelectableScrollView scrollView = new SelectableScrollView(this, 1);
            scrollView.listener = this;
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setBackgroundColor(Dimens.panelColors.backgroundColor);
            scrollView.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, gradationBarHeight));
            Brush[] icons = new Brush[7];
            for (int index = 0; index < 7; index++) {
                Brush icon = new Brush();
                icon.kind = 0;
                icon.shapeId = 0;
                icon.scale = 0.8F;
                icon.strokeColor = icon.fillColor = Dimens.panelColors.accentColor;
                icon.strokeWidth = Dimens.lineWidth;
                // Any type not listed keeps the defaults set above (type 0, id 0). The ratio is
                // changed only for case 8.
                switch (FileNames.typeAt(index)) {
                    case 2:
                        icon.kind = 1;
                        icon.shapeId = 11;
                        icon.style = 2;
                        break;
                    case 3:
                        icon.kind = 0;
                        icon.shapeId = 26001;
                        icon.style = 2;
                        break;
                    case 4:
                        icon.kind = 0;
                        icon.shapeId = 26000;
                        icon.style = 2;
                        break;
                    case 5:
                        icon.kind = 0;
                        icon.shapeId = 27000;
                        icon.style = 2;
                        break;
                    case 6:
                        icon.kind = 1;
                        icon.shapeId = 12;
                        icon.style = 2;
                        break;
                    case 7:
                        icon.kind = 1;
                        icon.shapeId = 13;
                        icon.style = 2;
                        break;
                    case 8:
                        icon.kind = 0;
                        icon.shapeId = 27001;
                        icon.ratio = 0.2F;
                        icon.style = 2;
                        break;
                    default:
                        break;
                }
                icons[index] = icon;
            }
            int itemSize = Dimens.gradationItemSize;
            int labelHeight = Dimens.gradationLabelHeight;
            ItemStripLayout strip = (ItemStripLayout) scrollView.strip;
            int spacing = Dimens.itemSpacing;
            strip.addItems(icons,
                    new String[]{getString(R.string.gradation_fill),
                    getString(R.string.gradation_oval),
                    getString(R.string.gradation_arc),
                    getString(R.string.gradation_rect),
                    getString(R.string.gradation_arc_rect),
                    getString(R.string.gradation_linear),
                    getString(R.string.gradation_bilinear)}, itemSize, labelHeight, spacing, 0);
            // Seven items have eight gaps, one on each side and one between each pair. For
            // example, itemSize 120 and spacing 10 give 80 + 840 = 920. On a 1080px bar the strip
            // is then shifted 80px right.
            int contentWidth = spacing * 8 + 7 * itemSize;
            // Centre the strip when it is narrower than the screen
            if (barWidth > contentWidth) {
                AppUtils.setLeftMargin(strip, (int) (((float) barWidth - contentWidth) * 0.5F));
            }
            effectLayer = scrollView;
            AppUtils.setTopMargin(scrollView, getViewOffset(scrollView));
        }
        if (animator == null) {
            int panelHeightTotal = Dimens.rowHeight * 2;
            int barWidth = size.x;
            int unusedForeground = this.settings.accentColor;
            ToolPanelView panel = new ToolPanelView(this);
            panel.host = this;
            panel.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, panelHeightTotal));
            panel.layoutPanels(barWidth, panelHeightTotal);
            byte[][] colorBytes = fireworks.colors;
            TrackGrid paletteBar = panel.trackGrid;
            paletteBar.colorBytes = colorBytes;
            ArrayList swatches = paletteBar.tiles;
            int count = swatches.size();
            // The loop follows the number of swatches, so colorBytes must have at least that many
            // entries of at least three bytes each.
            for (int index = 0; index < count; index++) {
                ShapeView swatch = (ShapeView) swatches.get(index);
                byte[] rgb = paletteBar.colorBytes[index];
                // Each byte is masked with 0xff before shifting, so negative byte values do not
                // sign-extend into the other channels. Alpha is forced to 0xff, giving an opaque
                // ARGB colour, for example {255, 0, 0} becomes 0xFFFF0000.
                int greenBlue = rgb[2] & 0xff | 0xff000000 | (rgb[1] & 0xff) << 8;
                swatch.setUniformColor((rgb[0] & 0xff) << 16 | greenBlue, true);
            }
            Brush[] patternIcons = fireworks.presets;
            ShellSpec[][] patterns = fireworks.shapes;
            PaletteView patternList = panel.stampRow;
            // The pattern list is filled only when there is one icon per pattern. Otherwise it is
            // left untouched.
            if (patternIcons.length == patterns.length) {
                patternList.upperData = patternIcons;
                patternList.lowerData = patterns;
                StripScrollView strip = patternList.upperScroller;
                patternList.populateItems(strip, strip.contentLayout, patternList.upperItems, patternIcons);
                // With a single pattern the strip is removed, since there is nothing to choose
                // between. Otherwise the strip and the footer are added to the container.
                if (patternList.upperData.length == 1) {
                    AppUtils.detachFromParent(patternList.upperScroller);
                } else {
                    AppUtils.addChildView(patternList.container, patternList.upperScroller);
                    AppUtils.addChildView(patternList.container, patternList.lowerScroller);
                }
            }
            animator = panel;
            AppUtils.setTopMargin(panel, getViewOffset(panel));
        }
        if (indicatorSwatch == null) {
            ShapeView swatch = new ShapeView(this);
            swatch.setBackgroundColor(0);
            swatch.setShapeData(new Brush());
            swatch.setLayoutParams(AppUtils.createFrameParams(0, 0, 0, 0));
            swatch.setUniformColor(-12583105, false);
            indicatorSwatch = swatch;
            AppUtils.setTopMargin(swatch, getViewOffset(swatch));
        }
        if (boardView == null) {
            int panelHeightTotal = Dimens.rowHeight * 3;
            int barWidth = size.x;
            int unusedForeground = this.settings.accentColor;
            ColorScheme pickerColors = Dimens.pickerColors;
            int background = pickerColors.backgroundColor;
            BoardView panel = new BoardView(this);
            panel.setBackgroundColor(background);
            panel.setColors(Dimens.panelColors);
            panel.arrangeContent(barWidth, panelHeightTotal);
            panel.setLayoutParams(AppUtils.createFrameParams(0, 0, barWidth, panelHeightTotal));
            boardView = panel;
            AppUtils.setTopMargin(panel, getViewOffset(panel));
            // The slider starts from the blur values set above: an amount of 0 and a size equal to
            // the full blur limit.
            boardView.setAmount(settings.blurAmount);
            boardView.setSize((int) settings.blurSize);
            // setColors is called first with the panel colours and then again here with the picker
            // colours, so the picker colours are the ones finally applied.
            boardView.setColors(pickerColors);
        }
        if (this.colorPicker == null) {
            int pickerSize = Dimens.pickerSize;
            // Centres the square picker horizontally. A picker wider than the screen gives a
            // negative left offset.
            int left = (int) ((size.x - pickerSize) * 0.5F);
            int unusedForeground = this.settings.accentColor;
            int background = Dimens.pickerColors.backgroundColor;
            ColorPicker panel = new ColorPicker(this);
            panel.setBackgroundColor(background);
            panel.setColors(Dimens.panelColors);
            panel.arrangeContent(pickerSize, pickerSize);
            panel.setLayoutParams(AppUtils.createFrameParams(left, 0, pickerSize, pickerSize));
            this.colorPicker = panel;
            AppUtils.setTopMargin(panel, getViewOffset(panel));
            float strokeWidth = Dimens.lineWidth;
            ColorPicker colorPicker = this.colorPicker;
            int[] styles = {2, 0};
            // Both buttons share the same shape and differ only in style, 2 for the first and 0
            // for the second. The colours chosen a few lines earlier are overwritten with the
            // panel foreground.
            for (int index = 0; index < 2; index++) {
                ShapeView button = (ShapeView) colorPicker.buttons.get(index);
                Brush icon = button.getShapeData();
                icon.kind = 0;
                icon.shapeId = 26000;
                icon.scale = 0.8F;
                icon.fillColor = -1;
                icon.strokeColor = 0;
                icon.strokeWidth = strokeWidth;
                icon.offsetX = 0.0F;
                icon.rotation = 0.0F;
                icon.offsetY = 0.0F;
                icon.ratio = 0.0F;
                icon.angle = 0.0F;
                icon.style = 2;
                icon.strokeColor = icon.fillColor = colorPicker.colors.accentColor;
                icon.style = styles[index];
                button.invalidate();
            }
            // The size picker starts at the tint size, which is always 0 on this path.
            this.colorPicker.setValue((int) settings.tintSize);
            this.colorPicker.setColors(Dimens.panelColors);
        }
        // The tool is reselected after every view exists, on every call, and not only when the
        // twinkle bar is first built.
        selectTool(settings.mode);
        // The method always finishes with the controls disabled, whether or not any views were
        // created on this call.
        setControlsEnabled(false);
    }
}
