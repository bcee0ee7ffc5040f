package app.ui;

/**
 * Listener of a PopupMenuView; the menu casts it to MainActivity to report onPopupMenuAction.
 */
public interface PopupMenuListener {
}
