package app.brush;

/**
 * The sepia tool's block of PaintParams (tool 4): amount, edge hardness, toggle and a circular
 * region in layer coordinates: the levels are centre x, centre y, radius and rotation, in the
 * order the button row restores them.
 */
public final class ColorValues {
    /**
     * Defaults: full amount, no hardness, toggle off, region levels 0.
     */
    public float amount = 1f;
    public float hardness = 0f;
    public int toggle = 0;
    public float firstLevel = 0f;
    public float secondLevel = 0f;
    public float thirdLevel = 0f;
    public float fourthLevel = 0f;

    /**
     * Copies every field; a field added to the class has to be added here as well.
     */
    public final void copyFrom(ColorValues other) {
        amount = other.amount;
        hardness = other.hardness;
        toggle = other.toggle;
        firstLevel = other.firstLevel;
        secondLevel = other.secondLevel;
        thirdLevel = other.thirdLevel;
        fourthLevel = other.fourthLevel;
    }
}
