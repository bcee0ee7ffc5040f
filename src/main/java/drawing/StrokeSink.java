package drawing;

/**
 * Receives the points of a stroke that EditCanvasView traces: setEndpoint once at the stroke
 * start (from the touch point and the previous position), then plot at every scheduled step.
 * setEndpoint and setOffset do nothing unless a sink needs them (the eraser needs neither).
 */
public abstract class StrokeSink {

    public void setEndpoint(int x0, int y0, int x1, int y1) {
    }

    /**
     * Called once per scheduled step of the stroke; a subclass decides what is stamped at (x, y).
     */
    public abstract void plot(int x, int y);

    public abstract int getWidth();

    public abstract int getHeight();

    /** The vertical lift of the stamps above the traced point, in image pixels. */
    public void setOffset(int offset) {
    }
}
