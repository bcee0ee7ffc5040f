/*
 * Plain mutable data holder for one brush: every field is public and is read or written directly
 * by callers, and the constructor is its only code.
 */
package app.fireworks;

import app.settings.GameSettings;
import app.settings.ShellSpec;

/**
 * Holds per-brush state. Defaults are all random flags set, full opacity, a body and no glow,
 * visible, 0.5 spacing and unit scale.
 */
public final class BrushSettings {
    /**
     * Final reference allocated fresh for each instance, so callers change the tip through its own
     * fields rather than replacing it.
     */
    public final ShellSpec tip;
    /**
     * 255 means the low eight bits are all on.
     */
    public int randomFlags;
    public float opacity;
    public float size;
    public float strokeWidth;
    public float minSizeRatio;
    public float zoom;
    /**
     * Left null by the constructor, so code reading it must assign it first or handle null.
     */
    public GameSettings settings;
    public float strokeScale;
    public int colorIndex;
    /**
     * Null by default, so a color array must be supplied before anything indexes it.
     */
    public byte[] color;
    public int blendMode;
    public float sizeRatio;
    public int variant;
    public float fillOpacity;
    public float blurRadius;
    public float rotation;
    public int style;
    public boolean hasBody;
    public boolean hasGlow;
    public boolean locked;
    public boolean visible;
    public int shapeType;
    public float spacing;
    public float pressureScale;

    public BrushSettings() {
        this.tip = new ShellSpec();
        this.randomFlags = 255;
        this.opacity = 1.0F;
        this.size = 0.0F;
        this.strokeWidth = 0.0F;
        this.minSizeRatio = 0.0F;
        this.zoom = 0.0F;
        this.settings = null;
        this.strokeScale = 0.0F;
        this.colorIndex = 0;
        this.color = null;
        this.blendMode = 0;
        this.sizeRatio = 0.0F;
        this.variant = 0;
        this.fillOpacity = 0.0F;
        this.blurRadius = 0.0F;
        this.rotation = 0.0F;
        this.style = 0;
        this.hasBody = true;
        this.hasGlow = false;
        this.locked = false;
        this.visible = true;
        this.shapeType = 0;
        this.spacing = 0.5F;
        this.pressureScale = 1.0F;
    }
}
