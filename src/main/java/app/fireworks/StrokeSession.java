package app.fireworks;

import android.graphics.Point;

import java.util.ArrayList;

import drawing.StrokeSink;

/**
 * The stroke being drawn. EditCanvasView walks each move along a Bresenham line and gives every
 * point to the primary sink (the current brush) each primaryInterval steps and to the secondary
 * sink each secondaryInterval steps; step counts the points walked and next is the step of the
 * following stamp. radius lifts the traced line by that many pixels (a negative value lifts it
 * up to the cursor), min/max bound the touched points, margin is half the brush width, and
 * points collects the walked points for the line-mode brushes.
 */
public final class StrokeSession {
    public StrokeSink primarySink = null;
    public StrokeSink secondarySink = null;
    public int radius = 0;
    /**
     * Starts at 1, so the primary sink gets every walked point until the interval is changed.
     */
    public int primaryInterval = 1;
    public int primaryStep = 0;
    public int primaryNext = 0;
    public int secondaryInterval = 0;
    public int secondaryStep = 0;
    public int secondaryNext = 0;
    public int minX = 0;
    public int minY = 0;
    public int maxX = 0;
    public int maxY = 0;
    public int margin = 0;
    public final ArrayList<Point> points = new ArrayList<Point>();

    /** The interval of the secondary sink's stamps, in walked points. */
    public final void setStepSize(int size) {
        secondaryInterval = size;
    }

    /** The next primary stamp falls phase points after the current one. */
    public final void setPhase(int phase) {
        // Counted from primaryStep, not from the old primaryNext: at step 10 a phase of 4 puts the
        // next stamp at step 14.
        primaryNext = primaryStep + phase;
    }
}
