package drawing;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.settings.BrushParams;
import app.settings.ModeState;
import app.settings.ToolState;
import codec.SettingsCodec;
import paint.PaintParams;

@RunWith(RobolectricTestRunner.class)
public class ParamCodecTest {
    private int next = 1;

    // Gives every number field of holder a value of its own; names are left alone.
    private void fill(Object holder, List<String> skip) throws Exception {
        for (Field f : holder.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || skip.contains(f.getName())) continue;
            if (f.getType() == int.class) f.setInt(holder, next++);
            else if (f.getType() == float.class) f.setFloat(holder, next++ + 0.5f);
            else if (!f.getType().isPrimitive() && !f.getType().isArray()) fill(f.get(holder), skip);
        }
    }

    private static void assertSame(Object a, Object b, List<String> skip) throws Exception {
        for (Field f : a.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || skip.contains(f.getName())) continue;
            if (f.getType().isPrimitive()) assertEquals(f.getName(), f.get(a), f.get(b));
            else if (!f.getType().isArray()) assertSame(f.get(a), f.get(b), skip);
        }
    }

    @Test
    public void sessionFrameReadsBackEveryField() throws Exception {
        // The preview zooms are not part of the frame.
        List<String> skip = Arrays.asList("scaleX", "scaleY", "originalScale", "resultScale");
        ModeState mode = new ModeState(0);
        ToolState tool = new ToolState();
        PaintParams paint = new PaintParams();
        fill(mode, skip);
        fill(tool, skip);
        fill(paint, skip);
        ByteBuffer buffer = ByteBuffer.allocate(512);
        // saveState writes the frame from 96 and a 24-byte trailer after it.
        assertEquals(488, new ParamCodec(15).writeFrame(buffer, 96, mode, tool, paint));

        ModeState mode2 = new ModeState(0);
        ToolState tool2 = new ToolState();
        PaintParams paint2 = new PaintParams();
        assertEquals(-1, new ParamCodec(14).readFrame(buffer, 96, mode2, tool2, paint2));
        assertEquals(488, new ParamCodec(15).readFrame(buffer, 96, mode2, tool2, paint2));
        assertSame(mode, mode2, skip);
        assertSame(tool, tool2, skip);
        assertSame(paint, paint2, skip);
    }

    @Test
    public void brushSettingsFileReadsBackEveryField() {
        BrushParams saved = new BrushParams();
        saved.mode = 2; saved.groupIndex = 3; saved.itemIndex = 4; saved.size = 5.5f; saved.angle = 90f;
        saved.count = 6f; saved.maxCount = 7f; saved.opacity = 0.5f; saved.gap = 8f; saved.maxGap = 9f;
        saved.fillMode = 3; saved.filterMode = 4; saved.rate = 1.5f; saved.spacing = 11f; saved.offset = 12f;
        saved.selectedColors[0] = 0x1234; saved.selectedColors[1] = 0xff; saved.patternMask = 0x55;
        saved.sizeScale = 0.3f; saved.orderMode = 1; saved.orderChoice = 2; saved.orderDefault = 3;
        saved.randomChoice = 5; saved.randomMode = 4; saved.colorMode = 2; saved.randomOrder = 1;
        ByteBuffer buffer = ByteBuffer.allocate(512);
        buffer.putInt(0, 2);
        // The loader decodes files of up to 108 bytes only.
        assertEquals(108, ParamCodec.writeSettings(buffer, saved));

        BrushParams loaded = new BrushParams();
        SettingsCodec.readV2(loaded, Arrays.copyOf(Arrays.copyOf(buffer.array(), 108), 512));
        assertEquals(asText(saved), asText(loaded));

        // A version-1 file ends after rate.
        BrushParams old = new BrushParams();
        SettingsCodec.readV1(old, Arrays.copyOf(buffer.array(), 56));
        assertEquals(1.5f, old.rate, 0f);
        assertEquals(0f, old.spacing, 0f);
    }

    private static String asText(BrushParams s) {
        StringBuilder out = new StringBuilder();
        for (Field f : BrushParams.class.getFields()) {
            try {
                Object v = f.get(s);
                out.append(f.getName()).append('=').append(v instanceof int[] ? Arrays.toString((int[]) v) : v).append('\n');
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return out.toString();
    }
}
