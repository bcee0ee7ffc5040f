package app.ui;

/**
 * Listener of a ButtonRow in its button mode; the row casts it to MainActivity.
 */
public interface ToolSelectListener {
}
