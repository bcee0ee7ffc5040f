/*
 * Builds a vertical panel of two horizontal rows, each holding two AnimatedItems tagged 0 to 3,
 * and acts as the listener for all four items. The tag is the shared key: it indexes slots, picks
 * which setting of the tool's GameSettings to change, and is passed on as the overlay index.
 * Pressing an item hides the other three and disables the host's controls, the toggle row and the
 * page strip. Moving it forwards the value and applies an overlay. Releasing it shows the items
 * again, forwards the value and dismisses the overlay. Tapping an item's value label snaps the
 * matching setting to a fixed set of stops and pushes the result back to the tool and the item.
 */
package app.brush;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import metrics.Dimens;
import files.FileNames;
import app.image.AppUtils;
import app.settings.GameSettings;
import app.ui.AnimatedItem;
import app.ui.ColorScheme;
import app.ui.ItemAnimationListener;
import app.ui.ItemMetrics;
import app.ui.ItemStripLayout;
import app.ui.MetricsTable;
import jp.eltabex.android.glittereditor.MainActivity;

/**
 * Vertical panel of four adjustment items (size, angle, spread, fraction)
 * laid out in two rows of two. {@link #slotBegin(int, boolean)} hides or
 * shows every item except the one being used.
 *
 * Row height = {@link Dimens#rowHeight}.
 */
public final class ColorSlotPanel extends LinearLayout implements ItemAnimationListener {

    /**
     * When null, slider events only change visibility here; every callback checks it before
     * casting it to ToolPanelView.
     */
    public PanelController listener = null;

    public LinearLayout firstRow = null;
    public LinearLayout secondRow = null;
    /**
     * Items are added in tag order, so the list index equals each item's tag; getSlotBounds relies
     * on this.
     */
    public final ArrayList slots = new ArrayList();
    /**
     * Its backgroundColor is applied whenever slotBegin shows the items again.
     */
    public ColorScheme palette = new ColorScheme();

    public ColorSlotPanel(Context ctx) {
        super(ctx);
        setOrientation(VERTICAL);
        int rowH = Dimens.rowHeight;
        firstRow = new LinearLayout(ctx);
        firstRow.setOrientation(HORIZONTAL);
        LayoutParams fl = new LayoutParams(LayoutParams.MATCH_PARENT, rowH);
        firstRow.setLayoutParams(fl);
        secondRow = new LinearLayout(ctx);
        secondRow.setOrientation(HORIZONTAL);
        LayoutParams sl = new LayoutParams(LayoutParams.MATCH_PARENT, rowH);
        secondRow.setLayoutParams(sl);
        for (int i = 0; i < 4; i++) {
            AnimatedItem btn = new AnimatedItem(ctx);
            // Every callback reads this Integer back to find which of the four items fired.
            btn.setTag(Integer.valueOf(i));
            btn.setActive(false);
            btn.preview.getShapeData().shapeId = 72;
            // Redraws the preview so the shape id set just above takes effect.
            btn.preview.invalidate();
            btn.listener = this;
            // Tags 0 and 1 go into the first row, and 2 and 3 into the second.
            LinearLayout host = (i < 2) ? firstRow : secondRow;
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, rowH);
            btn.setLayoutParams(lp);
            AppUtils.addChildView(host, btn);
            slots.add(btn);
        }
        // The rows are attached after they are filled, first row on top because the panel is
        // vertical.
        AppUtils.addChildView(this, firstRow);
        AppUtils.addChildView(this, secondRow);
    }

    @Override
    public final void onSliderReleased(AnimatedItem btn, float pos) {
        int kind = ((Integer) btn.getTag()).intValue();
        // Shows the other items and restores the background before the tool is told about the
        // final value.
        slotBegin(kind, false);
        if (listener != null) {
            int slotPos = ((Integer) btn.getTag()).intValue();
            // Listener is assumed to be a ToolPanelView; any other PanelController makes this cast
            // throw.
            ToolPanelView tool = (ToolPanelView) listener;
            tool.onSliderChanged(pos, slotPos);
            int shapeIdx;
            // Tags 0 to 3 map to the same overlay index; any other tag gives -1.
            switch (slotPos) {
                case 0: shapeIdx = 0; break;
                case 1: shapeIdx = 1; break;
                case 2: shapeIdx = 2; break;
                case 3: shapeIdx = 3; break;
                default: shapeIdx = -1;
            }
            tool.dismissOverlay(shapeIdx);
        }
    }

    @Override
    public final void onSliderMoved(AnimatedItem btn, float pos) {
        if (listener != null) {
            int idx = ((Integer) btn.getTag()).intValue();
            ToolPanelView tool = (ToolPanelView) listener;
            tool.onSliderChanged(pos, idx);
            int shapeIdx;
            switch (idx) {
                case 0: shapeIdx = 0; break;
                case 1: shapeIdx = 1; break;
                case 2: shapeIdx = 2; break;
                case 3: shapeIdx = 3; break;
                default: shapeIdx = -1;
            }
            tool.applyOverlay(shapeIdx);
        }
    }

    /**
     * The item at pos is left untouched. Hiding sets the background transparent and makes the
     * others INVISIBLE, which keeps their layout space so the used item does not move. Showing
     * restores the palette background. A pos outside 0 to 3 affects all four items.
     */
    public final void slotBegin(int pos, boolean hideOthers) {
        int vis;
        if (hideOthers) {
            setBackgroundColor(0);
            vis = View.INVISIBLE;
        } else {
            setBackgroundColor(palette.backgroundColor);
            vis = View.VISIBLE;
        }
        for (int i = 0; i < slots.size(); i++) {
            if (pos != i) ((AnimatedItem) slots.get(i)).setVisibility(vis);
        }
    }

    public final Rect getSlotBounds(FrameLayout root, int pos) {
        // Returns null for any position that has no item.
        if (pos == 0 || pos == 1 || pos == 2 || pos == 3) {
            return AppUtils.getRelativeRect((View) slots.get(pos), root);
        } else {
            return null;
        }
    }

    @Override
    public final void onValueLabelClicked(AnimatedItem btn) {
        if (listener == null) return;

        int pos = ((Integer) btn.getTag()).intValue();
        ToolPanelView tool = (ToolPanelView) listener;
        float val = 0;
        switch (pos) {
            case 0: // pen diameter: 7%, 15%, 20%, 30%, 50% of base
                float baseSize = tool.settings.maxSize;
                // With maxSize 100 the stops are 7, 15, 20, 30 and 50.
                val = AppUtils.pickNearestStop(new float[]{
                    baseSize * 0.07f, baseSize * 0.15f, baseSize * 0.2f, baseSize * 0.3f, baseSize * 0.5f
                }, tool.settings.maxSize, 0, tool.settings.maxSize * 0.07f, tool.settings.size);
                tool.settings.size = val;
                break;
            case 1: // angle: 8 directions
                // Eight stops 45 degrees apart, within a range of 360.
                float[] dirLevels = {0, 45, 90, 135, 180, 225, 270, 315};
                val = AppUtils.pickNearestStop(dirLevels, 360, 0, dirLevels[0], tool.settings.angle);
                tool.settings.angle = val;
                break;
            case 2: // scatter amount, scaled by pen size vs default
                float maxSize = tool.settings.maxSpacing;
                float[] scatterVals = {maxSize * 0.18f, maxSize * 0.25f, maxSize * 0.5f, maxSize * 0.75f, maxSize * 1.5f};
                // Scales the spacing stops by the pen size relative to 15% of maxSize. Example:
                // size 30 and maxSize 100 give ratio 2; with maxSpacing 40 the stops 7.2, 10, 20,
                // 30 and 60 become 14, 20, 40, 60 and 120, and the cap turns them into 14, 20, 40,
                // 40, 40.
                float ratio = tool.settings.size / (tool.settings.maxSize * 0.15f);
                for (int stop = 0; stop < scatterVals.length; stop++) {
                    // The int cast truncates each scaled stop before it is capped.
                    scatterVals[stop] = (int) (scatterVals[stop] * ratio);
                    if (tool.settings.maxSpacing < scatterVals[stop]) {
                        scatterVals[stop] = tool.settings.maxSpacing;
                    }
                }
                val = AppUtils.pickNearestStop(scatterVals, tool.settings.maxSpacing, 0, scatterVals[0], tool.settings.spacing);
                tool.settings.spacing = val;
                break;
            case 3: // fraction: 50%, 70%, 80%, 90%, 100%
                float[] fractionLevels = {0.5f, 0.7f, 0.8f, 0.9f, 1.0f};
                val = AppUtils.pickNearestStop(fractionLevels, 1.0f, 0, fractionLevels[0], tool.settings.opacity);
                tool.settings.opacity = val;
                break;
            default:
                // Ends here for any tag outside 0 to 3, so the code below only sees those four.
                return;
        }

        // Push the new value to the tool panel and the item
        Context ctx = tool.getContext();
        GameSettings params = tool.settings;
        MetricsTable table = null;
        switch (pos) {
            case 0: {
                ItemMetrics m = new ItemMetrics();
                m.max = 97;
                // The size becomes a percent of maxSize minus 3 on a 0 to 97 scale. Example: size
                // 20 of 100 gives 17.
                m.value = params.size / params.maxSize * 100 - 3;
                ItemMetrics[] cells = {m};
                StringBuilder sb = new StringBuilder();
                sb.append(AppUtils.roundToInt(cells[0].value + 3)).append("%");
                table = new MetricsTable();
                table.cells = cells;
                FileNames.getNames(ctx);
                break;
            }
            case 1: {
                ItemMetrics m = new ItemMetrics();
                m.max = 100;
                // An angle becomes a percent of a full turn. Example: 90 degrees gives 25.
                m.value = params.angle / 360 * 100;
                ItemMetrics[] cells = {m};
                StringBuilder sb = new StringBuilder();
                sb.append(AppUtils.roundToInt(params.angle)).append("°");
                table = new MetricsTable();
                table.cells = cells;
                FileNames.getNames(ctx);
                break;
            }
            case 2: {
                ItemMetrics m = new ItemMetrics();
                m.max = 95;
                // Spacing becomes a percent of maxSpacing minus 5 on a 0 to 95 scale.
                m.value = params.spacing / params.maxSpacing * 100 - 5;
                ItemMetrics[] cells = {m};
                StringBuilder sb = new StringBuilder();
                sb.append(AppUtils.roundToInt(cells[0].value + 5)).append("%");
                table = new MetricsTable();
                table.cells = cells;
                FileNames.getNames(ctx);
                break;
            }
            case 3: {
                ItemMetrics m = new ItemMetrics();
                m.max = 99;
                // Opacity 0.8 gives 79 on a 0 to 99 scale.
                m.value = params.opacity * 100 - 1;
                ItemMetrics[] cells = {m};
                StringBuilder sb = new StringBuilder();
                sb.append(AppUtils.roundToInt(cells[0].value + 1)).append("%");
                table = new MetricsTable();
                table.cells = cells;
                FileNames.getNames(ctx);
                break;
            }
        }

        // table is null only for positions outside 0..3, which already returned earlier.
        if (table != null) {
            // Passes the item-scale value, not val, in the same way as the move and release
            // callbacks pass the item's position.
            tool.onSliderChanged(table.cells[0].value, pos);
            int shapeIdx;
            switch (pos) {
                case 0: shapeIdx = 0; break;
                case 1: shapeIdx = 1; break;
                case 2: shapeIdx = 2; break;
                case 3: shapeIdx = 3; break;
                default: shapeIdx = -1;
            }
            tool.dismissOverlay(shapeIdx);
            ((AnimatedItem) tool.adjustPanel.slots.get(pos)).setValue(table.cells[0].value, true);
        }

        // Store new value back into settings
        switch (pos) {
            case 0: tool.settings.size = val; break;
            case 1: tool.settings.angle = val; break;
            case 2: tool.settings.spacing = val; break;
            case 3: tool.settings.opacity = val; break;
        }
    }

    @Override
    public final void onSliderPressed(AnimatedItem btn) {
        int idx = ((Integer) btn.getTag()).intValue();
        slotBegin(idx, true);
        if (listener != null) {
            int pos = ((Integer) btn.getTag()).intValue();
            ToolPanelView tool = (ToolPanelView) listener;
            if (tool.host != null) {
                MainActivity host = (MainActivity) tool.host;
                host.setControlsEnabled(false);
            }
            tool.toggleRow.setEnabled(false);
            ItemStripLayout pageStrip = (ItemStripLayout) tool.pageScroll.strip;
            pageStrip.setItemsEnabled(false);
        }
    }

    @Override
    public final boolean performClick() {
        return super.performClick();
    }
}
