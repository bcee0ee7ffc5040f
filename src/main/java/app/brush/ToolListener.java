package app.brush;

/**
 * Listener of a ShapeToolView; the view casts it to MainActivity, so no method is called through
 * it.
 */
public interface ToolListener {
}
