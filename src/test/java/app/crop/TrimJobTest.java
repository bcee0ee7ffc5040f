package app.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;
import app.core.Sprite;
import app.task.ActivityTask;
import files.FileNames;
import java.io.File;
import java.io.FileOutputStream;
import jp.eltabex.android.glittereditor.MainActivity;
import jp.eltabex.android.glittereditor.R;
import launcher.Launcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Bringing a photo in (picker, gallery, camera) and trimming it, as the launcher's user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrimJobTest {
    // Screen points of the start menu's Photos, Gallery and Camera tiles and the trim screen's
    // Done and Back, on the launcher's 822 x 1782 screen.
    static final String PHOTOS = "tap 261 560", GALLERY = "tap 560 546", CAMERA = "tap 260 847";
    static final String DONE = "tap 721 51", BACK = "tap 100 51";

    /** A w x h photo, blue with a yellow top-left quarter, saved with an EXIF orientation (0: none). */
    static File photo(String name, int w, int h, Bitmap.CompressFormat format, int orientation) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLUE);
        Paint p = new Paint();
        p.setColor(Color.YELLOW);
        c.drawRect(0, 0, w / 2f, h / 2f, p);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps JPEG changes small enough for the 128 split in yellow.
            b.compress(format, 95, out);
        }
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            // ExifInterface takes the orientation as text.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
            exif.saveAttributes();
        }
        return file;
    }

    /** Starts the app, sets the photo resolution setting and opens image by a start menu tile. */
    static Launcher open(File image, int resolution, String tile) throws Exception {
        Launcher l = new Launcher();
        l.image = image;
        l.start(null);
        l.activity.appSettings.imageResolution = resolution;
        l.perform(tile);
        // Gives the decode time to finish before the trim screen is checked.
        l.perform("wait 500");
        return l;
    }

    /** The screen point of the trim frame's corner at (x, y) in the frame overlay. */
    static String at(CropView overlay, float x, float y) {
        int[] o = new int[2];
        overlay.getLocationOnScreen(o);
        // Adds the overlay's screen origin, which gives the "x y" text that drag takes.
        return (o[0] + x) + " " + (o[1] + y);
    }

    /** Whether the layer's RGBA pixel at (x, y) is yellow (else blue; JPEG shifts both a little). */
    static boolean yellow(Sprite layer, int x, int y) {
        // Reads the red byte of the RGBA pixel. Yellow has full red and blue has none, so 128
        // separates them despite JPEG error.
        return (layer.image.data[(y * layer.image.width + x) * 4] & 255) > 128;
    }

    /** The editor is open with the photo in its layers and the yellow quarter at (yellowX, yellowY). */
    static void assertEditorShows(Launcher l, int yellowX, int yellowY) {
        MainActivity a = l.activity;
        assertNull(a.trimView);
        assertNull(a.startMenu);
        Sprite layer = a.editCanvas.getLayer(0);
        assertEquals(a.imageInfo.previewSize, new Point(layer.image.width, layer.image.height));
        // The yellow quarter of the photo sits where its EXIF orientation turns it.
        int w1 = layer.image.width - 1, h1 = layer.image.height - 1;
        // yellowX and yellowY are 0 or 1, picking an edge, so the corners of the layer are
        // checked.
        assertTrue(yellow(layer, yellowX * w1, yellowY * h1));
        // The horizontally and vertically adjacent corners must be blue, so only one turn fits.
        assertTrue(!yellow(layer, (1 - yellowX) * w1, yellowY * h1) && !yellow(layer, yellowX * w1, (1 - yellowY) * h1));
        assertTrue(a.bottomPanel.isShown() && a.toolbar.isShown());
        // A non-empty first state file shows the editor saved its start state.
        assertTrue(new File(a.getFilesDir(), FileNames.stateNames[0]).length() > 0);
    }

    @Test
    public void photosReachTheEditorTurnedAndSized() throws Exception {
        // EXIF 6: the camera was turned right, so the photo turns 90 degrees clockwise; resolution
        // 0 keeps a longest side of 1024.
        Launcher l = open(photo("a.jpg", 1200, 800, Bitmap.CompressFormat.JPEG, 6), 0, PHOTOS);
        l.perform(DONE);
        l.perform("wait 1000");
        assertEditorShows(l, 1, 0);
        assertEquals(1024, l.activity.imageInfo.imageSize.y);
        // The turned photo is 800 x 1200. Fitting 1200 to 1024 gives 800 * 1024 / 1200 = 682.7,
        // which rounds to 683.
        assertEquals(683, l.activity.imageInfo.imageSize.x);

        // EXIF 8 turns it 90 degrees anticlockwise; resolution 2 decodes the file again at Done.
        l = open(photo("b.png", 900, 600, Bitmap.CompressFormat.PNG, 8), 2, GALLERY);
        l.perform(DONE);
        l.perform("wait 1000");
        assertEditorShows(l, 0, 1);
        // Resolution 2 keeps the full 900 x 600, turned to 600 x 900.
        assertEquals(new Point(600, 900), l.activity.imageInfo.imageSize);
    }

    @Test
    public void presetsSetTheCropRectangle() throws Exception {
        Launcher l = open(photo("a.jpg", 1200, 800, Bitmap.CompressFormat.JPEG, 6), 0, PHOTOS);
        CropView2 trim = l.activity.trimView;
        // Original: the whole photo, at its own aspect.
        l.perform("tap 273 1600");
        assertEquals(trim.cropOverlay.bounds, trim.cropOverlay.cropRect);
        // The ratio is width over height: 683 / 1024 is about 2/3.
        assertEquals(2f / 3, trim.cropOverlay.aspectX, 1e-3);
        // The strip's scroll ends when it is drawn (the launcher draws only on shot); until then a
        // tap stops the scroll instead of picking.
        l.perform("wait 300");
        l.perform("shot /dev/null");
        // 3:2 on the 683 x 1024 photo: the full width and two thirds of it high, centred.
        l.perform("tap 491 1600");
        RectF crop = trim.getCropRect();
        assertEquals(0, crop.left, 0.5);
        assertEquals(683, crop.right, 0.5);
        // The crop is 683 * 2 / 3 = 455.3 high, centred on 512, half of 1024.
        assertEquals(683 * 2f / 3, crop.height(), 0.5);
        assertEquals(512, crop.centerY(), 0.5);
        l.perform(DONE);
        l.perform("wait 1000");
        // The cropped image rounds 455.3 to 456.
        assertEquals(new Point(683, 456), l.activity.imageInfo.imageSize);

        // Original on a landscape photo covers it too.
        l = open(photo("b.png", 900, 600, Bitmap.CompressFormat.PNG, 0), 0, PHOTOS);
        trim = l.activity.trimView;
        l.perform("tap 273 1600");
        assertEquals(trim.cropOverlay.bounds.width(), trim.cropOverlay.cropRect.width(), 0.5);
        assertEquals(trim.cropOverlay.bounds.height(), trim.cropOverlay.cropRect.height(), 0.5);
    }

    @Test
    public void aDraggedCornerCropsThatPartAtAnyOrientation() throws Exception {
        // EXIF 3 turns the photo upside down, so its yellow quarter shows at the bottom right;
        // resolution 2 crops the photo decoded again from the file.
        Launcher l = open(photo("c.jpg", 1200, 800, Bitmap.CompressFormat.JPEG, 3), 2, PHOTOS);
        CropView overlay = l.activity.trimView.cropOverlay;
        RectF r = new RectF(overlay.cropRect);
        // Drags the top-left corner to the centre, keeping the bottom-right quarter, where EXIF 3
        // put the yellow.
        l.perform("drag " + at(overlay, r.left, r.top) + " " + at(overlay, r.centerX(), r.centerY()));
        l.perform(DONE);
        l.perform("wait 1000");
        Sprite layer = l.activity.editCanvas.getLayer(0);
        // With only the yellow quarter kept, opposite corners of the layer are both yellow.
        assertTrue(yellow(layer, 0, 0) && yellow(layer, layer.image.width - 1, layer.image.height - 1));
        // The crop state went with that crop: applying again finds none and does nothing.
        assertNull(l.activity.cropState);
        assertEquals(0, (int) new ActivityTask(l.activity, ActivityTask.TASK_APPLY_CROP).decodeUri(Uri.fromFile(new File("c.jpg"))));
    }

    @Test
    public void aBrokenFileGivesTheErrorAndTheMenuStaysUsable() throws Exception {
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not an image".getBytes());
        }
        Launcher l = open(broken, 0, PHOTOS);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The failed decode shows the file-path load error rather than opening the trim screen.
        assertEquals(l.activity.getString(R.string.msg_load_bitmap_filepath_error), message.getText().toString());
        assertNull(l.activity.trimView);
        assertNull(l.activity.cropState);
        ShadowDialog.getLatestDialog().dismiss();

        // The same launcher then loads a good photo, so the failure left the Photos tile working.
        l.image = photo("b.png", 900, 600, Bitmap.CompressFormat.PNG, 0);
        l.perform(PHOTOS);
        l.perform("wait 500");
        // lastSize is the decoded size. Resolution 0 leaves 900 x 600 as it is, since 900 is under
        // 1024.
        assertEquals(900, l.activity.trimView.lastSize.x);
        // Back on the trim screen drops the photo and gives the start menu back.
        l.perform(BACK);
        assertNull(l.activity.trimView);
        assertNull(l.activity.cropState);
        assertTrue(l.activity.startMenu.isShown() && l.activity.startMenu.isEnabled());
    }

    @Test
    public void aDeniedPermissionLeadsToTheAppSettingsAndPicksNothing() throws Exception {
        Launcher l = new Launcher();
        l.image = photo("a.jpg", 300, 200, Bitmap.CompressFormat.JPEG, 0);
        l.start(null);
        // Denies the permission before the tile is tapped, so the pick cannot go ahead.
        l.perform("deny");
        l.perform(PHOTOS);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(l.activity.getString(R.string.msg_permissions_setting), message.getText().toString());
        assertNull(l.activity.trimView);
    }

    @Test
    public void cameraAndSharedPhotosReachTheTrimScreen() throws Exception {
        Launcher l = open(photo("a.jpg", 1200, 800, Bitmap.CompressFormat.JPEG, 6), 0, CAMERA);
        // The camera wrote its photo into the save folder of the shared Pictures folder.
        assertTrue(l.activity.trimView.isShown());
        // Same as the picker's result: 1200 x 800 with EXIF 6 comes out as 683 x 1024.
        assertEquals(new Point(683, 1024), l.activity.trimView.lastSize);
        File[] taken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                l.activity.getString(R.string.app_save_dir_name)).listFiles();
        assertEquals(1, taken.length);

        l = new Launcher();
        // A photo passed at start reaches the trim screen with no tile tapped.
        l.start(photo("b.png", 900, 600, Bitmap.CompressFormat.PNG, 0));
        assertTrue(l.activity.trimView.isShown());
        assertEquals(new Point(900, 600), l.activity.trimView.lastSize);
    }
}
