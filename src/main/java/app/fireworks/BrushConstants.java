package app.fireworks;

import common.Marker;

public abstract class BrushConstants {

    /**
     * The value is fixed at 0 in the static block.
     */
    public static final int NONE;

    static {
        NONE = 0;
        new Marker();
        new Marker();
    }
}
