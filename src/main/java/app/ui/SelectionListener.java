package app.ui;

/**
 * Listener of a StripLayout (cast to SettingsView) and of an ItemSelectorView (cast to
 * ToolPanelView).
 */
public interface SelectionListener {
}
