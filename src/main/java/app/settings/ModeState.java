package app.settings;

/**
 * The colour-adjust values of the blur screen's tint tab. MainActivity holds the applied set
 * (appliedAdjustment) and the edited set (editedAdjustment); GeometryUtil hands the values to
 * ImageOps.adjustColor in the order brightness, contrast, saturation, temperature, tint, sharpness.
 */
public final class ModeState {
    // Slider values; the neutral ones are those reset() sets.
    public float brightness;
    public float contrast;
    public float saturation;
    public float temperature;
    public float tint;
    public float hue;
    public float gamma;
    public float sharpness;
    // Weight of the whitening blend of layer 0 (0 = off).
    public float whitening;
    // Geometry the applied values belong to; a change needs the base image re-encoded.
    public int left;
    public int top;
    public int right;
    public int bottom;
    public float rotation;
    public int flip;

    public ModeState() {
        this(0);
    }

    /** Neutral values on the given mirror state (every caller starts unflipped, 0). */
    public ModeState(int flip) {
        // reset() clears flip too, so the given flip must be set after it.
        reset();
        this.flip = flip;
    }

    public final void reset() {
        brightness = 0.5f;
        contrast = 0.5f;
        saturation = 1.0f;
        temperature = 0f;
        tint = 0f;
        hue = 0f;
        gamma = 0f;
        sharpness = 0f;
        whitening = 0f;
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
        rotation = 0f;
        flip = 0;
    }

    /**
     * Copies every field, including the geometry and flip.
     */
    public final void copyFrom(ModeState other) {
        brightness = other.brightness;
        contrast = other.contrast;
        saturation = other.saturation;
        temperature = other.temperature;
        tint = other.tint;
        hue = other.hue;
        gamma = other.gamma;
        sharpness = other.sharpness;
        whitening = other.whitening;
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
        rotation = other.rotation;
        flip = other.flip;
    }

    /**
     * The ImageOps.adjustColor mode: bit 1 << i for each of brightness, contrast, saturation,
     * temperature and tint that is off its neutral value, so untouched adjustments cost nothing.
     * The sharpening bit (32) is added by GeometryUtil itself.
     */
    public final int buildMatrix() {
        // The tests compare exactly with the values reset() sets, so the mode is 0 after reset().
        // A value only a float step away from neutral still sets its bit. Hue, gamma, sharpness
        // and whitening add no bit here.
        int mode = 0;
        if (brightness != 0.5f) {
            mode |= 1;
        }
        if (contrast != 0.5f) {
            mode |= 2;
        }
        if (saturation != 1.0f) {
            mode |= 4;
        }
        if (temperature != 0f) {
            mode |= 8;
        }
        if (tint != 0f) {
            mode |= 16;
        }
        return mode;
    }
}
