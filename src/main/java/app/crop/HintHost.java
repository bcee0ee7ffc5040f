package app.crop;

/**
 * Listener of a HintOverlay; the overlay casts it to MainActivity, so no method is called through
 * it.
 */
public interface HintHost {
}
