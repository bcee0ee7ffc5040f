package app.core;

/**
 * Listener of an EditCanvasView; the canvas casts it to MainActivity to report onCanvasTouch.
 */
public interface ProgressListener {
}
