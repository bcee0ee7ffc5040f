package drawing;

import java.nio.ByteBuffer;

import app.brush.ColorValues;
import app.brush.EffectValues;
import app.settings.BrushParams;
import app.settings.ModeState;
import app.settings.ToolState;
import brush.BrushSettings;
import paint.PaintParams;

/**
 * The session parameters (saveState) and the brush settings file. A frame is the codec's
 * version, then the colour-adjust values, the blur tool groups and the blocks of the nine blur
 * tools, 392 bytes in all; readFrame reads what writeFrame wrote. The brush settings are read
 * back by SettingsCodec.
 */
public final class ParamCodec {
    public final int version;

    public ParamCodec(int version) {
        this.version = version;
    }

    /** Writes a frame at offset and returns the offset after it. */
    public final int writeFrame(ByteBuffer buffer, int offset, ModeState mode, ToolState tool, PaintParams paint) {
        buffer.position(offset);
        buffer.putInt(version);
        buffer.putFloat(mode.brightness).putFloat(mode.contrast).putFloat(mode.saturation)
                .putFloat(mode.temperature).putFloat(mode.tint).putFloat(mode.hue).putFloat(mode.gamma)
                .putFloat(mode.sharpness).putFloat(mode.whitening);
        buffer.putInt(mode.left).putInt(mode.top).putInt(mode.right).putInt(mode.bottom)
                .putFloat(mode.rotation).putInt(mode.flip);
        for (ToolState.Group group : tool.groups()) {
            buffer.putFloat(group.strength);
        }
        for (BrushSettings block : blocks(paint)) {
            buffer.putFloat(block.amount).putFloat(block.hardness).putInt(block.toggle)
                    .putFloat(block.firstLevel).putFloat(block.secondLevel).putFloat(block.thirdLevel)
                    .putFloat(block.fourthLevel).putFloat(block.fifthLevel);
        }
        EffectValues blur = paint.blur;
        buffer.putFloat(blur.amount).putFloat(blur.hardness).putInt(blur.toggle).putFloat(blur.firstLevel)
                .putFloat(blur.secondLevel).putFloat(blur.thirdLevel).putFloat(blur.fourthLevel).putFloat(blur.fifthLevel);
        ColorValues sepia = paint.sepia;
        buffer.putFloat(sepia.amount).putFloat(sepia.hardness).putInt(sepia.toggle).putFloat(sepia.firstLevel)
                .putFloat(sepia.secondLevel).putFloat(sepia.thirdLevel).putFloat(sepia.fourthLevel);
        return buffer.position();
    }

    /**
     * Reads a frame at offset into the three holders and returns the offset after it, or -1
     * (nothing read) when the frame was written by another version.
     */
    public final int readFrame(ByteBuffer buffer, int offset, ModeState mode, ToolState tool, PaintParams paint) {
        buffer.position(offset);
        if (buffer.getInt() != version) {
            return -1;
        }
        mode.brightness = buffer.getFloat();
        mode.contrast = buffer.getFloat();
        mode.saturation = buffer.getFloat();
        mode.temperature = buffer.getFloat();
        mode.tint = buffer.getFloat();
        mode.hue = buffer.getFloat();
        mode.gamma = buffer.getFloat();
        mode.sharpness = buffer.getFloat();
        mode.whitening = buffer.getFloat();
        mode.left = buffer.getInt();
        mode.top = buffer.getInt();
        mode.right = buffer.getInt();
        mode.bottom = buffer.getInt();
        mode.rotation = buffer.getFloat();
        mode.flip = buffer.getInt();
        for (ToolState.Group group : tool.groups()) {
            group.strength = buffer.getFloat();
        }
        for (BrushSettings block : blocks(paint)) {
            block.amount = buffer.getFloat();
            block.hardness = buffer.getFloat();
            block.toggle = buffer.getInt();
            block.firstLevel = buffer.getFloat();
            block.secondLevel = buffer.getFloat();
            block.thirdLevel = buffer.getFloat();
            block.fourthLevel = buffer.getFloat();
            block.fifthLevel = buffer.getFloat();
        }
        EffectValues blur = paint.blur;
        blur.amount = buffer.getFloat();
        blur.hardness = buffer.getFloat();
        blur.toggle = buffer.getInt();
        blur.firstLevel = buffer.getFloat();
        blur.secondLevel = buffer.getFloat();
        blur.thirdLevel = buffer.getFloat();
        blur.fourthLevel = buffer.getFloat();
        blur.fifthLevel = buffer.getFloat();
        ColorValues sepia = paint.sepia;
        sepia.amount = buffer.getFloat();
        sepia.hardness = buffer.getFloat();
        sepia.toggle = buffer.getInt();
        sepia.firstLevel = buffer.getFloat();
        sepia.secondLevel = buffer.getFloat();
        sepia.thirdLevel = buffer.getFloat();
        sepia.fourthLevel = buffer.getFloat();
        return buffer.position();
    }

    // The preview zooms of the blur screen are not kept: it resets them whenever it opens.
    private static BrushSettings[] blocks(PaintParams paint) {
        return new BrushSettings[] {paint.spray, paint.erase, paint.grayscale, paint.mosaic, paint.point,
                paint.line, paint.spoidon};
    }

    /**
     * Writes the brush settings after the version int at 0 and returns the length of the file,
     * 108 bytes (the loader reads no more). SettingsCodec.readV2 reads them back; a version-1
     * file ends after rate.
     */
    public static int writeSettings(ByteBuffer buffer, BrushParams settings) {
        buffer.position(4);
        buffer.putInt(settings.mode).putInt(settings.groupIndex).putInt(settings.itemIndex)
                .putFloat(settings.size).putFloat(settings.angle).putFloat(settings.count)
                .putFloat(settings.maxCount).putFloat(settings.opacity).putFloat(settings.gap)
                .putFloat(settings.maxGap).putInt(settings.fillMode).putInt(settings.filterMode)
                .putFloat(settings.rate);
        buffer.putFloat(settings.spacing).putFloat(settings.offset).putInt(settings.selectedColors[0])
                .putInt(settings.selectedColors[1]).putInt(settings.patternMask).putFloat(settings.sizeScale)
                .putInt(settings.orderMode).putInt(settings.orderChoice).putInt(settings.orderDefault)
                .putInt(settings.randomChoice).putInt(settings.randomMode).putInt(settings.colorMode)
                .putInt(settings.randomOrder);
        return buffer.position();
    }
}
