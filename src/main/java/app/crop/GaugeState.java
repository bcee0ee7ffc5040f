/*
 * Plain mutable gauge numbers; SizeOffsetPanel reads scale, limit, value and maxValue for its
 * slider.
 */
package app.crop;

public final class GaugeState {
    public int maxValue = 200;
    public int scale = 64;
    public int steps = 3;
    public int limit = 100;
    public int value = 0;
}
