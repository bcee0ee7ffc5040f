package app.brush;

/**
 * One twinkle preset of the preset page: the toggles BrushPicker applies to the settings panel
 * and the brush values MainActivity.applyPresetSettings copies into the settings.
 */
public final class BrushPreset {
	// Toggles of the settings panel (non-zero = on; rotationFlags counts from bit 1).
	public int sparkle = 0;
	public int outline = 0;
	public int rotationFlags = 0;
	public int gradient = 0;
	/**
	 * Only scale starts at 1; the other numbers stay 0 and name stays null until a preset fills
	 * them.
	 */
	public float scale = 1.0f;
	// Index of the preset's shell in FireworkRenderer.points.
	public int pointIndex = 0;
	public int icon = 0;
	public String name = null;
	public float size = 0.0f;
	public float density = 0.0f;
	public float speed = 0.0f;
	public float angle = 0.0f;
	// Chosen palette colours, bits 0-31 and 32-39.
	public int lowColorBits = 0;
	/**
	 * With 40 colours, only the low 8 bits of this field are used.
	 */
	public int highColorBits = 0;
	public int shape = 0;
	public int fillMode = 0;
	public int filterMode = 0;
	public float glowLevel = 0.0f;
	public float sparkleLevel = 0.0f;
	public float twinkle = 0.0f;
	public float spacing = 0.0f;
	public float opacity = 0.0f;
	public float blur = 0.0f;
	public int toolType = 0;
}
