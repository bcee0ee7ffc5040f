package app.ui;

/**
 * Listener of a SliderLayout; the slider casts it to SliderRow, so no method is called through
 * it.
 */
public interface SliderListener {
}
