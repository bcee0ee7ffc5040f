package app.fireworks;

import app.settings.GameSettings;
import drawing.StrokeSink;
import jp.eltabex.android.glittereditor.MainActivity;

/**
 * The secondary sink of the pen and colour-pen strokes. In track fill modes 3 and 4 it adds a
 * firework of the current brush every secondaryInterval points (half or a quarter of the pen
 * limit, MainActivity.applyScaleEffect), filling the stroke between the brush's own stamps; in
 * the other fill modes it draws nothing. Its size is that of the brush it draws with.
 */
public final class BrushSettings2 extends StrokeSink {
    /**
     * Must be the MainActivity; every method casts it without a check, so any other host throws
     * ClassCastException.
     */
    public GestureListener host = null;

    @Override
    public final void plot(int x, int y) {
        MainActivity activity = (MainActivity) host;
        GameSettings params = activity.brushParams;
        // Outside fill modes 3 and 4 the point is dropped without touching either brush.
        if (params.fillMode != 3 && params.fillMode != 4) {
            return;
        }
        StrokeSink brush = activity.drawState.primarySink;
        // Compared by identity: only the pen and smudge brushes get a firework, and any other
        // primary sink leaves the point undrawn.
        if (brush == activity.pixelBrush) {
            float zoom = activity.editCanvas.getLayerScale(3);
            // The stamp lands only when the layer's scale is positive and the firework call
            // returns more than 0.
            if (0 < zoom && 0 < activity.fireworkRenderer.drawFirework(params, activity.pixelBrush, zoom, 0.5F,
                    params.samples, false)) {
                activity.pixelBrush.applyToLayers(x, y);
            }
        } else if (brush == activity.smudgeBrush) {
            float zoom = activity.editCanvas.getLayerScale(4);
            if (0 < zoom && 0 < activity.fireworkRenderer.drawFireworkAlt(params, activity.smudgeBrush, zoom, 0.5F,
                    params.samples, false)) {
                activity.smudgeBrush.applyToLayers(x, y);
            }
        }
    }

    @Override
    public final int getWidth() {
        return ((MainActivity) host).drawState.primarySink.getWidth();
    }

    @Override
    public final int getHeight() {
        return ((MainActivity) host).drawState.primarySink.getHeight();
    }
}
