/*
 * Callback through which an ItemStripLayout reports a changed int value.
 */
package app.ui;

public interface ValueChangeListener
{
	void onValueChanged(ItemStripLayout view, int value);
}
