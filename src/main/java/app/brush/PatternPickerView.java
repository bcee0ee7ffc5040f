/*
 * Shows a horizontal, snapping strip of seven pattern preview cells and a separate action button,
 * and tracks which cells are selected as a bitmask. Each cell is tagged with its index and the
 * button with 7, so one click handler either toggles a cell bit or asks the listener to close.
 * Callers set patternTable before applySettings, which restyles every cell from one row of that
 * table. setCellSize and setColors then adjust stroke width and highlighting in place, and
 * fitToWidth sizes and centres the strip for a given parent width.
 */
package app.brush;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.color.ColorMath;
import app.image.AppUtils;
import metrics.Dimens;
import app.settings.ShellSpec;
import brush.Brush;
import app.ui.ColorScheme;
import app.ui.ShapePreviewView2;
import app.ui.ShapeView;
import app.ui.StripScrollView;

public final class PatternPickerView extends LinearLayout implements View.OnClickListener {


    /**
     * Selection id that listeners treat as a request to reassign the sample patterns, not as a
     * cell index.
     */
    public static final int SELECTION_RANDOMIZE = -1;
    /**
     * Tag of the action button. Cells use tags 0 to 6, so onClick uses this value to tell the two
     * apart.
     */
    private static final int BUTTON_TAG = 7;


    public ShapeToolListener listener = null;
    public final ArrayList cells;
    /**
     * Bit i set means cell i is selected. For example, 5 selects cells 0 and 2.
     */
    public int selectedMask = 0;
    /**
     * Indexed first by variant row and then by cell index. Every row that is used needs at least
     * as many entries as there are cells.
     */
    public PatternAttributes[][] patternTable = null;
    public StripScrollView scrollBox = null;
    public ShapeView actionButton = null;
    /**
     * Stroke width given to the cells. It starts at twice the line width and is replaced by
     * setCellSize.
     */
    public float cellSize = 1.0f;
    /**
     * In mode 1, cells are never drawn as selected, and a click only clears the cell's bit.
     */
    public int selectionMode = 0;

    /**
     * Variant row last applied through applySettings.
     */
    public int currentPattern = 0;
    public int patternCount = 2;
    public ColorScheme colors = new ColorScheme();
    public PatternPickerView(Context ctx) {
        super(ctx);
        cells = new ArrayList();
        setOrientation(LinearLayout.HORIZONTAL);


        float sizeMultiplier = 2.0f;
        float baseCellSize = Dimens.lineWidth;
        int rawCellPx = (int) (baseCellSize * sizeMultiplier);


        float scaleFactor = 0.8f;
        // Shapes fill 80% of an icon slot and the rest is split into equal margins. An icon size
        // of 100 gives 80 px shapes with 10 px padding on each side.
        int shapeSize = (int) ((float) Dimens.iconSize * scaleFactor);

        int gridUnit = Dimens.iconSize;

        int diff = gridUnit - shapeSize;
        float halfFactor = 0.5f;
        int padding = (int) ((float) diff * halfFactor);
        this.cellSize = (float) rawCellPx;

        float dpiBase = Dimens.density;
        // The strip's snap distance is ten times the display density, truncated to whole pixels.
        int scrollPadding = (int) (dpiBase * 10.0f);


        StripScrollView customScroll = new StripScrollView(ctx);
        customScroll.setVerticalScrollBarEnabled(false);
        customScroll.snapDistance = scrollPadding;

        // Full parent width and wrap-content height.
        LayoutParams scrollParams = new LayoutParams(-1, -2);
        customScroll.setLayoutParams(scrollParams);
        customScroll.contentLayout.setOrientation(LinearLayout.HORIZONTAL);

        this.scrollBox = customScroll;
        AppUtils.addChildView(this, customScroll);

        LinearLayout container = this.scrollBox.contentLayout;
        int count = 7;

        // Each cell is tagged with its index, so onClick can map a cell to bit 1 << index.
        for (int i = 0; i < count; i++) {
            ShapePreviewView2 pv = new ShapePreviewView2(ctx);
            pv.setTag(Integer.valueOf(i));
            pv.setOnClickListener(this);
            pv.setSoundEffectsEnabled(false);


            int col = this.colors.accentColor;
            Brush paConfig = new Brush(0, 1000, 0.8f, col, 0, (float) rawCellPx, 180.0f, 0.0f, 0.0f, 2);

            paConfig.fillColor = col;
            paConfig.style = 0;

            pv.setShapeData(paConfig);
            LayoutParams insert = AppUtils.createLinearParams(padding, padding, shapeSize, shapeSize);
            pv.setLayoutParams(insert);
            this.cells.add(pv);
            AppUtils.addChildView(container, pv);
        }


        // The button goes straight into this layout, after the scroll strip, so it stays outside
        // the scrolling area.
        ShapeView sv = new ShapeView(ctx);
        Integer id = Integer.valueOf(BUTTON_TAG);
        sv.setTag(id);
        sv.setOnClickListener(this);
        sv.setSoundEffectsEnabled(false);


        int buttonColor = this.colors.accentColor;
        Brush buttonShape = new Brush(1, 30, 0.8f, buttonColor, Color.BLACK, (float) rawCellPx, 10.0f, 0.0f, 0.0f, 2);

        buttonShape.style = 0;
        sv.setShapeData(buttonShape);
        LayoutParams buttonParams = AppUtils.createLinearParams(padding, padding, shapeSize, shapeSize);
        sv.setLayoutParams(buttonParams);

        this.actionButton = sv;
        AppUtils.addChildView(this, this.actionButton);
    }


    /**
     * Stores the mask and repaints every cell. A set bit paints the cell in the pressed text color
     * on a rounded pressed background, unless selectionMode is 1. Otherwise the cell gets the
     * accent color on a transparent background. The second color applies the cell's strokeScale as
     * alpha.
     */
    public final void setSelectionMask(int mask) {
        this.selectedMask = mask;

        int index = 0;
        int count = cells.size();
        while (index < count) {
            ShapePreviewView2 pv = (ShapePreviewView2) cells.get(index);

            int bit = 1 << index;
            boolean selected = (mask & bit) != 0;
            if (this.selectionMode != 1 && selected) {
                ColorScheme conf = this.colors;
                int pressedColor = conf.pressedTextColor;

                pv.setColors(pressedColor, ColorMath.withAlpha(pv.strokeScale, pressedColor));
                pv.setBackground(AppUtils.createRoundedDrawable(Dimens.cornerRadius, this.colors.pressedBackgroundColor));
            } else {
                pv.setColors(this.colors.accentColor, ColorMath.withAlpha(pv.strokeScale, this.colors.accentColor));
                pv.setBackgroundColor(0);
            }
            index++;
        }
    }

    /**
     * Copies the shape fields from the spec into every cell brush. It then takes style, stroke
     * size and stroke alpha per cell from patternTable[spec.variant][cell], so patternTable must
     * already hold that row. A null spec changes nothing.
     */
    public final void applySettings(ShellSpec shellSpec) {
        if (shellSpec == null) {
            return;
        }

        currentPattern = shellSpec.variant;
        int index = 0;
        int count = cells.size();
        while (index < count) {
            ShapePreviewView2 pv = (ShapePreviewView2) cells.get(index);
            Brush paConfig = pv.getShapeData();


            paConfig.kind = shellSpec.kind;
            paConfig.shapeId = shellSpec.shapeId;
            paConfig.rotation = shellSpec.rotation;
            paConfig.ratio = shellSpec.ratio;
            paConfig.aspect = shellSpec.aspect;

            PatternAttributes[][] patterns = patternTable;
            int currentPattern = shellSpec.variant;
            PatternAttributes[] currentPatterns = patterns[currentPattern];
            PatternAttributes patternData = currentPatterns[index];
            paConfig.style = patternData.type;


            float size = cellSize;

            // Rows 2 and 3 take the stroke width from the entry's variant value. Other rows use
            // the shared cellSize.
            if (currentPattern == 2 || currentPattern == 3) {
                size = patternData.variant;
            }
            paConfig.strokeWidth = size;
            pv.strokeScale = patternData.scale;
            paConfig.strokeColor = ColorMath.withAlpha(patternData.scale, paConfig.strokeColor);

            // The entry's rotation becomes the preview's glow radius.
            pv.glowRadius = patternTable[currentPattern][index].rotation;
            pv.invalidate();

            index++;
        }
    }

    /**
     * Multiplies the input by a tenth of the density and truncates, then raises the result to at
     * least a quarter of the density, truncated. With density 4, input 10 gives 4 px, while input
     * 1 gives 0 and is raised to 1 px. Every cell brush then gets the new width.
     */
    public final void setCellSize(float input) {
        this.cellSize = (float) ((int) (input * 0.1f * (float) Dimens.density));
        int baseUnit = (int) ((float) Dimens.density * 0.25f);

        if (this.cellSize < (float) baseUnit) {
            this.cellSize = (float) baseUnit;
        }

        int index = 0;
        int count = cells.size();
        while (index < count) {
            ShapePreviewView2 pv = (ShapePreviewView2) cells.get(index);
            pv.getShapeData().strokeWidth = cellSize;
            pv.invalidate();
            index++;
        }
    }

    /**
     * Reapplying the current mask repaints every cell in the new scheme's colors.
     */
    public final void setColors(ColorScheme theme) {
        colors = theme;
        setBackgroundColor(theme.backgroundColor);
        int mask = selectedMask;
        setSelectionMask(mask);


        actionButton.setColors(colors.accentColor, colors.backgroundColor);
    }

    /**
     * Sizes this view for ten margins and eight shape slots, clamped to the parent width, then
     * centres the strip. With icon size 100 and parent width 1000: inner size 80, margin 10,
     * content 740. While the button is shown, the strip loses one slot of 100 and is 640 wide.
     */
    public final void fitToWidth(int parentWidth) {

        float shapeRatio = 0.8f;
        int innerShapeSize = (int) ((float) Dimens.iconSize * shapeRatio);
        int gridDiff = Dimens.iconSize - innerShapeSize;
        int edgeMargin = (int) ((float) gridDiff * 0.5f);
        int contentWidth = edgeMargin * 10 + innerShapeSize * 8;

        if (contentWidth > parentWidth) {
            contentWidth = parentWidth;
        }
        AppUtils.setWidth(this, contentWidth);

        View button = actionButton;
        boolean buttonShown;


        if (button != null && button.getParent() != null) {
            buttonShown = button.getVisibility() == View.VISIBLE;
        } else {
            buttonShown = false;
        }

        // The strip leaves room for the action button while it is shown.
        int stripWidth = contentWidth;
        if (buttonShown) {
            stripWidth = contentWidth - (edgeMargin * 2 + innerShapeSize);
        }

        // Half of the unused parent width becomes the strip's left margin. The scroll view widens
        // by the same amount, so it is 770 wide in the 1000 px example and the cells are not
        // pushed out of it.
        int leftMargin = (int) ((float) (parentWidth - contentWidth) * 0.5f);
        AppUtils.setLeftMargin(scrollBox.contentLayout, leftMargin);


        int scrollTotalWidth = leftMargin + stripWidth;

        AppUtils.setWidth(scrollBox, scrollTotalWidth);


        StripScrollView stripView = this.scrollBox;

        // The strip content takes this view's current height.
        int trackHeight = AppUtils.getViewHeight(this);
        AppUtils.setSize(stripView.contentLayout, stripWidth, trackHeight);
    }

    /**
     * Disabled pickers ignore clicks. The button tag asks the listener to close, and any other tag
     * is a cell index. Outside mode 1, clicking an unselected cell highlights it and sets its bit.
     * Clicking a selected cell, or any cell in mode 1, restores the accent colors and clears the
     * bit. The listener receives the cell index in both cases.
     */
    @Override
    public final void onClick(View view) {
        boolean shouldProcess = this.isEnabled();
        if (!shouldProcess) {
            return;
        }


        // Every clickable child gets an Integer tag in the constructor, and the cast and unboxing
        // rely on that.
        Integer tagValue = (Integer) view.getTag();

        if (tagValue != BUTTON_TAG) {
            int cellIndex = tagValue;
            int bitHandle = 1 << cellIndex;
            boolean isActive = (this.selectedMask & bitHandle) != 0;
            int newMask;

            if (this.selectionMode != 1) {
                if (!isActive) {
                    ShapePreviewView2 cellView = (ShapePreviewView2) view;


                    int primaryAccent = this.colors.pressedTextColor;
                    int textVariant = ColorMath.withAlpha(cellView.strokeScale, primaryAccent);

                    cellView.setColors(this.colors.pressedTextColor, textVariant);
                    cellView.setBackground(AppUtils.createRoundedDrawable(Dimens.cornerRadius, this.colors.pressedBackgroundColor));
                    newMask = this.selectedMask;

                    Integer tag = (Integer) view.getTag();
                    int shiftSize = tag;
                    newMask |= 1 << shiftSize;
                    this.selectedMask = newMask;
                    ShapeToolListener checkListener = this.listener;

                    if (checkListener != null) {
                        checkListener.onPatternSelected(this, ((Integer) view.getTag()));
                        return;
                    }
                    return;
                }
            }

            ShapePreviewView2 cellView = (ShapePreviewView2) view;

            int accent = this.colors.accentColor;
            int fadedAccent = ColorMath.withAlpha(cellView.strokeScale, accent);
            cellView.setColors(this.colors.accentColor, fadedAccent);
            cellView.setBackgroundColor(0);
            int currentMask = this.selectedMask;
            newMask = currentMask & ~(1 << ((Integer) view.getTag()));

            this.selectedMask = newMask;
            ShapeToolListener pickListener = this.listener;

            if (pickListener != null) {
                pickListener.onPatternSelected(this, ((Integer) view.getTag()));
            }
        } else {
            ShapeToolListener buttonListener = listener;
            if (buttonListener != null) {
                buttonListener.onCloseRequested();
            }
        }
    }

    /**
     * Keeps the strip's content orientation in step with this layout. The constructor calls this
     * before the strip exists, so the null check is needed.
     */
    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        StripScrollView scroll = this.scrollBox;
        if (scroll != null)
            scroll.contentLayout.setOrientation(orientation);
    }

}
