/*
 * Holds a single shared integer constant, NONE, set to zero.
 */
package app.fireworks;

public abstract class BrushConstants {

    public static final int NONE;

    static {
        NONE = 0;
    }
}
