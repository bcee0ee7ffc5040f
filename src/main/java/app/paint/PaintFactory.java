package app.paint;

/**
 * Texts of slider values: a number rounded to a whole figure followed by its unit, e.g. "50%" or
 * "90°".
 */
public final class PaintFactory {

    /**
     * Appends value rounded to the nearest whole number and then suffix; returns the text.
     */
    public static String formatFloat(float value, StringBuilder builder, String suffix) {
        // Math.round on a float rounds halves up and returns an int, so 49.5f gives "50%" and
        // -0.5f gives "0%". The builder is not cleared first, so earlier text stays in front.
        return builder.append(Math.round(value)).append(suffix).toString();
    }

    /**
     * Appends value and then suffix; returns the text.
     */
    public static String formatInt(StringBuilder builder, int value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /**
     * Appends separator and text to what builder already holds; returns the whole text.
     */
    public static String join(StringBuilder builder, String separator, String text) {
        return builder.append(separator).append(text).toString();
    }
}
