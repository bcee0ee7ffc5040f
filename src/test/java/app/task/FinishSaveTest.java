/*
 * Runs the path from a picked photo to a saved file. editor() opens a known 300 x 200 photo in the
 * editor; a test then finishes with the launcher's taps and reads the file back from the app's
 * folder in the shared Pictures directory. One test paints a white patch into layer 4 and checks
 * that it shows in the saved photo. One checks that an unedited photo saves within a small colour
 * error, and one walks the save counts that decide when the review request appears.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import buffer.BitmapBuffer;
import jp.eltabex.android.glittereditor.R;
import launcher.Launcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinishSaveTest {

    /** A 300 x 200 grey (100) photo with a white square at x 40..99, y 40..99. */
    public static Bitmap photo() {
        // The photo is grey 100 everywhere, then the square is painted white. (30, 30) stays grey,
        // and the centre (150, 100) lies outside the square.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(100, 100, 100));
        for (int y = 40; y < 100; y++) {
            for (int x = 40; x < 100; x++) {
                photo.setPixel(x, y, Color.WHITE);
            }
        }
        return photo;
    }

    /** The launcher with photo() picked, trimmed as it is and open in the editor. */
    public static Launcher editor() throws Exception {
        // The photo is written as lossless PNG to a temporary file, which is set as the launcher's
        // image before it starts.
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Launcher launcher = new Launcher();
        launcher.image = file;
        launcher.start(null);
        // These are the same taps as the trim tests' Photos tile and trim-screen Done, with longer
        // waits.
        for (String command : new String[] {"tap 261 560", "wait 2000", "tap 721 51", "wait 3000"}) {
            launcher.perform(command);
        }
        return launcher;
    }

    static void tap(Launcher launcher, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Taps the centre of the view in screen coordinates, then waits one second.
        launcher.perform("tap " + (at[0] + view.getWidth() / 2) + " " + (at[1] + view.getHeight() / 2));
        launcher.perform("wait 1000");
    }

    public static File[] saved(Launcher launcher) {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                launcher.activity.getString(R.string.app_save_dir_name)).listFiles();
        // listFiles gives null when the folder is absent or cannot be listed; an empty array lets
        // callers check the length directly.
        return files == null ? new File[0] : files;
    }

    @Test
    public void finishSavesTheEditIntoThePicturesFolder() throws Exception {
        Launcher launcher = editor();
        // What a pen stroke leaves: opaque white glitter in the middle of layer 4, marked dirty.
        BitmapBuffer glitter = launcher.activity.editCanvas.getLayer(4).image;
        // The band covers the middle fifth of the layer in each direction, rows and columns from
        // 2/5 to 3/5. All four bytes of each pixel in it are set to 255.
        for (int y = glitter.height * 2 / 5; y < glitter.height * 3 / 5; y++) {
            Arrays.fill(glitter.data, (y * glitter.width + glitter.width * 2 / 5) * 4,
                    (y * glitter.width + glitter.width * 3 / 5) * 4, (byte) 255);
        }
        // The flag value 4 is ORed in, so any flags already set are kept.
        launcher.activity.dirtyFlags |= 4;
        // After a visit to the blur screen the help strip is drawn over the toolbar; a tap on
        // the lower half of Finish is still Finish's.
        tap(launcher, launcher.activity.bottomPanel.items.get(0));
        tap(launcher, launcher.activity.blurTintOptionsBar.items.get(4));
        launcher.perform("tap 772 94");
        launcher.perform("wait 3000");

        File[] files = saved(launcher);
        // One save in this test gives one file, named with the app's save name as its prefix and
        // keeping the photo's 300 x 200 size.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith(launcher.activity.getString(R.string.app_save_file_name)));
        Bitmap photo = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(300, photo.getWidth());
        assertEquals(200, photo.getHeight());
        // (150, 100) is the photo's centre, inside the painted band once the layer is mapped onto
        // the photo, so its red is near 255. (30, 30) is outside both the band and the white
        // square, so it stays near 100. Each check allows a difference of 3.
        assertEquals(255, Color.red(photo.getPixel(150, 100)), 3);
        assertEquals(100, Color.red(photo.getPixel(30, 30)), 3);
        assertTrue(launcher.activity.completePanel.isAttachedToWindow());
        // No errors were recorded from background work during the save.
        assertTrue(launcher.backgroundErrors.isEmpty());
    }

    @Test
    public void anUneditedPhotoSavesAsThePhoto() throws Exception {
        Launcher launcher = editor();
        launcher.perform("tap 772 64");
        launcher.perform("wait 3000");

        Bitmap saved = BitmapFactory.decodeFile(saved(launcher)[0].getPath()), photo = photo();
        int worst = 0;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 300; x++) {
                int a = saved.getPixel(x, y), b = photo.getPixel(x, y);
                // Shifts 0, 8 and 16 take blue, green and red; alpha at shift 24 is left out. The
                // largest difference over all 60000 pixels must be at most 6.
                for (int shift = 0; shift < 24; shift += 8) {
                    worst = Math.max(worst, Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)));
                }
            }
        }
        assertTrue("off by " + worst, worst <= 6);
    }

    @Test
    public void theReviewIsAskedOnTheCountedSavesUntilAnswered() throws Exception {
        Launcher launcher = editor();
        // save count before the save -> whether that save asks
        int[][] saves = {{2, 1}, {3, 0}, {9, 1}, {19, 0}, {29, 1}, {44, 1}, {45, 0}};
        for (int[] save : saves) {
            launcher.activity.appSettings.reviewAfterCount = save[0];
            // The dialogs are cleared before each save, so getLatestDialog is null unless this
            // save showed one.
            ShadowDialog.reset();
            launcher.perform("tap 772 64");
            launcher.perform("wait 3000");
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("save " + (save[0] + 1), save[1] == 1, dialog != null && dialog.isShowing());
            // Each of these saves adds one to the count, whether or not the request showed.
            assertEquals(save[0] + 1, launcher.activity.appSettings.reviewAfterCount);
            if (dialog != null) {
                launcher.perform("tap 535 349"); // later: the request stays on
            }
            launcher.perform("tap 231 620"); // back to editing
            launcher.perform("wait 2000");
        }
        // The next save starts from count 5. The tap that follows is on the request's no-thanks
        // button, after which reviewEnabled reads 1.
        launcher.activity.appSettings.reviewAfterCount = 5;
        launcher.perform("tap 772 64");
        launcher.perform("wait 3000");
        launcher.perform("tap 182 349"); // no thanks
        assertEquals(1, launcher.activity.appSettings.reviewEnabled);

        // refused: later saves are no longer counted
        launcher.perform("tap 231 620");
        launcher.perform("wait 2000");
        ShadowDialog.reset();
        launcher.perform("tap 772 64");
        launcher.perform("wait 3000");
        // After another save the count stays at 6 and no request is showing.
        assertEquals(6, launcher.activity.appSettings.reviewAfterCount);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
