package app.fireworks;

import android.graphics.Point;
import android.graphics.PointF;

import app.core.EditCanvasView;
import app.image.AppUtils;
import app.settings.BrushParams;
import app.settings.ShellSpec;

import java.util.Random;

public final class StrokeDrawer {
    // Fills the shape slot and size weight tables that each spawned point picks from
    public static void fillSampleTables(int[] arrIdx, float[] arrW, int[] countOut) {
        // The count slot is set before the copies so a caller sees 10 even if a copy fails part
        // way.
        countOut[0] = 10;
        int[] tmpIdx;
        float[] tmpW;
        tmpIdx = new int[] {11, 11, 11, 11, 11, 12, 12, 12, 12, 12};
        // This weight table holds 12 entries but only the first 10 are copied, so the last two are
        // never read.
        tmpW = new float[] {0.8F, 0.8F, 1.0F, 1.0F, 1.0F, 1.25F, 0.8F, 0.8F, 1.0F, 1.0F, 1.0F, 1.25F};
        // Both tables copy 10 entries, which matches the 10-slot arrays that drawStroke allocates.
        int lengthToCopy = Math.min(10, 10);
        // Copy failures are swallowed, so a short destination keeps whatever it held before and
        // the count still reports 10.
        try { System.arraycopy(tmpIdx, 0, arrIdx, 0, lengthToCopy); } catch (Exception ignored) {}
        try { System.arraycopy(tmpW, 0, arrW, 0, lengthToCopy); } catch (Exception ignored) {}
        countOut[0] = lengthToCopy;
    }
    public BrushParams cb;
    public SmudgeBrush smudgeBrush;
    public PixelBrush pixelBrush;
    public FireworkRenderer brushEngine;
    public EditCanvasView canvasHelper;
    public final Point tmpPoint = new Point();

    public StrokeDrawer() {
        this.cb = null;
        this.smudgeBrush = null;
        this.pixelBrush = null;
        this.brushEngine = null;
        this.canvasHelper = null;
    }

    /**
     * Draws one stamp at p0 and then scatters layer0.count extra stamps around a cursor derived
     * from p1, pAlt or pDir. When layer1 is non-null, each scattered point recurses with layer1
     * and a null second layer, so the nesting stops after one level. Changes to cb and
     * brushEngine.defaultShape are undone at the end.
     */
    public final void drawStroke(PointF p0, PointF p1, PointF pAlt, PointF pDir,
                            float angleAltV, CanvasLayer layer0, CanvasLayer layer1,
                            boolean fastMode) {
        Random rng = new Random();
        int[] sampleCountRef = new int[1];
        // The mirror flag chooses the smudge path instead of the pixel path for every draw in this
        // call.
        boolean substituteMode = layer0.mirror;
        float smudgeAlpha = this.canvasHelper.getLayerAlpha(0);
        int pointCount = layer0.count;
        int[] sampleIdx = new int[10];
        float[] pixelBrushWeights = new float[10];
        fillSampleTables(sampleIdx, pixelBrushWeights, sampleCountRef);
        int sampleCount = sampleCountRef[0];
        // Every entry is filled before use, because variant 1 reads pointArr[pi] for all of the
        // points.
        PointF[] pointArr = new PointF[pointCount];
        for (int i = 0; i < pointCount; ++i) {
            pointArr[i] = new PointF();
        }
        float dxPattern[] = {0.3533864F, 0.9458465F, 0.2545185F, 0.0722274F, -0.2184048F, -0.9458466F, -0.4118196F, -0.7014316F, -0.0584332F, 0.467699F};
        float dyPattern[] = {-0.1966525F, 0.1436635F, 0.2684843F, 0.9302737F, 0.3181905F, 0.3424884F, -0.1162262F, -0.8073931F, -0.4344167F, -0.9302736F};
        int worldX = (int) p0.x;
        int worldY = (int) p0.y;
        int formBackup = this.cb.shapeIndex;
        int sampleBackup = this.cb.samples;
        // This writes back the value just read, so the first stamp uses the caller's own shape
        // index.
        this.cb.shapeIndex = formBackup;
        int spawnCount;
        if (substituteMode) {
            spawnCount = this.brushEngine.drawFireworkAlt(
            this.cb,
            this.smudgeBrush,
            smudgeAlpha,
            0.5F,
            sampleBackup,
            fastMode);
            if (0 < spawnCount) {
                this.smudgeBrush.applyToLayers(worldX, worldY);
            }
        } else {
            spawnCount = this.brushEngine.drawFirework(this.cb, this.pixelBrush, smudgeAlpha, 0.5F, sampleBackup, fastMode);
            if (0 < spawnCount) {
                this.pixelBrush.applyToLayers(worldX, worldY);
            }
        }
        sampleCountRef[0] = spawnCount;
        // A positive jitter replaces the first stamp's count as the step length. For example, a
        // jitter of 2.7 gives a step of 2.
        int advanced = 0.0F < layer0.jitter ? (int) layer0.jitter : spawnCount;
        PointF cursor = new PointF();
        cursor.set(p1);
        float advF = advanced;
        float addYa = (float) Math.sin((double) angleAltV);
        float addXa = (float) Math.cos((double) angleAltV);
        // This snapshot of cb is used for per-point flow scaling and for the final restore.
        BrushParams tip = new BrushParams();
        tip.copyFrom(this.cb);
        ShellSpec updatedShape = this.brushEngine.defaultShape;
        // For example, with advF 10 and alpha 0.8 the result is 10*0.8*0.175 = 1.4. Anything at or
        // below 1 is clamped to 1 before scaling.
        float radValue = advF * smudgeAlpha * 0.25F * 0.7F;
        float sizeScale = (radValue <= 1.0F ? 1.0F : radValue) * layer0.scale;
        float hloss = layer0.hardness;
        int shapeMask = layer0.shape;
        // A shape value of 0 falls back to index 3.
        int shapeIndex = shapeMask != 0 ? shapeMask : 3;
        this.cb.steps = layer0.steps;
        this.cb.flowRate *= layer0.opacity;
        if (0.0F < layer0.angleJitter) {
            // This picks one of 45, 30, 15, 0, -15 or -30 degrees.
            float alt = 45.0F - rng.nextInt(6) * 15.0F;
            this.cb.angle = AppUtils.normalizeAngle(this.cb.angle + alt);
            shapeIndex = 0;
        }
        // The result is discarded, but the call still advances the generator.
        rng.nextInt(360);
        switch (layer0.mode) {
            case 1:
                if (pAlt != null) {
                    cursor.set(pAlt);
                } else {
                    // The distance is truncated to an int, so a gap under 1 falls through to the
                    // spacing-based offset.
                    int xdir = (int) AppUtils.distance(pDir.x, pDir.y, p1.x, p1.y);
                    if (0 != xdir) {
                        cursor.x += addXa * (float) ((int) (0.5F * xdir));
                        cursor.y += addYa * (float) ((int) (0.5F * xdir));
                    } else {
                        cursor.set(p1);
                        cursor.x += addXa * (advF * layer0.spacing);
                        cursor.y += addYa * (advF * layer0.spacing);
                    }
                }
                break;
            case 2:
                cursor.set(p1);
                break;
            default:
                cursor.set(p1);
                cursor.x += addXa * (advF * layer0.spacing);
                cursor.y += addYa * (advF * layer0.spacing);
                break;
        }
        float radVar = advF * layer0.radius;
        // Random odd starting index into the spread pattern
        int rotIndex = rng.nextInt(10);
        int step0, step1;
        if (pointCount <= 3) {
            // Adding (i+1)%2 makes the index odd. An input of 9 becomes 9, but an input of 8 also
            // becomes 9, so the start is always in 1..9.
            rotIndex = (rotIndex + 1) % 2 + rotIndex;
            step0 = 1;
            step1 = 2;
        } else {
            rotIndex = (rotIndex + 1) % 2 + rotIndex;
            step0 = 2;
            step1 = 1;
        }
        PointF spawnPos = new PointF();
        for (int s = 0; s < pointCount; ++s) {
            spawnPos.x = cursor.x + dxPattern[rotIndex] * radVar;
            spawnPos.y = cursor.y + dyPattern[rotIndex] * radVar;
            // Each step moves 3 or 4 slots. One subtraction of 10 is enough because the index
            // stays below 10+4.
            rotIndex += step1 + step0 + rng.nextInt(2);
            if (10 <= rotIndex) {
                rotIndex -= 10;
            }
            // Each point picks a shape slot and its size weight using the same index, so the two
            // tables stay paired.
            int si = rng.nextInt(sampleCount);
            int shapeSlot = sampleIdx[si];
            this.cb.size = sizeScale * pixelBrushWeights[si];
            ShellSpec formLib[][] = this.brushEngine.shapes;
            this.brushEngine.defaultShape = formLib[0][shapeSlot];
            if (null == layer1) {
                if (layer0.variant != 1) {
                    float alt = layer0.opacity;
                    if (alt < 1.0) {
                        // Opacity below 1 gets up to +0.24 of random boost, scaled from the
                        // snapshot flow, not the current one.
                        alt += (float) rng.nextInt(25) * 0.01F;
                        this.cb.flowRate = alt * tip.flowRate;
                    }
                    // In this branch every point reuses slot 0 and is drawn at once. Only variant
                    // 1 collects all of the points.
                    PointF firstPoint = pointArr[0];
                    firstPoint.x = spawnPos.x;
                    firstPoint.y = spawnPos.y;
                    worldX = (int) spawnPos.x;
                    worldY = (int) spawnPos.y;
                    this.cb.shapeIndex = shapeIndex;
                    int drawn;
                    if (substituteMode) {
                        drawn = this.brushEngine.drawFireworkAlt(
                        this.cb, this.smudgeBrush, smudgeAlpha, hloss, 64, true);
                        if (0 < drawn) {
                            this.smudgeBrush.applyToLayers(worldX, worldY);
                        }
                    } else {
                        drawn = this.brushEngine.drawFirework(
                        this.cb, this.pixelBrush, smudgeAlpha, hloss, 64, true);
                        if (0 < drawn) {
                            this.pixelBrush.applyToLayers(worldX, worldY);
                        }
                    }
                    sampleCountRef[0] = drawn;
                } else {
                    PointF slotPoint = pointArr[s];
                    slotPoint.x = spawnPos.x;
                    slotPoint.y = spawnPos.y;
                }
            } else {
                PointF pivot = new PointF();
                pivot.x = spawnPos.x;
                pivot.y = spawnPos.y;
                // The recursion passes the pivot as both p0 and p1 and forces fastMode on.
                this.drawStroke(pivot, pivot, pAlt, pDir, angleAltV, layer1, null, true);
            }
        }
        // Variant 1 draws once and stamps every collected point
        if (1 == layer0.variant) {
            float alt = layer0.opacity;
            if (alt < 1.0) {
                alt += (float) rng.nextInt(25) * 0.01F;
                this.cb.flowRate = alt * tip.flowRate;
            }
            this.cb.shapeIndex = shapeIndex;
            int drawn;
            if (substituteMode) {
                drawn = this.brushEngine.drawFireworkAlt(
                this.cb,
                this.smudgeBrush,
                smudgeAlpha,
                hloss,
                64,
                true);
                if (0 < drawn) {
                    int pi;
                    for (pi = 0; pi < pointCount; ++pi) {
                        PointF point = pointArr[pi];
                        this.smudgeBrush.applyToLayers((int) point.x, (int) point.y);
                    }
                }
            } else {
                drawn = this.brushEngine.drawFirework(
                this.cb,
                this.pixelBrush,
                smudgeAlpha,
                hloss,
                64,
                true);
                if (0 < drawn) {
                    int pi;
                    for (pi = 0; pi < pointCount; ++pi) {
                        PointF point = pointArr[pi];
                        this.pixelBrush.applyToLayers((int) point.x, (int) point.y);
                    }
                }
            }
            sampleCountRef[0] = drawn;
        }
        // Restore the settings changed for this stroke
        this.cb.copyFrom(tip);
        // The shape is restored separately because copyFrom covers cb but not the engine's default
        // shape.
        this.brushEngine.defaultShape = updatedShape;
    }

    /**
     * Builds a three-point, mode-1 layer whose spread radius grows with maxSize - 4*size. For
     * example, a value of 10 gives radAlt 0.725, which is capped at 0.8.
     */
    public final void strokeLine(PointF p0, PointF p1, PointF p2, float angleAltV, boolean fastMode) {
        CanvasLayer layer = new CanvasLayer();
        float scaledSize = this.cb.maxSize - this.cb.size * 4.0F;
        float radAlt;
        float radius;
        if (scaledSize < 0.0F) {
            radius = radAlt = 0.5F;
        } else {
            radius = 0.625F;
            radAlt = 0.625F + 0.01F * scaledSize;
            if (0.8F < radAlt) {
                radAlt = 0.8F;
            }
        }
        layer.mode = 1;
        layer.spacing = radius;
        layer.jitter = 0.0F;
        layer.scale = 1.0F;
        layer.radius = 0.35F * radAlt;
        layer.count = 3;
        // Styles 1, 3 and 4 use shape 1, and all others use shape 3.
        layer.shape = this.cb.style != 1
                && this.cb.style != 3
                && this.cb.style != 4 ? 3 : 1;
        layer.opacity = 1.0F;
        layer.variant = 0;
        layer.hardness = 0.75F;
        layer.steps = 2;
        // When fastMode is true, the stroke is drawn through the smudge path.
        layer.mirror = fastMode;
        if (this.cb.orderChoice == 2) {
            layer.angleJitter = 15.0F;
        }
        this.drawStroke(p0, p0, p1, p2, angleAltV, layer, null, false);
    }
}
