/*
 * Two-tier brush chooser: a horizontal strip of category tabs sits above a strip of brush items,
 * each in its own SnapScrollView. selectRow rebuilds the item strip from items[row] and
 * labels[row], painting the item whose Brush is selectedBrush with pressedBackgroundColor and the
 * rest with accentColor. onClick routes taps by parent: a view in topRow selects its row by tag,
 * and a view in bottomRow recolours the old and new items and records selectedColumn and
 * selectedBrush. When a listener is set, that tap also pushes the matching BrushPreset from the
 * ToolPanelView into the host MainActivity. items and labels must be assigned, with matching
 * shapes, before selectRow can rebuild anything.
 */
package app.brush;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.eltabex.android.glittereditor.MainActivity;

import app.image.AppUtils;
import metrics.Dimens;
import brush.Brush;
import app.settings.GameSettings;
import files.FileNames;
import app.ui.ColorScheme;
import app.ui.LabeledItemLayout;
import app.ui.ScrollListener;
import app.ui.ShapeView;
import app.ui.SnapScrollView;

/*
 * ブラシ選択
 */
public final class BrushPicker extends FrameLayout implements View.OnClickListener, ScrollListener {
    /*
     * イベントリスナー
     */
    public BrushPickerListener listener = null;

    /*
     * 配色
     */
    public ColorScheme colors = new ColorScheme();

    /*
     * 選択中の行
     */
    public int selectedRow = -1;

    /*
     * 選択中の列
     */
    public int selectedColumn = -1;

    /*
     * 選択中のブラシ
     */
    public Brush selectedBrush = null;

    /*
     * コンテナ
     */
    public LinearLayout container = null;

    /*
     * 上段スクロールビュー
     */
    public SnapScrollView topScroll = null;

    /*
     * 上段行
     */
    public LinearLayout topRow = null;

    /*
     * 下段スクロールビュー
     */
    public SnapScrollView bottomScroll = null;

    /*
     * 下段行
     */
    public LinearLayout bottomRow = null;

    /*
     * タブビュー
     */
    public final ArrayList tabViews = new ArrayList();

    /*
     * アイテムビュー
     */
    public final ArrayList itemViews = new ArrayList();

    /*
     * ブラシ
     */
    public Brush[][] items = null;

    /*
     * ラベル
     */
    public String[][] labels = null;

    /*
     * コンストラクタ
     */
    public BrushPicker(Context context) {
        super(context);

        float density = Dimens.density;
        // Heights are density-scaled; at density 2.0 the tab strip is 60 px and the item strip 100
        // px, and the container's 80 × density (160 px) holds exactly both.
        int tabH = (int) (30.0f * density);
        int itemH = (int) (50.0f * density);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(-1, (int) (density * 80.0f)));

        topScroll = new SnapScrollView(context);
        // Both scroll views report to this picker, but onSnapped and onScrolled are empty, so
        // snapping or scrolling never changes the selection.
        topScroll.listener = this;
        topScroll.setHorizontalScrollBarEnabled(false);
        topScroll.snapDistance = tabH;
        topScroll.setLayoutParams(new LinearLayout.LayoutParams(-1, tabH));

        topRow = new LinearLayout(context);
        topRow.setOrientation(LinearLayout.HORIZONTAL);
        topRow.setLayoutParams(new LinearLayout.LayoutParams(-1, tabH));
        AppUtils.addChildView(topScroll, topRow);

        bottomScroll = new SnapScrollView(context);
        bottomScroll.listener = this;
        bottomScroll.setHorizontalScrollBarEnabled(false);
        bottomScroll.snapDistance = itemH;
        bottomScroll.setLayoutParams(new LinearLayout.LayoutParams(-1, itemH));

        bottomRow = new LinearLayout(context);
        bottomRow.setOrientation(LinearLayout.HORIZONTAL);
        bottomRow.setLayoutParams(new LinearLayout.LayoutParams(-1, itemH));
        AppUtils.addChildView(bottomScroll, bottomRow);

        AppUtils.addChildView(container, topScroll);
        AppUtils.addChildView(container, bottomScroll);

        AppUtils.addChildView(this, container);
    }

    /*
     * スクロールのスナップ
     */
    @Override
    public void onSnapped(SnapScrollView scroll, int pos) {
    }

    /*
     * スクロール
     */
    @Override
    public void onScrolled(SnapScrollView scroll, int scrollX, boolean byUser) {
    }

    /*
     * 行選択
     */
    public void selectRow(int row, boolean scrollAnimation) {
        // 行の変化をチェック
        if (row < 0 || row >= tabViews.size() || row < 0 || row >= items.length) {
            // Each row must exist in both tabViews and items; because of short-circuiting, items
            // is only read once row is inside tabViews, so with tabViews empty every call returns
            // here.
            return;
        }

        // カテゴリ表示位置をスクロール
        TextView tabView = (TextView) tabViews.get(row);
        // The tab scroll runs before the same-row check, so tapping the already selected tab still
        // scrolls to it without rebuilding the items.
        AppUtils.scrollToView(topScroll, topRow, tabView, scrollAnimation);

        // Reselecting the current row stops here, keeping the existing item views and their
        // colours.
        if (selectedRow == row) {
            return;
        }

        // 以前の選択と色を戻す
        if (selectedRow >= 0 && selectedRow < tabViews.size()) {
            ((TextView) tabViews.get(selectedRow)).setTextColor(colors.accentColor);
        }

        // 選択色を変更
        selectedRow = row;
        // Example: moving from row 1 to row 3 resets tab 1 to accentColor and paints tab 3 with
        // pressedBackgroundColor; on the first selection the reset is skipped because selectedRow
        // is -1.
        if (selectedRow >= 0 && selectedRow < tabViews.size()) {
            ((TextView) tabViews.get(selectedRow)).setTextColor(colors.pressedBackgroundColor);
        }

        // 選択内容を更新
        SnapScrollView scroll = bottomScroll;
        ViewGroup group = bottomRow;
        ArrayList selection = itemViews;
        Brush[] shapeSets = items[selectedRow];
        // labels[selectedRow] needs at least as many entries as items[selectedRow], or
        // labelSets[index] throws for the extra brushes.
        String[] labelSets = labels[selectedRow];

        group.removeAllViews();
        selection.clear();

        Context context = getContext();
        int width = FileNames.itemWidth;
        // Every item gets the same width, FileNames.itemWidth, and the item scroll view's current
        // height.
        int height = AppUtils.getViewHeight(scroll);
        int count = shapeSets.length;
        // Labels use 1.5 × Dimens.textSize, truncated to int; a text size of 12 becomes 18.
        int labelSize = (int) (Dimens.textSize * 1.5f);

        for (int index = 0; index < count; index++) {
            ShapeView shape = new ShapeView(context);
            Brush shapeSet = shapeSets[index];
            shape.setShapeData(shapeSet);

            Context ctx = getContext();
            String text = labelSets[index];
            LabeledItemLayout item = new LabeledItemLayout(ctx);
            item.setLayoutParams(AppUtils.createLinearParams(0, 0, width, height));
            item.attachContent(shape, text, labelSize);

            TextView labelView = item.label;
            // This is an identity check, so only the exact Brush object held in selectedBrush is
            // highlighted. The colour is written into the Brush itself, so it stays on that object
            // after the strip is rebuilt.
            int color = (shapeSet == selectedBrush) ? colors.pressedBackgroundColor : colors.accentColor;
            shapeSet.fillColor = color;
            shapeSet.strokeColor = color;
            labelView.setTextColor(color);
            // The tag holds the item's index in this row; onClick reads it back as the column.
            item.setTag((Integer) index);
            item.setOnClickListener(this);
            item.setSoundEffectsEnabled(false);
            selection.add(item);
        }

        // Views are collected first and attached only after the loop, so the strip is cleared
        // again and then filled in index order.
        int itemCount = selection.size();
        group.removeAllViews();
        for (int index = 0; index < itemCount; index++) {
            group.addView((LabeledItemLayout) selection.get(index));
        }
    }

    /*
     * クリックイベント
     */
    @Override
    public void onClick(View clicked) {
        // Both tabs and items must carry an Integer tag, or the unboxing throws; tabs give a row
        // index and items a column index.
        if (clicked.getParent() == topRow) {
            selectRow((Integer) (int) (clicked.getTag()), true);
        } else if (clicked.getParent() == bottomRow) {
            int position = (int) (Integer) clicked.getTag();
            // A tap whose column lies outside the current row's brushes is ignored before any
            // state or colour changes.
            if (selectedRow < 0 || selectedRow >= items.length || position < 0 || position >= items[selectedRow].length) {
                return;
            }

            Brush brush = items[selectedRow][position];

            if (selectedBrush != null) {
                // 選択中のブラシの色を戻す
                selectedBrush.strokeColor = selectedBrush.fillColor = colors.accentColor;
            }

            // 選択中ビューの色を戻す
            int pos = selectedColumn;
            ArrayList selectedItems = itemViews;
            // selectedColumn is -1 until an item is tapped, which skips this reset.
            if (pos >= 0 && pos < selectedItems.size()) {
                LabeledItemLayout item = (LabeledItemLayout) selectedItems.get(selectedColumn);
                ((ShapeView) item.content).setUniformColor(colors.accentColor, true);
                item.setLabelColor(colors.accentColor);
            }

            // 新しい選択に更新
            selectedColumn = position;
            selectedBrush = brush;

            // Example: tapping column 2 after column 0 dims item 0 and paints item 2 with
            // pressedBackgroundColor.
            if (position >= 0 && position < selectedItems.size()) {
                LabeledItemLayout item = (LabeledItemLayout) selectedItems.get(selectedColumn);
                ((ShapeView) item.content).setUniformColor(colors.pressedBackgroundColor, true);
                item.setLabelColor(colors.pressedBackgroundColor);
            }

            // イベントリスナーへ通知
            if (listener != null) {
                int row = selectedRow;
                int column = selectedColumn;
                // The listener is assumed to be a ToolPanelView; any other listener type throws
                // ClassCastException here.
                ToolPanelView toolPanel = (ToolPanelView) listener;
                // Without a host the selection still changes on screen, but no settings are
                // applied.
                if (toolPanel.host != null) {
                    // 選択位置のプリセットを取得
                    BrushPreset preset = null;
                    // The preset lookup guards every index, so a row or column outside
                    // toolPanel.presets leaves preset null and skips all settings.
                    if (row >= 0) {
                        BrushPreset[][] presets = toolPanel.presets;
                        if (row < presets.length && column >= 0) {
                            BrushPreset[] rowPresets = presets[row];
                            if (column < rowPresets.length) {
                                preset = rowPresets[column];
                            }
                        }
                    }
                    if (preset != null) {
                        // プリセットの設定を反映
                        toolPanel.setOrderEnabled(preset.sparkle != 0);
                        toolPanel.setPageRandom(preset.outline != 0);
                        toolPanel.setColorMode((preset.rotationFlags & ~1) != 0);
                        toolPanel.setRandomOrder(preset.gradient != 0);
                        // host must be a MainActivity, or this cast throws.
                        MainActivity activity = (MainActivity) toolPanel.host;
                        activity.brushRow = row;
                        // Order matters: brushRow and the preset are applied before the scale is
                        // stored. The canvas is then updated.
                        activity.applyPresetSettings(preset);
                        float scale = preset.scale;
                        GameSettings settings = activity.brushParams;
                        settings.brushScale = scale;
                        activity.updateCanvas();
                    }
                }
            }

            // 選択中ビューを目立たせる
            LabeledItemLayout item = (LabeledItemLayout) selectedItems.get(position);
            AppUtils.scrollToView(bottomScroll, bottomRow, item, true);
        }
    }

    /*
     * タッチイベントの処理
     */
    @Override
    public boolean performClick() {
        // Delegates to FrameLayout, so click handling and accessibility behave as in the default
        // view.
        return super.performClick();
    }
}
