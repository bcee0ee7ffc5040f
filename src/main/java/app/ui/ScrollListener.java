/*
 * Receives SnapScrollView scroll changes, flagged by whether a touch drives them.
 */
package app.ui;

public interface ScrollListener {
	public void onScrolled(SnapScrollView scrollView, int scrollX, boolean byUser);

	public void onSnapped(SnapScrollView scrollView, int newX);
}
