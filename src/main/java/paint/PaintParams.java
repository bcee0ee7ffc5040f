package paint;

import app.brush.ColorValues;
import app.brush.EffectValues;
import brush.BrushSettings;

/**
 * The blur screen's per-tool parameter blocks, by tool index 0..8. MainActivity holds the
 * applied set (appliedPaintParams), the edited set (editedPaintParams) and the defaults
 * (defaultPaintParams), which the reset button copies back.
 */
public final class PaintParams {
    public final BrushSettings spray = new BrushSettings();
    public final BrushSettings erase = new BrushSettings();
    public final BrushSettings grayscale = new BrushSettings();
    public final EffectValues blur = new EffectValues();
    public final ColorValues sepia = new ColorValues();
    public final BrushSettings mosaic = new BrushSettings();
    public final BrushSettings point = new BrushSettings();
    public final BrushSettings line = new BrushSettings();
    public final BrushSettings spoidon = new BrushSettings();
    // Zoom of the before / after previews of the blur screen.
    public final BrushSettings originalScale = new BrushSettings();
    public final BrushSettings resultScale = new BrushSettings();

    /**
     * Copies into target's own final blocks, so the two sets never share a block object.
     */
    public final void copyTo(PaintParams target) {
        target.spray.copyFrom(spray);
        target.erase.copyFrom(erase);
        target.grayscale.copyFrom(grayscale);
        target.blur.copyFrom(blur);
        target.sepia.copyFrom(sepia);
        target.mosaic.copyFrom(mosaic);
        target.point.copyFrom(point);
        target.line.copyFrom(line);
        target.spoidon.copyFrom(spoidon);
        target.originalScale.copyFrom(originalScale);
        target.resultScale.copyFrom(resultScale);
    }

    /**
     * The starting gradation regions for a width x height layer 0 (the blocks keep them in its
     * pixels, SelectionOverlay.applyTransform): each shape centred, half the layer's width and
     * height across (the circle half its shorter side), unrotated.
     */
    public final void setRegions(int width, int height) {
        // rx and ry are half-extents: 1000 x 600 gives centre (500, 300) and radii 250 and 150, so
        // each shape spans 500 x 300.
        float cx = width * 0.5f, cy = height * 0.5f, rx = width * 0.25f, ry = height * 0.25f;
        // Tools 5..8 all map to BrushSettings blocks, so settingsOf never returns null in this
        // loop.
        for (int tool = 5; tool <= 8; tool++) {
            BrushSettings box = settingsOf(tool);
            box.firstLevel = cx;
            box.secondLevel = cy;
            box.thirdLevel = rx;
            box.fourthLevel = ry;
            box.fifthLevel = 0f;
        }
        blur.firstLevel = cx;
        blur.secondLevel = cy;
        blur.thirdLevel = rx;
        blur.fourthLevel = ry;
        blur.fifthLevel = 0f;
        sepia.firstLevel = cx;
        sepia.secondLevel = cy;
        // The circle takes the shorter radius, 150 for a 1000 x 600 layer.
        sepia.thirdLevel = Math.min(rx, ry);
        sepia.fourthLevel = 0f;
    }

    /** The block of a tool index as BrushSettings; tools 3 and 4 have their own types. */
    private BrushSettings settingsOf(int tool) {
        switch (tool) {
            case 0: return spray;
            case 1: return erase;
            case 2: return grayscale;
            case 5: return mosaic;
            case 6: return point;
            case 7: return line;
            case 8: return spoidon;
            // Tools 3 and 4, and any index outside 0..8, give null, which both callers check.
            default: return null;
        }
    }

    /** The amount of a tool: the alpha its effect layer is drawn with; 0 for no tool. */
    public final float getValue(int tool) {
        if (tool == 3) {
            return blur.amount;
        }
        if (tool == 4) {
            return sepia.amount;
        }
        BrushSettings block = settingsOf(tool);
        return block != null ? block.amount : 0f;
    }

    /**
     * The toggle of a tool, or -1 for a tool without one (grayscale, or no tool), which makes
     * the button row hide its toggle button.
     */
    public final int getToggle(int tool) {
        if (tool == 3) {
            return blur.toggle;
        }
        if (tool == 4) {
            return sepia.toggle;
        }
        // Grayscale (2) has a block, but it is treated as having no toggle and reports -1.
        BrushSettings block = tool != 2 ? settingsOf(tool) : null;
        return block != null ? block.toggle : -1;
    }
}
