package app.crop;

/**
 * Listener of the start menu (MenuBarView); the menu casts it to MainActivity.
 */
public interface MenuBarListener {
}
