package jp.eltabex.android.anim;

/**
 * The state MainActivity reports when a twinkle tool is chosen (slot, value); kept for
 * inspection, nothing in the app reads it back.
 */
public final class AnimatorPlaceholder {
    public static int slot;
    public static int value;

    /**
     * Each call overwrites both fields, so only the latest reported choice remains.
     */
    public static void setState(int slot, int value) {
        AnimatorPlaceholder.slot = slot;
        AnimatorPlaceholder.value = value;
    }
}
