package app.crop;

/**
 * Listener of a SizeOffsetPanel; the panel casts it to MainActivity to report its values and
 * actions.
 */
public interface ChangeListener {
}
