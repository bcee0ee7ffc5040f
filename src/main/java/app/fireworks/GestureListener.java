package app.fireworks;

/**
 * Target of the stroke sinks (SmudgeBrush, PixelBrush) and host of BrushSettings2; they cast it to
 * MainActivity.
 */
public interface GestureListener {
}
