package views;

/**
 * Listener of a SelectableScrollView that a ButtonRow casts to SizeOffsetPanel.
 */
public interface TabListener {
}
