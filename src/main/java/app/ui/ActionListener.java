package app.ui;

/**
 * Host of an PreviewPanel (field host); the panel casts it to MainActivity, so no method is called
 * through it.
 */
public interface ActionListener {
}
