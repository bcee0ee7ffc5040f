package app.brush;

/**
 * Listener of a PopupPanel; the popup casts it to ToolPanelView, so no method is called through it.
 */
public interface PopupResultListener {
}
