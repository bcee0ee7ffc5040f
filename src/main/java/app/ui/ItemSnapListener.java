package app.ui;

/**
 * Listener of a PaletteView; the palette casts it to ToolPanelView, so no method is called through
 * it.
 */
public interface ItemSnapListener {
}
