package app.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import brush.Brush;
import metrics.Dimens;
import jp.eltabex.android.glittereditor.R;
import app.settings.GameSettings;
import app.brush.OrbitLayout;
import app.brush.PopupPanel;
import app.brush.ToolPanelView;
import app.brush.WheelLayout;
import app.image.AppUtils;

/**
 * Row of labeled items.
 */
public final class ItemStripLayout extends LinearLayout
        implements View.OnClickListener {

    /** Mode of the row. */
    public final int moduleType;
    /** Item click listener. */
    public Object listener = null;
    /** Items of the row. */
    public final ArrayList<LabeledItemLayout> items = new ArrayList<LabeledItemLayout>();
    /** Mode value that reports clicks to an item selector. */
    public final static int TypeItemSelector = 0;
    /** Mode value that reports clicks to a ValueChangeListener. */
    public final static int TypeValueChange = 1;

    /**
     * Initializes the row.
     *
     * @param context the parent Context
     * @param type    row mode. TypeItemSelector or TypeValueChange
     */
    public ItemStripLayout(Context context, int type) {
        super(context);

        // The type is fixed for the object's lifetime and selects how onClick reports clicks.
        moduleType = type;
        switch (moduleType) {
            case TypeItemSelector:
                listener = null;
                break;
            case TypeValueChange:
                break;
        }
    }

    /**
     * Positions the items in the row.
     *
     * @param left   first bound passed to the row layout
     * @param top    second bound passed to the row layout
     * @param right  third bound passed to the row layout
     * @param bottom fourth bound passed to the row layout
     */
    public void layoutItems(int left, int top, int right, int bottom) {
        switch (moduleType) {
            case TypeItemSelector: {
                int len = items.size();
                View[] views = new View[len];
                for (int i = 0; i < len; ++i) {
                    views[i] = items.get(i);
                }
                // Both modes lay out the same way; the split only keeps room for them to differ.
                AppUtils.layoutRow(this, views, left, top, right, bottom);
                break;
            }
            default: {
                int len = items.size();
                View[] views = new View[len];
                for (int i = 0; i < len; ++i) {
                    views[i] = items.get(i);
                }
                AppUtils.layoutRow(this, views, left, top, right, bottom);
                break;
            }
        }
    }


    /**
     * Finds the item with the specified tag.
     *
     * @param tag integer tag value set on the target item
     * @return the found item, or null if not found
     */
    public LabeledItemLayout findItemByTag(int tag) {
        switch (moduleType) {
            case TypeItemSelector: {
                int len = items.size();
                for (int i = 0; i < len; ++i) {
                    LabeledItemLayout item = items.get(i);
                    // Items without a tag, which createItems leaves unclickable, are skipped.
                    if (item.getTag() != null && ((Integer) item.getTag()).intValue() == tag) {
                        return item;
                    }
                }
                break;
            }
            default: {
                int len = items.size();
                for (int i = 0; i < len; ++i) {
                    LabeledItemLayout item = items.get(i);
                    if (item.getTag() != null && ((Integer) item.getTag()).intValue() == tag) {
                        return item;
                    }
                }
                break;
            }
        }
        return null;
    }


    /**
     * Returns the list of items in the row.
     */
    public ArrayList<LabeledItemLayout> getItems() {
        return items;
    }

    /**
     * Sets the background drawable of the item at the specified
     * index.
     *
     * @param drawable drawable to set as background
     * @param index    item index
     */
    public void setItemBackground(Drawable drawable, int index) {
        if (index >= 0 && index < items.size()) {
            // The item content is expected to be a ShapeView; any other view throws
            // ClassCastException.
            LabeledItemLayout item = (LabeledItemLayout) items.get(index);
            ((ShapeView) item.content).setBackground(drawable);
        }
    }

    /**
     * Sets the label color of one item; its preview keeps its colors.
     *
     * @param index item index
     * @param color text color (0xAARRGGBB)
     */
    public void setLabelColor(int index, int color) {
        if (index >= 0 && index < items.size()) {
            ((LabeledItemLayout) items.get(index)).setLabelColor(color);
        }
    }

    /**
     * Sets the style of the item's brush and its colors.
     *
     * @param index item index
     * @param style the brush style to set (see Brush.style)
     * @param color color of the preview and the label (0xAARRGGBB)
     */
    public void setItemStyle(int index, int style, int color) {
        if (index >= 0 && index < items.size()) {
            LabeledItemLayout item = (LabeledItemLayout) items.get(index);
            ShapeView content = (ShapeView) item.content;
            ((Brush) content.drawer.delegate).style = style;
            content.setColors(color, color);
            item.setLabelColor(color);
        }
    }

    /**
     * Sets the enabled state of the row and its items.
     *
     * @param enabled the enabled state to apply
     */
    public void setItemsEnabled(boolean enabled) {
        AppUtils.setEnabledState(this, enabled);
        for (LabeledItemLayout item : items) {
            AppUtils.setEnabledState(item, enabled);
            // The content view is enabled separately because enabling a parent does not change its
            // children.
            AppUtils.setEnabledState(item.content, enabled);
        }
    }

    /**
     * Replaces the brush and label of the item with tag 1.
     *
     * @param data   the brush to show
     * @param label  the label text to display
     */
    public void setItemContent(Brush data, String label) {
        // Only the item tagged 1 is changed; nothing happens if no item has that tag.
        LabeledItemLayout item = findItemByTag(1);
        if (item != null) {
            ShapeView view = (ShapeView) item.content;
            view.setShapeData(data);
            item.label.setText(label);
            view.invalidate();
            item.invalidate();
        }
    }

    /**
     * Creates the items, all with the same width.
     *
     * @param columnValues brushes of every item
     * @param labels       labels of every item
     * @param width        the width of each item in pixels
     * @param height       the height of each item in pixels
     * @param left         the left position of each item in pixels
     * @param top          the top position of each item in pixels
     */
    public void addItems(Brush[] columnValues, String[] labels, int width, int height, int left, int top) {
        int columnCount = columnValues.length;
        int[] widths = new int[columnCount];
        for (int i = 0; i < columnCount; ++i) {
            // Expands the single width into one entry per item, for example 3 brushes and width 40
            // give {40, 40, 40}.
            widths[i] = width;
        }
        createItems(columnValues, labels, widths, height, left, top);
    }

    /**
     * Replaces all items with new ones built from the given brushes.
     * Items whose brush shape is negative are not clickable.
     *
     * @param columnValues brushes of every item
     * @param labels       labels of every item
     * @param widths       widths in pixels, one per item
     * @param height       the height of each item in pixels
     * @param left         the left position of each item in pixels
     * @param top          the top position of each item in pixels
     */
    public void createItems(Brush[] columnValues, String[] labels, int[] widths, int height, int left, int top) {
        Context context = getContext();
        // Old children and the list are cleared together so the child views and items stay in
        // step.
        removeAllViews();
        ArrayList<LabeledItemLayout> items = this.items;
        items.clear();
        int index = 0;
        for (int i = 0, z = columnValues.length; i < z; ++i) {
            ShapeView content = new ShapeView(context);
            Brush data = columnValues[i];
            content.setShapeData(data);
            LabeledItemLayout column = LabeledItemLayout.create(
                    getContext(), content, labels[i], widths[i], height, left, top);
            // Only brushes with shape >= 0 get tags, and these are counted separately, so tags run
            // 0, 1, 2 over clickable items even when negative-shape items lie between them.
            if (data.shapeId >= 0) {
                column.setTag(Integer.valueOf(index));
                ++index;
                column.setOnClickListener(this);
                column.setSoundEffectsEnabled(false);
                // Unclickable items keep the default label color.
                column.setLabelColor(data.strokeColor);
            }
            AppUtils.addChildView(this, column);
            items.add(column);
        }
    }

    /**
     * Applies the color scheme to the row and all items.
     *
     * @param colors the scheme to apply
     */
    public void applyColors(ColorScheme colors) {
        ArrayList<LabeledItemLayout> items = this.items;
        int n = items.size();

        setBackgroundColor(colors.backgroundColor);
        for (int i = 0; i < n; ++i) {
            LabeledItemLayout item = (LabeledItemLayout) items.get(i);
            ShapeView content = (ShapeView) item.content;
            // Overrides any per-item colors set before, including those from setItemColor.
            content.setUniformColor(colors.accentColor, true);
            item.setLabelColor(colors.accentColor);
        }
    }

    /**
     * Sets color to the item at the specified index.
     *
     * @param index item index
     * @param color color (0xAARRGGBB)
     */
    public void setItemColor(int index, int color) {
        if (index >= 0 && index < items.size()) {
            LabeledItemLayout item = (LabeledItemLayout) items.get(index);
            ShapeView content = (ShapeView) item.content;
            content.setColors(color, color);
            item.setLabelColor(color);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        switch (moduleType) {
            case TypeItemSelector:
                if (isEnabled()) {
                    // In this mode the listener must be the ItemSelectorView; its own
                    // selectionListener must be the ToolPanel.
                    ItemClickHandler handler = (ItemClickHandler) listener;
                    if (handler != null) {
                        int index = ((Integer) v.getTag()).intValue();
                        ItemSelectorView selector = (ItemSelectorView) handler;
                        // The previous index is saved before selectItem overwrites it, so item 0
                        // can restore it and updateSelection can get the old item.
                        int previousIndex = selector.selectedIndex;
                        selector.selectItem(index, true);
                        SelectionListener selectionListener = selector.selectionListener;
                        if (selectionListener != null) {
                            ToolPanelView panel = (ToolPanelView) selectionListener;
                            PopupPanel popup;
                            int optionNumber;
                            if (selector == panel.randomRow) {
                                if (index != 0) {
                                    panel.highlightCell(selector.getItem(previousIndex), selector.getItem(index));
                                    panel.randomIndex = index;
                                    GameSettings settings = panel.settings;
                                    // Items 1 to 4 map to the random modes 1, 3, 5 and 4
                                    switch (index - 1) {
                                        case 0:
                                            settings.randomMode = 1;
                                            break;
                                        case 1:
                                            settings.randomMode = 3;
                                            break;
                                        case 2:
                                            settings.randomMode = 5;
                                            break;
                                        case 3:
                                            settings.randomMode = 4;
                                            break;
                                        default:
                                            settings.randomMode = 0;
                                            break;
                                    }
                                    settings = panel.settings;
                                    // The active mode is only replaced while it is on (non-zero),
                                    // so picking a mode does not switch the tool on.
                                    if (settings.randomChoice != 0) {
                                        settings.randomChoice = settings.randomMode;
                                    }
                                    panel.selectItem(9);
                                    try {
                                        ((OrbitLayout) selector.getItem(index).content).startIntro();
                                    } catch (Exception e) {
                                        // Ignored
                                    }
                                    return;
                                }
                                // Item 0 restores the selection and opens the help popup
                                selector.selectItem(previousIndex, false);
                                // The popup is added to the panel's parent, so nothing opens while
                                // the panel is detached.
                                if (!(panel.getParent() instanceof ViewGroup)) {
                                    return;
                                }
                                popup = new PopupPanel(panel.context);
                                popup.setTag(Integer.valueOf(6));
                                popup.listener = panel;
                                Point size = Dimens.screenSize;
                                popup.layoutPanel(size.x, size.y);
                                popup.setColors(panel.colors);
                                popup.titleView.setText(panel.context.getString(R.string.RandomTool));
                                popup.valueView.setText(panel.context.getString(R.string.RandomToolAbstracts));
                                popup.subtitleView.setText(panel.context.getString(R.string.RandomToolContents));
                                String[] labels = {
                                        panel.context.getString(R.string.RandomToolContents01),
                                        panel.context.getString(R.string.RandomToolContents02),
                                        panel.context.getString(R.string.RandomToolContents03),
                                        panel.context.getString(R.string.RandomToolContents04)
                                };
                                int[] modes = {1, 3, 5, 4};
                                ColorScheme iconColors = new ColorScheme();
                                panel.colors.copyTo(iconColors);
                                // Icons draw in the pressed color to stand out from the popup.
                                iconColors.accentColor = iconColors.pressedBackgroundColor;
                                int iconSize = (int) (Dimens.itemSize * 1.75F);
                                int count = Math.min(labels.length, modes.length);
                                for (int i = 0; i < count; i++) {
                                    OrbitLayout icon = new OrbitLayout(panel.context);
                                    icon.flags = modes[i];
                                    icon.setColors(iconColors);
                                    icon.layoutItems(iconSize, iconSize);
                                    icon.startIntro();
                                    popup.addRow(icon, labels[i]);
                                }
                                int mode = panel.settings.randomMode;
                                // Reverses the item-to-mode mapping: modes 1, 3, 5, 4 map to
                                // options 1 to 4, any other mode to 0.
                                optionNumber = (mode == 1 ? 0 : mode == 3 ? 1 : mode == 5 ? 2 : mode == 4 ? 3 : -1) + 1;
                            } else {
                                if (selector != panel.orderRow) {
                                    return;
                                }
                                if (index != 0) {
                                    panel.highlightCell(selector.getItem(previousIndex), selector.getItem(index));
                                    panel.orderIndex = index;
                                    GameSettings settings = panel.settings;
                                    // Track items map straight to modes, item 1 to mode 1 and so
                                    // on.
                                    settings.orderDefault = index;
                                    if (settings.orderChoice != 0) {
                                        settings.orderChoice = index;
                                    }
                                    panel.selectItem(8);
                                    try {
                                        ((WheelLayout) selector.getItem(index).content).startIntro();
                                    } catch (Exception e) {
                                        // Ignored
                                    }
                                    return;
                                }
                                // Item 0 restores the selection and opens the help popup
                                selector.selectItem(previousIndex, false);
                                if (!(panel.getParent() instanceof ViewGroup)) {
                                    return;
                                }
                                popup = new PopupPanel(panel.context);
                                popup.setTag(Integer.valueOf(5));
                                popup.listener = panel;
                                Point size = Dimens.screenSize;
                                popup.layoutPanel(size.x, size.y);
                                popup.setColors(panel.colors);
                                popup.titleView.setText(panel.context.getString(R.string.TrackTool));
                                popup.valueView.setText(panel.context.getString(R.string.TrackToolAbstracts));
                                popup.subtitleView.setText(panel.context.getString(R.string.TrackToolContents));
                                String[] labels = {
                                        panel.context.getString(R.string.TrackToolContents01),
                                        panel.context.getString(R.string.TrackToolContents02),
                                        panel.context.getString(R.string.TrackToolContents03),
                                        panel.context.getString(R.string.TrackToolContents04)
                                };
                                int[] modes = {1, 2, 3, 4};
                                ColorScheme iconColors = new ColorScheme();
                                panel.colors.copyTo(iconColors);
                                iconColors.accentColor = iconColors.pressedBackgroundColor;
                                int iconSize = (int) (Dimens.itemSize * 1.75F);
                                int count = Math.min(labels.length, modes.length);
                                for (int i = 0; i < count; i++) {
                                    WheelLayout icon = new WheelLayout(panel.context);
                                    icon.setMode(modes[i]);
                                    icon.setPalette(iconColors);
                                    icon.layoutItems(iconSize, iconSize);
                                    icon.startIntro();
                                    popup.addRow(icon, labels[i]);
                                }
                                optionNumber = panel.settings.orderDefault;
                            }
                            // Option numbers are 1-based, so 0 passes -1 when no mode matches.
                            popup.highlightRow(popup.selectedIndex, optionNumber - 1);
                            panel.pendingItem = popup;
                            AppUtils.addChildView((ViewGroup) panel.getParent(), panel.pendingItem);
                        }
                    }
                }
                break;
            default:
                if (isEnabled() && listener != null) {
                    // In color mode the tag is passed on as the value, which may be null for an
                    // untagged item.
                    Integer color = (Integer) v.getTag();
                    ((ValueChangeListener) listener).onValueChanged(this, color);
                }
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean performClick() {
        switch (moduleType) {
            case TypeItemSelector:
                return super.performClick();
            default:
                return super.performClick();
        }
    }
}
