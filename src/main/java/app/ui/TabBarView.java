/*
 * Places a title across the top quarter and up to four equal buttons in a 2×2 grid, and forwards
 * button taps by tag to the MainActivity behind listener. onTouch tracks a single held button,
 * recolouring its label, outline and button label while held and again when released. buttons and
 * labelViews are indexed by the same tag.
 */
package app.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import metrics.Dimens;
import app.image.AppUtils;
import app.task.ReviewDialogListener;
import jp.eltabex.android.glittereditor.MainActivity;
import jp.eltabex.android.glittereditor.R;

// タイトルと最大4つのボタンを並べる画面。
public final class TabBarView extends FrameLayout implements View.OnClickListener, View.OnTouchListener
{
	// ボタンがクリックされた時に呼ばれるリスナー。
	public ChoiceListener listener = null;

	// 通常時と押下時のラベル色。
	public int activeColor = -1;
	/**
	 * inactiveColor is applied while a button is held, and activeColor when it is released.
	 */
	public int inactiveColor = Color.BLACK;

	// 押下中のビュー。
	public View pressedView = null;

	public TextView titleView = null;

	// ボタン。
	public final ArrayList buttons = new ArrayList();

	// ボタンのラベル。
	public final ArrayList labelViews = new ArrayList();

	public TabBarView(MainActivity activity)
	{
		super(activity);

		setOnClickListener(this);
		setSoundEffectsEnabled(false);
	}

	// タイトルとボタンを配置する。
	public final void layoutChildren(int width, int height)
	{
		// Buttons are 120 dp square unless that exceeds 80% of the width, in which case only the
		// width shrinks.
		int buttonW = (int) (120.0f * Dimens.density);
		int buttonH = (int) (120.0f * Dimens.density);
		int maxFitSize = (int) ((float)(width) * 0.8f);
		if (buttonW > maxFitSize) buttonW = maxFitSize;
		int titleH = (int) ((float)(height) * 0.25f);

		AppUtils.setLayoutBox(
			titleView,
			0, 0,
			width, titleH);

		// The gap between buttons, both across and down, is half the button height.
		int marginY = (int) ((float)(buttonH) * 0.5f);
		// Centres the block over the whole height, not just below the title. For example, height
		// 1000, button 300 and gap 150 give startY (1000−600−150)/2 = 125.
		int startY = (int) (((float)(height) - (float)(buttonH) * 2.0f - marginY) * 0.5f);
		// For example, width 800, button 300 and gap 150 give startX (800−750)/2 = 25.
		int startX = (int) ((float)(width - (buttonW * 2 + marginY)) * 0.5f);

		// 左上ボタン
		int secondY = startY + buttonH + marginY;
		// Button 1 sits top-left and button 0 top-right.
		if (buttons.size() > 1)
			AppUtils.setMargins(
				(android.view.View) buttons.get(1),
				startX, startY);

		// 右上ボタン
		int secondX = buttonW + marginY + startX;
		if (buttons.size() > 0)
			AppUtils.setMargins(
				(android.view.View) buttons.get(0),
				secondX, startY);

		// 左下ボタン
		if (buttons.size() > 2)
		{
			AppUtils.setMargins(
				(android.view.View) buttons.get(2),
				startX, secondY);
			// startY moves to the second row, so button 3 lands beside button 2.
			startY = secondY;
		}

		// 右下ボタン
		if (buttons.size() > 3)
		{
			// Same x as button 0, the right column.
			int tabH = buttonW + marginY + startX;
			AppUtils.setMargins(
				(android.view.View) buttons.get(3),
				tabH, startY);
		}
	}

	//-----------------------------------------------------------------------------

	@Override
	public final void onClick(View v)
	{
		if (!v.isEnabled())
			return;
		else if (v == this)
			return;
		else {
			// ボタンのタグに応じた処理をアクティビティに依頼する
			if (listener != null) {
				// Tags map to actions: 0 opens the picker, 1 disables the panel and finishes
				// saving, 2 disables the panel and rebuilds the views, and 3 asks for confirmation
				// with ReviewDialogListener codes 7 and 8 for its two choices.
				final int index = (Integer) v.getTag();
				final MainActivity editActivity = (MainActivity) listener;
				switch (index)
				{
					default:
						break;

					case 2:
						editActivity.completePanel.setEnabled(false);
						editActivity.setupViews();
						break;

					case 1:
						editActivity.completePanel.setEnabled(false);
						editActivity.animateFadeView(true, false);
						editActivity.finishSaving(false, false);
						break;

					case 0:
						editActivity.openPickerWithPermission(editActivity.useDocumentPicker);
						break;

					case 3:
						editActivity.showConfirmDialog(
							editActivity.getResources().getString(R.string.title_close_app),
							editActivity.getResources().getString(R.string.preview_msg_close_app),
							editActivity.getResources().getString(R.string.close),
							new ReviewDialogListener(editActivity, 7),
							editActivity.getResources().getString(R.string.cancel),
							new ReviewDialogListener(editActivity, 8));
						break;
				}
			}
		}
	}

	// 押下中はラベルの色を切り替える。
	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		// While one view is held, events for any other view are consumed without handling, so only
		// one button reacts at a time.
		if (pressedView != null && pressedView != view)
			return true;
		else {
			// The view still gets the event for its own touch and click handling. This listener
			// always returns true.
			view.onTouchEvent(event);
			int action = event.getAction();
			if (action != MotionEvent.ACTION_DOWN)
			{
				final int index;
				// Any action other than DOWN or MOVE, such as UP or CANCEL, ends the press.
				if (action != MotionEvent.ACTION_MOVE)
				{
					// 押下終了：通常色に戻す
					pressedView = null;
					index = (Integer) view.getTag();
					// Tags beyond labelViews are not recoloured. buttons needs at least as many
					// entries as labelViews.
					if (index < labelViews.size()) {
						TextView txtView = (TextView) labelViews.get(index);
						txtView.setTextColor(activeColor);
						txtView.setBackground(
							AppUtils.createOutlineDrawable(activeColor));

						final LabeledItemLayout buttonView =
							(LabeledItemLayout) buttons.get(index);
						buttonView.setLabelColor(activeColor);
					}
				}
			}else {
				// 押下開始：押下時の色にする
				pressedView = view;
				final int index = (Integer) view.getTag();
				if (index < labelViews.size()) {
					TextView txtView = (TextView) labelViews.get(index);
					txtView.setTextColor(inactiveColor);
					txtView.setBackground(
						AppUtils.createOutlineDrawable(inactiveColor));

					final LabeledItemLayout buttonView =
						(LabeledItemLayout) buttons.get(index);
					buttonView.setLabelColor(inactiveColor);
				}
			}
		}

		return true;
	}
}
