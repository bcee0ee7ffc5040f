/*
 * Checks the vertex arrays PathBuilder fills for stars and polygons in a given box; count[0]
 * returns how many points were written. Expected points are worked out from the box's centre and
 * half-sizes.
 */
package jp.eltabex.android.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PathBuilderTest {
    private final float[] xs = new float[50];
    private final float[] ys = new float[50];
    private final int[] count = new int[1];

    @Test
    public void starAlternatesOuterAndInnerRadiusEveryHalfStep() {
        // Box 0..200 x 0..100: radii 100 and 50 around (100, 50).
        PathBuilder.starPoints(xs, ys, count, 0, 0, 200, 100, 5, 0.4f, 0.0f);
        // Ten points: an outer and an inner vertex for each of the 5 tips.
        assertEquals(10, count[0]);
        for (int i = 0; i < 10; i++) {
            // Steps of 36 degrees from angle 0, so point 1 is (100 + 40 cos 36deg, 50 + 20 sin
            // 36deg).
            double angle = Math.PI * i / 5;
            float reach = i % 2 == 0 ? 1.0f : 0.4f;
            assertEquals(100 + 100 * reach * Math.cos(angle), xs[i], 1e-3);
            assertEquals(50 + 50 * reach * Math.sin(angle), ys[i], 1e-3);
        }
    }

    @Test
    public void starWithRatioZeroIsThePlainPolygonAndTwistSquashesOneAxis() {
        // A twist of -0.5 halves the y radius; a positive one would narrow x instead.
        PathBuilder.starPoints(xs, ys, count, 0, 0, 100, 100, 3, 0.0f, -0.5f);
        // Ratio 0 gives no inner points, only the 3 corners.
        assertEquals(3, count[0]);
        assertEquals(100, xs[0], 1e-3);
        assertEquals(50, ys[0], 1e-3);
        assertEquals(50 + 50 * Math.cos(2 * Math.PI / 3), xs[1], 1e-3);
        assertEquals(50 + 25 * Math.sin(2 * Math.PI / 3), ys[1], 1e-3);
    }

    @Test
    public void polygonTaperNarrowsTheYRadius() {
        // The sparkle needle of the 50xxx shapes: a 4-gon with taper 0.02.
        PathBuilder.polygonPoints(xs, ys, count, -10, -10, 10, 10, 4, 0.0f, 0.02f);
        assertEquals(4, count[0]);
        // Half-size 10 around (0, 0): x radius 10 and y radius 10 x 0.02 = 0.2, with points at 0,
        // 90, 180 and 270 degrees.
        float[][] expected = {{10, 0}, {0, 0.2f}, {-10, 0}, {0, -0.2f}};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i][0], xs[i], 1e-4);
            assertEquals(expected[i][1], ys[i], 1e-4);
        }
    }
}
