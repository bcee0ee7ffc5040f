/*
 * Checks that ImageInfo's sizes stay between 1 and the texture limit. The runs cover a large and a
 * small photo, limits 2048 and 1024, and quality settings 0 to 2, twelve runs in all. A last check
 * shows that little memory lowers maxSide.
 */
package app.settings;

import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageInfoTest {

    /**
     * Both sides must lie from 1 up to limit; the failure message shows the point.
     */
    private static void assertWithin(Point p, int limit) {
        assertTrue(p + " within " + limit, p.x >= 1 && p.y >= 1 && p.x <= limit && p.y <= limit);
    }

    // As applyCrop and processBitmap use it: configure, fit the decoded photo to maxSide, set
    // the source size; and the trim view's size of the decoded photo.
    @Test
    public void sizesStayWithinTheTextureLimit() {
        int[][] photos = {{6000, 4000}, {300, 200}};
        for (int limit : new int[] {2048, 1024}) {
            for (int quality = 0; quality <= 2; quality++) {
                for (int[] photo : photos) {
                    ImageInfo info = new ImageInfo();
                    info.setViewSize(1080f, 1920f);
                    info.configure(limit, 2000000000L, quality);
                    assertTrue(info.maxSide <= limit);
                    info.fitToImage(photo[0], photo[1], limit);
                    assertWithin(info.displaySize, limit);
                    // The decoded size as fitted to maxSide. If maxSide were 1024, 6000 x 4000
                    // would scale by 1024 / 6000 to 1024 x 682, while 300 x 200 keeps scale 1.
                    float scale = Math.min(1f, (float) info.maxSide / Math.max(photo[0], photo[1]));
                    info.setSourceSize((int) (photo[0] * scale), (int) (photo[1] * scale), limit);
                    for (Point p : new Point[] {info.imageSize, info.previewSize, info.thumbSize, info.layerSize,
                            info.canvasSize, info.maskSize, info.overlaySize}) {
                        assertWithin(p, limit);
                    }
                    // bottomRight is checked against the 1080 x 1920 view size set at the start.
                    assertTrue(info.transform.scale > 0 && info.bottomRight.x <= 1080 && info.bottomRight.y <= 1920);
                }
            }
        }
        // Little memory lowers the high setting's side.
        ImageInfo info = new ImageInfo();
        info.configure(4096, 256000000L, 2);
        assertTrue(info.maxSide < 2048);
    }
}
