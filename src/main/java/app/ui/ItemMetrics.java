/*
 * Current value and slider maximum for one item; both start at zero.
 */
package app.ui;

public final class ItemMetrics {
	public float value, max;

	public ItemMetrics() {
		value = 0.0f;
		max = 0.0f;
	}
}
