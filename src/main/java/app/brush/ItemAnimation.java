/*
 * Builds the entrance animators for one item of a WheelLayout. collectAnimators passes the target
 * to animateView, which adds scale, optional rotation and alpha animators, all lasting 300,
 * through ActionTask.addAnimator. kind selects the offsets from the item's tag. Flag bits decide
 * the rest: 1 randomises the end scale, 2 rotates relative to the owner's angle, and 4 rotates to
 * a random step.
 */
package app.brush;

import android.view.View;

import java.util.ArrayList;
import java.util.Random;

import app.anim.ActionTask;
import app.settings.GameSettings;

/**
 * Builds the scale, rotation and alpha animators for one item of a
 * {@link WheelLayout}.
 */
public abstract class ItemAnimation extends ActionTask {

    /**
     * Its angle is read only when flag bit 2 is set.
     */
    public final WheelLayout owner;
    public View target = null;
    public int flags = 0;
    public int kind = 0;

    public ItemAnimation(WheelLayout owner, View target, int kind, int flags) {
        this.owner = owner;
        this.target = target;
        this.kind = kind;
        this.flags = flags;
    }

    @Override
    public final void collectAnimators(ArrayList anims) {
        // Any exception while building, such as a view without an Integer tag, is dropped;
        // animators already added stay in the list.
        try {
            animateView(target, anims);
        } catch (Exception e) {
            // ignored
        }
    }

    public final void animateView(View targetView, ArrayList animators) {
        Random random = new Random();
        int scaleRange = 25;
        float speed = 2.5f;
        int angleRange = 1;
        String prop1 = "scaleX";
        String prop2 = "scaleY";

        int duration = 300;
        float angleOffset = 0;
        boolean useDefaults = true;

        // For kind 3, items with a nonzero tag keep scale range 25, base 2.5 and angle range 1,
        // with an offset of -15; tag 0 falls through to the defaults.
        if (kind == 3) {
            if (((Integer) targetView.getTag()).intValue() != 0) {
                angleOffset = -15.0f;
                useDefaults = false;
            }
        } else if (kind == 4) {
            // For kind 4, item 1 is held 10 up and item 2 is held 10 down, since each translation
            // starts and ends at the same value; other tags use the defaults.
            int index = ((Integer) targetView.getTag()).intValue();
            if (index == 1) {
                ActionTask.addAnimator(animators, targetView, "translationY", -10.0f, -10.0f, duration);
                angleOffset = -15.0f;
                useDefaults = false;
            } else if (index == 2) {
                ActionTask.addAnimator(animators, targetView, "translationY", 10.0f, 10.0f, duration);
                angleOffset = -10.0f;
                useDefaults = false;
            }
        }
        // The defaults are offset 30, scale range 50, base 1.25 and angle range 60.
        if (useDefaults) {
            angleOffset = 30.0f;
            scaleRange = 50;
            speed = 1.25f;
            angleRange = 60;
        }

        // The start scale is the base plus 0 to range-1 hundredths. Example: the defaults give
        // 1.25 to 1.74.
        float startScale = random.nextInt(scaleRange) * 0.01f + speed;
        // Optional randomised inward shrink
        float endScale = (flags & 1) != 0 ? speed - random.nextInt(scaleRange) * 0.01f : speed;

        ActionTask.addAnimator(animators, targetView, prop1, startScale, endScale, duration);
        ActionTask.addAnimator(animators, targetView, prop2, startScale, endScale, duration);

        if ((flags & 2) != 0) {
            float ownerAngle = owner.angle;
            // Rotates to the offset minus the owner's angle, or minus a random 0 to angleRange-1
            // when the angle is 0. Example: offset 30 and angle 45 give -15.
            ActionTask.addAnimator(animators, targetView, "rotation", 0.0f,
                    angleOffset - (ownerAngle == 0.0f ? random.nextInt(angleRange) : ownerAngle), duration);
        }
        if ((flags & 4) != 0) {
            // Bit 4 adds a second rotation animator, so bits 2 and 4 together produce two rotation
            // animators.
            float rot = GameSettings.angleForStep(random.nextInt(8));
            ActionTask.addAnimator(animators, targetView, "rotation", 0.0f, rot, duration);
        }

        // Every item also fades in from fully transparent.
        ActionTask.addAnimator(animators, targetView, "alpha", 0.0f, 1.0f, duration);
    }
}
