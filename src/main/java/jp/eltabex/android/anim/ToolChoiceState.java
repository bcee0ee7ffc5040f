package jp.eltabex.android.anim;

/**
 * The state MainActivity reports when a twinkle tool is chosen (slot, value); kept for
 * inspection, nothing in the app reads it back.
 */
public final class ToolChoiceState {
    public static int slot;
    public static int value;

    public static void setState(int slot, int value) {
        ToolChoiceState.slot = slot;
        ToolChoiceState.value = value;
    }
}
