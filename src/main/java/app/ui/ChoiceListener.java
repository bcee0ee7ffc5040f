package app.ui;

/**
 * Listener of the save-complete panel (TabBarView); the panel casts it to MainActivity.
 */
public interface ChoiceListener {
}
