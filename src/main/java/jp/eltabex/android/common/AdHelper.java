package jp.eltabex.android.common;

/**
 * The ad state MainActivity reports on resume (slot, value); kept for inspection, nothing in the
 * app reads it back.
 */
public final class AdHelper {
    public static int slot;
    public static int value;

    /**
     * Clears both fields to 0; a later setState replaces them as a pair.
     */
    public static void reset() {
        slot = 0;
        value = 0;
    }

    public static void setState(int slot, int value) {
        AdHelper.slot = slot;
        AdHelper.value = value;
    }
}
