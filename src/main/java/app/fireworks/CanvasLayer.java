package app.fireworks;

/**
 * How StrokeDrawer.drawStroke scatters the stamps of one line-mode step: where the cursor starts
 * (mode 1 the alternate point or midpoint, mode 2 the first point, otherwise spacing along the
 * direction), the step and spread around it, how many stamps of which shape slot and size, and
 * the jitters. variant 1 collects the points first and draws them at once; smudge draws through
 * the smudge (pen) brush.
 */
public final class CanvasLayer {
    /**
     * Mode 0, the default, spaces the cursor along the direction.
     */
    public int mode = 0;
    public float spacing = 0f;
    public float jitter = 0f;
    /**
     * scale and opacity start at 1, so a step that never sets them stamps at full size and
     * opacity.
     */
    public float scale = 1f;
    public float radius = 0f;
    public int count = 0;
    public int shape = 0;
    public float opacity = 1f;
    public int variant = 0;
    public float minSizeRatio = 0f;
    public int steps = 0;
    public boolean smudge = false;
    public float angleJitter = 0f;
}
