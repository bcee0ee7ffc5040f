package app.fireworks;

/**
 * Target of the stroke sinks (SmudgeBrush, PixelBrush) and host of FireworkFillSink; they cast
 * it to MainActivity.
 */
public interface BrushHost {
}
