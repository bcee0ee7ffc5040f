package brush;

/**
 * Describes one shape or icon, which ShapeView and IconPainter draw and which a glitter shell
 * (ShellSpec) uses as its stamp shape.
 * kind: -1 nothing, 0 a parametric shape (the shapeId families of IconPainter.addShapePath),
 * 1 a UI icon, 2 a shape drawn offscreen with a border.
 * style: 0 fill, 1 fill and stroke, 2 stroke, 3 dashed stroke.
 */
public class Brush {
	/**
	 * kind picks which other fields matter: shapeId, ratio, variation and param are read only by
	 * the family or icon it selects.
	 */
	public int kind = 0;
	public int shapeId = 0;
	// Fraction of the view the shape box takes.
	public float scale = 0.0f;
	public int strokeColor = 0;
	public int fillColor = 0;
	public float strokeWidth = 0.0f;
	// Base rotation in degrees; angle is the live rotation drawn on top of it.
	public float rotation = 0.0f;
	public float angle = 0.0f;
	// Shape parameter: star inner radius, corner radius, or a signed squash, by family.
	public float ratio = 0.0f;
	public float aspect = 0.0f;
	public int style = 0;
	// Angular offset of the outer parts of the composite shapes (28xxx).
	public float variation = 0.0f;
	// Parameter handed to the icon geometry of icons 41 and 42.
	public float param = 0.0f;
	// Animation frame of a previewed pattern; a preview starts again from 0.
	public int frame = 0;

	public Brush() {
	}

	/**
	 * angle, variation, param and frame are not parameters here and stay at 0.
	 */
	public Brush(int kind, int shapeId, float scale, int strokeColor, int fillColor, float strokeWidth,
			float rotation, float ratio, float aspect, int style) {
		this.kind = kind;
		this.shapeId = shapeId;
		this.scale = scale;
		this.strokeColor = strokeColor;
		this.fillColor = fillColor;
		this.strokeWidth = strokeWidth;
		this.rotation = rotation;
		this.ratio = ratio;
		this.aspect = aspect;
		this.style = style;
	}

	public Brush(Brush source) {
		copyFrom(source);
	}

	/**
	 * Every field but frame is copied, so a Brush built from another starts its preview at frame
	 * 0.
	 */
	public final void copyFrom(Brush source) {
		kind = source.kind;
		shapeId = source.shapeId;
		scale = source.scale;
		strokeColor = source.strokeColor;
		fillColor = source.fillColor;
		strokeWidth = source.strokeWidth;
		rotation = source.rotation;
		angle = source.angle;
		ratio = source.ratio;
		aspect = source.aspect;
		style = source.style;
		variation = source.variation;
		param = source.param;
	}
}
