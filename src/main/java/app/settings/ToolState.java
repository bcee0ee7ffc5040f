package app.settings;

/**
 * The blur tool's state in groups. MainActivity holds the applied state (appliedToolState) and the
 * edited one (editedToolState); an apply re-renders only when some group differs. The brush
 * group's strength is the blur radius (in layer pixels) that the strength slider sets as a share
 * of GeometryUtil.maxStrength.
 */
public final class ToolState {

    /** One group: its strength. */
    public static final class Group {
        public float strength = 0f;

        /**
         * This is an exact float comparison, so any change of strength, however small, makes an
         * apply re-render.
         */
        public final boolean differsFrom(Group other) {
            return strength != other.strength;
        }
    }

    public final Group brush = new Group();
    public final Group color = new Group();
    public final Group size = new Group();
    public final Group density = new Group();
    public final Group shine = new Group();
    public final Group sparkle = new Group();
    public final Group outline = new Group();
    public final Group shadow = new Group();
    public final Group gradient = new Group();
    public final Group texture = new Group();
    public final Group rotation = new Group();

    /** The groups in a fixed order, the order ParamCodec stores them in. */
    public final Group[] groups() {
        // Each call builds a new array, but the groups in it are this state's own objects, so
        // writing through it changes this state.
        return new Group[] {brush, color, size, density, shine, sparkle, outline, shadow, gradient,
                texture, rotation};
    }

    /**
     * Only strength is copied, slot by slot. Both sides build groups() in the same order, so each
     * group lands on its namesake.
     */
    public final void copyTo(ToolState target) {
        Group[] from = groups();
        Group[] to = target.groups();
        for (int i = 0; i < from.length; i++) {
            to[i].strength = from[i].strength;
        }
    }
}
