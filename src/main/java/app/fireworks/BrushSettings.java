package app.fireworks;

import app.settings.BrushParams;
import app.settings.ShellSpec;

/**
 * Holds per-brush state. Defaults are full alpha, full hardness, enabled, visible, 0.5 spacing and
 * unit scale.
 */
public final class BrushSettings {
    public final ShellSpec tip;
    public int alpha;
    public float hardness;
    public float sizeX;
    public float jitter;
    public float centerX;
    public float centerY;
    public BrushParams settings;
    public float angle;
    public int flowRate;
    public byte[] pattern;
    public int mixMode;
    public float radius;
    public int steps;
    public float scatter;
    public float wetness;
    public float sizeY;
    public int style;
    public boolean enabled;
    public boolean mirror;
    public boolean locked;
    public boolean visible;
    public int opacity;
    public float spacing;
    public float pressureScale;

    public BrushSettings() {
        this.tip = new ShellSpec();
        this.alpha = 255;
        this.hardness = 1.0F;
        this.sizeX = 0.0F;
        this.jitter = 0.0F;
        this.centerX = 0.0F;
        this.centerY = 0.0F;
        this.settings = null;
        this.angle = 0.0F;
        this.flowRate = 0;
        this.pattern = null;
        this.mixMode = 0;
        this.radius = 0.0F;
        this.steps = 0;
        this.scatter = 0.0F;
        this.wetness = 0.0F;
        this.sizeY = 0.0F;
        this.style = 0;
        this.enabled = true;
        this.mirror = false;
        this.locked = false;
        this.visible = true;
        this.opacity = 0;
        this.spacing = 0.5F;
        this.pressureScale = 1.0F;
    }
}
