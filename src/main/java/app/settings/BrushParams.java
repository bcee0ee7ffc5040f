package app.settings;

/**
 * The twinkle brush parameters: the tool, the preset cell, the pen sliders, the track and random
 * choices, the shape and colour selections, and the working values FireworkRenderer and
 * StrokeDrawer read while stamping. MainActivity holds the live set (brushParams); StrokeDrawer
 * keeps a copy to restore after its per-stamp changes. ParamCodec.writeSettings and
 * SettingsCodec keep the user's choices between runs.
 */
public final class BrushParams {
    // Tool: 0 pen, 1 colour pen, 2 eraser.
    public int mode = 0;
    // Track (locus) effect 0..4 and random (motion) effect; 0 is off. The last non-zero value of
    // each is kept so the toggle in the side bar can turn it back on.
    public int fillMode = 0;
    public int lastAltEffect = 0;
    public int filterMode = 0;
    public int lastMotionEffect = 0;

    // Preset cell (row and column of FireworkRenderer.presets) of the current shell.
    public int groupIndex = 0;
    public int itemIndex = 0;

    // Pen sliders. The limits are in screen pixels; the pen limit is set from the screen size
    // when the editor is built, the others keep these values.
    public float size = 0f;
    public float maxSize = 0f;
    public float spacing = 0f;
    public float maxSpacing = 100f;
    public float angle = 0f;
    // Turn of the stamps on top of angle; a preset starts it from 0.
    public float rotation = 0f;
    public float opacity = 1f;
    public float offset = 0f;
    public float maxOffset = 100f;

    // Values the brush-settings file keeps and the loader checks against their limits.
    public float count = 0f;
    public float maxCount = 0f;
    public float gap = 0f;
    public float maxGap = 0f;
    public float rate = 0.1f;

    // Shape pattern page: allowed shape types (7 bits), stamp size factor, in-order (0) or
    // random (1) sampling, and the cursor of the in-order walk.
    public int patternMask = 0;
    public float sizeScale = 0.1f;
    public int orderMode = 0;
    public int shapeCursor = 0;
    public int patternIndex = 0;

    // Track page: the chosen track (0 = off) and the remembered one, which the side bar's toggle
    // turns on (the first kind until one is picked); random page the same.
    public int orderChoice = 0;
    public int orderDefault = 1;
    public int randomChoice = 0;
    public int randomMode = 1;

    // Colour page: two 32-bit sets over the 40 palette colours, how many are set, the colour
    // mode and random-order toggles and the cursor of the in-order colour walk.
    public final int[] selectedColors = new int[2];
    public int colorCount = 0;
    public int colorMode = 0;
    public int randomOrder = 0;
    public int randomPosition = 0;
    public int colorIndex = 0;
    public int colorCursor = 0;

    // Values a preset brings with it.
    public float density = 0f;
    public float speed = 0f;
    public int shape = 0;
    public float glowLevel = 0f;
    public float sparkleLevel = 0f;
    public float twinkle = 0f;
    public float blur = 0f;
    public float brushScale = 0f;

    // Per-stamp working values of StrokeDrawer and FireworkRenderer. gravity scales the stroke
    // width of outlined shapes and flowRate the shape box, so both start at 1 (unchanged).
    public int style = 0;
    public int shapeIndex = 0;
    public int samples = 0;
    public int steps = 0;
    public float flowRate = 1f;
    public float gravity = 1f;
    public float hardness = 0f;
    public float strokeWidth = 0f;

    // Blur and tint pickers of the board under the canvas.
    public float blurAmount = 0f;
    public float blurSize = 0f;
    public float maxBlurSize = 0f;
    public float tintSize = 0f;
    public float maxTintSize = 0f;
    // Colour sets used most recently, in the same two-word form as selectedColors.
    public final int[] colorHistory = new int[2];
    public int particleCount = 0;
    public int particleLayers = 0;
    public int particleSpread = 0;

    /** The eight preset rotations, 45 degrees apart: step 0 is 0, step 7 is 315. */
    public static float angleForStep(int step) {
        return (step & 7) * 45.0f;
    }

    public final void copyFrom(BrushParams other) {
        mode = other.mode;
        fillMode = other.fillMode;
        lastAltEffect = other.lastAltEffect;
        filterMode = other.filterMode;
        lastMotionEffect = other.lastMotionEffect;
        groupIndex = other.groupIndex;
        itemIndex = other.itemIndex;
        size = other.size;
        maxSize = other.maxSize;
        spacing = other.spacing;
        maxSpacing = other.maxSpacing;
        angle = other.angle;
        rotation = other.rotation;
        opacity = other.opacity;
        offset = other.offset;
        maxOffset = other.maxOffset;
        count = other.count;
        maxCount = other.maxCount;
        gap = other.gap;
        maxGap = other.maxGap;
        rate = other.rate;
        patternMask = other.patternMask;
        sizeScale = other.sizeScale;
        orderMode = other.orderMode;
        shapeCursor = other.shapeCursor;
        patternIndex = other.patternIndex;
        orderChoice = other.orderChoice;
        orderDefault = other.orderDefault;
        randomChoice = other.randomChoice;
        randomMode = other.randomMode;
        System.arraycopy(other.selectedColors, 0, selectedColors, 0, selectedColors.length);
        colorCount = other.colorCount;
        colorMode = other.colorMode;
        randomOrder = other.randomOrder;
        randomPosition = other.randomPosition;
        colorIndex = other.colorIndex;
        colorCursor = other.colorCursor;
        density = other.density;
        speed = other.speed;
        shape = other.shape;
        glowLevel = other.glowLevel;
        sparkleLevel = other.sparkleLevel;
        twinkle = other.twinkle;
        blur = other.blur;
        brushScale = other.brushScale;
        style = other.style;
        shapeIndex = other.shapeIndex;
        samples = other.samples;
        steps = other.steps;
        flowRate = other.flowRate;
        gravity = other.gravity;
        hardness = other.hardness;
        strokeWidth = other.strokeWidth;
        blurAmount = other.blurAmount;
        blurSize = other.blurSize;
        maxBlurSize = other.maxBlurSize;
        tintSize = other.tintSize;
        maxTintSize = other.maxTintSize;
        System.arraycopy(other.colorHistory, 0, colorHistory, 0, colorHistory.length);
        particleCount = other.particleCount;
        particleLayers = other.particleLayers;
        particleSpread = other.particleSpread;
    }
}
