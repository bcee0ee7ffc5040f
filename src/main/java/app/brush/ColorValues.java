package app.brush;

/**
 * The sepia tool's block of PaintParams (tool 4): amount, edge hardness, toggle and a circular
 * region (centre, radius, rotation) in layer coordinates.
 */
public final class ColorValues {
    public float amount = 1f;
    public float hardness = 0f;
    public int toggle = 0;
    public float centerX = 0f;
    public float centerY = 0f;
    public float radius = 0f;
    public float rotation = 0f;

    public final void copyFrom(ColorValues other) {
        amount = other.amount;
        hardness = other.hardness;
        toggle = other.toggle;
        centerX = other.centerX;
        centerY = other.centerY;
        radius = other.radius;
        rotation = other.rotation;
    }
}
