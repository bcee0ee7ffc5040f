package app.ui;

/**
 * Listener of the save-complete panel (SaveCompletePanel); the panel casts it to MainActivity.
 */
public interface ChoiceListener {
}
