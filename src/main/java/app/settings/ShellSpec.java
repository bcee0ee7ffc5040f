package app.settings;

import brush.Brush;

/**
 * One glitter shell: its stamp shape (the Brush fields; FireworkRenderer calls shapeId code,
 * ratio weight, style layer and aspect offset) plus its place in the shell tables.
 */
public final class ShellSpec extends Brush {
	// Key into FireworkRenderer.points (1..87).
	public int index = 0;
	// Row of the trail specs and shape params (0..4).
	public int variant = 0;
	public float jitter = 0.0f;
	public float hueShift = 0.0f;
	public int anchor = 0;

	public ShellSpec() {
	}

	/**
	 * index and variant pick the rows of the shell tables. jitter, hueShift and anchor start at 0
	 * here.
	 */
	public ShellSpec(int kind, int shapeId, int strokeColor, int fillColor, float strokeWidth, float rotation,
			float ratio, float aspect, int style, int index, int variant) {
		super(kind, shapeId, 0.0f, strokeColor, fillColor, strokeWidth, rotation, ratio, aspect, style);
		this.index = index;
		this.variant = variant;
	}

	/**
	 * Copies the shape, jitter, hue shift and anchor; index and variant stay, since callers set
	 * them on their own.
	 */
	public final void copyFrom(ShellSpec source) {
		super.copyFrom(source);
		jitter = source.jitter;
		hueShift = source.hueShift;
		anchor = source.anchor;
	}
}
