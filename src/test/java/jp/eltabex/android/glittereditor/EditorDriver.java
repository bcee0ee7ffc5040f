package jp.eltabex.android.glittereditor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.ui.AnimatedItem;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import launcher.Launcher;
import org.robolectric.RuntimeEnvironment;

/** Drives the app through the launcher as a user does, by the views' places on the screen. */
final class EditorDriver {
    final Launcher launcher = new Launcher();
    MainActivity activity;

    /** Starts the app with a 600 x 400 gradient photo for the picker and opens it in the editor. */
    EditorDriver open() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 600; x++) {
                // Red runs 0 to 254 across (599 * 255 / 600 = 254 in integer division) and green 0
                // to 254 down, so an edit anywhere changes the bytes.
                bitmap.setPixel(x, y, Color.rgb(x * 255 / 600, y * 255 / 400, 100));
            }
        }
        return open(bitmap);
    }

    /** Starts the app with bitmap for the picker and opens it in the editor. */
    EditorDriver open(Bitmap bitmap) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the picker gets these exact pixels; the quality 100 is ignored
            // for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        launcher.image = photo;
        start();
        // The taps go by fixed screen places, so they hold only for the present layout.
        run("tap 261 560", "wait 2000", "tap 721 51", "wait 3000");
        return this;
    }

    /** A new start of the app (the files of the last one stay). */
    void start() throws Exception {
        launcher.start(null);
        activity = launcher.activity;
    }

    void run(String... commands) {
        for (String command : commands) {
            String out = launcher.perform(command);
            // Any of these words anywhere in the output fails the test, with the whole output as
            // its message.
            if (out.contains("error") || out.contains("failed") || out.contains("logged")) {
                throw new AssertionError(out);
            }
        }
    }

    static float[] centre(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // A 50 x 30 view at (100, 200) gives (125, 215); halves stay as fractions.
        return new float[] {at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    void tap(View v) {
        float[] c = centre(v);
        run("tap " + c[0] + " " + c[1], "wait 500");
    }

    /**
     * Holds a finger on v until done says so (the undo and redo buttons repeat on a Timer of
     * their own, in real time), then lifts it.
     */
    void hold(View v, BooleanSupplier done) throws Exception {
        float[] c = centre(v);
        long down = SystemClock.uptimeMillis();
        // The lift reuses this down time, so both touches form one gesture.
        launcher.touch(down, MotionEvent.ACTION_DOWN, c[0], c[1]);
        // Wall-clock time, as the repeat Timer runs in real time; after 10 s the finger lifts even
        // if done never held.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
            launcher.settle();
        }
        launcher.touch(down, MotionEvent.ACTION_UP, c[0], c[1]);
        launcher.settle();
    }

    /** Drags the thumb of slider row slot of the blur screen's panel dx pixels. */
    void slide(int slot, int dx) {
        View thumb = ((AnimatedItem) activity.adjustmentGroup.items.get(slot)).slider.thumbView;
        float[] c = centre(thumb);
        run("drag " + c[0] + " " + c[1] + " " + (c[0] + dx) + " " + c[1], "wait 1000");
    }

    /** The blur screen with slot 1 (brightness) moved right, then applied. */
    void brighten() {
        tap(activity.bottomPanel.items.get(0));
        slide(1, 200);
        tap(activity.blurTintOptionsBar.items.get(4));
        run("wait 1000");
    }

    byte[] layer(int i) {
        // A copy, so later edits of the layer leave the returned bytes as they were.
        return activity.editCanvas.getLayer(i).image.data.clone();
    }
}
