/*
 * Callback through which a SelectableScrollView reports an int selection state.
 */
package app.ui;

public interface ItemSelectListener
{
	void onItemSelected(SelectableScrollView source, int state);
}
