/*
 * A modal popup: a dimmed full-size backdrop with a centred rounded container that holds a title,
 * a scrolling column of selectable rows and a close button. addRow appends a LabeledItemLayout row
 * tagged with its index, layoutPanel sizes and places the container and its parts from the screen
 * size, and highlightRow moves the stroked highlight between rows. Taps on the backdrop or the
 * close button report -1 to the listener, which must be a ToolPanelView; row taps only move the
 * highlight. setColors supplies the backdrop and container backgrounds.
 */
package app.brush;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.eltabex.android.glittereditor.R;

import app.image.AppUtils;
import metrics.Dimens;
import app.ui.ColorScheme;
import app.ui.LabeledItemLayout;
import app.ui.VerticalScrollContainer;

/*
 * ポップアップパネル
 */
public final class PopupPanel extends FrameLayout implements View.OnClickListener {
    /*
     * ポップアップ呼び出し元
     */
    public PopupResultListener listener = null;

    /*
     * 配色
     */
    public ColorScheme colors = new ColorScheme();

    /*
     * タイトルラベル
     */
    public TextView titleView = null;

    /*
     * 値ラベル
     */
    public TextView valueView = null;

    /*
     * サブタイトルラベル
     */
    public TextView subtitleView = null;

    /*
     * コンテナ
     */
    public FrameLayout container = null;

    /*
     * 閉じるボタン
     */
    public Button closeButton = null;

    /*
     * フッター
     */
    public VerticalScrollContainer footer = null;

    /*
     * 値ボタン
     */
    public final ArrayList rows = new ArrayList();

    /*
     * 選択中のインデックス
     */
    public int selectedIndex = -1;

    /*
     * コンストラクタ
     */
    public PopupPanel(Context context) {
        super(context);
        int sz = Dimens.unit;
        int pad = Dimens.padding;
        // The panel listens for its own clicks, so a tap on the dimmed area outside the container
        // reports result -1.
        setOnClickListener(this);
        setSoundEffectsEnabled(false);

        // コンテナを作成
        FrameLayout c = new FrameLayout(context);
        // The container is clickable but onClick ignores it, so taps inside the box that miss a
        // child never reach the backdrop handler.
        c.setOnClickListener(this);
        c.setSoundEffectsEnabled(false);
        container = c;

        // タイトルラベルを作成
        TextView title = AppUtils.createTextLabel(0xFF555555, context, "");
        title.setLayoutParams(AppUtils.createFrameParams(0, 0, -1, sz));
        titleView = title;

        // 値ラベルを作成
        TextView label = AppUtils.createLabel(0xFFFFFFFF, 0xFF555555, context, "");
        label.setLayoutParams(AppUtils.createFrameParams(0, 0, -1, sz));
        label.setPadding(pad, 0, pad, 0);
        valueView = label;

        // サブタイトルラベルを作成
        label = new TextView(context);
        label.setBackgroundColor(0x00000000);
        label.setTag(-1);
        label.setTextColor(0xFF555555);
        label.setText("");
        label.setGravity(Gravity.START);
        label.setTextSize(10);
        label.setLayoutParams(AppUtils.createFrameParams(0, 0, -1, sz));
        label.setPadding(pad, 0, pad, 0);
        subtitleView = label;

        // スクロールビューを作成
        footer = new VerticalScrollContainer(context);

        // 閉じるボタンを作成
        Button btn = new Button(context);
        // Tag -1 identifies the close button in onClick.
        btn.setTag(-1);
        btn.setTextColor(0xFFFF7F7F);
        btn.setBackgroundColor(Dimens.defaultScheme.backgroundColor);
        btn.setTextSize(18);
        btn.setGravity(Gravity.CENTER);
        btn.setLayoutParams(new LinearLayout.LayoutParams(-1, sz));
        btn.setText(getResources().getString(R.string.close));
        btn.setOnClickListener(this);
        btn.setSoundEffectsEnabled(false);
        closeButton = btn;

        // ビューを登録
        AppUtils.addChildView(footer.column, valueView);
        AppUtils.addChildView(c, titleView);
        AppUtils.addChildView(c, footer);
        AppUtils.addChildView(c, closeButton);
        AppUtils.addChildView(this, c);
    }

    /*
     * 行を選択
     */
    public void highlightRow(int old, int current) {
        LinearLayout oldRow = null;
        LinearLayout newRow = null;

        // 選択色を設定
        ArrayList selection = this.rows;
        // Out-of-range indexes are ignored, so -1 can be passed on either side, e.g.
        // highlightRow(-1, 0) for a first selection.
        if (old >= 0 && old < selection.size()) {
            oldRow = (LinearLayout) selection.get(old);
        }
        if (current >= 0 && current < selection.size()) {
            newRow = (LinearLayout) selection.get(current);
        }
        if (oldRow != null) {
            oldRow.setBackgroundColor(0x00000000);
        }
        if (newRow != null) {
            newRow.setBackground(AppUtils.createStrokedDrawable(0, 0, Dimens.radius * 2, colors.pressedBackgroundColor));

            // アニメーション再生に対応
            if (newRow instanceof LabeledItemLayout) {
                LabeledItemLayout item = (LabeledItemLayout) newRow;
                if (item.content instanceof Animatable) {
                    (((Animatable) item.content)).startIntro();
                }
            }
        }
        // selectedIndex takes current even when it is out of range.
        selectedIndex = current;
    }

    /*
     * ボタンを追加
     */
    public void addRow(FrameLayout target, String label) {
        // Width is read from the container's current size, so it depends on whether layoutPanel
        // has already sized the container.
        int w = AppUtils.getViewWidth(container);
        int sz = Dimens.unit;
        int rowH = (int) (sz * 1.75f);
        int pad = Dimens.padding;
        int pad2 = pad >> 1;

        // 値をコレクション
        ArrayList selection = this.rows;
        LinearLayout column = footer.column;
        int rowWidth = w - (pad << 1);
        // Rows are inset by one padding on each side; w 600 and pad 16 give rowWidth 568 and
        // rowOffset 16. Row height is 1.75 units, e.g. 175 for a unit of 100.
        int rowOffset = (int) ((w - rowWidth) * 0.5f);

        // 値ボタンを作成
        Context ctx = getContext();
        LabeledItemLayout row = LabeledItemLayout.create(ctx, target, label, rowWidth, rowH, rowOffset, pad);
        // The tag is the row's index in rows, read back in onClick to highlight that row.
        row.setTag(selection.size());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.label.setBackgroundColor(0x00000000);
        row.label.setTextColor(0xFF555555);
        row.setOnClickListener(this);
        row.setSoundEffectsEnabled(false);

        // ラベルの設定
        TextView tv = row.label;
        tv.setTextSize(14);
        tv.setPadding(pad2, pad2, pad2, pad2);
        selection.add(row);

        // レイアウトへ挿入
        AppUtils.addChildView(column, row);
        // The same subtitleView is added after every row; addChildView takes it off first, so it
        // moves below the newest row.
        AppUtils.addChildView(column, subtitleView);
    }

    /*
     * 配色を適用
     */
    public void setColors(ColorScheme colors) {
        this.colors = colors;
        // The scheme's RGB is kept but alpha is forced to 0xCC, about 80% opaque, to dim the
        // backdrop.
        setBackgroundColor(0xCC000000 | (colors.backgroundColor & 0xFFFFFF));
        container.setBackground(AppUtils.createRoundedDrawable(Dimens.cornerRadius, 0xffffffff));
        footer.setBackgroundColor(0x00000000);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setBackgroundColor(this.colors.pressedBackgroundColor);
    }

    /*
     * レイアウトを更新
     */
    public void layoutPanel(int w, int h) {
        float density = Dimens.density;
        // The panel is 320 × 480 density units, capped at 80% of each screen side. At density 3 on
        // a 1080 × 1920 screen, 960 × 1440 becomes 864 × 1440, placed at (108, 240).
        int pW = (int) (320.0f * density);
        int pH = (int) (480.0f * density);
        int maxW = (int) (w * 0.8f);
        int maxH;

        if (maxW < pW) {
            pW = maxW;
        }
        maxH = (int) (h * 0.8f);
        if (maxH < pH) {
            pH = maxH;
        }
        int px = (int) ((w - pW) * 0.5f);
        int py = (int) ((h - pH) * 0.5f);

        // コンテナを配置
        AppUtils.setLayoutBox(container, px, py, pW, pH);

        // タイトルを配置
        AppUtils.setTopMargin(titleView, 0);
        // The footer starts just below the title, at the title's current height.
        int top = AppUtils.getViewHeight(titleView) + 0;

        // 値ラベルを配置
        AppUtils.setTopMargin(valueView, 0);

        // サブタイトルを配置
        AppUtils.setTopMargin(subtitleView, AppUtils.getViewHeight(subtitleView) >> 1);

        // スクロールビューと閉じるボタンを配置
        int scrollH = pH - (AppUtils.getViewHeight(closeButton) + top);
        AppUtils.setLayoutBox(footer, 0, top, pW, scrollH);
        AppUtils.setTopMargin(closeButton, top + scrollH);
    }

    /*
     * クリックイベントの処理
     */
    @Override
    public void onClick(View clicked) {
        // Clicks on disabled views are ignored.
        if (!clicked.isEnabled()) {
            return;
        }
        if (clicked == container) {
            // コンテナをタップ
            return;
        } else if (clicked == this) {
            // 背景をタップした場合
            if (listener != null) {
                ((ToolPanelView) listener).onPopupResult(this, -1);
            }
            return;
        }

        // インデックスを保持
        int idx = (Integer) clicked.getTag();
        // The close button's tag is -1, so it reports the same result as a backdrop tap.
        if (idx == -1) {
            // 閉じるボタンをタップした場合
            if (listener != null) {
                ((ToolPanelView) listener).onPopupResult(this, (Integer) clicked.getTag());
            }
            return;
        }

        // 選択行を更新
        highlightRow(selectedIndex, idx);
    }
}
