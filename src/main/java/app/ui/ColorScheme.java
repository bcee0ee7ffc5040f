package app.ui;

/**
 * Color scheme for the editor panel and popups.
 */
public final class ColorScheme {

    /** Background color. */
    public int backgroundColor = 0xFF000000;
    /** Primary color for labels and icons. */
    public int accentColor = 0xFFFFFFFF;
    /** Text color for buttons. */
    public int normalTextColor = accentColor;
    /** Background color for pressed buttons. */
    public int pressedBackgroundColor = 0xFF007AFF;
    /** Text color for pressed buttons. */
    public int pressedTextColor = accentColor;
    /** Border color of framed panels. */
    public int borderColor = accentColor;

    /**
     * Copies the fields of this scheme to another scheme.
     *
     * @param dest the destination scheme
     */
    public void copyTo(ColorScheme dest) {
        // Every field is copied, so dest becomes independent of later changes to this scheme.
        dest.backgroundColor = backgroundColor;
        dest.accentColor = accentColor;
        dest.normalTextColor = normalTextColor;
        dest.pressedBackgroundColor = pressedBackgroundColor;
        dest.pressedTextColor = pressedTextColor;
        dest.borderColor = borderColor;
    }
}
