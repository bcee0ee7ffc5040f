package app.fireworks;

import app.settings.GameSettings;
import app.settings.ShellSpec;

/**
 * Holds per-brush state. Defaults are full alpha, full hardness, enabled, visible, 0.5 spacing and
 * unit scale.
 */
public final class BrushSettings {
    public final ShellSpec tip;
    public int alpha;
    public float hardness;
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public GameSettings settings;
    public float angle;
    public int color;
    public byte[] colorBytes;
    public int blendMode;
    public float radius;
    public int count;
    public float offsetX;
    public float offsetY;
    public float rotation;
    public int flags;
    public boolean enabled;
    public boolean mirrored;
    public boolean locked;
    public boolean visible;
    public int mode;
    public float spacing;
    public float scale;

    public BrushSettings() {
        this.tip = new ShellSpec();
        this.alpha = 255;
        this.hardness = 1.0F;
        this.startX = 0.0F;
        this.startY = 0.0F;
        this.endX = 0.0F;
        this.endY = 0.0F;
        this.settings = null;
        this.angle = 0.0F;
        this.color = 0;
        this.colorBytes = null;
        this.blendMode = 0;
        this.radius = 0.0F;
        this.count = 0;
        this.offsetX = 0.0F;
        this.offsetY = 0.0F;
        this.rotation = 0.0F;
        this.flags = 0;
        this.enabled = true;
        this.mirrored = false;
        this.locked = false;
        this.visible = true;
        this.mode = 0;
        this.spacing = 0.5F;
        this.scale = 1.0F;
    }
}
