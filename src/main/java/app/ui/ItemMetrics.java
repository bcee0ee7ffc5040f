package app.ui;

/**
 * Per-slot slider setup that bindItems copies into each item.
 */
public final class ItemMetrics {
	public float position, weight;

	public ItemMetrics() {
		position = 0.0f;
		weight = 0.0f;
	}
}
