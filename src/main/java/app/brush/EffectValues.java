package app.brush;

/**
 * The blur tool's block of PaintParams (tool 3): amount, edge hardness, toggle and an elliptic
 * region (centre, half-axes, rotation) in layer coordinates.
 */
public final class EffectValues {
    public float amount = 1f;
    public float hardness = 0f;
    public int toggle = 0;
    public float centerX = 0f;
    public float centerY = 0f;
    public float radiusX = 0f;
    public float radiusY = 0f;
    public float rotation = 0f;

    public final void copyFrom(EffectValues other) {
        amount = other.amount;
        hardness = other.hardness;
        toggle = other.toggle;
        centerX = other.centerX;
        centerY = other.centerY;
        radiusX = other.radiusX;
        radiusY = other.radiusY;
        rotation = other.rotation;
    }
}
