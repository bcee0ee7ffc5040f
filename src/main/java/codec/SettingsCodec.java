package codec;

import java.nio.ByteBuffer;

import app.settings.BrushParams;

/**
 * Reads the brush settings file that ParamCodec.writeSettings writes: the version int at 0,
 * then the values in the order written there.
 */
public final class SettingsCodec {

    /** A version-1 file: the tool, the preset cell and the values up to rate. */
    public static void readV1(BrushParams settings, byte[] data) {
        read(settings, ByteBuffer.wrap(data, 4, data.length - 4));
    }

    public static void readV2(BrushParams settings, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data, 4, data.length - 4);
        read(settings, buffer);
        settings.spacing = buffer.getFloat();
        settings.offset = buffer.getFloat();
        settings.selectedColors[0] = buffer.getInt();
        settings.selectedColors[1] = buffer.getInt();
        settings.patternMask = buffer.getInt();
        settings.sizeScale = buffer.getFloat();
        settings.orderMode = buffer.getInt();
        settings.orderChoice = buffer.getInt();
        settings.orderDefault = buffer.getInt();
        settings.randomChoice = buffer.getInt();
        settings.randomMode = buffer.getInt();
        settings.colorMode = buffer.getInt();
        settings.randomOrder = buffer.getInt();
    }

    private static void read(BrushParams settings, ByteBuffer buffer) {
        settings.mode = buffer.getInt();
        settings.groupIndex = buffer.getInt();
        settings.itemIndex = buffer.getInt();
        settings.size = buffer.getFloat();
        settings.angle = buffer.getFloat();
        settings.count = buffer.getFloat();
        settings.maxCount = buffer.getFloat();
        settings.opacity = buffer.getFloat();
        settings.gap = buffer.getFloat();
        settings.maxGap = buffer.getFloat();
        settings.fillMode = buffer.getInt();
        settings.filterMode = buffer.getInt();
        settings.rate = buffer.getFloat();
    }
}
