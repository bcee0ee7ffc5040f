package app.color;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import app.crop.SaveManager;
import app.image.AppUtils;
import app.settings.ImageInfo;
import app.settings.ModeState;
import app.settings.ToolState;
import buffer.BitmapBuffer;
import decode.ImageDecoder;
import drawing.ParamCodec;
import files.FileNames;
import paint.PaintParams;

/**
 * Colour arithmetic on 0xAARRGGBB ints, and the loader of the saved session.
 */
public final class ColorMath {

    /**
     * color with its alpha replaced by alpha (0 to 1).
     */
    public static int withAlpha(float alpha, int color) {
        // alpha must lie in 0 to 1 for the result to fit the top byte. For example, 0.5 gives 128.
        return (Math.round(alpha * 255.0f) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * color with its own alpha multiplied by amount, as a colour drawn at that opacity.
     */
    public static int mixColor(float amount, int color) {
        // >>> reads the alpha as 0 to 255, not as a negative int. For example, alpha 200 at amount
        // 0.5 gives 100.
        return withAlpha(amount * (color >>> 24) / 255.0f, color);
    }

    /**
     * color mixed with black: factor 1 keeps it, 0 gives black. Alpha is kept.
     */
    public static int shade(float factor, int color) {
        // For example, factor 0.5 turns a channel of 200 into 100.
        int r = Math.round(((color >> 16) & 0xFF) * factor);
        int g = Math.round(((color >> 8) & 0xFF) * factor);
        int b = Math.round((color & 0xFF) * factor);
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /**
     * color mixed with white: factor 1 keeps it, 0 gives white. Alpha is kept.
     */
    public static int tint(float factor, int color) {
        // For example, factor 0.5 turns a channel of 100 into 255 - 155 * 0.5 = 177.5, rounded to
        // 178.
        int r = Math.round(255 - (255 - ((color >> 16) & 0xFF)) * factor);
        int g = Math.round(255 - (255 - ((color >> 8) & 0xFF)) * factor);
        int b = Math.round(255 - (255 - (color & 0xFF)) * factor);
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /**
     * color with its HSV brightness multiplied by factor (capped at full brightness); hue,
     * saturation and alpha are kept, since all three channels are scaled by one ratio.
     */
    public static int scaleBrightness(float factor, int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int max = Math.max(r, Math.max(g, b));
        // Black has no hue to keep and is returned unchanged.
        if (max == 0) {
            return color;
        }
        // For example, (200, 100, 50) at factor 2 caps at max 255, giving ratio 1.275 and (255,
        // 128, 64).
        float ratio = Math.min(255.0f, max * factor) / max;
        return (color & 0xFF000000) | (Math.round(r * ratio) << 16) | (Math.round(g * ratio) << 8) | Math.round(b * ratio);
    }

    /**
     * Reads the session parameter file that MainActivity.saveState writes (version 2: the
     * ImageInfo values, the two styles, the codec frame and the undo store's trailer) into the
     * given objects, then the layer images 0, 1, 4 and 3 from stateNames[4..7] into the buffers
     * that are not null, in that order. Returns false when the file is missing, of another
     * version, too short, or a wanted layer image does not load.
     */
    public static boolean loadSession(Context context, String fileName, BitmapBuffer layer0, BitmapBuffer layer1,
                                      BitmapBuffer layer4, BitmapBuffer layer3, ImageInfo info, ImageDecoder selection,
                                      ModeState modeState, ToolState toolState, PaintParams params, SaveManager cache) {
        ByteBuffer buffer;
        try (InputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[512];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            buffer = ByteBuffer.wrap(out.toByteArray());
        } catch (IOException e) {
            return false;
        }
        try {
            // Absolute reads: the buffer position is never used, and the version is checked before
            // anything is filled in.
            if (buffer.getInt(0) != 2) {
                return false;
            }
            info.imageWidth = buffer.getInt(4);
            info.imageHeight = buffer.getInt(8);
            info.viewWidth = buffer.getInt(12);
            info.viewHeight = buffer.getInt(16);
            info.orientation = buffer.getInt(20);
            info.topLeft.set(buffer.getInt(24), buffer.getInt(28));
            info.topRight.set(buffer.getInt(32), buffer.getInt(36));
            info.bottomLeft.set(buffer.getInt(40), buffer.getInt(44));
            info.bottomRight.set(buffer.getInt(48), buffer.getInt(52));
            info.center.set(buffer.getInt(56), buffer.getInt(60));
            info.scale = buffer.getFloat(64);
            info.offsetX = buffer.getFloat(68);
            info.offsetY = buffer.getFloat(72);
            info.rotation = buffer.getFloat(76);
            info.minScale = buffer.getFloat(80);
            info.maxScale = buffer.getFloat(84);
            selection.styleA = buffer.getInt(88);
            selection.styleB = buffer.getInt(92);
            // The same codec settings as saveState, so the frame reads back field for field.
            int offset = new ParamCodec(15).readFrame(buffer, 96, modeState, toolState, params);
            // The 24-byte trailer follows the frame at the offset readFrame returns.
            cache.storedUndoCount = buffer.getInt(offset);
            cache.fileStamp = buffer.getLong(offset + 4);
            cache.storedRedoCount = buffer.getInt(offset + 12);
            cache.undoCursor = buffer.getLong(offset + 16);
        } catch (IndexOutOfBoundsException | BufferUnderflowException e) {
            // A file cut short by a crash during saveState holds no usable session.
            return false;
        }
        // The order 0, 1, 4, 3 matches stateNames[4], [5], [6] and [7].
        BitmapBuffer[] layers = {layer0, layer1, layer4, layer3};
        for (int i = 0; i < layers.length; i++) {
            if (layers[i] != null) {
                BitmapBuffer image = AppUtils.loadStateFile(context, FileNames.stateNames[4 + i]);
                // When a later layer fails, the fields above and any earlier layers are already
                // overwritten.
                if (!image.isValid()) {
                    return false;
                }
                layers[i].copyFrom(image);
                // The loaded image is released only after its pixels have been copied into the
                // caller's buffer.
                image.release();
            }
        }
        return true;
    }
}
