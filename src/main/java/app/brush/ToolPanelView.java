/*
 * Builds a tool-settings panel out of three parts: a row of five option toggles, a scrolling strip
 * of eight page icons, and seven option panels that are shown one at a time. The constructor only
 * creates these views. layoutPanels sizes them and attaches the toggle row and the page strip, and
 * selectTool swaps which panel is attached and resizes the whole view upward. bindSettings stores
 * the GameSettings and pushes its values into every toggle and panel. After that, the toggle,
 * slider and popup callbacks write user changes back into that same object, so they must not run
 * before bindSettings. applyOverlay and dismissOverlay add or remove preview views on the host
 * activity while an option is being edited.
 */
package app.brush;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.eltabex.android.glittereditor.MainActivity;
import jp.eltabex.android.glittereditor.R;

import app.settings.GameSettings;
import app.image.AppUtils;
import app.color.ColorMath;
import app.paint.PaintFactory;
import metrics.Dimens;
import files.FileNames;
import brush.Brush;
import app.ui.ItemMetrics;
import app.ui.DelayedTask;
import app.ui.ItemSnapListener;
import app.ui.PaletteView;
import app.ui.ColorScheme;
import app.ui.ItemStripLayout;
import app.ui.ItemSelectListener;
import app.ui.ValueChangeListener;
import app.ui.SelectableScrollView;
import app.ui.SelectionListener;
import app.ui.ItemSelectorView;
import app.ui.LabeledItemLayout;
import app.ui.AnimatedItem;
import app.ui.StripScrollView;
import app.ui.ShapeView;
import brush.ColorPicker;

// Tool settings view: a row of option toggles and a page strip that opens one
// option panel at a time above it.
public final class ToolPanelView extends FrameLayout
        implements View.OnTouchListener, ItemSnapListener, ValueChangeListener,
        ItemSelectListener, SelectionListener, PopupResultListener,
        BrushPickerListener, PanelController {
    /**
     * Cast to MainActivity wherever it is used, so any non-null value must be that activity. While
     * it is null, selectItem, applyOverlay and dismissOverlay skip all host work.
     */
    public ImageFilter host = null;
    /**
     * Written only by selectTool. onItemSelected compares a tapped index with it to decide whether
     * the tap closes the page instead of opening it.
     */
    public int openPage = 0;                // page open in the page strip, -1 for none
    /**
     * Set to the page that was open before the latest change. onItemSelected sets it when closing,
     * because selectTool leaves it unchanged when called with -1.
     */
    public int previousIndex = 0;
    /**
     * Null until bindSettings runs; the setters, slider callbacks and popup results all
     * dereference and write into it.
     */
    public GameSettings settings = null;

    public ItemStripLayout toggleRow = null;      // option toggles
    public SelectableScrollView pageScroll = null; // page strip

    public BrushPicker toolRow = null;            // page 0 — presets
    public PaletteView stampRow = null;           // page 2 — stamps
    public ColorSlotPanel adjustPanel = null;     // page 3 — sliders
    public TrackGrid trackGrid = null;            // page 4 — colors
    public ItemSelectorView orderRow = null;      // page 5 — track order
    public ItemSelectorView randomRow = null;     // page 6 — random mode
    public PopupPanel pendingItem = null;         // the popup panel currently shown
    /**
     * Never created in this class. selectTool adds its height to the panel's total and places it
     * directly above the page strip.
     */
    public PatternPickerView overlay = null;
    public SliderPanel offsetPanel = null;        // page 7 — pen offset

    public BrushPreset[][] presets = null;
    public int pageCount = 0;
    /**
     * Index of the outlined cell in orderRow, -1 until bindSettings first highlights one.
     * highlightCell uses it to clear the old outline.
     */
    public int orderIndex = -1;
    /**
     * Same role as orderIndex, for the cells of randomRow.
     */
    public int randomIndex = -1;
    /**
     * One colour scheme for all toggles and strips; pressedBackgroundColor and pressedTextColor
     * mark a toggle that is switched on.
     */
    public ColorScheme colors = new ColorScheme();
    public Context context;

    /**
     * Creates every child view and wires this object as their listener, but attaches none of them.
     * layoutPanels and selectTool decide what is actually added to the frame.
     */
    public ToolPanelView(Context context) {
        super(context);
        this.context = context;
        // Option toggles: color mode, random order, track order, random mode, effect.
        ItemStripLayout strip = new ItemStripLayout(context, ItemStripLayout.TypeValueChange);
        strip.listener = this;
        strip.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        // Each toggle icon is 95% of the base unit, centred by an equal inset; with a unit of 100
        // px this gives size 95 and inset (100 - 95) * 0.5 = 2.
        int unit = Dimens.baseUnit;
        int size = (int) (unit * 0.95f);
        int inset = (int) ((unit - size) * 0.5f);
        // The array order is the index onValueChanged receives: 0 colour mode, 1 random order, 2
        // track order, 3 random mode, 4 effect.
        Brush[] items = new Brush[5];
        Brush colorModeIcon = new Brush();
        colorModeIcon.kind = 1;
        colorModeIcon.shapeId = 1023;
        colorModeIcon.scale = 0.8F;
        colorModeIcon.fillColor = Color.BLACK;
        colorModeIcon.strokeColor = Color.BLACK;
        float strokeWidth = Dimens.brushSize;
        colorModeIcon.strokeWidth = strokeWidth;
        colorModeIcon.rotation = 0.0F;
        colorModeIcon.ratio = 1.0F;
        colorModeIcon.style = 0;
        items[0] = colorModeIcon;
        Brush randomOrderIcon = new Brush();
        randomOrderIcon.kind = 1;
        randomOrderIcon.shapeId = 74;
        randomOrderIcon.scale = 0.68F;
        randomOrderIcon.fillColor = Color.WHITE;
        randomOrderIcon.strokeColor = Color.WHITE;
        randomOrderIcon.strokeWidth = strokeWidth;
        randomOrderIcon.rotation = 0.0F;
        randomOrderIcon.ratio = 1.0F;
        randomOrderIcon.style = 2;
        items[1] = randomOrderIcon;
        Brush orderIcon = new Brush();
        orderIcon.kind = 1;
        orderIcon.shapeId = 24;
        orderIcon.scale = 0.725F;
        orderIcon.fillColor = Color.WHITE;
        orderIcon.strokeColor = Color.WHITE;
        orderIcon.strokeWidth = strokeWidth;
        orderIcon.rotation = 0.0F;
        orderIcon.ratio = 0.25F;
        orderIcon.style = 2;
        items[2] = orderIcon;
        Brush randomIcon = new Brush();
        randomIcon.kind = 1;
        randomIcon.shapeId = 25;
        randomIcon.scale = 0.68F;
        randomIcon.fillColor = Color.WHITE;
        randomIcon.strokeColor = Color.WHITE;
        randomIcon.strokeWidth = strokeWidth;
        randomIcon.rotation = 0.0F;
        randomIcon.ratio = 1.0F;
        randomIcon.style = 2;
        items[3] = randomIcon;
        Brush effectIcon = new Brush();
        effectIcon.kind = 1;
        effectIcon.shapeId = 26;
        effectIcon.scale = 0.9F;
        effectIcon.fillColor = 0xFFFF7F7F;
        effectIcon.strokeColor = 0xFFFF7F7F;
        effectIcon.strokeWidth = strokeWidth;
        effectIcon.rotation = 0.0F;
        effectIcon.ratio = 1.0F;
        effectIcon.style = 2;
        items[4] = effectIcon;
        // Labels are all null, so the toggles show icons only.
        strip.addItems(items, new String[]{null, null, null, null, null}, size, size, inset, inset);
        toggleRow = strip;
        // Page strip: one labelled icon per option panel.
        SelectableScrollView scroll = new SelectableScrollView(context, 1);
        scroll.listener = this;
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        // This width is provisional; layoutPanels later gives every page cell one eighth of the
        // view width.
        int pageW = FileNames.pageRowHeight;
        // Array positions are the page numbers used by onItemSelected, selectTool and
        // getPanelHeight. Position 1 holds a spacer with kind -1 and an empty label, and it never
        // opens a page.
        Brush[] pageIcons = new Brush[8];
        Brush presetIcon = new Brush();
        presetIcon.kind = 0;
        presetIcon.shapeId = 5;
        presetIcon.scale = 0.85F;
        presetIcon.fillColor = -1;
        presetIcon.strokeColor = -1;
        presetIcon.strokeWidth = Dimens.brushSize;
        presetIcon.rotation = -90.0F;
        presetIcon.ratio = 0.25F;
        presetIcon.style = 2;
        pageIcons[0] = presetIcon;
        String presetLabel = context.getString(R.string.tool_tw_page_preset);
        Brush spacerIcon = new Brush();
        spacerIcon.kind = -1;
        spacerIcon.shapeId = 1001;
        spacerIcon.scale = 0.85F;
        spacerIcon.fillColor = -1;
        spacerIcon.strokeColor = -1;
        // The chained assignment stores the stroke width in the spacer and also keeps it in a
        // local, which the stamp icon reuses.
        float pageStrokeWidth = spacerIcon.strokeWidth = Dimens.brushSize;
        spacerIcon.rotation = 180.0F;
        spacerIcon.ratio = 1.0F;
        spacerIcon.style = 2;
        pageIcons[1] = spacerIcon;
        Brush stampIcon = new Brush();
        stampIcon.kind = 1;
        stampIcon.shapeId = 22;
        stampIcon.scale = 0.85F;
        stampIcon.fillColor = -1;
        stampIcon.strokeColor = -1;
        stampIcon.strokeWidth = pageStrokeWidth;
        stampIcon.rotation = 0.0F;
        stampIcon.ratio = 1.0F;
        stampIcon.style = 2;
        pageIcons[2] = stampIcon;
        String stampLabel = context.getString(R.string.tool_tw_page_stamp);
        Brush sliderIcon = new Brush();
        sliderIcon.kind = 1;
        sliderIcon.shapeId = 20;
        sliderIcon.scale = 0.85F;
        sliderIcon.strokeColor = sliderIcon.fillColor = Dimens.highlight.fillColor;
        sliderIcon.strokeWidth = Dimens.brushSize;
        sliderIcon.rotation = 0.0F;
        sliderIcon.ratio = 1.0F;
        sliderIcon.style = 2;
        pageIcons[3] = sliderIcon;
        String sliderLabel = context.getString(R.string.tool_tw_page_slider);
        Brush colorIcon = new Brush();
        colorIcon.kind = 1;
        colorIcon.shapeId = 21;
        colorIcon.scale = 0.85F;
        colorIcon.fillColor = -1;
        colorIcon.strokeColor = -1;
        colorIcon.strokeWidth = Dimens.brushSize;
        colorIcon.rotation = 0.0F;
        colorIcon.ratio = 1.0F;
        colorIcon.style = 2;
        pageIcons[4] = colorIcon;
        String colorLabel = context.getString(R.string.tool_tw_page_color);
        Brush trackIcon = new Brush();
        trackIcon.kind = 1;
        trackIcon.shapeId = 24;
        trackIcon.scale = 0.725F;
        trackIcon.fillColor = -1;
        trackIcon.strokeColor = -1;
        trackIcon.strokeWidth = Dimens.brushSize;
        trackIcon.rotation = 0.0F;
        trackIcon.ratio = 1.0F;
        trackIcon.style = 2;
        pageIcons[5] = trackIcon;
        String trackLabel = context.getString(R.string.tool_tw_page_track);
        Brush randomPageIcon = new Brush();
        randomPageIcon.kind = 1;
        randomPageIcon.shapeId = 25;
        randomPageIcon.scale = 0.725F;
        randomPageIcon.fillColor = -1;
        randomPageIcon.strokeColor = -1;
        randomPageIcon.strokeWidth = Dimens.brushSize;
        randomPageIcon.rotation = 0.0F;
        randomPageIcon.ratio = 1.0F;
        randomPageIcon.style = 2;
        pageIcons[6] = randomPageIcon;
        String randomLabel = context.getString(R.string.tool_tw_page_random);
        Brush penIcon = new Brush();
        penIcon.kind = 1;
        penIcon.shapeId = 2;
        penIcon.scale = 0.85F;
        penIcon.fillColor = -1;
        penIcon.strokeColor = -1;
        penIcon.strokeWidth = Dimens.brushSize;
        penIcon.rotation = 0.0F;
        penIcon.ratio = 0.5F;
        penIcon.style = 2;
        pageIcons[7] = penIcon;
        // Must stay index-aligned with pageIcons; the spacer's entry is the empty string.
        String[] pageLabels = {presetLabel, "", stampLabel, sliderLabel, colorLabel, trackLabel, randomLabel,
                context.getString(R.string.tool_tw_page_pen)};
        ((ItemStripLayout) scroll.strip).addItems(pageIcons, pageLabels, pageW, Dimens.itemSize, 0, 0);
        pageScroll = scroll;
        // Page 0: presets.
        BrushPicker picker = new BrushPicker(context);
        picker.listener = this;
        picker.setOnTouchListener(this);
        picker.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        toolRow = picker;
        // Page 3: sliders.
        ColorSlotPanel slotPanel = new ColorSlotPanel(context);
        slotPanel.listener = this;
        slotPanel.setOnTouchListener(this);
        slotPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        adjustPanel = slotPanel;
        // Page 2: stamps.
        PaletteView stampEngine = new PaletteView(context);
        stampEngine.listener = this;
        stampEngine.setOnTouchListener(this);
        stampEngine.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        stampRow = stampEngine;
        // Page 4: colors.
        TrackGrid pad = new TrackGrid(context);
        pad.listener = this;
        pad.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        trackGrid = pad;
        // Page 5: track order; the first cell opens a popup, the rest pick an order.
        ItemSelectorView orderGrid = new ItemSelectorView(context);
        orderGrid.selectionListener = this;
        orderRow = orderGrid;
        ArrayList<LabeledItemLayout> orderItems = new ArrayList<LabeledItemLayout>();
        String[] orderLabels = {context.getString(R.string.TrackTool00), context.getString(R.string.TrackTool01), context.getString(R.string.TrackTool02),
                                context.getString(R.string.TrackTool03), context.getString(R.string.TrackTool04)};
        int[] orderModes = {0, 1, 2, 3, 4};
        int margin = Dimens.margin;
        // Cells are innerHeight tall and pageHeight wide, leaving room for the label below the
        // content. For example, a default height of 200, margin 20 and label 30 give gap 10,
        // innerHeight 180 and pageHeight 150.
        int pageGap = margin >> 1;
        int innerHeight = PaletteView.getDefaultHeight() - margin;
        int labelHeight = Dimens.labelHeight;
        int pageHeight = innerHeight - labelHeight;
        for (int i = 0; i < 5; i++) {
            LabeledItemLayout cell = new LabeledItemLayout(context);
            cell.setTag(Integer.valueOf(i));
            // Positional arguments run x, y, width, height, as in the colour-tile loop in
            // layoutPanels.
            AppUtils.setLayoutBox(cell, 0, pageGap, pageHeight, innerHeight);
            View content;
            // The content of cells 1 to 4 is laid out square at pageHeight and starts its intro
            // animation right away.
            if (i != 0) {
                WheelLayout grid = new WheelLayout(context);
                content = grid;
                grid.setMode(orderModes[i]);
                grid.layoutItems(pageHeight, pageHeight);
                grid.startIntro();
            } else {
                Brush badgeBrush = new Brush();
                badgeBrush.kind = 1;
                badgeBrush.shapeId = 24;
                badgeBrush.scale = 0.725F;
                badgeBrush.fillColor = -1;
                badgeBrush.strokeColor = -1;
                badgeBrush.strokeWidth = Dimens.brushSize;
                badgeBrush.rotation = 0.0F;
                badgeBrush.ratio = 1.0F;
                badgeBrush.style = 2;
                ShapeView badge = new ShapeView(context);
                badge.setShapeData(badgeBrush);
                content = badge;
            }
            cell.label.setTextColor(colors.accentColor);
            cell.attachContent(content, orderLabels[i], labelHeight);
            orderItems.add(cell);
        }
        // lastIndex carries the cell width. layoutPanels reads it to centre the five cells.
        orderGrid.lastIndex = pageHeight;
        orderGrid.appendItems(orderItems);
        // Page 6: random mode; the first cell opens a popup, the rest pick a mode.
        ItemSelectorView randomGrid = new ItemSelectorView(context);
        randomGrid.selectionListener = this;
        randomRow = randomGrid;
        ArrayList<LabeledItemLayout> randomItems = new ArrayList<LabeledItemLayout>();
        String[] randomLabels = {context.getString(R.string.RandomTool00), context.getString(R.string.RandomTool01), context.getString(R.string.RandomTool02),
                                 context.getString(R.string.RandomTool03), context.getString(R.string.RandomTool04)};
        // Flag values for cells 1 to 4. Cell 1 uses 1, cell 2 uses 3, cell 3 uses 5 and cell 4
        // uses 4, the same pairing that onPopupResult writes into settings.randomMode and that
        // bindSettings maps back to a cell.
        int[] randomFlows = {0, 1, 3, 5, 4};
        int rMargin = Dimens.margin;
        int rPad = rMargin >> 1;
        int rInner = PaletteView.getDefaultHeight() - rMargin;
        int rLabelHeight = Dimens.labelHeight;
        int rPage = rInner - rLabelHeight;
        // Same cell geometry as the track-order page, recomputed from the same Dimens values.
        for (int i = 0; i < 5; i++) {
            LabeledItemLayout cell = new LabeledItemLayout(context);
            cell.setTag(Integer.valueOf(i));
            AppUtils.setLayoutBox(cell, 0, rPad, rPage, rInner);
            View content;
            if (i != 0) {
                OrbitLayout orbit = new OrbitLayout(context);
                orbit.layoutItems(rPage, rPage);
                orbit.flags = randomFlows[i];
                orbit.startIntro();
                content = orbit;
            } else {
                Brush badgeBrush = new Brush();
                badgeBrush.kind = 1;
                badgeBrush.shapeId = 25;
                badgeBrush.scale = 0.68F;
                badgeBrush.fillColor = -1;
                badgeBrush.strokeColor = -1;
                badgeBrush.strokeWidth = Dimens.brushSize;
                badgeBrush.rotation = 0.0F;
                badgeBrush.ratio = 1.0F;
                badgeBrush.style = 2;
                ShapeView badge = new ShapeView(context);
                content = badge;
                badge.setShapeData(badgeBrush);
            }
            cell.label.setTextColor(colors.accentColor);
            cell.attachContent(content, randomLabels[i], rLabelHeight);
            randomItems.add(cell);
        }
        // As for the order row, lastIndex carries the cell width for centring in layoutPanels.
        randomGrid.lastIndex = rPage;
        randomGrid.appendItems(randomItems);
        // Page 7: pen offset.
        SliderPanel offsetEngine = new SliderPanel(context);
        offsetEngine.listener = this;
        offsetEngine.setOnTouchListener(this);
        offsetEngine.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        offsetPanel = offsetEngine;
    }

    /**
     * Reacts only to the page strip. For example, with page 3 open, tapping 3 again calls
     * selectTool(-1) and closes it, and tapping 5 switches to page 5.
     */
    @Override
    public final void onItemSelected(SelectableScrollView scroll, int index) {
        if (pageScroll == scroll) {
            // the spacer item opens nothing
            if (index == 1) return;
            // Remembers the open page here because selectTool keeps previousIndex unchanged when
            // it closes to -1.
            int centreIndex = openPage;
            if (centreIndex != -1) previousIndex = centreIndex;
            // selecting the open page again closes it
            selectTool(index == centreIndex ? -1 : index, true);
        }
    }

    /**
     * The popup's Integer tag identifies which selector opened it: 5 for track order, 6 for random
     * mode. Any other tag is ignored.
     */
    public final void onPopupResult(PopupPanel panel, int result) {
        switch ((Integer) panel.getTag()) {
            case 5: {
                // Only a result of -1 applies the choice. Any other result returns early and
                // leaves the popup attached.
                if (result != -1) return;
                // The popup's choices start at the selector's cell 1, because cell 0 is the badge
                // that opened it; popup index 2 therefore selects cell 3.
                int next = pendingItem.selectedIndex + 1;
                orderRow.selectItem(next, false);
                highlightCell(orderRow.getItem(orderIndex), orderRow.getItem(next));
                orderIndex = next;
                // orderDefault always takes the new cell. orderChoice follows only while the order
                // toggle is on, since 0 in orderChoice means off.
                settings.orderDefault = next;
                if (settings.orderChoice != 0) settings.orderChoice = next;
                // Forwards 8, the track-order toggle's getItemRect target; selectItem acts only on
                // 12.
                selectItem(8);
                clearPending();
                break;
            }
            case 6: {
                if (result != -1) return;
                // Picking popup entry 2, for example, selects cell 3; next - 1 = 2 maps to period
                // 5, the same value as randomFlows[3].
                int next = pendingItem.selectedIndex + 1;
                randomRow.selectItem(next, false);
                highlightCell(randomRow.getItem(randomIndex), randomRow.getItem(next));
                randomIndex = next;
                int period;
                // Inverse of the table in bindSettings: cells 1, 2, 3 and 4 store 1, 3, 5 and 4,
                // and any other cell stores 0.
                switch (next - 1) {
                    case 0:
                        period = 1;
                        break;
                    case 1:
                        period = 3;
                        break;
                    case 2:
                        period = 5;
                        break;
                    case 3:
                        period = 4;
                        break;
                    default:
                        period = 0;
                }
                settings.randomMode = period;
                // randomChoice mirrors randomMode only while the random toggle is on; 0 stays 0.
                if (settings.randomChoice != 0) settings.randomChoice = settings.randomMode;
                selectItem(9);
                clearPending();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each toggle flips its own setting from the current stored value, then reports the matching
     * getItemRect target (8 to 12) to selectItem.
     */
    @Override
    public final void onValueChanged(ItemStripLayout strip, int index) {
        if (toggleRow != strip) return;
        switch (index) {
            // The mask ignores bit 0, so stored modes 0 and 1 count as off and switch on to 2,
            // while 2 or 3 switch off to 0.
            case 0: setColorMode((settings.colorMode & ~1) == 0); selectItem(10); break;
            // Flips randomOrder, then picks the toast from the new state: the order hint when it
            // is now 0, the random hint otherwise.
            case 1: setRandomOrder(settings.randomOrder == 0);
                selectItem(11);
                String message = getContext().getString(R.string.tool_tw_color_random_order_hint);
                if (settings.randomOrder != 0) message = getContext().getString(R.string.tool_tw_color_random_random_hint);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                break;
            // Enabling restores orderDefault into orderChoice; disabling stores 0.
            case 2: setOrderEnabled(settings.orderChoice == 0); selectItem(8); break;
            case 3: setPageRandom(settings.randomChoice == 0); selectItem(9); break;
            case 4: selectItem(12); break;
            default: break;
        }
    }

    /**
     * Only 12, the effect toggle, has an effect, calling restoreEffectState on the host. Every
     * other value and a null host do nothing.
     */
    public final void selectItem(int item) {
        if (host != null) {
            MainActivity activity = (MainActivity) host;
            if (item == 12) activity.restoreEffectState();
        }
    }

    /**
     * Shows the live preview for an option being edited. Cases 0 and 1 break to reach the
     * cursor-centring code at the end, while cases 2 to 5 return directly. A null boardView or
     * offsetPreview skips cases 2 to 4 entirely.
     */
    public final void applyOverlay(int index) {
        if (this.host == null) return;
        MainActivity host = (MainActivity) this.host;
        GameSettings params = host.brushParams;
        switch (index) {
            case 0:
                host.updatePreviewBrush(null, null, true);
                if (!AppUtils.isAttached(host.cursorView))
                    AppUtils.addViewAfter(host.rootLayout, host.cursorView, host.editCanvas);
                break;
            case 1:
                host.updatePreviewBrush(null, params, true);
                if (host.boardView != null)
                    host.boardView.setAngle(params.angle);
                // When the cursor view is already attached, this case returns before re-centring
                // it; case 0 re-centres in either case.
                if (AppUtils.isAttached(host.cursorView)) return;
                AppUtils.addViewAfter(host.rootLayout, host.cursorView, host.editCanvas);
                break;
            case 2: {
                BoardView board = host.boardView;
                if (board == null) return;
                board.setCellSize(Dimens.cellSize);
                host.boardView.setSpacing((int) params.spacing);
                if (!AppUtils.isAttached(host.boardView))
                    AppUtils.addViewAfter(host.rootLayout, host.boardView, host.editCanvas);
                return;
            }
            case 3: {
                BoardView board = host.boardView;
                if (board == null) return;
                // Blends the brush opacity with the board accent colour and paints the result onto
                // the board's first three tiles, so board.tiles must hold at least three
                // ShapeViews.
                int mix = ColorMath.mixColor(params.opacity, board.palette.accentColor);
                for (int i = 0; i < 3; i++) {
                    ShapeView tile = (ShapeView) board.tiles.get(i);
                    tile.getShapeData().strokeColor = mix;
                    tile.invalidate();
                }
                if (!AppUtils.isAttached(host.boardView))
                    AppUtils.addViewAfter(host.rootLayout, host.boardView, host.editCanvas);
                return;
            }
            case 4: {
                ColorPicker picker = host.offsetPreview;
                if (picker == null) return;
                picker.setValue((int) params.offset);
                if (!AppUtils.isAttached(host.offsetPreview))
                    AppUtils.addViewAfter(host.rootLayout, host.offsetPreview, host.editCanvas);
                return;
            }
            case 5: host.rebuildPixelMask(false); return;
            default: return;
        }
        // centre the indicator on the canvas, raised by the pen offset
        float x = AppUtils.getViewWidth(host.rootLayout) * 0.5f;
        float y = AppUtils.getViewHeight(host.rootLayout) * 0.5f;
        // Margins put the cursor's centre at the root centre, raised by the pen offset. A
        // 1080×1920 root, a 100×100 cursor and an offset of 50 give left 490 and top 960 - 50 - 50
        // = 860.
        MarginLayoutParams lp = (MarginLayoutParams) host.cursorView.getLayoutParams();
        AppUtils.setMargins(host.cursorView, (int) (x - lp.width * 0.5f), (int) (y - lp.height * 0.5f - params.offset));
    }

    /**
     * Reverses applyOverlay for the same index; cases 2 and 3 share the board view, so both detach
     * it.
     */
    public final void dismissOverlay(int index) {
        if (this.host != null) {
            MainActivity host = (MainActivity) this.host;
            switch (index) {
                case 0:
                    host.updatePreviewBrush(null, null, true);
                    AppUtils.detachFromParent(host.cursorView);
                    break;
                case 1:
                    host.updatePreviewBrush(null, host.brushParams, true);
                    AppUtils.detachFromParent(host.cursorView);
                    break;
                case 2:
                case 3: AppUtils.detachFromParent(host.boardView); break;
                case 4:
                    AppUtils.detachFromParent(host.offsetPreview);
                    break;
                case 5: host.rebuildPixelMask(false); break;
                default: break;
            }
            // Host controls are re-enabled for every index, including ones no case handles.
            host.setControlsEnabled(true);
        }
        // Both strips are re-enabled even when host is null.
        toggleRow.setItemsEnabled(true);
        ((ItemStripLayout) pageScroll.strip).setItemsEnabled(true);
    }

    /**
     * Copies the field first so it can be detached and cleared together; does nothing when no
     * popup is pending.
     */
    public final void clearPending() {
        PopupPanel pendingItem = this.pendingItem;
        if (pendingItem != null) {
            AppUtils.detachFromParent(pendingItem);
            this.pendingItem = null;
        }
    }

    /**
     * Stores 2 or 0 in colorMode and recolours toggle 0. Its background, icon and frame all take
     * the pressed colour when the mode is on and the normal colour when it is off.
     */
    public final void setColorMode(boolean enabled) {
        ColorScheme scheme;
        int color;
        if (enabled) {
            settings.colorMode = 2;
            trackGrid.setMode(true);
            scheme = colors;
            color = scheme.pressedBackgroundColor;
        } else {
            settings.colorMode = 0;
            trackGrid.setMode(false);
            scheme = colors;
            color = scheme.backgroundColor;
        }
        int accent = scheme.accentColor;
        toggleRow.setItemBackground(AppUtils.createRoundedDrawable(Dimens.cornerRadius, color), 0);
        // The icon recolour is skipped while the toggle row has no items.
        ArrayList items = toggleRow.items;
        if (items.size() > 0) {
            LabeledItemLayout item = (LabeledItemLayout) items.get(0);
            ((ShapeView) item.content).setColors(color, accent);
            item.setFrameColor(color);
        }
    }

    /**
     * Both branches reset randomPosition to 0. Here the pressed colours are applied when random
     * order is switched off and the normal colours when it is on.
     */
    public final void setRandomOrder(boolean enabled) {
        int color;
        int accent;
        if (enabled) {
            settings.randomOrder = 1;
            settings.randomPosition = 0;
            color = colors.backgroundColor;
            accent = colors.accentColor;
        } else {
            settings.randomOrder = 0;
            settings.randomPosition = 0;
            color = colors.pressedBackgroundColor;
            accent = colors.pressedTextColor;
        }
        toggleRow.setItemBackground(AppUtils.createRoundedDrawable(Dimens.cornerRadius, color), 1);
        toggleRow.setLabelColor(1, accent);
    }

    /**
     * orderChoice of 0 means off. If orderDefault is itself 0, enabling also leaves orderChoice at
     * 0, though the toggle still shows the pressed colours.
     */
    public final void setOrderEnabled(boolean enabled) {
        int color;
        int accent;
        if (enabled) {
            // Enabling copies the remembered default into the active choice.
            settings.orderChoice = settings.orderDefault;
            color = colors.pressedBackgroundColor;
            accent = colors.pressedTextColor;
        } else {
            settings.orderChoice = 0;
            color = colors.backgroundColor;
            accent = colors.accentColor;
        }
        toggleRow.setItemBackground(AppUtils.createRoundedDrawable(Dimens.cornerRadius, color), 2);
        toggleRow.setLabelColor(2, accent);
    }

    /**
     * Opens a page or closes all pages when given -1. Page 1 and unknown numbers behave like -1.
     * Heights are measured before any detaching, so toggleRow's height counts even when no panel
     * is left.
     */
    public final void selectTool(int page, boolean animate) {
        int previous = openPage;
        if (page != -1) previousIndex = previous;
        openPage = page;
        // These three heights feed the resize at the end. The overlay's height is included whether
        // or not it is visible.
        int stripHeight = AppUtils.getViewHeight(toggleRow);
        int scrollHeight = AppUtils.getViewHeight(pageScroll);
        int overlayHeight = AppUtils.getViewHeight(overlay);
        ViewGroup panel;
        boolean enabled;
        // Each case picks the panel and whether toggles 0 and 1 stay enabled. They are disabled
        // only while the colour grid (page 4) is open.
        switch (page) {
            case 0:
                panel = toolRow;
                enabled = true;
                break;
            case 2:
                panel = stampRow;
                enabled = true;
                break;
            case 3:
                panel = adjustPanel;
                enabled = true;
                break;
            case 4:
                panel = trackGrid;
                enabled = false;
                break;
            case 5:
                panel = orderRow;
                enabled = true;
                break;
            case 6:
                panel = randomRow;
                enabled = true;
                break;
            case 7:
                panel = offsetPanel;
                enabled = true;
                break;
            default:
                panel = null;
                enabled = true;
                break;
        }
        // Detaches all seven panels, so at most one is attached when this returns.
        AppUtils.detachFromParent(toolRow);
        AppUtils.detachFromParent(stampRow);
        AppUtils.detachFromParent(adjustPanel);
        AppUtils.detachFromParent(trackGrid);
        AppUtils.detachFromParent(orderRow);
        AppUtils.detachFromParent(randomRow);
        AppUtils.detachFromParent(offsetPanel);
        // Toggles 0 and 1 are enabled or disabled here; a missing item is passed as null.
        ArrayList items = toggleRow.items;
        AppUtils.setEnabledState(items.size() > 0 ? (LabeledItemLayout) items.get(0) : null, enabled);
        AppUtils.setEnabledState(1 < items.size() ? (LabeledItemLayout) items.get(1) : null, enabled);
        int panelHeight;
        // Re-adding toggleRow after the panel makes it the later child, so it is drawn over the
        // panel.
        if (panel != null) {
            // The panel is added before toggleRow, so the toggle row is drawn above it.
            AppUtils.addChildView(this, panel);
            panelHeight = AppUtils.getViewHeight(panel);
            AppUtils.addChildView(this, toggleRow);
            PaletteView palette = stampRow;
            if (panel == palette) {
                // scroll both rows to their selection now if the delayed task can't be posted
                if (!new Handler(Looper.getMainLooper()).postDelayed(new DelayedTask(palette, 0), 10L)) {
                    // postDelayed returns false only when the message cannot be queued. Both stamp
                    // strips are then scrolled at once to the selected category and to the stamp
                    // chosen in it.
                    ShapeView category = (ShapeView) palette.upperItems.get(palette.selectedIndex);
                    StripScrollView categoryScroll = palette.upperScroller;
                    AppUtils.scrollToView(categoryScroll, categoryScroll.contentLayout, category, false);
                    // selectedIndices holds one chosen stamp per category, indexed by category.
                    ShapeView stamp = (ShapeView) palette.lowerItems.get(palette.selectedIndices[palette.selectedIndex]);
                    StripScrollView stampScroll = palette.lowerScroller;
                    AppUtils.scrollToView(stampScroll, stampScroll.contentLayout, stamp, false);
                }
            }
        } else {
            // With no panel the toggle row is removed too, and only the page strip stays.
            AppUtils.detachFromParent(toggleRow);
            panelHeight = 0;
        }
        // Resizes the view to page strip + panel + toggle row + overlay and moves the top margin
        // by the change. Growing from 300 to 500 px, for example, lowers topMargin by 200, so the
        // bottom edge stays fixed.
        int top = panelHeight + stripHeight;
        int total = scrollHeight + top + overlayHeight;
        MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
        int delta = total - layoutParams.height;
        // grow upwards so the bottom edge stays in place
        AppUtils.setTopAndHeight(this, layoutParams.topMargin - delta, total);
        // Stacking from the top: toggle row, panel, overlay, then the page strip along the bottom.
        int scrollOffset = top + overlayHeight;
        AppUtils.setVerticalOffset(pageScroll, scrollOffset);
        AppUtils.setVerticalOffset(overlay, scrollOffset - overlayHeight);
        ((ItemStripLayout) pageScroll.strip).setItemStyle(previous, 2, colors.accentColor);
        ((ItemStripLayout) pageScroll.strip).setItemStyle(openPage, 0, colors.pressedBackgroundColor);
    }

    /**
     * Same pattern as setOrderEnabled. randomChoice of 0 means off, and enabling copies
     * randomMode, which may itself be 0.
     */
    public final void setPageRandom(boolean enabled) {
        int color;
        int accent;
        if (enabled) {
            // Enabling copies the remembered mode into the active choice.
            settings.randomChoice = settings.randomMode;
            color = colors.pressedBackgroundColor;
            accent = colors.pressedTextColor;
        } else {
            settings.randomChoice = 0;
            color = colors.backgroundColor;
            accent = colors.accentColor;
        }
        toggleRow.setItemBackground(AppUtils.createRoundedDrawable(Dimens.cornerRadius, color), 3);
        toggleRow.setLabelColor(3, accent);
    }

    /**
     * Clears the old cell's background before outlining the new one, so passing the same cell
     * twice leaves it outlined.
     */
    public final void highlightCell(LabeledItemLayout previous, LabeledItemLayout current) {
        if (previous != null) {
            previous.setBackground(null);
        }
        // The outline uses Dimens.borderWidth in the scheme's pressed colour.
        if (current != null) {
            current.setBackground(AppUtils.createStrokedDrawable(0, 0, Dimens.borderWidth, colors.pressedBackgroundColor));
        }
    }

    /**
     * Only slider 0 exists here. A position of 25 with maxOffset 80 stores an offset of 20, and
     * the label shows the slider position as a percentage.
     */
    public final void onOffsetChanged(float value, int index) {
        GameSettings settings = this.settings;
        String text;
        if (index != 0) {
            text = null;
        } else {
            // Converts the 0–100 position into a fraction of maxOffset.
            settings.offset = 0.01F * value * settings.maxOffset;
            text = PaintFactory.formatFloat(value, new StringBuilder(), "%");
        }
        if (text != null) {
            ((AnimatedItem) offsetPanel.sliders.get(index)).setValueText(text);
        }
    }

    /**
     * Converts slider positions into settings; bindSettings performs the inverse. Positions start
     * at 0, and each shown value is shifted up by a floor.
     */
    public final void onSliderChanged(float value, int index) {
        GameSettings settings = this.settings;
        String text;
        float shown;
        switch (index) {
            case 0:
                // A position of 47 shows 50% and stores half of maxSize; with the slider maximum
                // of 97, the shown range is 3% to 100%.
                shown = value + 3.0F;
                settings.size = shown / 100.0F * settings.maxSize;
                text = PaintFactory.formatFloat(shown, new StringBuilder(), "%");
                break;
            case 1:
                // The position maps linearly onto degrees, so 25 gives 90°.
                settings.angle = value / 100.0F * 360.0F;
                text = PaintFactory.formatFloat(settings.angle, new StringBuilder(), "\u00b0");
                break;
            case 2:
                // Positions 0 to 95 show 5% to 100% of maxSpacing.
                shown = value + 5.0F;
                settings.spacing = shown / 100.0F * settings.maxSpacing;
                text = PaintFactory.formatFloat(shown, new StringBuilder(), "%");
                break;
            case 3:
                // The shown value is rounded to a whole percent before storing. A position of 49.6
                // shows 50.6% but stores 0.51.
                shown = value + 1.0F;
                settings.opacity = AppUtils.roundToInt(shown) / 100.0F;
                text = PaintFactory.formatFloat(shown, new StringBuilder(), "%");
                break;
            default:
                text = null;
                break;
        }
        if (text != null) {
            ((AnimatedItem) adjustPanel.slots.get(index)).setValueText(text);
        }
    }

    /**
     * Installed on four of the panels. It returns true for every event, and on the final ACTION_UP
     * it reports a click when no click listener is set.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !hasOnClickListeners()) {
            super.performClick();
        }
        return true;
    }

    /**
     * Gives a selector the scheme's background and repaints its ShapeView cells in the accent
     * colour. Other cell content, such as the animated layouts, is left as is.
     */
    public final void applyColors(ItemSelectorView selector) {
        selector.setBackgroundColor(colors.backgroundColor);
        for (LabeledItemLayout item : (ArrayList<LabeledItemLayout>) selector.itemStrip.getItems()) {
            View content = item.content;
            if (content instanceof ShapeView) {
                ((ShapeView) content).setUniformColor(colors.accentColor, true);
            }
        }
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }

    /**
     * Uses the same page numbering as selectTool; page 1 and unknown pages report 0.
     */
    public final int getPanelHeight(int page) {
        ViewGroup panel;
        switch (page) {
            case 0:
                panel = toolRow;
                break;
            case 2:
                panel = stampRow;
                break;
            case 3:
                panel = adjustPanel;
                break;
            case 4:
                panel = trackGrid;
                break;
            case 5:
                panel = orderRow;
                break;
            case 6:
                panel = randomRow;
                break;
            case 7:
                panel = offsetPanel;
                break;
            default:
                return 0;
        }
        return AppUtils.getViewHeight(panel);
    }

    /**
     * Returns a target view's bounds relative to root, or null when the target and index match
     * nothing. Targets 0 to 3 are the four sliders, 4 the offset panel, 5 the colour grid, 6 and 7
     * the random and order selectors, 14 the stamp strips and 15 the preset rows.
     */
    public final Rect getItemRect(FrameLayout root, int target, int index) {
        switch (target) {
            case 0:
                return adjustPanel.getSlotBounds(root, 0);
            case 1:
                return adjustPanel.getSlotBounds(root, 1);
            case 2:
                return adjustPanel.getSlotBounds(root, 2);
            case 3:
                return adjustPanel.getSlotBounds(root, 3);
            case 4:
                return AppUtils.getRelativeRect(offsetPanel, root);
            case 5:
                return AppUtils.getRelativeRect(trackGrid, root);
            case 6: {
                ItemSelectorView random = randomRow;
                if (index != 0) {
                    return AppUtils.getRelativeRect(random, root);
                }
                return AppUtils.getRelativeRect(random.getItem(0), root);
            }
            case 7: {
                ItemSelectorView order = orderRow;
                if (index != 0) {
                    return AppUtils.getRelativeRect(order, root);
                }
                return AppUtils.getRelativeRect(order.getItem(0), root);
            }
            // For targets 8 to 13 the lookup is by tag and uses index, not target, which only
            // chooses the toggle row or the page strip.
            case 8:
            case 9:
            case 10:
            case 11:
            case 12: {
                // Falls through to null when no toggle carries the tag.
                LabeledItemLayout item = toggleRow.findItemByTag(index);
                if (item != null) {
                    return AppUtils.getRelativeRect(item, root);
                }
                break;
            }
            case 13: {
                LabeledItemLayout item = ((ItemStripLayout) pageScroll.strip).findItemByTag(index);
                if (item != null) {
                    return AppUtils.getRelativeRect(item, root);
                }
                break;
            }
            // Index 0 is the category strip and 1 the stamp strip; any other index returns null.
            case 14:
                if (index == 0) {
                    return AppUtils.getRelativeRect(stampRow.upperScroller, root);
                }
                if (index == 1) {
                    return AppUtils.getRelativeRect(stampRow.lowerScroller, root);
                }
                break;
            case 15:
                if (index == 0) {
                    return AppUtils.getRelativeRect(toolRow.topRow, root);
                }
                if (index == 1) {
                    return AppUtils.getRelativeRect(toolRow.bottomRow, root);
                }
                break;
            default:
                break;
        }
        // Reached for unknown targets and for tags or indices that found nothing.
        return null;
    }

    /**
     * Must run before any toggle, slider or popup callback. It loads all stored values into the
     * views.
     */
    public final void bindSettings(GameSettings settings) {
        // Stored first because the setters below read and write it.
        this.settings = settings;
        setOrderEnabled(settings.orderChoice != 0);
        setPageRandom(settings.randomChoice != 0);
        setColorMode((settings.colorMode & ~1) != 0);
        setRandomOrder(settings.randomOrder != 0);
        Context context = getContext();
        // Slider positions invert onSliderChanged. A zero maxSize, maxSpacing or maxOffset gives a
        // float NaN or infinity here rather than an exception.
        ItemMetrics[] metrics = new ItemMetrics[4];
        String[] values = new String[4];
        // slider positions run from 0; shown values start at 3%, 0°, 5% and 1%
        for (int i = 0; i < 4; i++) {
            ItemMetrics metric = new ItemMetrics();
            metrics[i] = metric;
            switch (i) {
                case 0:
                    metric.max = 97.0F;
                    // A size of half of maxSize gives position 47 and the label 50%.
                    metric.value = settings.size / settings.maxSize * 100.0F - 3.0F;
                    values[i] = AppUtils.roundToInt(metrics[i].value + 3.0F) + "%";
                    break;
                case 1:
                    metric.max = 100.0F;
                    // 90° gives position 25.
                    metric.value = settings.angle / 360.0F * 100.0F;
                    values[i] = PaintFactory.formatFloat(settings.angle, new StringBuilder(), "\u00b0");
                    break;
                case 2:
                    metric.max = 95.0F;
                    metric.value = settings.spacing / settings.maxSpacing * 100.0F - 5.0F;
                    values[i] = AppUtils.roundToInt(metrics[i].value + 5.0F) + "%";
                    break;
                case 3:
                    metric.max = 99.0F;
                    // An opacity of 0.51 gives position 50 and the label 51%.
                    metric.value = settings.opacity * 100.0F - 1.0F;
                    values[i] = AppUtils.roundToInt(metrics[i].value + 1.0F) + "%";
                    break;
                default:
                    metric.max = 0.0F;
                    metric.value = 0.0F;
                    values[i] = "";
                    break;
            }
        }
        String[] labels = FileNames.getSliderLabels(context);
        ColorSlotPanel sliders = adjustPanel;
        for (int i = 0; i < 4; i++) {
            AnimatedItem slider = (AnimatedItem) sliders.slots.get(i);
            ItemMetrics metric = metrics[i];
            slider.slider.maxValue = metric.max;
            slider.setValue(metric.value, false);
            slider.setTitle(labels[i]);
            slider.setValueText(values[i]);
        }
        String[] offsetTitles = new String[1];
        String[] offsetValues = new String[1];
        ItemMetrics[] offsetMetrics = new ItemMetrics[1];
        ItemMetrics offsetMetric = new ItemMetrics();
        offsetMetrics[0] = offsetMetric;
        offsetMetric.max = 100.0F;
        // Position is offset as a percentage of maxOffset; 20 of 80 gives 25.
        offsetMetric.value = settings.offset / settings.maxOffset * 100.0F;
        offsetValues[0] = PaintFactory.formatFloat(offsetMetrics[0].value, new StringBuilder(), "%");
        offsetTitles[0] = getContext().getString(R.string.tool_tw_offset);
        SliderPanel panel = offsetPanel;
        for (int i = 0; i < 1; i++) {
            AnimatedItem slider = (AnimatedItem) panel.sliders.get(i);
            ItemMetrics metric = offsetMetrics[i];
            slider.slider.maxValue = metric.max;
            slider.setValue(metric.value, false);
            slider.setTitle(offsetTitles[i]);
            slider.setValueText(offsetValues[0]);
        }
        // The colour grid selects the stored colour index directly.
        trackGrid.select(settings.colorIndex);
        int order = settings.orderDefault;
        // orderDefault is used directly as the cell index, so 0 selects the badge cell.
        orderRow.selectItem(order, false);
        highlightCell(orderRow.getItem(orderIndex), orderRow.getItem(order));
        orderIndex = order;
        // map the stored random mode back to its cell position
        int mode = settings.randomMode;
        int position;
        if (mode == 1) {
            position = 0;
        } else if (mode == 3) {
            position = 1;
        } else if (mode == 5) {
            position = 2;
        } else if (mode == 4) {
            position = 3;
        } else {
            position = -1;
        }
        // Modes 1, 3, 5 and 4 land on cells 1 to 4. Any other mode gives position -1 and therefore
        // the badge cell 0.
        int next = position + 1;
        randomRow.selectItem(next, false);
        highlightCell(randomRow.getItem(randomIndex), randomRow.getItem(next));
        randomIndex = next;
        // The stamp page shows the current shell; without a selection it has none to scroll to.
        selectStamp(settings.groupIndex, settings.itemIndex);
    }

    /**
     * Sizes every part for the given width. Height is used only to place the stamp indicator.
     * Panels take their top margin from the toggle row's height (the base unit), so that row sits
     * above whichever panel is attached.
     */
    public final void layoutPanels(int width, int height) {
        int rowHeight = FileNames.pageRowHeight;
        int unit = Dimens.baseUnit;
        int padding = Dimens.padding;
        toggleRow.setLayoutParams(new FrameLayout.LayoutParams(width, unit));
        // Five toggles of one unit each. The second argument is the width left after those five
        // cells and three paddings.
        toggleRow.layoutItems(width, width - unit * 5 - padding - padding * 2, padding, unit);
        pageScroll.setLayoutParams(new FrameLayout.LayoutParams(width, rowHeight));
        float w = width;
        // Eight equal page cells. Any remainder, such as 1 px at a width of 1001, is passed as the
        // second argument.
        int cellWidth = (int) Math.floor(w / 8);
        ((ItemStripLayout) pageScroll.strip).layoutItems(width, width - cellWidth * 8, 0, cellWidth);
        int presetHeight = PaletteView.getDefaultHeight();
        toolRow.setLayoutParams(AppUtils.createFrameParams(0, unit, width, presetHeight));
        BrushPicker picker = toolRow;
        AppUtils.setWidth(picker.topScroll, width);
        AppUtils.setWidth(picker.bottomScroll, width);
        ViewGroup labelRow = picker.topRow;
        ArrayList labels = picker.tabViews;
        int labelCount = labels.size();
        // Each row is cleared and refilled from the picker's lists, so its children always match
        // tabViews and itemViews.
        labelRow.removeAllViews();
        for (int i = 0; i < labelCount; i++) {
            labelRow.addView((TextView) labels.get(i));
        }
        ViewGroup itemRow = picker.bottomRow;
        ArrayList presetItems = picker.itemViews;
        int itemCount = presetItems.size();
        itemRow.removeAllViews();
        for (int i = 0; i < itemCount; i++) {
            itemRow.addView((LabeledItemLayout) presetItems.get(i));
        }
        // Two slider rows hold four half-width sliders.
        int sliderPanelHeight = Dimens.sliderHeight * 2;
        adjustPanel.setLayoutParams(AppUtils.createFrameParams(0, unit, width, sliderPanelHeight));
        ColorSlotPanel sliders = adjustPanel;
        int sliderHeight = Dimens.sliderHeight;
        // Widths of 320 px or less switch every slider to its compact form.
        boolean compact = width <= 320;
        int halfWidth = (int) (w * 0.5F);
        for (int i = 0; i < 4; i++) {
            AnimatedItem slider = (AnimatedItem) sliders.slots.get(i);
            slider.setCompact(compact);
            slider.setSize(halfWidth, sliderHeight);
        }
        int stampHeight = PaletteView.getDefaultHeight();
        stampRow.setLayoutParams(AppUtils.createFrameParams(0, unit, width, stampHeight));
        PaletteView palette = stampRow;
        AppUtils.setWidth(palette.upperScroller, width);
        AppUtils.setWidth(palette.lowerScroller, width);
        AppUtils.setMargins(palette.indicator, halfWidth, (int) (height * 0.5F));
        StripScrollView categoryScroll = palette.upperScroller;
        palette.layoutItems(categoryScroll, categoryScroll.contentLayout, palette.upperItems);
        StripScrollView stampScroll = palette.lowerScroller;
        palette.layoutItems(stampScroll, stampScroll.contentLayout, palette.lowerItems);
        AppUtils.isAttached(palette.upperScroller);
        // 40 color tiles wrapped into rows of equal cells
        float columns = (int) Math.floor(w / Dimens.baseUnit);
        // Forty tiles in as many whole base units as fit. A width of 1080 with a unit of 144 gives
        // 7 columns of span 154, so ceil(40 / 7) = 6 rows and a grid height of 924.
        int tileSpan = (int) Math.floor(w / columns);
        int gridHeight = (int) Math.ceil(40.0F / columns) * tileSpan;
        trackGrid.setLayoutParams(AppUtils.createFrameParams(0, unit, width, gridHeight));
        TrackGrid grid = trackGrid;
        // Tiles fill 90% of each span and are centred; a span of 154 gives tiles of 138 with an
        // inset of 8.
        int tileSize = (int) (tileSpan * 0.9F);
        int tileInset = (int) ((tileSpan - tileSize) * 0.5F);
        int x = 0;
        int y = 0;
        for (int i = 0; i < 40; i++) {
            AppUtils.setLayoutBox((ShapeView) grid.tiles.get(i), x + tileInset, y + tileInset, tileSize, tileSize);
            x += tileSpan;
            // Wraps when the next tile would overflow. With span 154 and tile 138, x reaches 1078
            // after seven tiles, and 1078 + 138 > 1080 starts a new row.
            if (x + tileSize > width) {
                y += tileSpan;
                x = 0;
            }
        }
        orderRow.setLayoutParams(new FrameLayout.LayoutParams(width, rowHeight));
        int orderHeight = PaletteView.getDefaultHeight();
        orderRow.setLayoutParams(AppUtils.createFrameParams(0, unit, width, orderHeight));
        int orderMargin = Dimens.margin;
        ItemSelectorView order = orderRow;
        // centre the five cells, keeping at least the default margin
        int orderInset = width - (order.lastIndex + orderMargin) * 5 >> 1;
        // Subtraction binds tighter than the shift, so the inset is half of the width left after
        // five cells and margins. With width 1080, cell 150 and margin 20 this is (1080 - 850) >>
        // 1 = 115, which replaces the margin; a smaller result keeps the default.
        if (orderInset >= orderMargin) {
            orderMargin = orderInset;
        }
        AppUtils.setSize(order.itemStrip, width, orderHeight);
        order.itemStrip.layoutItems(width, orderMargin, orderMargin, orderHeight);
        randomRow.setLayoutParams(new FrameLayout.LayoutParams(width, rowHeight));
        int randomHeight = PaletteView.getDefaultHeight();
        randomRow.setLayoutParams(AppUtils.createFrameParams(0, unit, width, randomHeight));
        int randomMargin = Dimens.margin;
        ItemSelectorView random = randomRow;
        // Same centring rule as the order row, using the random row's own cell width.
        int randomInset = width - (random.lastIndex + randomMargin) * 5 >> 1;
        if (randomInset >= randomMargin) {
            randomMargin = randomInset;
        }
        AppUtils.setSize(random.itemStrip, width, randomHeight);
        random.itemStrip.layoutItems(width, randomMargin, randomMargin, randomHeight);
        // The pen-offset panel is 80 density-independent pixels tall.
        int offsetHeight = (int) (Dimens.density * 80.0F);
        offsetPanel.setLayoutParams(AppUtils.createFrameParams(0, unit, width, offsetHeight));
        SliderPanel panel = offsetPanel;
        int offsetSliderHeight = Dimens.sliderHeight;
        int sliderWidth = Dimens.sliderMaxWidth;
        // The slider width is capped at both Dimens.sliderMaxWidth and the view width.
        if (sliderWidth >= width) {
            sliderWidth = width;
        }
        AnimatedItem slider = (AnimatedItem) panel.sliders.get(0);
        // Centres the slider horizontally. A width of 1080 and a slider of 600 put it at x = 240.
        slider.setLayoutParams(AppUtils.createFrameParams((int) ((width - sliderWidth) * 0.5F), 0, sliderWidth, -2));
        slider.setSize(sliderWidth, offsetSliderHeight);
        // Only these two rows are attached here; selectTool adds a panel when a page opens.
        AppUtils.addChildView(this, toggleRow);
        AppUtils.addChildView(this, pageScroll);
    }

    /**
     * Replaces the palette's per-category stamp choices with a fresh array. Only the given
     * category gets the stamp index, and every other category reverts to 0.
     */
    public final void selectStamp(int category, int stamp) {
        PaletteView palette = stampRow;
        Brush[] categories = palette.upperData;
        int length = categories.length;
        // A category outside the palette's upper data throws ArrayIndexOutOfBoundsException on the
        // next line.
        int[] selection = new int[length];
        selection[category] = stamp;
        // The selection is applied only when the upper and lower data arrays have the same length;
        // otherwise the palette keeps its old state.
        if (categories.length == palette.lowerData.length && categories.length == length) {
            palette.selectedIndices = selection;
            // Selects the category in the upper strip; the palette then reads the stamp from the
            // new selectedIndices.
            palette.selectUpper(category, true, false);
        }
    }
}
