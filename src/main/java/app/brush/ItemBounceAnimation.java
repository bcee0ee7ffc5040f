/*
 * An ActionTask that pops one view of an OrbitLayout or PatternPickerView into place: a scale
 * shrinking from a random start, optional rotations and a fade from 0 to full opacity, each over
 * 300 ms. The constructor chosen fixes kind, and animateItem reads the parent's flag bits (flags
 * or patternCount) to decide which animators to add. FadeAnimation creates one of these for each
 * orbit item, with staggered delays.
 */
package app.brush;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Random;

import app.anim.ActionTask;

import app.settings.GameSettings;

/*
 * アイテムバウンス
 */
public final class ItemBounceAnimation extends ActionTask {
    /*
     * モード
     */
    public final int kind;

    /*
     * 親レイアウト
     */
    public final ViewGroup parent;

    /*
     * 対象ビュー
     */
    public View target = null;

    /*
     * コンストラクタ
     */
    public ItemBounceAnimation(OrbitLayout parent, View target) {
        // kind records which layout type parent is, so animateItem can cast it back. Mode 0 means
        // OrbitLayout and 1 means PatternPickerView.
        super();
        this.kind = 0;
        this.parent = parent;
        this.target = target;
    }

    /*
     * コンストラクタ
     */
    public ItemBounceAnimation(PatternPickerView parent, View target) {
        super();
        this.kind = 1;
        this.parent = parent;
        this.target = target;
    }

    /*
     * アニメーションを設定
     */
    @Override
    public void collectAnimators(ArrayList out) {
        // Both branches make the same call, because animateItem branches on kind itself. An
        // exception silently stops further animators, but any already added stay in out.
        switch (kind) {
        case 0:
            // アニメーションを設定
            try {
                animateItem(target, out);
            } catch (Exception e) {
            }
            break;

        default:
            // アニメーションを設定
            try {
                animateItem(target, out);
            } catch (Exception e) {
            }
            break;
        }
    }

    /*
     * アニメーションを開始
     */
    @Override
    public void onFinished() {
    }

    /*
     * アイテムをアニメーション
     */
    public final void animateItem(View item, ArrayList items) {
        // A new Random on each call gives every item its own values.
        Random rnd = new Random();
        // nextInt(50) yields 0 to 49, so the start scale ranges from 1.25 to 1.74.
        float startScale = 1.25f + (rnd.nextInt(50) * 0.01f);
        float endScale;

        switch (kind) {
        case 0:
            // 拡大縮小を設定
            {
                final OrbitLayout ctl = (OrbitLayout) parent;
                if ((ctl.flags & 1) != 0) {
                    // With bit 1 set, the end scale ranges from 0.76 to 1.25; a draw of 30 gives
                    // 0.95. Without bit 1 it settles at 1.25.
                    endScale = 1.25f - (rnd.nextInt(50) * 0.01f);
                } else {
                    endScale = 1.25f;
                }
                ActionTask.addAnimator(items, item, "scaleX", startScale, endScale, 300);
                ActionTask.addAnimator(items, item, "scaleY", startScale, endScale, 300);

                // 回転を設定
                if ((ctl.flags & 2) != 0) {
                    // Bit 2 rotates to 30 minus 0..59, that is from 30 down to -29 degrees.
                    ActionTask.addAnimator(items, item, "rotation", 0.0f, 30.0f - rnd.nextInt(60), 300);
                }

                // 回転を設定
                if ((ctl.flags & 4) != 0) {
                    // Bit 4 adds a rotation to one of eight step angles from GameSettings. When
                    // bits 2 and 4 are both set, two rotation animators target the same view.
                    ActionTask.addAnimator(items, item, "rotation", 0.0f, GameSettings.angleForStep(rnd.nextInt(8)), 300);
                }

                // フェードインを設定
                ActionTask.addAnimator(items, item, "alpha", 0.0f, 1.0f, 300);
            }
            break;

        default:
            // 拡大縮小を設定
            {
                final PatternPickerView ctl = (PatternPickerView) parent;
                // patternCount is read here as a bit mask, with bits 1, 2 and 4 meaning the same
                // as in OrbitLayout.flags.
                if ((ctl.patternCount & 1) != 0) {
                    endScale = 1.25f - (rnd.nextInt(50) * 0.01f);
                } else {
                    endScale = 1.25f;
                }
                ActionTask.addAnimator(items, item, "scaleX", startScale, endScale, 300);
                ActionTask.addAnimator(items, item, "scaleY", startScale, endScale, 300);

                // 回転を設定
                int flags = ctl.patternCount;
                if ((flags & 2) != 0) {
                    ActionTask.addAnimator(items, item, "rotation", 0.0f, 30.0f - rnd.nextInt(60), 300);
                }

                // 回転を設定
                if ((flags & 4) != 0) {
                    ActionTask.addAnimator(items, item, "rotation", 0.0f, GameSettings.angleForStep(rnd.nextInt(8)), 300);
                }

                // フェードインを設定
                ActionTask.addAnimator(items, item, "alpha", 0.0f, 1.0f, 300);
            }
            break;
        }
    }
}
