package app.brush;

/**
 * Listener of a BrushPicker; the picker casts it to ToolPanelView, so no method is called through
 * it.
 */
public interface BrushPickerListener {
}
