/*
 * An ActionTask that fades the ShapeViews of one of three layouts to transparency and then starts
 * that layout's follow-up behaviour. collectAnimators adds a 300 ms alpha-to-0 animator for each
 * ShapeView the layout holds. onFinished acts on the same layout: for an OrbitLayout it schedules
 * a staggered ItemBounceAnimation per item, for a PatternPickerView it reports selection -1 to the
 * listener, and for any other kind it starts the WheelLayout entrance.
 */
package app.brush;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.anim.ActionTask;

import app.ui.ShapeView;

/*
 * フェード
 */
public final class FadeAnimation extends ActionTask {
    /*
     * モード
     */
    public final int kind;

    /*
     * 対象レイアウト
     */
    public final ViewGroup group;

    /*
     * コンストラクタ
     */
    public FadeAnimation(ViewGroup group, int mode) {
        // Mode 0 expects an OrbitLayout, 1 a PatternPickerView, and any other value a WheelLayout. The
        // group must match the mode, or the casts fail.
        this.kind = mode; this.group = group;
    }

    /*
     * アニメーションを開始
     */
    @Override
    public void onFinished() {
        switch (kind) {
        case 0:
            // リズムアニメーションを開始
            try {
                // Any exception here, including a failed cast, is swallowed, so a mismatched group
                // produces no bounce and no crash.
                final OrbitLayout ctl = (OrbitLayout) group;

                // 移動式アニメーションを設定
                for (int i = 0; i < ctl.items.size(); ++i) {
                    View item = (View) ctl.items.get(i);
                    // Start delays grow by 200 ms per item, e.g. 0, 200 and 400 ms for three
                    // items, and each call also passes 600 ms.
                    ActionTask.startDelayed(i * 200L, 600L, new ItemBounceAnimation(ctl, item));
                }
            } catch (Exception e) {
            }
            break;

        case 1:
            // フェードアニメーションを開始
            {
                // Unlike the other cases, this one has no try block, so a group that is not a
                // PatternPickerView throws ClassCastException.
                final PatternPickerView ctl = (PatternPickerView) group;
                ShapeToolListener listener = ctl.listener;
                if (listener != null) {
                    // -1 is passed in place of a real cell index.
                    listener.onPatternSelected(ctl, -1);
                }
            }
            break;

        default:
            // スライダーノブアニメーションを開始
            try {
                final WheelLayout ctl = (WheelLayout) group;
                WheelLayout.startEntrance(ctl);
            } catch (Exception e) {
            }
            break;
        }

    }

    /*
     * アニメーションを設定
     */
    @Override
    public void collectAnimators(ArrayList items) {
        switch (kind) {
        case 0:
            // 透明度のアニメーションを設定
            {
                final OrbitLayout ctl = (OrbitLayout) group;
                // The unchecked cast expects items to hold only ShapeViews; any other element
                // throws during the loop.
                for (ShapeView item : (ArrayList<ShapeView>) ctl.items) {
                    ActionTask.addAnimator(items, item, "alpha", 0.0f, 300);
                }
            }
            break;

        case 1:
            // 個々のボタンのアニメーションを設定
            {
                final PatternPickerView ctl = (PatternPickerView) group;
                for (ShapeView btn : (ArrayList<ShapeView>) ctl.cells) {
                    ActionTask.addAnimator(items, btn, "alpha", 0.0f, 300);
                }
            }
            break;

        default:
            // ノブのアニメーションを設定
            {
                final WheelLayout ctl = (WheelLayout) group;
                for (ShapeView knob : (ArrayList<ShapeView>) ctl.items) {
                    ActionTask.addAnimator(items, knob, "alpha", 0.0f, 300);
                }
            }
            break;
        }
    }
}
