package app.fireworks;

/**
 * Per shell variant and shape type: the factor on the stamp size, the stroke width and the fill
 * opacity that FireworkRenderer.applyShapeParams puts into the stamp settings.
 */
public final class ShapeParams {
    public final float sizeScale;
    public final float strokeWidth;
    public final float fillOpacity;

    /**
     * The fields are final, so one instance can be shared by every variant that uses it.
     */
    public ShapeParams(float sizeScale, float strokeWidth, float fillOpacity) {
        this.sizeScale = sizeScale;
        this.strokeWidth = strokeWidth;
        this.fillOpacity = fillOpacity;
    }
}
