package app.ui;

/**
 * Listener of a SlotPanel; the panel casts it to MainActivity, so no method is called through it.
 */
public interface ResultListener {
}
