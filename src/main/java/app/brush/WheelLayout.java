/*
 * Frame of brush previews with entrance animations. setMode sets mode and subMode, resets angle,
 * and adds the previews: four, or two in mode 3 and three in mode 4, with item 0 drawn by a
 * different brush. layoutItems places them for the current mode and then sizes the frame.
 * startEntrance schedules a DelayedAnimation per item, passing mode as its kind and subMode (or 3
 * for the first item) as its flags. startIntro schedules a FadeAnimation on the whole frame.
 */
package app.brush;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Random;

import app.anim.ActionTask;
import metrics.Dimens;
import app.image.AppUtils;
import brush.Brush;
import app.ui.ColorScheme;
import app.ui.ShapePreviewView2;
import app.ui.ShapeView;

/**
 * Frame holding a set of brush previews. {@link #setMode(int)} creates the
 * previews for a mode, {@link #layoutItems(int, int)} arranges them and
 * {@link #startEntrance(WheelLayout)} plays their entrance animation.
 */
public final class WheelLayout extends FrameLayout implements Animatable {

    public Context context = null;
    public ColorScheme palette = new ColorScheme();
    /**
     * Index equals each preview's tag; item 0 is the main preview and the others are placed around
     * it.
     */
    public final ArrayList items = new ArrayList();
    /**
     * Set by startEntrance in mode 2 and read by item animations whose flag bit 2 is set.
     */
    public float angle = 0;
    public int mode = 0;
    /**
     * Passed as animation flags. Example: mode 2 gives 3, which sets both the randomised shrink
     * and the relative rotation.
     */
    public int subMode = 0;

    public WheelLayout(Context ctx) {
        super(ctx);
        context = ctx;
    }

    public static void startEntrance(WheelLayout hld) {
        // Does nothing when there are no items. The first item always runs with flags 3 after 600;
        // the others follow per mode.
        if (hld.items.size() > 0) {
            View first = (View) hld.items.get(0);
            DelayedAnimation dummy = new DelayedAnimation(hld, first, hld.mode, 3, 0);
            ActionTask.runDelayed(600, dummy);

            switch (hld.mode) {
                case 2:
                    // Picks 45, 30, 15, 0, -15 or -30, with 0 replaced by 90. This happens before
                    // the delayed animations build their rotation from it.
                    hld.angle = 45f - (new Random().nextInt(6)) * 15;
                    if (hld.angle == 0) hld.angle = 90;
                    for (int i = 1; i < hld.items.size(); i++) {
                        View child = (View) hld.items.get(i);
                        DelayedAnimation anim = new DelayedAnimation(hld, child, hld.mode, hld.subMode, 2);
                        // The first argument grows by 200 per item, staggering the items.
                        ActionTask.startDelayed(200 * i, 600, anim);
                    }
                    break;
                case 3:
                case 4:
                    for (int i = 1; i < hld.items.size(); i++) {
                        View child = (View) hld.items.get(i);
                        DelayedAnimation anim = new DelayedAnimation(hld, child, hld.mode, hld.subMode, 3);
                        // Every other item gets the same 200, so they are not staggered.
                        ActionTask.startDelayed(200, 600, anim);
                    }
                    break;
                default:
                    for (int i = 1; i < hld.items.size(); i++) {
                        View child = (View) hld.items.get(i);
                        DelayedAnimation anim = new DelayedAnimation(hld, child, hld.mode, hld.subMode, 1);
                        ActionTask.startDelayed(200 * i, 600, anim);
                    }
                    break;
            }
        }
    }

    @Override
    public final void startIntro() {
        try {
            // Any exception while scheduling the fade is dropped.
            FadeAnimation anim = new FadeAnimation(this, 2);
            ActionTask.runDelayed(300, anim);
        } catch (Exception e) {
            // ignored
        }
    }

    public final void setPalette(ColorScheme c) {
        palette = c;
        setBackgroundColor(0);
        // Recolours the previews that already exist with the new accent colour.
        for (ShapeView iv : (ArrayList<ShapeView>) items) {
            iv.setUniformColor(palette.accentColor, true);
        }
    }

    /**
     * Maps mode to subMode: 1 gives 1, 2 gives 3, 3 and 4 give 2, and any other mode gives 0.
     */
    public final void setMode(int newMode) {
        mode = newMode;
        angle = 0;

        switch (newMode) {
            case 1: subMode = 1; break;
            case 2: subMode = 3; break;
            case 3:
            case 4: subMode = 2; break;
            default: subMode = 0; break;
        }

        int strokeSize = (int) (Dimens.strokeWidth * 2.0f);
        int panelW = Dimens.wheelSize;
        // Each preview starts at 80% of the panel width, centred. Example: a panel of 200 gives
        // 160 with an offset of 20.
        int wheelSize = (int) (panelW * 0.8f);
        int offset = (int) ((panelW - wheelSize) * 0.5f);
        int count = 4;
        int pen = 21004;

        if (newMode == 3) {
            pen = 21504;
            count = 2;
        } else if (newMode == 4) {
            pen = 21504;
            count = 3;
        }

        for (int i = 0; i < count; i++) {
            ShapePreviewView2 iv = new ShapePreviewView2(context);
            iv.setTag(Integer.valueOf(i));
            Brush p = null;
            // Item 0 always uses its own brush; the others use pen, which changes with mode.
            if (i != 0) {
                p = new Brush(0, pen, 0.9f, palette.accentColor, 0, strokeSize, 0, 1.1f, 0.625f, 2);
            } else {
                p = new Brush(0, 1001, 0.8f, palette.accentColor, 0, strokeSize, 180, 0, 0, 2);
            }
            p.fillColor = palette.accentColor;
            p.style = 0;
            iv.setShapeData(p);

            // These starting params hold until layoutItems sets each box.
            iv.setLayoutParams(AppUtils.createLinearParams(offset, offset, wheelSize, wheelSize));
            items.add(iv);
            AppUtils.addChildView(this, iv);
        }
    }

    public final void layoutItems(int width, int height) {
        float panelW = Dimens.wheelSize;
        // Item size is half the panel width regardless of the width passed in.
        int itemSize = (int) (panelW * 0.5f);
        int half = (int) (itemSize * 0.5f);

        switch (mode) {
            case 1:
            case 2: // main item bottom-left, the others on an arc around the centre
                if (items.size() > 0) {
                    ShapeView mainIv = (ShapeView) items.get(0);
                    // Both coordinates come from width, placing the main item's centre at 25%
                    // across and 75% down.
                    float centerX = width * 0.25f - half;
                    float centerY = width * 0.75f - half;
                    AppUtils.setLayoutBox(mainIv, (int) centerX, (int) centerY, itemSize, itemSize);
                    float radius = width * 0.2f;
                    float startAngle = -90;
                    float step = 135;
                    float cx = width * 0.55f;
                    float cy = width * 0.45f;
                    // Remaining items sit on a circle of radius 0.2w around (0.55w, 0.45w), from
                    // -90 degrees in steps of 135. Example: w 400 puts the centres of items 1, 2
                    // and 3 at (220, 100), about (277, 237) and (140, 180).
                    for (int i = 1; i < items.size(); i++) {
                        ShapeView item = (ShapeView) items.get(i);
                        double rad = startAngle * Math.PI / 180;
                        float x = (float) Math.cos(rad) * radius + cx - half;
                        float y = (float) Math.sin(rad) * radius + cy - half;
                        AppUtils.setLayoutBox(item, (int) x, (int) y, itemSize, itemSize);
                        item.invalidate();
                        startAngle += step;
                    }
                }
                break;
            case 3:
            case 4:
                if (items.size() > 0) {
                    float ratio = 0.4f;
                    int mainSize = (int) (panelW * ratio);
                    ShapeView mainIv = (ShapeView) items.get(0);
                    float midX = width * 0.5f;
                    // The same offset serves as x and y, so the main box, 40% of the panel, is
                    // centred on the diagonal.
                    int offset = (int) (midX - (int) (mainSize * 0.5f));
                    AppUtils.setLayoutBox(mainIv, offset, offset, mainSize, mainSize);
                    for (int i = 1; i < items.size(); i++) {
                        ShapeView item = (ShapeView) items.get(i);
                        // Every other item gets the same centred box, stacked over the rest.
                        int x = (int) (midX - half);
                        AppUtils.setLayoutBox(item, x, x, itemSize, itemSize);
                    }
                }
                break;
        }
        // The frame is sized only after its children are placed.
        AppUtils.setSize(this, width, height);
    }
}
