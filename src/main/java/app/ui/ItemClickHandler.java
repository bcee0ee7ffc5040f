package app.ui;

/**
 * Listener of an ItemStripLayout in its selector mode; the strip casts it to ItemSelectorView.
 */
public interface ItemClickHandler {
}
