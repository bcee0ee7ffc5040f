package effects;

/**
 * The six tint sliders of the blur screen. A slider is addressed by its slot (its position in the
 * panel); the effect it drives is its type: 0 brightness, 1 contrast, 2 saturation, 3 temperature,
 * 4 tint, 5 whitening.
 */
public final class EffectTable {

    /**
     * Effect type of each slot. Contrast comes first, so slots 0 and 1 hold types 1 and 0; the
     * label ids in MainActivity.updateAdjustLabels follow this order.
     */
    public static final int[] fxTypes = {1, 0, 2, 3, 4, 5};

    /**
     * Slot of an effect type, or -1 for a type no slot has.
     */
    public static int toIndex(int type) {
        // Linear search over the six slots; each type appears once, so the first match is the only
        // one.
        for (int slot = 0; slot < fxTypes.length; slot++) {
            if (fxTypes[slot] == type) {
                return slot;
            }
        }
        // Callers must check for -1 before using the result as an index into a slot array.
        return -1;
    }
}
