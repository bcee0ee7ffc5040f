package app.core;

/**
 * Implemented by EditCanvasView beside CanvasHost; nothing is called through it.
 */
public interface CanvasCallback {
}
