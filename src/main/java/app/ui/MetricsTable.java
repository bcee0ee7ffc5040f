/*
 * Array of per-item slider metrics, null until assigned.
 */
package app.ui;

public final class MetricsTable {
	public ItemMetrics[] cells;

	public MetricsTable() {
		cells = null;
	}
}
