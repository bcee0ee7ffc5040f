package app.brush;

/**
 * Host of a ToolPanelView; the panel casts it to MainActivity, so no method is called through it.
 */
public interface ToolPanelHost {
}
