package jp.eltabex.android.trace;

/**
 * The last event MainActivity records around the output render (kind, value); kept for
 * inspection, nothing in the app reads it back.
 */
public final class Tracer {
    public static int kind;
    public static int value;

    /**
     * Each call replaces the previous pair, so only the last event is kept.
     */
    public static void record(int kind, int value) {
        Tracer.kind = kind;
        Tracer.value = value;
    }
}
