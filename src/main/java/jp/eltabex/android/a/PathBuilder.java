package jp.eltabex.android.a;

/**
 * Point generator behind IconPainter and ShapeView. Every method fills the caller's arrays with
 * points inside the box (l, t, r, b) and writes how many it used, so the buffers the callers
 * allocate bound the output. Angles run from +x towards +y (clockwise on screen): point 0 of a
 * star or polygon points right, which is why the shape tables rotate stars by -90 to stand them
 * up. A signed squash, used by several families, shrinks the y radius to -s of itself when s is
 * negative and the x radius to s of itself when s is positive; 0 keeps both.
 */
public final class PathBuilder {
	// Shapes of the icon placeholders (no icon art exists: one solid shape per icon id).
	static final int DISC = 0, SQUARE = 1, HBAR = 2, VBAR = 3, WEDGE = 4, POLYGON = 5, STAR = 6, ARROW = 7,
			CROSS = 8, CHEVRON = 9;

	// {icon id, shape, a, b}: a is the vertex count (polygon, star) or start angle (wedge), b the
	// rotation in degrees (polygon, star, arrow, cross, chevron) or sweep (wedge).
	static final int[][] ICONS = {
			{0, POLYGON, 3, 0}, {2, DISC, 0, 0}, {3, POLYGON, 4, 0}, {5, POLYGON, 5, -90},
			{6, POLYGON, 6, 0}, {7, STAR, 5, -90}, {8, STAR, 4, 0}, {9, WEDGE, 180, 180},
			{10, WEDGE, 45, 270}, {11, HBAR, 0, 0}, {12, VBAR, 0, 0}, {13, SQUARE, 0, 0},
			{14, CROSS, 0, 0}, {15, CROSS, 0, 45}, {16, ARROW, 0, 0}, {18, ARROW, 0, 180},
			{19, ARROW, 0, -90}, {25, ARROW, 0, 90}, {26, POLYGON, 8, 22}, {30, POLYGON, 3, -90},
			{35, POLYGON, 3, 180}, {36, POLYGON, 3, 90}, {37, STAR, 6, -90}, {38, STAR, 3, -90},
			{39, STAR, 8, 0}, {40, WEDGE, 225, 90}, {41, WEDGE, -150, 120}, {101, CHEVRON, 0, 180},
			{102, CHEVRON, 0, 0}, {103, CHEVRON, 0, -90}, {104, CHEVRON, 0, 90}, {105, WEDGE, 90, 180},
			{151, WEDGE, 0, 180}, {152, WEDGE, 270, 180}, {153, STAR, 7, -90}, {154, POLYGON, 7, -90},
	};

	// Outlines in a [-1, 1] box pointing right, for the shapes that are not regular.
	static final float[] ARROW_XY = {1, 0, 0.1f, 0.8f, 0.1f, 0.35f, -0.9f, 0.35f, -0.9f, -0.35f, 0.1f, -0.35f,
			0.1f, -0.8f};
	/**
	 * The twelve corners of a plus whose arms are 0.6 wide and reach the box edge.
	 */
	static final float[] CROSS_XY = {0.3f, -1, 0.3f, -0.3f, 1, -0.3f, 1, 0.3f, 0.3f, 0.3f, 0.3f, 1, -0.3f, 1,
			-0.3f, 0.3f, -1, 0.3f, -1, -0.3f, -0.3f, -0.3f, -0.3f, -1};
	/**
	 * Six corners, with the tip at (1, 0) and the inner notch at (0.5, 0).
	 */
	static final float[] CHEVRON_XY = {1, 0, 0.1f, 0.9f, -0.4f, 0.9f, 0.5f, 0, -0.4f, -0.9f, 0.1f, -0.9f};

	private PathBuilder() {
	}

	/**
	 * Draw commands of an icon for IconPainter.drawCommands. The icon art is missing, so each icon
	 * id gets one solid shape of its own (filled polygon 1, rect 11, wedge 21 or circle 31) from
	 * ICONS; param is not used by these placeholders, and an unknown id gives no command.
	 */
	public static void iconCommands(float[] xs, float[] ys, int[] ends, int[] types, int[] count, int iconId,
			float l, float t, float r, float b, float param) {
		// The count is reset first, so an unknown id leaves no command.
		count[0] = 0;
		int[] icon = null;
		// Every row is scanned, so a duplicated id would resolve to its last row.
		for (int[] row : ICONS) {
			if (row[0] == iconId) {
				icon = row;
			}
		}
		if (icon == null) {
			return;
		}
		// rx and ry are signed, so a box with r < l or b < t mirrors the outlines; the disc and
		// the wedge use the smaller absolute radius instead.
		float cx = (l + r) * 0.5f, cy = (t + b) * 0.5f, rx = (r - l) * 0.5f, ry = (b - t) * 0.5f;
		float radius = Math.min(Math.abs(rx), Math.abs(ry));
		int n;
		switch (icon[1]) {
			case DISC:
				// A circle command holds its centre in point 0 and its radius in xs[1].
				types[0] = 31;
				xs[0] = cx;
				ys[0] = cy;
				xs[1] = radius;
				ys[1] = 0;
				n = 2;
				break;
			case SQUARE:
				types[0] = 11;
				n = rect(xs, ys, cx - rx * 0.8f, cy - ry * 0.8f, cx + rx * 0.8f, cy + ry * 0.8f);
				break;
			case HBAR:
				types[0] = 11;
				n = rect(xs, ys, l, cy - ry * 0.4f, r, cy + ry * 0.4f);
				break;
			case VBAR:
				types[0] = 11;
				n = rect(xs, ys, cx - rx * 0.4f, t, cx + rx * 0.4f, b);
				break;
			case WEDGE:
				types[0] = 21;
				// A wedge holds the bounding square of the circle in points 0 and 1, and its start
				// angle and sweep in degrees in point 2.
				rect(xs, ys, cx - radius, cy - radius, cx + radius, cy + radius);
				xs[2] = icon[2];
				ys[2] = icon[3];
				n = 3;
				break;
			case POLYGON:
			case STAR:
				types[0] = 1;
				// Stars use an inner ratio of 0.45; polygons pass 0 to get the plain n-gon.
				n = ring(xs, ys, cx, cy, rx, ry, icon[2], icon[1] == STAR ? 0.45f : 0.0f, icon[3]);
				break;
			default:
				types[0] = 1;
				// The [-1, 1] outline is rotated first and then scaled by rx and ry, so a
				// non-square box stretches the shape after it has been turned.
				float[] outline = icon[1] == ARROW ? ARROW_XY : icon[1] == CROSS ? CROSS_XY : CHEVRON_XY;
				double turn = Math.toRadians(icon[3]);
				float cos = (float) Math.cos(turn), sin = (float) Math.sin(turn);
				n = outline.length / 2;
				for (int i = 0; i < n; i++) {
					float x = outline[i * 2], y = outline[i * 2 + 1];
					xs[i] = cx + (x * cos - y * sin) * rx;
					ys[i] = cy + (x * sin + y * cos) * ry;
				}
				break;
		}
		// This makes one command ending after n points. The largest icon, the 8-point star, uses
		// 16 points.
		ends[0] = n;
		count[0] = 1;
	}

	/**
	 * Star with n points: 2n points alternating between the outer ellipse and the inner one at
	 * ratio of its radii, point 0 outer on +x. A ratio of 0 gives the plain n-gon (n points).
	 * twist is the signed squash.
	 */
	public static void starPoints(float[] xs, float[] ys, int[] count, float l, float t, float r, float b, int n,
			float ratio, float twist) {
		float rx = (r - l) * 0.5f, ry = (b - t) * 0.5f;
		// A twist of -0.5 on a 100 x 100 box gives radii of 50 and 25.
		if (twist < 0.0f) {
			ry *= -twist;
		} else if (twist > 0.0f) {
			rx *= twist;
		}
		count[0] = ring(xs, ys, (l + r) * 0.5f, (t + b) * 0.5f, rx, ry, n, ratio, 0.0f);
	}

	/**
	 * Polygon with n corners, or the star of starPoints when ratio is not 0, with the y radius
	 * narrowed to taper: a taper of 0.02 turns the 4-gon into a thin needle along x.
	 */
	public static void polygonPoints(float[] xs, float[] ys, int[] count, float l, float t, float r, float b,
			int n, float ratio, float taper) {
		// Only ry is narrowed, so a taper of 1 keeps the box's own ellipse.
		count[0] = ring(xs, ys, (l + r) * 0.5f, (t + b) * 0.5f, (r - l) * 0.5f, (b - t) * 0.5f * taper, n, ratio,
				0.0f);
	}

	/**
	 * Closed curve through n points of the ellipse (n = kind % 100, 4 below 3, at most 16): a start
	 * point then n cubic triples. ratio sets the roundness: 0.5 gives the ellipse, 0 the straight
	 * n-gon, above 0.5 the sides bulge out. The last argument is not used (callers pass 0).
	 */
	public static void roundCurvePoints(float[] xs, float[] ys, int[] count, float l, float t, float r, float b,
			int kind, float ratio, float unused) {
		// Hundreds are ignored: kind 104 gives 4 points, and kind 205 gives 5.
		int n = kind % 100;
		if (n < 3) {
			n = 4;
		} else if (n > 16) {
			n = 16;
		}
		float cx = (l + r) * 0.5f, cy = (t + b) * 0.5f, rx = (r - l) * 0.5f, ry = (b - t) * 0.5f;
		// Handles of (4/3)tan(step/4) along the tangent make each piece an exact-looking arc.
		float handle = (float) (4.0 / 3.0 * Math.tan(Math.PI / (2 * n))) * ratio * 2.0f;
		int k = 0;
		xs[k] = cx + rx;
		ys[k++] = cy;
		// The output is 1 + 3n points, up to 49 for n = 16.
		k = arcs(xs, ys, k, cx, cy, rx, ry, 0.0, 2 * Math.PI / n, n, handle);
		count[0] = k;
	}

	/**
	 * Appends pieces cubic triples along the ellipse from angle start, step radians each, with
	 * handles of handle times the radius along the tangent; returns the new count.
	 */
	private static int arcs(float[] xs, float[] ys, int k, float cx, float cy, float rx, float ry, double start,
			double step, int pieces, float handle) {
		for (int i = 0; i < pieces; i++) {
			double a0 = start + step * i, a1 = a0 + step;
			// The controls lie on the tangent, which is (-sin, cos) leaving a0 and its reverse
			// arriving at a1. They are scaled by rx and ry so that the handles follow the ellipse.
			xs[k] = cx + rx * (float) (Math.cos(a0) - handle * Math.sin(a0));
			ys[k++] = cy + ry * (float) (Math.sin(a0) + handle * Math.cos(a0));
			xs[k] = cx + rx * (float) (Math.cos(a1) + handle * Math.sin(a1));
			ys[k++] = cy + ry * (float) (Math.sin(a1) - handle * Math.cos(a1));
			xs[k] = cx + rx * (float) Math.cos(a1);
			ys[k++] = cy + ry * (float) Math.sin(a1);
		}
		return k;
	}

	/**
	 * Fan: a sector of the ellipse with its apex at the centre, opening towards +y, as a start
	 * point and cubic triples. kind % 50 sets the sweep, 90 degrees plus 30 per step (at most 330);
	 * an odd kind / 50 scallops the arc like a folding fan. ratio is the signed squash. The last
	 * argument is not used (callers pass 0).
	 */
	public static void fanCurvePoints(float[] xs, float[] ys, int[] count, float l, float t, float r, float b,
			int kind, float ratio, float unused) {
		float cx = (l + r) * 0.5f, cy = (t + b) * 0.5f, rx = (r - l) * 0.5f, ry = (b - t) * 0.5f;
		if (ratio < 0.0f) {
			ry *= -ratio;
		} else if (ratio > 0.0f) {
			rx *= ratio;
		}
		// A kind % 50 of 0 gives 90 degrees and 3 gives 180; 8 or more caps the sweep at 330.
		double sweep = Math.toRadians(Math.min(330, 90 + 30 * (kind % 50)));
		// Each piece spans at most 60 degrees: 180 degrees gives 3 pieces of 60, and 330 gives 6
		// pieces of 55.
		int pieces = (int) Math.ceil(sweep / (Math.PI / 3));
		// This centres the sweep on +y (90 degrees), the side that points down on screen.
		double step = sweep / pieces, start = Math.PI / 2 - sweep / 2;
		float handle = (float) (4.0 / 3.0 * Math.tan(step / 4));
		if ((kind / 50) % 2 == 1) {
			// Handles 2.5 times the arc value overshoot each piece, which scallops the edge.
			handle *= 2.5f;
		}
		int k = 0;
		xs[k] = cx;
		ys[k++] = cy;
		// The apex comes first, then a straight edge out to the start of the arc as a cubic
		// triple.
		k = line(xs, ys, k, cx, cy, cx + rx * (float) Math.cos(start), cy + ry * (float) Math.sin(start));
		k = arcs(xs, ys, k, cx, cy, rx, ry, start, step, pieces, handle);
		// This closes the outline back to the apex. The total is 1 + 3 + 3 * pieces + 3 points,
		// which is 25 for 330 degrees.
		k = line(xs, ys, k, xs[k - 1], ys[k - 1], cx, cy);
		count[0] = k;
	}

	/**
	 * Blob: a smooth closed curve through 4 + id % 10 points, each pulled in from the ellipse by a
	 * fixed pseudo-random share of depth; depth grows with the hundreds of the id (0.08 per
	 * hundred, 1100 to 1999) times 1 + aspect. ratio is the signed squash. A start point and cubic
	 * triples (Catmull-Rom through the points).
	 */
	public static void blobCurvePoints(float[] xs, float[] ys, int[] count, float l, float t, float r, float b,
			int id, float ratio, float aspect) {
		float cx = (l + r) * 0.5f, cy = (t + b) * 0.5f, rx = (r - l) * 0.5f, ry = (b - t) * 0.5f;
		if (ratio < 0.0f) {
			ry *= -ratio;
		} else if (ratio > 0.0f) {
			rx *= ratio;
		}
		// For id 1205, id % 10 is 5, giving 9 points; the range is 4 to 13 points, with 1 + 3n
		// outputs.
		int n = 4 + id % 10;
		// For id 1205 the hundreds digit is 2, so the depth is 0.16 at aspect 0 and every point
		// sits between 0.84 and 1 of the radius.
		float depth = 0.08f * (id / 100 % 10) * (1.0f + aspect);
		float[] px = new float[n], py = new float[n];
		for (int i = 0; i < n; i++) {
			// The fractional part of a scaled sine gives a fixed value in [0, 1) per id and point,
			// so the same id always gives the same blob.
			double hash = Math.sin(id * 12.9898 + i * 78.233) * 43758.5453;
			float pull = 1.0f - depth * (float) (hash - Math.floor(hash));
			double a = 2 * Math.PI * i / n;
			px[i] = cx + rx * pull * (float) Math.cos(a);
			py[i] = cy + ry * pull * (float) Math.sin(a);
		}
		int k = 0;
		xs[k] = px[0];
		ys[k++] = py[0];
		for (int i = 0; i < n; i++) {
			int prev = (i + n - 1) % n, next = (i + 1) % n, after = (i + 2) % n;
			// These are the Catmull-Rom controls as Bezier handles: a sixth of the chord between
			// neighbours, so the curve passes through every point with a continuous tangent.
			xs[k] = px[i] + (px[next] - px[prev]) / 6.0f;
			ys[k++] = py[i] + (py[next] - py[prev]) / 6.0f;
			xs[k] = px[next] - (px[after] - px[i]) / 6.0f;
			ys[k++] = py[next] - (py[after] - py[i]) / 6.0f;
			xs[k] = px[next];
			ys[k++] = py[next];
		}
		count[0] = k;
	}

	/**
	 * Outline: a superellipse sampled every half degree (720 points). ratio is its exponent: 1 the
	 * ellipse, below 1 squarer, above 1 pinched towards a four-pointed star (0 or less counts as 1).
	 * aspect is the signed squash.
	 */
	public static void outlinePoints(float[] xs, float[] ys, int[] count, float l, float t, float r, float b,
			float ratio, float aspect) {
		float cx = (l + r) * 0.5f, cy = (t + b) * 0.5f, rx = (r - l) * 0.5f, ry = (b - t) * 0.5f;
		if (aspect < 0.0f) {
			ry *= -aspect;
		} else if (aspect > 0.0f) {
			rx *= aspect;
		}
		// With exponent 2, the point at 45 degrees sits at 0.5 of each radius instead of 0.707,
		// which pinches the curve; with 0.5 it sits at 0.84, which squares it.
		double power = ratio > 0.0f ? ratio : 1.0;
		// The buffers need 720 entries.
		for (int i = 0; i < 720; i++) {
			double a = Math.PI * i / 360, cos = Math.cos(a), sin = Math.sin(a);
			xs[i] = cx + rx * (float) (Math.signum(cos) * Math.pow(Math.abs(cos), power));
			ys[i] = cy + ry * (float) (Math.signum(sin) * Math.pow(Math.abs(sin), power));
		}
		count[0] = 720;
	}

	/**
	 * Rounded rectangle: a start point on the top edge, then per corner (top right first) the end
	 * of the straight edge and a cubic triple. The corner radius is ratio times half the shorter
	 * side, at most that half. corners has one bit per corner (clockwise from top right) that
	 * keeps the corner square. The last argument is not used (callers pass 0).
	 */
	public static void roundedPoints(float[] xs, float[] ys, int[] count, float l, float t, float r, float b,
			int corners, float ratio, float unused) {
		// A reversed box makes half negative, and radius is then clamped to 0, which gives square
		// corners.
		float half = Math.min(r - l, b - t) * 0.5f;
		// For a 100 x 60 box, half is 30 and a ratio of 0.5 gives a radius of 15; a ratio of 1 or
		// more gives 30.
		float radius = Math.max(0.0f, Math.min(half, half * ratio));
		// Corner points clockwise from the top right, and the directions along the edge that
		// arrives at each corner and the one that leaves it.
		float[][] corner = {{r, t, 1, 0, 0, 1}, {r, b, 0, 1, -1, 0}, {l, b, -1, 0, 0, -1}, {l, t, 0, -1, 1, 0}};
		int k = 0;
		// The top-left corner is corner 3 (bit 8). When it is square, the start point is the
		// corner itself, which matches where the last corner ends.
		float first = (corners & 8) != 0 ? 0.0f : radius;
		xs[k] = l + first;
		ys[k++] = t;
		for (int i = 0; i < 4; i++) {
			float[] c = corner[i];
			float cr = (corners & (1 << i)) != 0 ? 0.0f : radius;
			float inX = c[0] - c[2] * cr, inY = c[1] - c[3] * cr;
			float outX = c[0] + c[4] * cr, outY = c[1] + c[5] * cr;
			xs[k] = inX;
			ys[k++] = inY;
			// 0.5523 is the quarter-circle handle, (4/3)tan(22.5 degrees), applied along the
			// arriving and the leaving edge.
			xs[k] = inX + c[2] * cr * 0.5523f;
			ys[k++] = inY + c[3] * cr * 0.5523f;
			xs[k] = outX - c[4] * cr * 0.5523f;
			ys[k++] = outY - c[5] * cr * 0.5523f;
			xs[k] = outX;
			ys[k++] = outY;
		}
		// The output is always 17 points: the start plus 4 per corner. A square corner gives a
		// zero-length curve.
		count[0] = k;
	}

	/**
	 * Star polygon {n/k} with n = id - 200 corners on the ellipse, joined every k-th corner into
	 * one contour that winds round the centre k times: info[0] = 1 (a single contour), info[1] =
	 * n. ratio picks k between 1 (the plain n-gon) and the largest step below n/2; k is lowered
	 * until it is coprime with n, so the contour visits every corner.
	 */
	public static void multiContourPoints(float[] xs, float[] ys, int[] info, float l, float t, float r, float b,
			int id, float unused, float ratio) {
		int n = id - 200;
		// For n = 7, most is 3: a ratio of 1 gives step 3, the {7/3} star, and a ratio of 0 gives
		// step 1, the heptagon.
		int most = Math.max(1, (n - 1) / 2);
		int step = Math.max(1, Math.min(most, 1 + Math.round(ratio * (most - 1))));
		// For n = 10 and ratio 1, step 4 shares the factor 2 and is lowered to 3. Step 1 is
		// coprime with any n, so the loop always stops.
		while (gcd(n, step) != 1) {
			step--;
		}
		float cx = (l + r) * 0.5f, cy = (t + b) * 0.5f, rx = (r - l) * 0.5f, ry = (b - t) * 0.5f;
		for (int i = 0; i < n; i++) {
			// The long product keeps i * step from overflowing, and with coprime n and step, i *
			// step % n visits each corner once.
			double a = 2 * Math.PI * ((long) i * step % n) / n;
			xs[i] = cx + rx * (float) Math.cos(a);
			ys[i] = cy + ry * (float) Math.sin(a);
		}
		info[0] = 1;
		info[1] = n;
	}

	/**
	 * Dense outline: an open spiral of max points, one per degree, from start (a share of the
	 * radii) at the centre out to the ellipse, turned by turn degrees.
	 */
	public static void densePoints(float[] xs, float[] ys, int[] count, int max, float l, float t, float r, float b,
			float start, float turn) {
		float cx = (l + r) * 0.5f, cy = (t + b) * 0.5f, rx = (r - l) * 0.5f, ry = (b - t) * 0.5f;
		for (int i = 0; i < max; i++) {
			// The reach grows linearly from start to 1 at the last point; the Math.max keeps the
			// divisor at 1 when max is 1.
			float reach = start + (1.0f - start) * i / Math.max(1, max - 1);
			// At one degree per point, a max of 360 makes one full turn and 720 makes two.
			double a = Math.toRadians(i + turn);
			xs[i] = cx + rx * reach * (float) Math.cos(a);
			ys[i] = cy + ry * reach * (float) Math.sin(a);
		}
		count[0] = max;
	}

	/**
	 * Composite shapes, turned by variation degrees at their outer parts.
	 * 28002, a flower: xs/ys hold the pivot (the centre) and a rounded five-lobed heart (odd
	 * points on the curve, even ones its controls, as IconPainter draws them), counts[0] points;
	 * cxs/cys hold five petal ovals as corner pairs, counts[1] points, each to be turned by its
	 * angles entry so it points away from the centre.
	 * 28004, a paw: xs/ys hold the pad oval as a corner pair (counts[0] = 2); cxs/cys hold four
	 * toe circles as centre and radius pairs (counts[1] = 8).
	 * Other ids give no points.
	 */
	public static void compositePoints(float[] xs, float[] ys, float[] cxs, float[] cys, float[] angles,
			int[] counts, float l, float t, float r, float b, int id, float variation) {
		float cx = (l + r) * 0.5f, cy = (t + b) * 0.5f, rx = (r - l) * 0.5f, ry = (b - t) * 0.5f;
		// Both counts are reset, so an unknown id draws nothing.
		counts[0] = 0;
		counts[1] = 0;
		if (id == 28002) {
			xs[0] = cx;
			ys[0] = cy;
			for (int i = 0; i < 10; i++) {
				// The points lie 36 degrees apart, alternating a reach of 0.25 (even i) and 0.38
				// (odd i).
				double a = Math.PI * i / 5;
				float reach = i % 2 == 0 ? 0.25f : 0.38f;
				xs[i + 1] = cx + rx * reach * (float) Math.cos(a);
				ys[i + 1] = cy + ry * reach * (float) Math.sin(a);
			}
			counts[0] = 11;
			for (int i = 0; i < 5; i++) {
				float angle = 72 * i + variation;
				double a = Math.toRadians(angle);
				// The petal centre is at 0.62 of the radii; the oval is 0.72 x 0.36 of them before
				// it is turned.
				float px = cx + rx * 0.62f * (float) Math.cos(a), py = cy + ry * 0.62f * (float) Math.sin(a);
				cxs[i * 2] = px - rx * 0.36f;
				cys[i * 2] = py - ry * 0.18f;
				cxs[i * 2 + 1] = px + rx * 0.36f;
				cys[i * 2 + 1] = py + ry * 0.18f;
				angles[i] = angle;
			}
			counts[1] = 10;
		} else if (id == 28004) {
			xs[0] = cx - rx * 0.45f;
			ys[0] = cy - ry * 0.05f;
			xs[1] = cx + rx * 0.45f;
			ys[1] = cy + ry * 0.7f;
			counts[0] = 2;
			for (int i = 0; i < 4; i++) {
				// The toes fan from -150 to -30 degrees, 40 apart, above the centre on screen.
				double a = Math.toRadians(-150 + 40 * i + variation);
				cxs[i * 2] = cx + rx * 0.6f * (float) Math.cos(a);
				cys[i * 2] = cy - ry * 0.1f + ry * 0.6f * (float) Math.sin(a);
				// The toe radius is 0.2 of the smaller half-size, stored in both the x and the y
				// slot.
				cxs[i * 2 + 1] = Math.min(rx, ry) * 0.2f;
				cys[i * 2 + 1] = Math.min(rx, ry) * 0.2f;
			}
			counts[1] = 8;
		}
	}

	/**
	 * Outlined shapes 29000 to 29999, kind = id - 29000: kind % 100 points of a star (inner ratio
	 * 0.5), or a circle of 36 sides below 3, stroked (style 1) at a tenth of the smaller radius;
	 * kind / 100 of 1 adds the same shape at 0.45 filled (style 0) inside. Radii w and h around
	 * (cx, cy), turned by rotation degrees. ends holds where each segment stops, then a 0.
	 */
	public static void strokeSegments(float[] xs, float[] ys, int[] ends, int[] styles, float[] widths, float cx,
			float cy, float w, float h, float rotation, int kind) {
		int n = kind % 100;
		// Any kind of 100 or more adds the inner shape, not only 1xx.
		int segments = kind / 100 >= 1 ? 2 : 1;
		// The width uses the absolute radii, so a mirrored box still strokes at a positive width.
		float width = Math.min(Math.abs(w), Math.abs(h)) * 0.1f;
		int k = 0;
		for (int s = 0; s < segments; s++) {
			// The outline is pulled in by 0.05, which is half the stroke width when w equals h.
			float scale = s == 0 ? 1.0f - 0.05f : 0.45f;
			// This leaves room for the 36 circle points or the 2n star points.
			float[] px = new float[Math.max(36, n * 2)], py = new float[px.length];
			int count = n >= 3 ? ring(px, py, 0, 0, w * scale, h * scale, n, 0.5f, 0.0f)
					: ring(px, py, 0, 0, w * scale, h * scale, 36, 0.0f, 0.0f);
			double turn = Math.toRadians(rotation);
			float cos = (float) Math.cos(turn), sin = (float) Math.sin(turn);
			for (int i = 0; i < count; i++) {
				xs[k] = cx + px[i] * cos - py[i] * sin;
				ys[k++] = cy + px[i] * sin + py[i] * cos;
			}
			ends[s] = k;
			styles[s] = s == 0 ? 1 : 0;
			widths[s] = width;
		}
		// A 0 end marks the last segment, so ends needs segments + 1 entries.
		ends[segments] = 0;
	}

	// Points of a star (ratio != 0, 2n points, odd ones at ratio of the radii) or an n-gon
	// (ratio 0) around (cx, cy), point 0 at rotation degrees from +x; returns the count.
	static int ring(float[] xs, float[] ys, float cx, float cy, float rx, float ry, int n, float ratio,
			float rotation) {
		int total = ratio == 0.0f ? n : n * 2;
		for (int i = 0; i < total; i++) {
			double a = 2 * Math.PI * i / total + Math.toRadians(rotation);
			float reach = ratio != 0.0f && i % 2 == 1 ? ratio : 1.0f;
			xs[i] = cx + rx * reach * (float) Math.cos(a);
			ys[i] = cy + ry * reach * (float) Math.sin(a);
		}
		// An n of 0 or less writes nothing, and the Math.max keeps the returned count from going
		// negative.
		return Math.max(total, 0);
	}

	// A straight piece as a cubic triple, for outlines made of cubics only.
	static int line(float[] xs, float[] ys, int k, float x0, float y0, float x1, float y1) {
		// Controls at one third and two thirds make the cubic a straight segment traced at even
		// speed.
		xs[k] = x0 + (x1 - x0) / 3;
		ys[k++] = y0 + (y1 - y0) / 3;
		xs[k] = x0 + (x1 - x0) * 2 / 3;
		ys[k++] = y0 + (y1 - y0) * 2 / 3;
		xs[k] = x1;
		ys[k++] = y1;
		return k;
	}

	/**
	 * A rect is its two corners, top left then bottom right, in points 0 and 1.
	 */
	static int rect(float[] xs, float[] ys, float l, float t, float r, float b) {
		xs[0] = l;
		ys[0] = t;
		xs[1] = r;
		ys[1] = b;
		return 2;
	}

	/**
	 * This is Euclid's algorithm; gcd(n, 0) is n.
	 */
	static int gcd(int a, int b) {
		return b == 0 ? a : gcd(b, a % b);
	}
}
