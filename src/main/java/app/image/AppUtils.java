package app.image;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.brush.BrushPreset;
import app.brush.ColorValues;
import app.brush.EffectValues;
import app.color.ColorMath;
import app.crop.MenuBarView;
import app.crop.PreviewFrame;
import app.fireworks.FireworkRenderer;
import app.settings.AppSettings;
import app.settings.GameSettings;
import app.settings.ModeState;
import app.settings.SettingsView;
import app.settings.ToolState;
import app.ui.CircleDrawable;
import app.ui.ColorScheme;
import app.ui.ShapeView;
import brush.Brush;
import brush.BrushSettings;
import buffer.BitmapBuffer;
import decode.ImageDecoder;
import drawing.ParamCodec;
import jp.eltabex.android.glittereditor.MainActivity;
import jp.eltabex.android.glittereditor.R;
import metrics.Dimens;
import paint.PaintParams;

/**
 * Static helpers shared by the views, the tasks and MainActivity: layout params and placement,
 * the view tree, drawables and labels, bitmaps and the gallery, the private state files and the
 * undo entries, the gradation mask of the blur screen, the start menu, the presets, the tool
 * colours and a little arithmetic.
 */
public final class AppUtils {

    // ===== Layout params and placement =====

    /**
     * FrameLayout params of the given size whose left and top margins place the view.
     */
    public static FrameLayout.LayoutParams createFrameParams(int left, int top, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        return params;
    }

    /**
     * LinearLayout params of the given size with left and top margins.
     */
    public static LinearLayout.LayoutParams createLinearParams(int left, int top, int width, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        return params;
    }

    /**
     * A copy of the view's params, of the same class so the parent still accepts it. Every
     * setter below changes such a copy and sets it, so params read before the call keep the old
     * values (HintOverlay scales its highlight from the size before setSize).
     */
    private static ViewGroup.MarginLayoutParams copyParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The copy constructors keep the class's own fields, such as gravity and weight, along
        // with size and margins.
        if (params instanceof FrameLayout.LayoutParams) {
            return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) params);
        }
        if (params instanceof LinearLayout.LayoutParams) {
            return new LinearLayout.LayoutParams((LinearLayout.LayoutParams) params);
        }
        // Params of another class keep only size and margins; with no params at all the view wraps
        // its content.
        int width = params != null ? params.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        // The new class follows the parent, since a LinearLayout parent reads its children's
        // params as LinearLayout.LayoutParams; every other parent gets FrameLayout params.
        ViewGroup.MarginLayoutParams copy = view.getParent() instanceof LinearLayout
                ? new LinearLayout.LayoutParams(width, height) : new FrameLayout.LayoutParams(width, height);
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            copy.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
        }
        return copy;
    }

    public static void setTopMargin(View view, int top) {
        ViewGroup.MarginLayoutParams params = copyParams(view);
        params.topMargin = top;
        view.setLayoutParams(params);
    }

    public static void setLeftMargin(View view, int left) {
        ViewGroup.MarginLayoutParams params = copyParams(view);
        params.leftMargin = left;
        view.setLayoutParams(params);
    }

    public static void setMargins(View view, int left, int top) {
        ViewGroup.MarginLayoutParams params = copyParams(view);
        params.leftMargin = left;
        params.topMargin = top;
        view.setLayoutParams(params);
    }

    /**
     * Moves the view so that its centre is at (x, y).
     */
    public static void centerViewAt(View view, int x, int y) {
        // The size comes from the params when they give one, else from layout, so before layout a
        // match or wrap view centres as if 0 wide.
        setMargins(view, x - getViewWidth(view) / 2, y - getViewHeight(view) / 2);
    }

    public static void setLayoutBox(View view, int left, int top, int width, int height) {
        ViewGroup.MarginLayoutParams params = copyParams(view);
        params.leftMargin = left;
        params.topMargin = top;
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setSize(View view, int width, int height) {
        ViewGroup.MarginLayoutParams params = copyParams(view);
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /** Also fits the banner, which is absent until the ads are set up. */
    public static void setWidth(View view, int width) {
        if (view == null) {
            return;
        }
        ViewGroup.MarginLayoutParams params = copyParams(view);
        params.width = width;
        view.setLayoutParams(params);
    }

    public static void setViewHeight(View view, int height) {
        ViewGroup.MarginLayoutParams params = copyParams(view);
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setTopAndHeight(View view, int top, int height) {
        ViewGroup.MarginLayoutParams params = copyParams(view);
        params.topMargin = top;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Places the view offset px below its parent's top (its top margin): the tool panel stacks
     * its strips this way, and MainActivity reads the page strip's top back to place the picker.
     */
    public static void setVerticalOffset(View view, int offset) {
        setTopMargin(view, offset);
    }

    /**
     * Width the view's params ask for; a view sized by its parent (match or wrap) reports its
     * laid-out width instead. Placement code runs before layout, so the params come first; a
     * bar that is not built yet counts as 0.
     */
    public static int getViewWidth(View view) {
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // width >= 0 leaves out MATCH_PARENT (-1) and WRAP_CONTENT (-2).
        return (params != null && params.width >= 0) ? params.width : view.getWidth();
    }

    public static int getViewHeight(View view) {
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return (params != null && params.height >= 0) ? params.height : view.getHeight();
    }

    /**
     * Width the view wants with no limit from outside.
     */
    public static int measureWidth(View view) {
        // The mode constant alone is a spec of size 0 in unspecified mode; the result replaces the
        // view's measured size until its next layout pass.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredWidth();
    }

    /**
     * Puts views into row, left to right, at the given height: left and right stay free at the
     * ends and the width left over is shared out as equal gaps between the views.
     */
    public static void layoutRow(ViewGroup row, View[] views, float width, int left, int right, int height) {
        // Every child goes first, so views left out of views leave the row and those already in it
        // come back in the new order.
        row.removeAllViews();
        float used = left + right;
        for (View view : views) {
            used += getViewWidth(view);
        }
        // Example: width 300, left and right 10, three views 60 wide: used is 200 and each of the
        // two gaps 50. A single view gets no gap; views wider than the space get gap 0 and run
        // past the right end.
        float gap = views.length > 1 ? Math.max(0.0f, width - used) / (views.length - 1) : 0.0f;
        float x = left;
        int end = 0;
        for (View view : views) {
            // addView throws for a view that still has a parent, so it leaves any other container
            // first.
            detachFromParent(view);
            int viewWidth = getViewWidth(view);
            // Positions are kept unrounded and each margin runs from the previous view's rounded
            // end, so rounding never adds up along the row.
            int start = Math.round(x);
            // Example: with gaps of 33.3 the positions 10, 103.3 and 196.7 round to starts 10, 103
            // and 197.
            view.setLayoutParams(createLinearParams(start - end, 0, viewWidth, height));
            row.addView(view);
            end = start + viewWidth;
            x += viewWidth + gap;
        }
    }

    // ===== The view tree =====

    public static boolean isAttached(View view) {
        return view != null && view.getParent() != null;
    }

    public static void detachFromParent(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    /**
     * Adds child on top of parent's children. A child attached anywhere, parent included, is
     * taken off first, so the call also brings it to the front. A null child is ignored.
     */
    public static void addChildView(ViewGroup parent, View child) {
        if (parent == null || child == null) {
            return;
        }
        // addView throws IllegalStateException for a child that still has a parent.
        detachFromParent(child);
        parent.addView(child);
    }

    /**
     * Adds view to parent just above anchor; when anchor is not in parent it goes on top.
     */
    public static void addViewAfter(ViewGroup parent, View view, View anchor) {
        if (parent == null || view == null) {
            return;
        }
        detachFromParent(view);
        // The index is read after view is detached, so a view that sat below anchor no longer
        // shifts it; a null or foreign anchor gives -1.
        int index = parent.indexOfChild(anchor);
        if (index < 0) {
            parent.addView(view);
        } else {
            parent.addView(view, index + 1);
        }
    }

    /**
     * Brings view to the front of parent when it is a child of parent.
     */
    public static void moveToFront(ViewGroup parent, View view) {
        if (view != null && view.getParent() == parent) {
            parent.bringChildToFront(view);
        }
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            // INVISIBLE keeps the view's space, so hiding it never moves the others.
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * true hides the view but keeps its place in the layout.
     */
    public static void setVisibleOrHidden(View view, boolean hidden) {
        setVisible(view, !hidden);
    }

    public static void setEnabledState(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Shows the canvas again and lets it take touches after a load, or hides and disables it.
     */
    public static void resumeRenderer(View renderer, boolean resume) {
        setVisible(renderer, resume);
        setEnabledState(renderer, resume);
    }

    /**
     * Position and size of view in the coordinates of ancestor (one of its parents).
     */
    public static Rect getRelativeRect(View view, View ancestor) {
        int x = 0;
        int y = 0;
        View current = view;
        // An ancestor that is not above view ends the walk at the root, and the rect is then in
        // the root's coordinates.
        while (current != null && current != ancestor) {
            // Each level adds its place in its parent, less its own scroll, plus its translation
            // rounded on its own; scale and rotation are not counted.
            x += current.getLeft() - current.getScrollX() + Math.round(current.getTranslationX());
            y += current.getTop() - current.getScrollY() + Math.round(current.getTranslationY());
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        // The size is the laid-out size, so the rect is empty before layout.
        return new Rect(x, y, x + view.getWidth(), y + view.getHeight());
    }

    /**
     * Scrolls so that item, a child of content, is in the middle of scroller.
     */
    public static void scrollToView(HorizontalScrollView scroller, ViewGroup content, View item, boolean animate) {
        if (item == null) {
            return;
        }
        scrollToCenter(scroller, content, item.getLeft() + item.getWidth() * 0.5f, animate);
    }

    /**
     * Scrolls so that x, in content's coordinates, is in the middle of scroller.
     */
    public static void scrollToCenter(HorizontalScrollView scroller, ViewGroup content, float x, boolean animate) {
        // Example: content at left 0, item centre 500, scroller 400 wide gives 300.
        // HorizontalScrollView holds the scroll within its content, so items near either end stop
        // short of the middle.
        int target = Math.round(content.getLeft() + x - scroller.getWidth() * 0.5f);
        if (animate) {
            scroller.smoothScrollTo(target, 0);
        } else {
            scroller.scrollTo(target, 0);
        }
    }

    // ===== Drawables and labels =====

    /**
     * A filled circle of color (the dot behind buttons and tiles).
     */
    public static CircleDrawable createCircleDrawable(int color) {
        CircleDrawable drawable = new CircleDrawable();
        drawable.color = color;
        drawable.style = Paint.Style.FILL;
        return drawable;
    }

    /**
     * A rounded outline of color with a transparent inside, for text labels.
     */
    public static Drawable createOutlineDrawable(int color) {
        return createStrokedDrawable(Dimens.cornerRadius, 0, Dimens.lineWidth, color);
    }

    public static Drawable createRoundedDrawable(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static Drawable createStrokedDrawable(float radius, int fillColor, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * An empty view of the given size, to keep a gap in a row.
     */
    public static View createSpacer(ViewGroup row, int width, int height) {
        View spacer = new View(row.getContext());
        spacer.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return spacer;
    }

    /**
     * A centred label in textColor on a transparent ground; tag is what the click handlers read.
     */
    public static TextView createLabel(int tag, int textColor, Context context, String text) {
        TextView label = createTextLabel(textColor, context, text);
        label.setTag(Integer.valueOf(tag));
        return label;
    }

    public static TextView createTextLabel(int textColor, Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(textColor);
        label.setBackgroundColor(0);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    /**
     * A header button label (Done) in the system accent blue, tagged for the click handler.
     */
    public static TextView createTitleLabel(int tag, Context context, String text) {
        TextView label = createLabel(tag, 0xFF007AFF, context, text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize);
        return label;
    }

    public static void setTextSizePx(TextView view, int size) {
        // COMPLEX_UNIT_PX takes the size as raw pixels; setTextSize with a size alone reads scaled
        // pixels.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    // ===== Bitmaps and the gallery =====

    /**
     * A new bitmap, or null when there is no memory for it or the size is not positive.
     */
    public static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            return null;
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Takes the bitmap out of the image view and recycles it.
     */
    public static void clearImage(ImageView view) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getDrawable();
        // The view lets go of the drawable before its bitmap is recycled, so it never draws a
        // recycled bitmap.
        view.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            recycleBitmap(((BitmapDrawable) drawable).getBitmap());
        }
    }

    /**
     * source scaled by scale and turned upright by its EXIF orientation (1 upright, 2 mirrored,
     * 3 turned 180, 4 flipped, 5 mirrored and turned 270, 6 turned 90, 7 mirrored and turned 90,
     * 8 turned 270, all clockwise). Returns source itself when there is nothing to do.
     */
    public static Bitmap rotateAndScaleBitmap(float scale, int orientation, Bitmap source) {
        Matrix matrix = new Matrix();
        // The scale goes first and each turn or flip is post-applied about the origin;
        // createBitmap moves the result back to start at 0, 0.
        matrix.setScale(scale, scale);
        switch (orientation) {
            case 2:
                matrix.postScale(-1.0f, 1.0f);
                break;
            case 3:
                matrix.postRotate(180.0f);
                break;
            case 4:
                matrix.postScale(1.0f, -1.0f);
                break;
            case 5:
                matrix.postScale(-1.0f, 1.0f);
                matrix.postRotate(270.0f);
                break;
            case 6:
                matrix.postRotate(90.0f);
                break;
            case 7:
                matrix.postScale(-1.0f, 1.0f);
                matrix.postRotate(90.0f);
                break;
            case 8:
                matrix.postRotate(270.0f);
                break;
            default:
                break;
        }
        // Scale 1 with orientation 1 or an unknown value returns source itself, so recycling
        // source would recycle the result too.
        if (matrix.isIdentity()) {
            return source;
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Date and time for file names, e.g. 20260801_134502; the date parts follow the locale's
     * order, as in the session stamp.
     */
    public static String timestamp(Context context) {
        // One Date feeds every part, so the date and the time cannot straddle midnight.
        Date now = new Date();
        StringBuilder builder = new StringBuilder();
        for (char part : DateFormat.getDateFormatOrder(context)) {
            // The order holds one each of 'd', 'M' and 'y'; Locale.US keeps the digits ASCII
            // whatever the device language.
            String pattern = part == 'y' ? "yyyy" : part == 'M' ? "MM" : "dd";
            builder.append(new SimpleDateFormat(pattern, Locale.US).format(now));
        }
        return builder.append('_').append(new SimpleDateFormat("HHmmss", Locale.US).format(now)).toString();
    }

    /**
     * Writes bitmap as a JPEG named prefix + timestamp into the folder folderName of the
     * pictures folder and lets the gallery know. Returns 0 on success, -1 on failure.
     */
    public static int saveBitmapToGallery(Bitmap bitmap, Context context, String folderName, String prefix) {
        if (bitmap == null) {
            return -1;
        }
        String fileName = prefix + timestamp(context) + ".jpg";
        // Android 10 refuses file paths into shared folders; from Android 11 on they work again,
        // so only that release goes through MediaStore.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folderName);
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return -1;
            }
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                // A null stream and a failed compress both give -1.
                return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out) ? 0 : -1;
            } catch (IOException e) {
                return -1;
            }
        }
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        // An existing folder is used as it is; only a missing one that cannot be made fails.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return -1;
        }
        File file = new File(folder, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return -1;
            }
        } catch (IOException e) {
            return -1;
        }
        // The scan runs in the background; 0 is returned without waiting for the gallery.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return 0;
    }

    // ===== Files =====

    /**
     * File path behind uri, or null when the provider gives none (then the stream is copied).
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // A missing or null DATA column returns null, and the caller copies the stream
                // instead.
                return column >= 0 ? cursor.getString(column) : null;
            }
        } catch (RuntimeException e) {
            // Providers without a file column throw rather than answer null.
        }
        return null;
    }

    /**
     * Copies what uri holds into file. Returns 0 on success, -1 on failure.
     */
    public static int copyStreamToFile(Context context, Uri uri, File file) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // out has already created or emptied file by now, so a failure leaves it empty or
            // partial.
            if (in == null) {
                return -1;
            }
            byte[] chunk = new byte[65536];
            // read answers -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            return 0;
        } catch (IOException | SecurityException e) {
            return -1;
        }
    }

    /**
     * Writes buffer into the private file name: width, height and channels, then the pixel
     * bytes (an empty buffer writes a size of 0). Returns false when the file could not be
     * written.
     */
    public static boolean saveStateFile(Context context, String name, BitmapBuffer buffer) {
        int length = imageLength(buffer);
        // ByteBuffer writes big-endian; an empty buffer keeps the header all zero, which
        // loadStateFile reads back as no image.
        ByteBuffer header = ByteBuffer.allocate(12);
        if (length > 0) {
            header.putInt(buffer.width).putInt(buffer.height).putInt(buffer.channels);
        }
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            // The pixels go straight from the buffer; a full-size photo is too big to copy.
            out.write(header.array());
            if (length > 0) {
                out.write(buffer.data, 0, length);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The image saveStateFile wrote under name; an empty (invalid) buffer when the file is
     * missing or damaged, never null.
     */
    public static BitmapBuffer loadStateFile(Context context, String name) {
        BitmapBuffer buffer = new BitmapBuffer();
        File file = context.getFileStreamPath(name);
        try (InputStream in = new FileInputStream(file)) {
            byte[] header = new byte[12];
            if (readFully(in, header, header.length)) {
                ByteBuffer values = ByteBuffer.wrap(header);
                int width = values.getInt();
                int height = values.getInt();
                int channels = values.getInt();
                // The size must match the file, so a file cut short never yields a buffer.
                if (width > 0 && height > 0 && channels > 0 && file.length() == 12L + (long) width * height * channels) {
                    buffer.allocate(width, height, channels);
                    // A short read releases the buffer, so a partly read image is never returned.
                    if (!readFully(in, buffer.data, width * height * channels)) {
                        buffer.release();
                    }
                }
            }
        } catch (IOException e) {
            // A missing file lands here too, since FileNotFoundException is an IOException.
            buffer.release();
        }
        return buffer;
    }

    private static boolean readFully(InputStream in, byte[] target, int length) throws IOException {
        int done = 0;
        // read may return fewer bytes than asked, so it loops until length bytes are in or the
        // stream ends with -1.
        for (int n; done < length && (n = in.read(target, done, length - done)) > 0; ) {
            done += n;
        }
        return done == length;
    }

    /** Bytes of pixels buffer holds; 0 for a buffer without pixels. */
    private static int imageLength(BitmapBuffer buffer) {
        return (buffer != null && buffer.data != null) ? buffer.width * buffer.height * buffer.channels : 0;
    }

    // ===== Undo entries =====
    // An entry starts with its kind, which MainActivity's undo and redo switch on: 1 layers 0
    // and 1 with all parameters, 2 layer 1 with the tool parameters, 3 a rectangle of layer 4,
    // 4 and 5 a rectangle of layers 4 and 3. The parameters go through ParamCodec, as in the
    // session file.

    public static byte[] encodeFullState(ImageDecoder selection, ModeState modeState, ToolState toolState,
                                         PaintParams params, BitmapBuffer layer0, BitmapBuffer layer1) {
        return encodeState(1, selection, modeState, toolState, params, layer0, layer1);
    }

    public static void decodeFullState(byte[] data, ImageDecoder selection, ModeState modeState, ToolState toolState,
                                       PaintParams params, BitmapBuffer layer0, BitmapBuffer layer1) {
        ByteBuffer in = decodeParams(data, selection, modeState, toolState, params);
        readImage(in, layer0);
        readImage(in, layer1);
    }

    /**
     * The compact entry leaves the colour adjustment out; an empty ModeState fills its place in
     * the frame.
     */
    public static byte[] encodeCompactState(ImageDecoder selection, ToolState toolState, PaintParams params,
                                            BitmapBuffer layer1) {
        return encodeState(2, selection, new ModeState(), toolState, params, null, layer1);
    }

    public static void decodeCompactState(byte[] data, ImageDecoder selection, ToolState toolState, PaintParams params,
                                          BitmapBuffer layer1) {
        readImage(decodeParams(data, selection, new ModeState(), toolState, params), layer1);
    }

    public static byte[] encodeRectState(BitmapBuffer region, Rect rect) {
        // 20 is the kind and the four rect ints; 12 is the image header.
        ByteBuffer out = ByteBuffer.allocate(20 + 12 + imageLength(region));
        out.putInt(3);
        putRect(out, rect);
        writeImage(out, region);
        return out.array();
    }

    public static void decodeRectState(byte[] data, BitmapBuffer region, Rect rect) {
        // Skips the kind int, which MainActivity has already switched on.
        ByteBuffer in = ByteBuffer.wrap(data, 4, data.length - 4);
        rect.set(in.getInt(), in.getInt(), in.getInt(), in.getInt());
        readImage(in, region);
    }

    /**
     * kind is 4 or 5 (the tool that drew), kept so the opposite entry decodes alike; first
     * holds layer 4's pixels, second layer 3's.
     */
    public static byte[] encodeLayeredState(int kind, BitmapBuffer first, BitmapBuffer second, Rect rect) {
        // Two image headers of 12 bytes each.
        ByteBuffer out = ByteBuffer.allocate(20 + 24 + imageLength(first) + imageLength(second));
        out.putInt(kind);
        putRect(out, rect);
        writeImage(out, first);
        writeImage(out, second);
        return out.array();
    }

    public static void decodeLayeredState(byte[] data, BitmapBuffer first, BitmapBuffer second, Rect rect) {
        ByteBuffer in = ByteBuffer.wrap(data, 4, data.length - 4);
        rect.set(in.getInt(), in.getInt(), in.getInt(), in.getInt());
        readImage(in, first);
        readImage(in, second);
    }

    private static byte[] encodeState(int kind, ImageDecoder selection, ModeState modeState, ToolState toolState,
                                      PaintParams params, BitmapBuffer first, BitmapBuffer second) {
        // The frame fits the 512 bytes the session file gives it, less that file's own fields.
        ByteBuffer frame = ByteBuffer.allocate(512);
        // writeFrame returns the frame's length; readFrame must get the same codec argument or the
        // images are read from the wrong place.
        int frameLength = new ParamCodec(15).writeFrame(frame, 0, modeState, toolState, params);
        // 20 is the kind and the four selection ints; 24 the two image headers.
        ByteBuffer out = ByteBuffer.allocate(20 + frameLength + 24 + imageLength(first) + imageLength(second));
        out.putInt(kind);
        out.putInt(selection.tool).putInt(selection.mode).putInt(selection.styleA).putInt(selection.styleB);
        out.put(frame.array(), 0, frameLength);
        // A null first writes nothing, not an empty image, so decodeCompactState reads a single
        // image after the frame.
        if (first != null) {
            writeImage(out, first);
        }
        writeImage(out, second);
        return out.array();
    }

    /**
     * Reads kind, selection and parameters of an entry; returns the buffer placed at its images.
     */
    private static ByteBuffer decodeParams(byte[] data, ImageDecoder selection, ModeState modeState, ToolState toolState,
                                           PaintParams params) {
        ByteBuffer in = ByteBuffer.wrap(data);
        in.position(4);
        selection.tool = in.getInt();
        selection.mode = in.getInt();
        selection.styleA = in.getInt();
        selection.styleB = in.getInt();
        // The frame starts at 20, after kind and selection; the position readFrame returns is
        // where the images begin.
        in.position(new ParamCodec(15).readFrame(in, 20, modeState, toolState, params));
        return in;
    }

    private static void putRect(ByteBuffer out, Rect rect) {
        out.putInt(rect.left).putInt(rect.top).putInt(rect.right).putInt(rect.bottom);
    }

    private static void writeImage(ByteBuffer out, BitmapBuffer image) {
        int length = imageLength(image);
        if (length == 0) {
            // An empty image is three zero ints, which readImage turns into a released target.
            out.putInt(0).putInt(0).putInt(0);
            return;
        }
        out.putInt(image.width).putInt(image.height).putInt(image.channels);
        out.put(image.data, 0, length);
    }

    /**
     * Reads an image into target, reallocating it only when the size differs; an image without
     * pixels empties target.
     */
    private static void readImage(ByteBuffer in, BitmapBuffer target) {
        int width = in.getInt();
        int height = in.getInt();
        int channels = in.getInt();
        // A zero in any of the three empties target.
        if (width * height * channels == 0) {
            target.release();
            return;
        }
        // A buffer of the same shape keeps its array and is overwritten in place.
        if (target.data == null || target.width != width || target.height != height || target.channels != channels
                || target.data.length < width * height * channels) {
            target.allocate(width, height, channels);
        }
        // An entry cut short throws BufferUnderflowException rather than reading past its end.
        in.get(target.data, 0, width * height * channels);
    }

    // ===== The gradation mask of the blur screen =====

    /**
     * Writes the gradation mask of tool (a PaintParams block index, FileNames.ordinalOf) into
     * the alpha of target, an RGBA image at scale times layer 0's size: 255 where the blurred
     * layer shows, 0 where the photo stays sharp. The shapes hold their geometry in layer-0
     * pixels (SelectionOverlay.applyTransform): the photo stays sharp inside the
     * oval (3), circle (4), rectangle (5), rounded rectangle (6), on one side of the line (7) and
     * inside the band (8); the tool's toggle swaps the sides and its hardness is the width of the
     * soft edge. Fill (2) and the tools without a region blur everything. The amount is applied
     * afterwards as layer alpha, so it is not in the mask. source, the image target was blurred
     * from, is not read: the canvas draws the masked layer over the photo.
     */
    public static void renderLayer(Context context, int tool, PaintParams params, BitmapBuffer target,
                                   BitmapBuffer source, float scale) {
        float centerX = 0.0f;
        float centerY = 0.0f;
        float radiusX = 0.0f;
        float radiusY = 0.0f;
        float rotation = 0.0f;
        float feather = 0.0f;
        switch (tool) {
            case 3: {
                EffectValues oval = params.blur;
                centerX = oval.firstLevel;
                centerY = oval.secondLevel;
                radiusX = oval.thirdLevel;
                radiusY = oval.fourthLevel;
                rotation = oval.fifthLevel;
                feather = oval.hardness;
                break;
            }
            case 4: {
                ColorValues circle = params.sepia;
                centerX = circle.firstLevel;
                centerY = circle.secondLevel;
                radiusX = radiusY = circle.thirdLevel;
                rotation = circle.fourthLevel;
                feather = circle.hardness;
                break;
            }
            case 5:
            case 6:
            case 7:
            case 8: {
                BrushSettings box = tool == 5 ? params.mosaic : tool == 6 ? params.point
                        : tool == 7 ? params.line : params.spoidon;
                centerX = box.firstLevel;
                centerY = box.secondLevel;
                radiusX = box.thirdLevel;
                radiusY = box.fourthLevel;
                rotation = box.fifthLevel;
                feather = box.hardness;
                break;
            }
            default:
                // Unknown tools act as fill, so the toggle is not read and the mask stays 1.
                tool = 2;
                break;
        }
        boolean inverted = tool != 2 && params.getToggle(tool) != 0;
        // Turning by minus the shape's rotation brings each pixel into the shape's own axes.
        double angle = Math.toRadians(-rotation);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        // The soft edge is at least one pixel of target wide, so a hard edge is still smooth.
        float edge = Math.max(feather * scale, 1.0f);
        byte[] pixels = target.data;
        for (int y = 0; y < target.height; y++) {
            for (int x = 0; x < target.width; x++) {
                // Pixel centres, divided by scale into layer-0 pixels: at scale 0.5, target pixel
                // 10 sits at 21.
                float dx = (x + 0.5f) / scale - centerX;
                float dy = (y + 0.5f) / scale - centerY;
                float u = dx * cos - dy * sin;
                float v = dx * sin + dy * cos;
                float mask = 1.0f;
                if (tool != 2) {
                    // 0.5 on the border: with an edge of 10 target pixels, a point 5 pixels
                    // outside is fully blurred and one 5 pixels inside fully sharp.
                    mask = clamp(0.5f + outsideDistance(tool, u, v, radiusX, radiusY) * scale / edge);
                    if (inverted) {
                        mask = 1.0f - mask;
                    }
                }
                // Only the alpha byte of each 4-byte pixel is written; the colour bytes are left
                // unchanged. The rounded 0 to 255 is stored by the byte cast as 0x00 to 0xFF.
                pixels[(y * target.width + x) * 4 + 3] = (byte) Math.round(mask * 255.0f);
            }
        }
    }

    /**
     * How far (u, v), in the shape's own axes, lies outside the shape: negative inside.
     */
    private static float outsideDistance(int tool, float u, float v, float radiusX, float radiusY) {
        float au = Math.abs(u);
        float av = Math.abs(v);
        switch (tool) {
            case 3: {
                // Distance along the ray from the centre, in units of the smaller radius.
                float r = (float) Math.sqrt(safeDivide(u * u, radiusX * radiusX) + safeDivide(v * v, radiusY * radiusY));
                return (r - 1.0f) * Math.min(radiusX, radiusY);
            }
            case 4:
                // The circle reads only radiusX.
                return (float) Math.sqrt(u * u + v * v) - radiusX;
            case 5:
                // Exact inside; outside it takes the larger axis distance, so corners count the
                // same as sides.
                return Math.max(au - radiusX, av - radiusY);
            case 6: {
                // Corners round with half the smaller radius: radii 100 and 60 give a corner of
                // 30.
                float corner = Math.min(radiusX, radiusY) * 0.5f;
                float qu = au - radiusX + corner;
                float qv = av - radiusY + corner;
                float outside = (float) Math.sqrt(Math.max(qu, 0.0f) * Math.max(qu, 0.0f) + Math.max(qv, 0.0f) * Math.max(qv, 0.0f));
                return outside + Math.min(Math.max(qu, qv), 0.0f) - corner;
            }
            case 7:
                // The side is the sign of v: positive v lies outside, so it is blurred unless
                // inverted.
                return v;
            default:
                // The band is 2 radiusY wide and endless along u; radiusX is not read.
                return av - radiusY;
        }
    }

    private static float clamp(float value) {
        return value < 0.0f ? 0.0f : (value > 1.0f ? 1.0f : value);
    }

    // ===== Start menu, presets and tool colours =====

    /**
     * The start menu: tiles to pick a photo with the document picker (tag 0) or the gallery (1),
     * take one with the camera (4), restore or remove the saved session (2, shown only when there
     * is one), open the settings (3) and read the usage notice (5, marked until it was read), and
     * the privacy policy strip at the bottom (6). Coloured with the tool colours.
     */
    public static MenuBarView createMenuBar(MainActivity activity, AppSettings settings, int width, int height,
                                            boolean hasSession) {
        MenuBarView menu = new MenuBarView(activity);
        menu.listener = activity;
        menu.setLayoutParams(createFrameParams(0, 0, width, height));
        ColorScheme scheme = Dimens.toolColorScheme;
        menu.setBackgroundColor(scheme.backgroundColor);
        // tags, labels and shapes are parallel by index, and the usage tile must stay last, since
        // the unread mark finds it at tags.length - 1.
        int[] tags = {0, 1, 4, 2, 3, 5};
        int[] labels = {R.string.menu_photos, R.string.menu_gallery, R.string.menu_camera, R.string.menu_session,
                R.string.button_setting, R.string.Usage};
        // rounded rect, circle, oval, 5-point star, 8-point star, square
        int[] shapes = {27001, 26000, 26001, 5, 8, 27000};
        // MenuBarView.layoutItems places square cells of 120dp.
        int cell = (int) (120.0f * Dimens.density);
        int labelHeight = (int) (cell * 0.25f);
        for (int i = 0; i < tags.length; i++) {
            PreviewFrame item = new PreviewFrame(activity);
            item.setTag(Integer.valueOf(tags[i]));
            item.setLayoutParams(createFrameParams(0, 0, cell, cell));
            item.indicatorView.setLayoutParams(createFrameParams(0, 0, cell, cell));
            item.contentView.setLayoutParams(createFrameParams(0, 0, cell, cell));
            ShapeView icon = new ShapeView(activity);
            icon.setShapeData(new Brush(0, shapes[i], 0.6f, Color.WHITE, Color.WHITE, Dimens.lineWidth * 2, 0.0f, 0.5f, 0.0f, 2));
            item.contentView.attachContent(icon, activity.getString(labels[i]), labelHeight);
            item.setOnClickListener(menu);
            item.setOnTouchListener(menu);
            item.setSoundEffectsEnabled(false);
            menu.items.add(item);
            addChildView(menu, item);
            // The session tile is hidden, not left out, so it keeps its cell and the other tiles
            // do not move.
            if (tags[i] == 2) {
                setVisibleOrHidden(item, !hasSession);
            }
        }
        menu.topButton.setText(activity.getString(R.string.app_name));
        menu.bottomButton.setText(activity.getString(R.string.menu_privacy_policy));
        // Half a bar tall, the strip takes the labels' text size.
        menu.bottomButton.setTextSize(10);
        // The same colours the settings screen gives the menu when the tool colours change.
        int background = scheme.backgroundColor;
        menu.setColors(background, scheme.accentColor, background != Color.BLACK ? 0xFF444444 : Color.WHITE);
        // Bit 0 of hint001 clear means the notice is unread.
        if ((settings.hint001 & 1) == 0) {
            PreviewFrame usage = (PreviewFrame) menu.items.get(tags.length - 1);
            // A dim disc behind the tile, so its white icon and label stay readable.
            usage.indicatorView.setBackground(createCircleDrawable(ColorMath.withAlpha(0.3f, menu.pressedColor)));
        }
        // Laid out last, once every tile, hidden ones included, is added.
        menu.layoutItems(width, height);
        return menu;
    }

    /**
     * The eleven preset tabs. Every shell pattern FireworkRenderer holds becomes one preset, with
     * the brush values of settings; the patterns are shared out over the tabs in pattern order,
     * so each tab holds a run of neighbouring patterns.
     */
    public static BrushPreset[][] buildPresetGroups(MainActivity activity, GameSettings settings) {
        FireworkRenderer fireworks = activity.fireworkRenderer;
        ArrayList<Integer> indices = new ArrayList<Integer>();
        // Null patterns are skipped; pointIndex keeps the pattern's own index, while name numbers
        // the presets from 1 without gaps.
        for (int i = 0; i < fireworks.points.length; i++) {
            if (fireworks.points[i] != null) {
                indices.add(Integer.valueOf(i));
            }
        }
        BrushPreset[][] groups = new BrushPreset[11][];
        int count = indices.size();
        for (int group = 0; group < groups.length; group++) {
            // Integer split: 25 patterns give tabs of 2, 2, 2, 3, 2, 2, 2, 3, 2, 2 and 3. Fewer
            // than 11 patterns leave some tabs as empty arrays, never null.
            int start = count * group / groups.length;
            int end = count * (group + 1) / groups.length;
            groups[group] = new BrushPreset[end - start];
            for (int k = start; k < end; k++) {
                int index = indices.get(k).intValue();
                Point cell = fireworks.points[index];
                BrushPreset preset = new BrushPreset();
                preset.pointIndex = index;
                preset.icon = fireworks.shapes[cell.x][cell.y].shapeId;
                preset.name = String.valueOf(k + 1);
                // The panel's toggles as they stand, which BrushPicker applies with the preset.
                preset.sparkle = settings.orderChoice;
                preset.outline = settings.randomChoice;
                preset.rotationFlags = settings.colorMode;
                preset.gradient = settings.randomOrder;
                preset.size = settings.size;
                preset.density = settings.density;
                preset.speed = settings.speed;
                preset.angle = settings.angle;
                preset.lowColorBits = settings.selectedColors[0];
                preset.highColorBits = settings.selectedColors[1];
                preset.shape = settings.shape;
                preset.fillMode = settings.fillMode;
                preset.filterMode = settings.filterMode;
                preset.glowLevel = settings.glowLevel;
                preset.sparkleLevel = settings.sparkleLevel;
                preset.twinkle = settings.twinkle;
                preset.spacing = settings.spacing;
                preset.opacity = settings.opacity;
                preset.blur = settings.blur;
                // The same tool the saved settings restore (MainActivity's start-up applyMode).
                preset.toolType = settings.mode == 1 ? 0 : 1;
                preset.scale = settings.sizeScale;
                groups[group][k - start] = preset;
            }
        }
        return groups;
    }

    /**
     * Turns the three colour choices of the settings screen (background item 0 black or 1
     * white; normal and selected items index the palettes the settings screen shows) into the
     * tool colour scheme and the activity's scheme, and records the choices.
     */
    public static void applyColorScheme(MainActivity activity, int background, int normal, int select) {
        int[] normalColors = SettingsView.createColorPalette(0.5f, 0);
        int[] selectColors = SettingsView.createColorPalette(0.90f, 1);
        // Slot 0 of both palettes is the colour that stands out on the background, as the
        // settings screen's setColorMode shows it.
        normalColors[0] = selectColors[0] = background == 1 ? Color.BLACK : Color.WHITE;
        ColorScheme scheme = Dimens.toolColorScheme;
        scheme.backgroundColor = background == 1 ? Color.WHITE : Color.BLACK;
        // An index outside its palette falls back to slot 0, though the raw choice is still
        // recorded below.
        scheme.accentColor = scheme.normalTextColor = normalColors[normal >= 0 && normal < normalColors.length ? normal : 0];
        scheme.pressedBackgroundColor = scheme.pressedTextColor = selectColors[select >= 0 && select < selectColors.length ? select : 0];
        scheme.copyTo(activity.colorScheme);
        activity.toolColorBackground = background;
        activity.toolColorNormal = normal;
        activity.toolColorSelect = select;
    }

    // ===== Arithmetic =====

    public static double distance(float x1, float y1, float x2, float y2) {
        // hypot avoids overflow in the squares and returns a double.
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * angle in degrees brought into 0 (included) to 360 (excluded).
     */
    public static float normalizeAngle(float angle) {
        // % keeps the sign of angle: -30 stays -30 and becomes 330; 725 gives 5.
        float normalized = angle % 360.0f;
        return normalized < 0.0f ? normalized + 360.0f : normalized;
    }

    /**
     * Nearest whole number; halves round up.
     */
    public static int roundToInt(float value) {
        // Math.round sends halves toward positive infinity: 2.5 gives 3 and -2.5 gives -2.
        return Math.round(value);
    }

    /**
     * a / b, or 0 when b is 0 (so a free trim ratio of 0 / 0 reads as "no ratio").
     */
    public static float safeDivide(float a, float b) {
        return b == 0.0f ? 0.0f : a / b;
    }

    /**
     * The stop nearest to value once value is held within min and max; fallback when there is
     * no stop or value is not a number.
     */
    public static float pickNearestStop(float[] stops, float max, float min, float fallback, float value) {
        // max comes before min among the parameters; a NaN value stays NaN here.
        float held = Math.max(min, Math.min(max, value));
        float best = fallback;
        float bestDistance = Float.POSITIVE_INFINITY;
        for (float stop : stops) {
            float distance = Math.abs(stop - held);
            // A NaN distance never compares less, so NaN returns fallback; on a tie the earlier
            // stop wins.
            if (distance < bestDistance) {
                best = stop;
                bestDistance = distance;
            }
        }
        return best;
    }
}
