package app.ui;

/**
 * Listener of a SelectionOverlay; the overlay casts it to MainActivity, so no method is called
 * through it.
 */
public interface SelectionOverlayListener {
}
