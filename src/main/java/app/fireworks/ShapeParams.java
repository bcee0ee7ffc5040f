package app.fireworks;

/**
 * Per shell variant and shape type: the factor on the stamp size, the stroke jitter and the
 * scatter that FireworkRenderer.applyShapeParams puts into the stamp settings.
 */
public final class ShapeParams {
    public final float sizeScale;
    public final float jitter;
    public final float scatter;

    public ShapeParams(float sizeScale, float jitter, float scatter) {
        this.sizeScale = sizeScale;
        this.jitter = jitter;
        this.scatter = scatter;
    }
}
