package app.brush;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;

import app.anim.ActionTask;

import app.image.AppUtils;
import metrics.Dimens;
import brush.Brush;
import app.ui.ColorScheme;
import app.ui.GlowShapeView;
import app.ui.ShapeView;

/*
 * リズムレイアウト
 */
public final class OrbitLayout extends FrameLayout implements Animatable {
    /*
     * 配色
     */
    public ColorScheme colors = new ColorScheme();

    /*
     * アイテムビュー
     */
    public final ArrayList items = new ArrayList();

    /*
     * フラグ
     */
    public int flags = 0;

    /*
     * コンストラクタ
     */
    public OrbitLayout(Context context) {
        super(context);
        // The radius is doubled, and the result is passed to each brush preview.
        int r = (int) (Dimens.radius * 2.0f);
        int sz = Dimens.unit;
        int itm = (int) (sz * 0.8f);
        int off = (int) ((sz - itm) * 0.5f);

        // アイテムを作成
        for (int n = 0; n < 3; ++n) {
            GlowShapeView item = new GlowShapeView(context);
            item.setTag((Integer) n);
            Brush set = new Brush(0, 1001,
                                0.8f, colors.accentColor, 0, r, 180.0f, 0.0f, 0.0f, 2);
            set.fillColor = colors.accentColor;
            set.style = 0;
            item.setShapeData(set);
            item.setLayoutParams(AppUtils.createLinearParams(off, off, itm, itm));
            items.add(item);
            AppUtils.addChildView(this, item);
        }
    }

    /*
     * イントロアニメーションを開始
     */
    @Override
    public void startIntro() {
        // フェードインアニメーションを開始
        try {
            // The fade is started with a 300ms delay. A failure is swallowed, so the intro simply
            // does not run.
            ActionTask anim = new FadeAnimation(this, 0);
            ActionTask.runDelayed(300L, anim);
        } catch (Exception e) {
        }
    }

    /*
     * 配色を適用
     */
    public void setColors(ColorScheme colors) {
        this.colors = colors;
        setBackgroundColor(0x00000000);

        // 個々のボタンの色を指定
        for (Object itemObj : items) {
            ShapeView item = (ShapeView) itemObj;
            item.setUniformColor(this.colors.accentColor, true);
        }
    }

    /*
     * アイテムを配置
     */
    public void layoutItems(int w, int h) {
        int sz = Dimens.unit;
        int item = (int) (sz * 0.5f);
        int off = (int) (item * 0.5f);
        // Items sit on a circle of radius w/4 around the point (w/2, w/2). Using w for both axes
        // assumes the layout is square.
        float rc = w * 0.5f;
        float rx = w * 0.25f;
        // Starts at -90 degrees, the top of the circle, and steps 135 degrees. Three items land at
        // -90, 45 and 180 degrees.
        float rad = -90.0f;

        // アイテムを円周上に配置
        for (int n = 0; n < items.size(); ++n) {
            ShapeView shape = (ShapeView) items.get(n);
            double dRrd = rad * Math.PI / 180.0d;
            float x = rx * (float) Math.cos(dRrd) + rc;
            float y = rx * (float) Math.sin(dRrd) + rc;

            // Each item is centred on its point by shifting it back half of its size, which is
            // half of unit times 0.5.
            AppUtils.setLayoutBox(shape, (int) (x - off), (int) (y - off), item, item);
            shape.invalidate();
            rad += 135.0f;
        }

        // サイズを設定
        AppUtils.setSize(this, w, h);
    }
}
