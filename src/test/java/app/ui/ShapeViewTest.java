/*
 * Renders ShapeView offscreen into a 400 x 400 bitmap under Robolectric's native graphics and
 * measures what it paints. The coverage test compares the share of opaque pixels with each shape's
 * area formula. The outline test checks that a view reused after one brush draws the next brush
 * exactly as a fresh view does.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import brush.Brush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeViewTest {
    private static final int SIZE = 400;

    /** The view drawn with brush. */
    private static Bitmap draw(ShapeView view, Brush brush) {
        view.setShapeData(brush);
        // EXACTLY makes measure give the view 400 x 400 whatever size it would ask for, so the
        // shape fills a known box.
        int spec = View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, SIZE, SIZE);
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Share of the view's box that the brush's filled shape covers. */
    private static double coverage(Brush brush) {
        Bitmap bitmap = draw(new ShapeView(RuntimeEnvironment.getApplication()), brush);
        int covered = 0;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Alpha above 127 counts a pixel as covered, so antialiased edge pixels split
                // roughly evenly between in and out.
                if (Color.alpha(bitmap.getPixel(x, y)) > 127) covered++;
            }
        }
        return covered / (double) (SIZE * SIZE);
    }

    @Test
    public void starAndFanCoverTheirShareOfTheBox() {
        // A 5-point star with inner radius R/2 in a 2R box: 5 R (R/2) sin 36deg / 4R^2.
        Brush star = new Brush(0, 5, 1.0f, Color.WHITE, Color.WHITE, 0.0f, 0.0f, 0.5f, 0.0f, 0);
        // 5 x 0.5 x 0.588 / 4 is about 0.367 of the box, checked to within 0.01.
        assertEquals(5 * 0.5 * Math.sin(Math.toRadians(36)) / 4, coverage(star), 0.01);
        // Fan 1003 opens 180 degrees: half a disc of radius R in a 2R box, pi/8.
        Brush fan = new Brush(0, 1003, 1.0f, Color.WHITE, Color.WHITE, 0.0f, 0.0f, 0.0f, 0.0f, 0);
        assertEquals(Math.PI / 8, coverage(fan), 0.01);
    }

    @Test
    public void anOutlineAfterADashedOneIsDrawnWhole() {
        ShapeView view = new ShapeView(RuntimeEnvironment.getApplication());
        // The same brush as the outline apart from its last argument, 3 here and 2 below; drawing
        // it first leaves the view in whatever state that brush sets.
        draw(view, new Brush(0, 5, 0.9f, Color.WHITE, Color.WHITE, 12.0f, 0.0f, 0.5f, 0.0f, 3));
        Brush outline = new Brush(0, 5, 0.9f, Color.WHITE, Color.WHITE, 12.0f, 0.0f, 0.5f, 0.0f, 2);
        assertTrue(draw(view, outline).sameAs(draw(new ShapeView(RuntimeEnvironment.getApplication()), outline)));
    }
}
