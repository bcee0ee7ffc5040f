package app.ui;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.image.AppUtils;

/**
 * Row item selector view.
 */
public final class ItemSelectorView extends SnapScrollView
        implements ItemClickHandler {

    /** Callback that receives the selected value. */
    public SelectionListener selectionListener = null;

    /** Index of the currently selected tool item. */
    public int selectedIndex = 0;

    /** Row of tool buttons. */
    public ItemStripLayout itemStrip = null;

    /** Stored tool index. */
    public int lastIndex = 0;

    /**
     * Initializes the row selector panel.
     *
     * @param context the parent Context
     */
    public ItemSelectorView(Context context) {
        super(context, 0);

        itemStrip = new ItemStripLayout(context, ItemStripLayout.TypeItemSelector);
        ItemStripLayout layout = itemStrip;
        layout.listener = this;
        layout.setLayoutParams(
                new LinearLayout.LayoutParams(-1, -1));

        AppUtils.addChildView(this, itemStrip);
    }

    /**
     * Selects a tool item.
     *
     * @param index       index of the tool item to select
     * @param needsScroll true to scroll to the selected item
     */
    public void selectItem(int index, boolean needsScroll) {
        ArrayList<LabeledItemLayout> ary = itemStrip.getItems();
        // Any valid previous selection is cleared first, so an out-of-range index leaves nothing
        // selected (-1).
        if (selectedIndex >= 0 && selectedIndex < ary.size()) {
            selectedIndex = -1;
        }
        if (index >= 0 && index < ary.size()) {
            LabeledItemLayout item = ary.get(index);
            selectedIndex = index;
            // Scrolls only when needsScroll is true; the selection is recorded either way.
            AppUtils.scrollToView(this, itemStrip, item, needsScroll);
        }
    }

    /**
     * Adds the given items to the row and makes them clickable.
     *
     * @param items the items to add
     */
    public void appendItems(ArrayList<LabeledItemLayout> items) {
        ItemStripLayout container = itemStrip;
        for (int i = 0; i < items.size(); i++) {
            LabeledItemLayout view = items.get(i);
            // Clicks go to the strip, which reports them back to this selector through its
            // listener.
            view.setOnClickListener(container);
            view.setSoundEffectsEnabled(false);
            AppUtils.addChildView(container, view);
            // Items are tracked in the strip's list as well as added as children, so getItems and
            // findItemByTag can see them.
            container.items.add(view);
        }
    }

    /**
     * Returns the item with the given tag.
     *
     * @param index tag value of the item
     * @return the found item, or null if not found
     */
    public LabeledItemLayout getItem(int index) {
        // Looks up by tag, not by list position, so it returns null when no item carries that tag.
        return itemStrip.findItemByTag(index);
    }
}
