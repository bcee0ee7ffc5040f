/*
 * Stands in for the device. There is no phone or emulator here: this launcher starts MainActivity
 * under Robolectric (the host) with the app's real resources and manifest, and does the device's
 * part around it. It delivers taps, drags and the Back key at screen coordinates to the window
 * under them, grants a runtime permission when the app asks for it (as a user tapping Allow, or
 * Deny after the deny command), answers the photo picker and the camera (request 1001) with an
 * image file, can start the app with a shared image (ACTION_SEND with EXTRA_STREAM), runs the
 * main looper and the AsyncTasks, writes PNG screenshots of the screen (Robolectric's native
 * graphics mode) and keeps a copy of each photo the app saves into the pictures folder, which
 * Robolectric deletes when the session ends (in the folder the launcher.saved property names;
 * main() makes it saved/ in the working directory).
 *
 * It is a JUnit class because Robolectric's runner is what builds the Android sandbox; main()
 * runs its one @Test, which reads the commands. Arguments: [--image FILE] [--share FILE]
 * [COMMAND_FILE]; without a command file the commands come from standard input. Commands, one a
 * line: tap X Y | drag X1 Y1 X2 Y2 [STEPS] | back | image PATH | deny | wait [MS] | shot FILE.png |
 * quit
 * (blank lines and lines starting with # are skipped). The README shows a session.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import jp.eltabex.android.glittereditor.MainActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUiAutomation;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** A phone's screen: 411 x 891 dp at xhdpi, 822 x 1782 pixels. */
    public static final String SCREEN = "w411dp-h891dp-port-xhdpi";

    public static void main(String[] args) {
        // Robolectric loads this class again inside its sandbox, so the arguments cross over as
        // system properties.
        for (int i = 0; i < args.length; i++) {
            // A flag with no value after it falls to the else branch and is taken as the command
            // file.
            if (args[i].equals("--image") && i + 1 < args.length) {
                System.setProperty("launcher.image", args[++i]);
            } else if (args[i].equals("--share") && i + 1 < args.length) {
                System.setProperty("launcher.share", args[++i]);
            } else {
                System.setProperty("launcher.commands", args[i]);
            }
        }
        if (System.getProperty("launcher.saved") == null) {
            System.setProperty("launcher.saved", new File("saved").getAbsolutePath());
        }
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    /** The file the picker and the camera answer with; null answers them with RESULT_CANCELED. */
    public File image;
    /** AsyncTasks queued or running on the background thread. */
    public final AtomicInteger busy = new AtomicInteger();
    public final List<Throwable> backgroundErrors = new ArrayList<>();
    public int logged;
    public final List<String> notes = new ArrayList<>();
    /** Set by the deny command: the next permission request is answered with Deny. */
    public boolean denyNext;
    /** The photos in the pictures folder already seen (path and time), so each is kept once. */
    public final Set<String> pictures = new HashSet<>();

    @Test
    public void session() throws Exception {
        String commands = System.getProperty("launcher.commands");
        String imagePath = System.getProperty("launcher.image");
        String share = System.getProperty("launcher.share");
        image = imagePath == null ? null : new File(imagePath);
        BufferedReader in = new BufferedReader(commands == null
                ? new InputStreamReader(System.in) : new FileReader(commands));
        System.out.println(perform("start" + (share == null ? "" : " " + share)));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            System.out.println(perform(line));
            // A destroyed activity takes no more input, so the session ends here.
            if (activity != null && activity.isDestroyed()) {
                break;
            }
        }
        System.out.println("quit");
    }

    /**
     * Runs one command, lets the app settle and answers what it asked for; returns one line
     * (and the stack traces of any errors, and of exceptions the app logged).
     */
    public final String perform(String line) {
        String[] w = line.split("\\s+");
        String out;
        try {
            switch (w[0]) {
                case "start":
                    out = start(w.length > 1 ? new File(w[1]) : null);
                    break;
                case "tap":
                    tap(f(w[1]), f(w[2]));
                    out = "ok";
                    break;
                case "drag":
                    drag(f(w[1]), f(w[2]), f(w[3]), f(w[4]), w.length > 5 ? Integer.parseInt(w[5]) : 10);
                    out = "ok";
                    break;
                case "back":
                    back();
                    out = "ok";
                    break;
                case "deny":
                    denyNext = true;
                    out = "the next permission request is denied";
                    break;
                case "image":
                    image = new File(w[1]);
                    out = image.isFile() ? "picker and camera answer with " + image : "no such file: " + image;
                    break;
                case "wait":
                    pass(w.length > 1 ? Long.parseLong(w[1]) : 1000);
                    out = "ok";
                    break;
                case "shot":
                    out = shot(new File(w[1]));
                    break;
                default:
                    out = "unknown command (tap X Y, drag X1 Y1 X2 Y2 [STEPS], back, image PATH, deny, wait [MS], shot FILE.png, quit)";
            }
            settle();
            // The device draws a frame after each step: scrolls end in a draw (until a scroll
            // view's scroller has ended, its next touch only stops it and reaches no button).
            screen();
            settle();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                // The app has closed itself: the device takes it down and shows the home screen,
                // which ends the session.
                controller.pause().stop().destroy();
                settle();
                notes.add("MainActivity finished (paused, stopped, destroyed)");
            }
            keepSaved(true);
        } catch (Throwable t) {
            out = "error: " + trace(t);
        }
        StringBuilder sb = new StringBuilder(line).append(": ").append(out);
        for (String note : notes) {
            sb.append("; ").append(note);
        }
        notes.clear();
        synchronized (backgroundErrors) {
            for (Throwable t : backgroundErrors) {
                sb.append("\n  background task failed: ").append(trace(t));
            }
            backgroundErrors.clear();
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logged < logs.size(); logged++) {
            ShadowLog.LogItem item = logs.get(logged);
            if (item.throwable != null) {
                sb.append("\n  logged ").append(item.tag).append(": ").append(item.msg)
                        .append("\n  ").append(trace(item.throwable));
            }
        }
        return sb.toString();
    }

    /** Starts MainActivity as the home screen does, or as the share sheet does when shared != null. */
    public final String start(File shared) throws Exception {
        RuntimeEnvironment.setQualifiers(SCREEN);
        // As on a device, the shared folders (Pictures and the others) lie in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // As a device does for an app that targets API 24 or later: a file: Uri that leaves the app
        // throws.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        // AsyncTasks run one at a time, as AsyncTask.execute does, on a thread of the launcher's,
        // which counts them so that settle can wait until they are done.
        ExecutorService background = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "AsyncTask");
            t.setDaemon(true);
            return t;
        });
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            busy.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } catch (Throwable t) {
                    synchronized (backgroundErrors) {
                        backgroundErrors.add(t);
                    }
                } finally {
                    busy.decrementAndGet();
                }
            });
        });
        Intent intent;
        if (shared == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent = new Intent(Intent.ACTION_SEND).setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared.getAbsoluteFile()));
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        activity = controller.get();
        // create, start, postCreate, resume, visible; then the window gets the focus.
        controller.setup().windowFocusChanged(true);
        settle();
        // A second of the clock, so the start's delayed steps and animations run.
        pass(1000);
        View decor = activity.getWindow().getDecorView();
        return "MainActivity started" + (shared == null ? "" : " with " + shared) + ", screen "
                + decor.getWidth() + "x" + decor.getHeight();
    }

    /**
     * A finger down and, 50 ms later, up at the same point: 50 ms of the app's clock and, as a
     * finger's press, of real time, which the app's java.util.Timers run on. (Running the looper
     * until idle also moves the clock a frame at a time while the app has frames pending, as
     * Robolectric does.)
     */
    public final void tap(float x, float y) throws InterruptedException {
        long down = SystemClock.uptimeMillis(), pressed = System.currentTimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        pass(50);
        Thread.sleep(Math.max(0, pressed + 50 - System.currentTimeMillis()));
        settle();
        touch(down, MotionEvent.ACTION_UP, x, y);
    }

    /** A finger down at (x1, y1), moved in steps of 16 ms (a frame) to (x2, y2), and up there. */
    public final void drag(float x1, float y1, float x2, float y2, int steps) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= steps; i++) {
            pass(16);
            touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        }
        touch(down, MotionEvent.ACTION_UP, x2, y2);
    }

    /** The Back key, down and up, to the focused window. */
    public final void back() throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        settle();
        ShadowUiAutomation.injectInputEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    /** Delivers one touch event at screen coordinates to the window under it. */
    public final void touch(long downTime, int action, float x, float y) throws InterruptedException {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        ShadowUiAutomation.injectInputEvent(event);
        event.recycle();
        settle();
    }

    /** Lets ms of the clock pass a frame (16 ms) at a time, settling after each. */
    public final void pass(long ms) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // For example, pass(50) idles 16, 16, 16 and then 2 ms, settling after each.
        for (long t = 0; t < ms; t += 16) {
            main.idleFor(Duration.ofMillis(Math.min(16, ms - t)));
            settle();
        }
    }

    /**
     * Runs the main looper's due tasks and waits for the AsyncTasks until both are done, answering
     * the permission requests and started activities on the way. Gives up after a minute.
     */
    public final void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            main.idle();
            // Answering runs lifecycle steps that may post more work, so the looper is idled again
            // before the idle check.
            if (activity != null && answer()) {
                continue;
            }
            // busy is read before the looper: a task posts its result before it counts itself done.
            if (busy.get() == 0 && main.isIdle()) {
                return;
            }
            Thread.sleep(2);
        }
        notes.add("still busy after a minute");
    }

    /**
     * Answers one activity the app started, a permission request included; false when none
     * waits. The started activity takes the screen meanwhile: the permission dialog pauses the
     * app, anything else also stops it, and the app comes back once it is answered.
     */
    public final boolean answer() {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        if (started == null) {
            return false;
        }
        Intent asked = started.intent;
        String action = asked.getAction();
        int code = started.requestCode;
        boolean permission = PackageManager.ACTION_REQUEST_PERMISSIONS.equals(action);
        String what = MediaStore.ACTION_IMAGE_CAPTURE.equals(action) ? "camera"
                : Intent.ACTION_PICK.equals(action) || Intent.ACTION_OPEN_DOCUMENT.equals(action)
                        || Intent.ACTION_GET_CONTENT.equals(action) ? "picker" : null;
        controller.windowFocusChanged(false).pause();
        if (!permission) {
            controller.stop().saveInstanceState(new Bundle());
        }
        int result = Activity.RESULT_CANCELED;
        Intent data = null;
        String note;
        if (permission) {
            // The user allows all, or denies all after the deny command; the answer comes back as
            // the permission controller gives it.
            String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            // PERMISSION_GRANTED is 0, so this zero-filled array reports every permission as
            // granted. Unlike a user on a device, this answers all permissions together: all
            // granted or all denied.
            int[] results = new int[names.length];
            if (denyNext) {
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            } else {
                shadowOf(activity.getApplication()).grantPermissions(names);
            }
            result = Activity.RESULT_OK;
            data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            // The note is built before denyNext is cleared, because it reads denyNext.
            note = "permission request " + code + " " + String.join(", ", names) + (denyNext ? " denied" : " granted");
            denyNext = false;
        } else if (what == null || code < 0) {
            // Nothing here plays other apps: the user comes straight back.
            note = "started " + asked + (code < 0 ? ", came back" : ", cancelled");
        } else if (image == null || !image.isFile()) {
            note = what + " (request " + code + ") cancelled: no image file (image PATH)";
        } else if (what.equals("camera")) {
            // The camera writes the photo to the Uri the app gave and returns no data. A file:
            // Uri is written directly (the ContentResolver's way to it needs java.io opened to
            // reflection), any other through the ContentResolver.
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
            try (InputStream from = new FileInputStream(image);
                 OutputStream to = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                         : activity.getContentResolver().openOutputStream(output)) {
                from.transferTo(to);
                // The camera's photo is the camera's, not one the app saved.
                keepSaved(false);
                result = Activity.RESULT_OK;
                note = "camera (request " + code + ") took " + image + " into " + output;
            } catch (Exception e) {
                note = "camera (request " + code + ") cancelled: cannot write " + output + ": " + e;
            }
        } else {
            data = new Intent().setData(Uri.fromFile(image.getAbsoluteFile()));
            result = Activity.RESULT_OK;
            note = "picker (request " + code + ") picked " + data.getData();
        }
        if (!permission) {
            controller.restart();
        }
        // A negative request code means the app asked for no result, so none is delivered.
        if (code >= 0) {
            shadow.receiveResult(asked, result, data);
        }
        controller.resume().windowFocusChanged(true);
        notes.add(note);
        return true;
    }

    /**
     * Writes the screen as a PNG: every shown window drawn in its place, the oldest first, with
     * the dim a dialog puts behind it. (Robolectric's UiAutomation.takeScreenshot does the same
     * but needs Java 21.)
     */
    public final String shot(File file) throws Exception {
        Bitmap screen = screen();
        try (OutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "wrote " + file + " (" + screen.getWidth() + "x" + screen.getHeight() + ")";
    }

    /** Draws the screen, as a device does for each frame. */
    public final Bitmap screen() {
        Point size = new Point();
        ShadowDisplay.getDefaultDisplay().getRealSize(size);
        Bitmap screen = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        int[] at = new int[2];
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!window.isShown() || window.getWindowVisibility() != View.VISIBLE) {
                continue;
            }
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // The dim covers every window drawn before this one.
                canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
            }
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        return screen;
    }

    /**
     * Copies each photo that turned up in the pictures folder since the last look into the
     * launcher.saved folder and names the copy in a note; with keep false it only takes note
     * that they are there. Nothing is kept without launcher.saved.
     */
    public final void keepSaved(boolean keep) throws IOException {
        String into = System.getProperty("launcher.saved");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (into == null || !pictures.isDirectory()) {
            return;
        }
        List<Path> found;
        try (Stream<Path> walk = Files.walk(pictures.toPath())) {
            found = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path photo : found) {
            // The key includes the modification time, so a rewritten photo is copied again. Photos
            // with the same name in different subfolders overwrite a single copy.
            if (this.pictures.add(photo + " " + Files.getLastModifiedTime(photo)) && keep) {
                Path copy = Paths.get(into).resolve(photo.getFileName());
                Files.createDirectories(copy.getParent());
                Files.copy(photo, copy, StandardCopyOption.REPLACE_EXISTING);
                notes.add("saved " + photo.getFileName() + ", kept as " + copy);
            }
        }
    }

    public static float f(String s) {
        return Float.parseFloat(s);
    }

    public static String trace(Throwable t) {
        StringWriter s = new StringWriter();
        t.printStackTrace(new PrintWriter(s));
        return s.toString().trim();
    }
}
