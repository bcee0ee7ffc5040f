package app.ui;

/**
 * Listener of a ButtonRow in its scroll mode; the row casts it to SelectableScrollView.
 */
public interface ButtonRowScrollListener {
}
