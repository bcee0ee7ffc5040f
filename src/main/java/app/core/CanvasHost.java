package app.core;

/**
 * Host of the canvas GestureTracker (an EditCanvasView); the tracker casts it back to the view.
 */
public interface CanvasHost {
}
