package app.brush;

/**
 * Listener of a ColorSlotPanel; the panel casts it to ToolPanelView, so no method is called
 * through it.
 */
public interface PanelController {
}
