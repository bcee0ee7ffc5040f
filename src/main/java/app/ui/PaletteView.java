/*
 * Builds a two-row palette of brush shapes in horizontally scrolling strips, with a 1px
 * theme-coloured line laid over them, and remembers the lower selection for each upper item.
 * Snaps, scrolls and clicks all go through updateSelection, selectUpper or selectLower. Choosing a
 * new upper item rebuilds the lower strip from lowerData, then posts a 10 ms task before the lower
 * strip is moved to the remembered index. Changes go out through notifyListener, which treats the
 * listener as a ToolPanelView. scheduleReset posts a 100 ms task, and only if posting fails does
 * it clear the scrolling flag and re-enable clicks itself.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import java.util.ArrayList;

import app.brush.ToolPanelView;
import metrics.Dimens;
import app.image.AppUtils;
import brush.Brush;
import jp.eltabex.android.glittereditor.MainActivity;

// 上下2段のスクロールストリップから成るパレット。
//
//   上段ストリップ：項目を選ぶと下段ストリップの内容が入れ替わる。
//   下段ストリップ：上段で選ばれた項目に属する項目を並べる。
//
public final class PaletteView extends FrameLayout implements View.OnClickListener, ScrollListener
{
	// デフォルトの高さを返す。
	public static int getDefaultHeight()
	{
		// Equals the container's row height of 80 dp (30 upper plus 50 lower), so a view of this
		// height fits both strips.
		return (int) (80.0f * Dimens.density);
	}

	// 通知先のリスナー。
	public ItemSnapListener listener = null;

	// ポインターによるスクロール中かどうかのフラグ。
	public boolean pendingScroll = false;

	// 上下2段のストリップをまとめる縦並びのレイアウト。
	public LinearLayout container = null;

	public StripScrollView upperScroller = null;
	public StripScrollView lowerScroller = null;

	// 1px 幅の縦線。
	public View indicator = null;

	// 各ストリップの項目ビュー。
	public final ArrayList upperItems = new ArrayList();
	public final ArrayList lowerItems = new ArrayList();

	// 上段ストリップのデータと、上段の各項目に対応する下段ストリップのデータ。
	public Brush[] upperData = null;
	/**
	 * Parallel to upperData: lowerData[i] holds the brushes shown in the lower strip while upper
	 * item i is selected. selectUpper ignores any index with no entry here.
	 */
	public Brush[][] lowerData = null;

	// 上段の各項目ごとの下段の選択位置と、上段の選択位置。
	public int[] selectedIndices = null;
	/**
	 * Stays -1 until the first successful selectUpper. selectLower and the lower branch of
	 * updateSelection index selectedIndices with it, so an upper item must be selected before
	 * either is used.
	 */
	public int selectedIndex = -1;

	// クリックを受け付けるかどうか。
	public boolean clickEnabled = true;

	// 遅延タスク用のハンドラ。
	public final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The task last posted by scheduleReset, or null. Callers remove it before scheduling again,
	 * so only one stays queued.
	 */
	public Runnable pendingReset = null;

	public ColorScheme touchState = new ColorScheme();

	// コンストラクタ
	public PaletteView(Context context)
	{
		super(context);

		// Pixel sizes: 30 dp for the upper strip, 50 dp for the lower strip, 80 dp for the whole
		// row, and 1 dp for the line width.
		int upperH = (int) (30.0f * Dimens.density);
		int lowerH = (int) (50.0f * Dimens.density);
		int rowH = (int) (80.0f * Dimens.density);
		int barW = (int) (Dimens.density * 1.0f);

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, rowH));

		upperScroller = new StripScrollView(context);
		upperScroller.listener = this;
		upperScroller.setHorizontalScrollBarEnabled(false);
		upperScroller.snapDistance = upperH;
		upperScroller.setLayoutParams(new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, upperH));

		lowerScroller = new StripScrollView(context);
		lowerScroller.listener = this;
		lowerScroller.setHorizontalScrollBarEnabled(false);
		lowerScroller.snapDistance = upperH;
		lowerScroller.setLayoutParams(new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, lowerH));

		// テーマ色の縦線を生成
		{
			indicator = new View(context);
			indicator.setBackgroundColor(
				Dimens.theme.pressedBackgroundColor);
			indicator.setLayoutParams(new FrameLayout.LayoutParams(
				barW, rowH));
		}

		// The upper strip is added first, so it sits above the lower strip in the vertical layout.
		AppUtils.addChildView(container, upperScroller);
		AppUtils.addChildView(container, lowerScroller);

		// The indicator is added after the container, so it is drawn on top of both strips.
		AppUtils.addChildView(this, container);
		AppUtils.addChildView(this, indicator);
	}

	// スクロールが止まった位置の項目を選択する。
	@Override
	public final void onSnapped(SnapScrollView src, int scrollX)
	{
		// On a snap, touchActive is false, so the item is reselected even if the index is
		// unchanged. The last argument is true, so the chosen view is scrolled into place.
		if (src == upperScroller)
			updateSelection(scrollX, upperScroller.contentLayout,
				upperItems, true, false, true);
		else if (src == lowerScroller)
			updateSelection(scrollX, lowerScroller.contentLayout,
				lowerItems, false, false, true);

		// Dropping the queued task restarts the 100 ms delay from this snap.
		if (pendingReset != null) {
			handler.removeCallbacks(pendingReset);
			pendingReset = null;
		}

		scheduleReset();
	}

	// スクロール中の位置に合わせて選択を更新する。
	@Override
	public final void onScrolled(SnapScrollView src, int scrollX, boolean byUser)
	{
		// The first byUser-driven scroll event only raises the scrolling flag and notifies action
		// 1. It does not update the selection, so the item under the finger is not picked on that
		// first event.
		if (byUser && !pendingScroll) {
			pendingScroll = true;

			// スクロール開始を通知
			notifyListener(0, 1);
		}else {
			// Later events, and any that are not user-driven, follow the centred item. They only
			// reselect when the index changes, and they pass scroll=false so the strip is not
			// pulled away from the finger.
			if (src == upperScroller)
				updateSelection(scrollX, upperScroller.contentLayout, upperItems, true, true, false);
			else if (src == lowerScroller)
				updateSelection(scrollX, lowerScroller.contentLayout, lowerItems, false, true, false);
		}
	}

	// 短い遅延タスクをスケジュールする。登録できなければその場でスクロール状態とクリック可否を戻す。
	public final void scheduleReset()
	{
		// The old reference is overwritten without being cancelled, so callers must remove any
		// earlier task first.
		pendingReset = new DelayedTask(this, 2);

		// postDelayed returns false when the main looper will not take the message. In that case
		// the reset runs here at once, and action 2 is sent only if a scroll start had been
		// announced.
		if (!handler.postDelayed(pendingReset, 100))
		{
			if (pendingScroll) {
				pendingScroll = false;
				notifyListener(0, 2);
			}

			clickEnabled = true;
			pendingReset = null;
		}
	}

	// リスナーへの通知：1=スクロール開始、2=スクロール状態の解除、3=選択変更。
	public final void notifyListener(int field, int action)
	{
		// field is read only by action 3, where it is passed to selectCell as the lower index
		// together with selectedIndex.
		if (listener != null) {
			// The listener must be a ToolPanelView, or this cast throws ClassCastException.
			ToolPanelView toolPanel = (ToolPanelView) listener;
			switch (action)
			{
				default:
					break;

				case 3:
					// 選択された項目をアクティビティに伝える
					final int index = selectedIndex;

					if (toolPanel.host != null) {
						MainActivity activity = (MainActivity) toolPanel.host;
						try
						{
							// Any exception from the activity is caught and dropped, so the scroll
							// or click path carries on.
							activity.selectCell(index, field, true);
						}catch (Exception ignored) {
						}
					}

					break;

				case 1:
					// スクロール中は操作を無効化する
					if (toolPanel.host != null)
						((MainActivity) toolPanel.host).setControlsEnabled(false);

					// These run even when host is null, so toggleRow and pageScroll.strip must
					// already exist.
					toolPanel.toggleRow.setItemsEnabled(false);
					((ItemStripLayout) toolPanel.pageScroll.strip).setItemsEnabled(false);
					break;

				case 2:
					toolPanel.dismissOverlay(14);

					break;
			}
		}
	}

	// 項目ビューを左右の余白と項目間の隙間を挟んで並べ直す。
	public final void layoutItems(StripScrollView scroller, LinearLayout container, ArrayList items)
	{
		// The strip height is used as the item size, so items are square.
		final int width = AppUtils.getViewWidth(scroller);
		final int itemSize = AppUtils.getViewHeight(scroller);
		// Half the strip width minus half an item, so the first and last items can reach the
		// centre. For example, width 400 and item 50 give a padding of 175.
		final int padding = Math.round((float) width * 0.5f - (float) itemSize * 0.5f);
		final int itemPitch = Dimens.itemSpacing;
		final int itemCount = items.size();
		container.removeAllViews();

		// 先頭の項目を中央に置くための余白
		View dummy = new Space(getContext());
		dummy.setLayoutParams(new LinearLayout.LayoutParams(
			padding,
			itemSize));
		AppUtils.addChildView(container, dummy);

		// Gaps are placed only between items, so n items get n-1 gaps. Item j then centres at
		// scrollX = j × (itemSize + itemSpacing), which updateSelection inverts.
		for (int j = 0; j < itemCount; ++j)
		{
			final ShapeView view = (ShapeView) items.get(j);
			container.addView(view);

			// 項目間の隙間
			if (j < itemCount - 1) {
				View space = new Space(getContext());
				space.setLayoutParams(new LinearLayout.LayoutParams(
					itemPitch,
					itemSize));
				AppUtils.addChildView(container, space);
			}
		}

		// 末尾の項目を中央に置くための余白
		dummy = new Space(getContext());
		LayoutParams src = new FrameLayout.LayoutParams(
			padding,
			itemSize);
		dummy.setLayoutParams(src);
		container.addView(dummy);
	}

	// データから項目ビューを作り直す。
	public final void populateItems(StripScrollView scroller, LinearLayout container, ArrayList items, Brush[] brushes)
	{
		container.removeAllViews();
		items.clear();

		Context context = getContext();
		int viewSize = AppUtils.getViewHeight(scroller);
		int count = brushes.length;

		for (int j = 0; j < count; ++j)
		{
			ShapeView shape = new ShapeView(context);
			// The tag is the item's index, which onClick reads back.
			shape.setTag(j);
			shape.setOnClickListener(this);
			shape.setSoundEffectsEnabled(false);
			shape.setShapeData(brushes[j]);
			shape.setLayoutParams(new LayoutParams(viewSize, viewSize));

			items.add(shape);

			shape.invalidate();
		}

		// Lays out the new views with centring padding; any earlier children were removed above.
		layoutItems(scroller, container, items);
	}

	// 上段ストリップの項目を選択し、変わった場合は下段ストリップを作り直す。
	public final void selectUpper(int index, boolean scroll, boolean field)
	{
		// Out-of-range indices are ignored. The check below also needs a lowerData entry, so
		// upperItems and lowerData must have matching lengths.
		if (index < 0 || index >= upperItems.size()) return;

		final boolean changed = scroll;
		if (index >= 0 && index < upperItems.size() && index >= 0 && index < lowerData.length)
		{
			final ShapeView view = (ShapeView) upperItems.get(index);

			// During a drag, scroll is false and the strip is left where the finger put it.
			if (changed)
				AppUtils.scrollToView(
					upperScroller,
					(LinearLayout) upperScroller.contentLayout,
					view,
					field);

			// The lower strip is rebuilt and the activity notified only when the index actually
			// changes. Picking the same item again only rescrolls.
			if (selectedIndex != index) {
				selectedIndex = index;
				populateItems(
					lowerScroller,
					(LinearLayout) lowerScroller.contentLayout,
					lowerItems,
					lowerData[selectedIndex]);

				// Sends the lower index remembered for the new upper item, so selectCell receives
				// the pair (new upper index, remembered lower index).
				notifyListener(
					selectedIndices[selectedIndex],
					3);
			}

			// 下段の選択位置へのスクロールは少し遅らせて行う
			Handler newHandler = new Handler(Looper.getMainLooper());
			// If the 10 ms task cannot be posted, the remembered lower item is selected and
			// scrolled to right away.
			if (!(newHandler.postDelayed(new DelayedTask(this, 1), 10)))
				selectLower(
					selectedIndices[selectedIndex],
					(true),
					(false));
		}
	}

	// 下段ストリップの項目を選択する。
	public final void selectLower(int index, boolean scroll, boolean field)
	{
		// Stores the choice under selectedIndex, so that must be a valid upper index. This method
		// does not notify; its callers do.
		if (index < 0 || index >= lowerItems.size()) return;

		final boolean changed = scroll;
		if (index >= 0 && index < lowerItems.size())
		{
			// 上段の現在の項目に対する選択位置を記録
			selectedIndices[selectedIndex] = index;

			final ShapeView view = (ShapeView) lowerItems.get(index);

			if (changed)
				AppUtils.scrollToView(
					lowerScroller,
					(LinearLayout) lowerScroller.contentLayout,
					view,
					field);
		}
	}

	// スクロール量から中央の項目位置を求めて選択を更新する。
	public final void updateSelection(int state, LinearLayout container, ArrayList layout, boolean selectActive, boolean touchActive, boolean upper)
	{
		// spPitch is the item size (the container height), and each item occupies that plus
		// itemSpacing.
		final int spPitch = AppUtils.getViewHeight(container);
		final int itemPitch = Dimens.itemSpacing;
		final int itemCount = layout.size();
		// Adding half an item before dividing rounds to the nearest item. With item 50 and spacing
		// 10, scrollX 40 gives floor(65/60) = 1 and scrollX 20 gives floor(45/60) = 0.
		int index = (int) Math.floor(((float)state + 0.5f * spPitch) / (float)(spPitch + itemPitch));

		// 範囲をクランプ
		if (index < 0) index = 0;
		else if (index >= itemCount) index = itemCount - 1;

		// selectActive chooses the strip. touchActive true skips the work when the index is
		// unchanged; false forces it. With an empty strip the index becomes -1, which the select
		// methods ignore.
		if (selectActive)
		{
			if (!touchActive || selectedIndex != index)
				selectUpper(index, upper, true);
		}else if (!touchActive || selectedIndices[selectedIndex] != index)
		{
			// Lower selections notify here, while upper selections notify inside selectUpper.
			selectLower(index, upper, true);
			notifyListener(index, 3);
		}
	}

	@Override
	public final void onClick(View src)
	{
		// Clears clickEnabled so further taps are ignored. Within this class it is set back to
		// true only by scheduleReset's fallback when posting fails.
		if (isEnabled() && clickEnabled)
		{
			clickEnabled = false;
			// The parent tells which strip was tapped, and the tag gives the index set in
			// populateItems.
			if (src.getParent() == upperScroller.contentLayout)
				selectUpper((Integer) src.getTag(), true, true);
			else if (src.getParent() == lowerScroller.contentLayout) {
				int index = (Integer) src.getTag();
				selectLower(index, true, true);
				notifyListener(index, 3);
			}

			if (pendingReset != null) {
				handler.removeCallbacks(pendingReset);
				pendingReset = null;
			}

			scheduleReset();
		}
	}

	@Override
	public final boolean performClick()
	{
		return super.performClick();
	}
}
