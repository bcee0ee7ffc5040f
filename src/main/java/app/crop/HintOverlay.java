/*
 * Runs a step-by-step guided tour over the editor: a translucent message box, three buttons (next,
 * close, disuse) and two red outline views that move onto the control being explained. Button
 * clicks reach onClick, which treats listener as the MainActivity, reads its hintStep, shows the
 * text and outlines for that step and writes the following step number back into hintStep.
 * showFrameHighlight and showCursorHighlight set bits in pendingFlags before scheduling their move
 * tasks, and onClick ignores every click while any bit is set. Some steps instead disable the
 * buttons and post a DelayedAction to the main looper without advancing hintStep. The overlay
 * consumes all touches that reach it.
 */
package app.crop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.brush.PatternPickerView;

import java.util.ArrayList;

import jp.eltabex.android.glittereditor.MainActivity;
import jp.eltabex.android.glittereditor.R;

import app.task.DelayedAction;
import metrics.Dimens;
import files.FileNames;
import app.image.AppUtils;
import app.settings.AppSettings;
import app.anim.ActionTask;
import app.ui.LabeledItemLayout;
import app.color.ColorMath;

public final class HintOverlay extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
	/**
	 * messageView is built with tag -1 and gets no click listener; the buttons carry tags 1
	 * (next), 2 (disuse) and 3 (close), which onClick dispatches on.
	 */
	public TextView messageView = null, nextButton = null, disuseButton = null, closeButton = null;
	public View frameHighlight = null, cursorHighlight = null;
	/**
	 * The constructor replaces this initial value with dark gray or white, depending on the scheme
	 * background.
	 */
	public int textColor = Dimens.colorScheme.accentColor;
	/**
	 * Bit 1 is set when a frame move is scheduled and bit 2 when a cursor move is scheduled; while
	 * the value is non-zero, onClick drops clicks, so it has to be reset to zero elsewhere before
	 * the tour can advance.
	 */
	public int pendingFlags;
	/**
	 * onClick casts this to MainActivity, so any other HintHost implementation fails with
	 * ClassCastException on the first button click; while it is null, clicks are ignored.
	 */
	public HintHost listener = null;

	public HintOverlay(Context context) {
		super(context);
		new ArrayList<>();
		this.pendingFlags = 0;
		// Sizes are in dp scaled by Dimens.density, truncated to int; at density 2.0 the message
		// box is 600×450 px and each button 160×80 px.
		int labelWidth = (int) (Dimens.density * 300.0f), labelHeight = (int) (Dimens.density * 225.0f), buttonWidth = (int) (Dimens.density * 80.0f), buttonHeight = (int) (Dimens.density * 40.0f);
		int padding = Dimens.padding;
		int backColor, borderColor;
		textColor = Dimens.colorScheme.accentColor;
		backColor = Dimens.colorScheme.backgroundColor;
		// Alpha 0.8 keeps the editor faintly visible behind the message and buttons.
		backColor = ColorMath.withAlpha(0.8f, backColor);
		// Text and border share one color chosen for contrast: dark gray on a white scheme
		// background, white on anything else, overriding the accent color set above.
		if (Dimens.colorScheme.backgroundColor == Color.WHITE) {
			borderColor = textColor = Color.DKGRAY;
		} else {
			borderColor = textColor = Color.WHITE;
		}
		// onTouch always returns true, so touches that miss the child views stop at the overlay
		// instead of reaching the editor underneath.
		this.setOnTouchListener(this);
		//ヒントメッセージ
		TextView textView = this.messageView =
			createLabel(context, -1, labelWidth, labelHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL, textColor);
		// Passing tag -1 to createLabel leaves the message box unclickable; the same stroked,
		// translucent background is given to each of the three buttons below.
		textView.setBackground(AppUtils.createStrokedDrawable(
			Dimens.cornerRadius, backColor, Dimens.strokeWidth, borderColor));
		textView.setPadding(padding, padding, padding, padding);
		//次へボタン
		textView = this.nextButton =
			createLabel(context, 1, buttonWidth, buttonHeight, Gravity.CENTER, textColor);
		textView.setBackground(AppUtils.createStrokedDrawable(
			Dimens.cornerRadius, backColor, Dimens.strokeWidth, borderColor));
		//閉じるボタン
		textView = this.closeButton =
			createLabel(context, 3, buttonWidth, buttonHeight, Gravity.CENTER, textColor);
		textView.setBackground(AppUtils.createStrokedDrawable(
			Dimens.cornerRadius, backColor, Dimens.strokeWidth, borderColor));
		//ヒント不要ボタン
		textView = this.disuseButton =
			createLabel(context, 2, buttonWidth, buttonHeight, Gravity.CENTER, textColor);
		textView.setBackground(AppUtils.createStrokedDrawable(
			Dimens.cornerRadius, backColor, Dimens.strokeWidth, borderColor));
		//フレーム枠
		this.frameHighlight = new View(context);
		// The outline starts with zero size; showFrameHighlight later sets its size and schedules
		// its move.
		FrameLayout.LayoutParams highlightParams =
			AppUtils.createFrameParams(0, 0, 0, 0);
		this.frameHighlight.setLayoutParams(highlightParams);
		// A fill of 0 leaves the inside transparent, so only the 3 dp red stroke shows around the
		// highlighted control.
		this.frameHighlight.setBackground(AppUtils.createStrokedDrawable(
			Dimens.cornerRadius, 0, (int) (3 * Dimens.density), Color.RED));
		//カーソルの枠
		this.cursorHighlight = new View(context);
		highlightParams =
			AppUtils.createFrameParams(0, 0, 0, 0);
		this.cursorHighlight.setLayoutParams(highlightParams);
		this.cursorHighlight.setBackground(AppUtils.createStrokedDrawable(
			Dimens.cornerRadius, 0, (int) (3 * Dimens.density), Color.RED));
		// Both outlines stay hidden until a step passes a non-null rect.
		this.frameHighlight.setVisibility(View.INVISIBLE);
		this.cursorHighlight.setVisibility(View.INVISIBLE);
		// FrameLayout draws later children above earlier ones, so adding the outlines first keeps
		// the message box and buttons drawn on top of them.
		AppUtils.addChildView(this, this.frameHighlight);
		AppUtils.addChildView(this, this.cursorHighlight);
		AppUtils.addChildView(this, this.messageView);
		AppUtils.addChildView(this, this.nextButton);
		AppUtils.addChildView(this, this.closeButton);
		AppUtils.addChildView(this, this.disuseButton);

	}

	/**
	 * Tag is stored boxed as an Integer, which onClick unboxes; only tags other than -1 get this
	 * overlay as click listener, with the click sound turned off.
	 */
	public final TextView createLabel(Context context, int tag, int width, int height, int gravity, int color) {
		TextView view = new TextView(context);
		view.setTag(tag);
		view.setTextColor(color);
		view.setBackgroundColor(Color.TRANSPARENT);
		view.setTextSize(14);
		view.setGravity(gravity);
		if (-1 != tag) {
			OnClickListener cl = (OnClickListener) this;
			view.setOnClickListener(cl);
			view.setSoundEffectsEnabled(false);
		}
		view.setText("");
		ViewGroup.LayoutParams viewParams =
			AppUtils.createFrameParams(0, 0, width, height);
		view.setLayoutParams(viewParams);
		return view;
	}

	/**
	 * A null rect only hides the outline and leaves pendingFlags alone, so clearing a highlight
	 * never blocks clicks. Otherwise the size changes at once while the position change is
	 * deferred: the offset from the current margins is handed to a FrameMoveTask run after 300 ms.
	 * With margins (10, 20) and a rect at left 110, top 70, the task gets xTo 100 and yTo 50.
	 */
	public final void showFrameHighlight(Rect rect) {
		if (null == rect) {
			frameHighlight.setVisibility(View.INVISIBLE);
			return;
		}
		this.frameHighlight.setVisibility(View.VISIBLE);
		// Setting bit 1 here makes onClick drop clicks until the flag is reset.
		this.pendingFlags |= 1;
		FrameLayout.LayoutParams hParams = (FrameLayout.LayoutParams) this.frameHighlight.getLayoutParams();
		AppUtils.setSize(
			this.frameHighlight,
			rect.width(),
			rect.height()
		);
		int xTo = rect.left - hParams.leftMargin, yTo = rect.top - hParams.topMargin;
		ActionTask toc = new FrameMoveTask(this, xTo, yTo);
		ActionTask.runDelayed(300L, toc);
	}

	/**
	 * Works like showFrameHighlight but sets bit 2 and also passes scale ratios to a
	 * CursorMoveTask: target width and height over the width and height held in the layout params,
	 * with 1.0 used when a held value is zero or negative. A held width of 100 and a rect 200 wide
	 * give scaleXTo 2.0.
	 */
	public final void showCursorHighlight(Rect rect) {
		if (null == rect) {
			this.cursorHighlight.setVisibility(View.INVISIBLE);
			return;
		}
		this.cursorHighlight.setVisibility(View.VISIBLE);
		this.pendingFlags |= 2;
		FrameLayout.LayoutParams hParams = (FrameLayout.LayoutParams) this.cursorHighlight.getLayoutParams();
		AppUtils.setSize(
			this.cursorHighlight,
			rect.width(),
			rect.height()
		);
		int xTo = rect.left - hParams.leftMargin, yTo = rect.top - hParams.topMargin;
		float scaleXTo = (hParams.width > 0) ? ((float) rect.width()) / hParams.width : 1.0f;
		float scaleYTo = (hParams.height > 0) ? ((float) rect.height()) / hParams.height : 1.0f;
		ActionTask toc = new CursorMoveTask(this, xTo, yTo, scaleXTo, scaleYTo);
		ActionTask.runDelayed(300L, toc);
	}

	public final void setMessage(String message) {
		messageView.setText(message);
	}

	/**
	 * Routes the enabled state of all three buttons through AppUtils.setEnabledState; the steps in
	 * onClick that wait on a DelayedAction call it with false.
	 */
	public final void setControlsVisible(boolean visible) {
		AppUtils.setEnabledState(nextButton, visible);
		AppUtils.setEnabledState(disuseButton, visible);
		AppUtils.setEnabledState(closeButton, visible);
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		// Consuming every touch keeps the editor below from reacting while the tour is shown.
		return true;
	}

	@Override
	public final void onClick(View v) {
		Integer tag = (Integer) v.getTag();
		// Clicks are dropped while a highlight move is pending, so one press advances at most one
		// step before the outlines settle.
		if (tag == -1 || 0 != this.pendingFlags) {
			return;
		}
		if (null == this.listener) {
			return;
		}
		int ntviTo;
		Rect rect;
		Handler handler;
		int ntvi = tag;

		// Every read and write of hintStep below goes through this cast.
		MainActivity main = (MainActivity) this.listener;
		// The disuse button has three outcomes: at 1001 or 1003 (one past the closing help pages)
		// it turns hintShow off, saves settings and closes the hint, and the switch then reaches
		// default and calls finishHint; during steps 200–204 it jumps to 1002; anywhere else it
		// jumps to 1000, and the switch shows that closing page right away.
		if (ntvi == 2) {
			int step = main.hintStep;
			if (step == 1001 || step == 1003) {
				//以後ヒントを表示しない
				AppSettings settings = main.appSettings;
				settings.hintShow = false;
				settings.save(main, FileNames.names[0]);
				main.closeHint(main.editCanvas);
			} else if (200 <= step && step <= 204)
				main.hintStep = 1002;
			else
				main.hintStep = 1000;
		} else if (ntvi == 3) {
			// Close is acted on only at step 1: it relabels next, hides and disables close, and
			// moves to 100, so the switch below shows the page tour instead of the standard one.
			if (main.hintStep != 1) {
				return;
			}
			TextView nb = this.nextButton;
			View cb = this.closeButton;
			nb.setText(main.getResources().getString(R.string.next));
			cb.setVisibility(View.INVISIBLE);
			AppUtils.setEnabledState(cb, false);
			main.hintStep = 100;
		} else if (ntvi != 1) {
			return;
		}

		//現在のステップのヒントを表示し、次のステップへ
		switch (main.hintStep) {
		// Each case shows the highlight and message for the current hintStep and sets ntviTo,
		// which is stored after the switch; cases that return early leave hintStep unchanged.
		case 1:
			showFrameHighlight(AppUtils.getRelativeRect(main.sidePanel.findItemByTag(4), main.rootLayout));
			nextButton.setText(main.getResources().getString(R.string.next));
			closeButton.setVisibility(View.INVISIBLE);
			AppUtils.setEnabledState(closeButton, false);
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinStd00_1));
			break;
		case 2:
			LabeledItemLayout firstTool = main.sidePanel.findItemByTag(0);
			LabeledItemLayout thirdTool = main.sidePanel.findItemByTag(2);
			rect = AppUtils.getRelativeRect(firstTool, main.rootLayout);
			// Widening the right edge makes one outline span from the first to the third tool,
			// keeping the top and bottom of the first.
			rect.right = AppUtils.getRelativeRect(thirdTool, main.rootLayout).right;
			showFrameHighlight(rect);
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinStd00_2));
			break;
		case 3:
			rect = AppUtils.getRelativeRect(main.sidePanel.findItemByTag(0), main.rootLayout);
			showFrameHighlight(rect);
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinStd00_3));
			break;
		case 4:
			rect = AppUtils.getRelativeRect(main.sidePanel.findItemByTag(1), main.rootLayout);
			showFrameHighlight(rect);
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinStd00_4));
			break;
		case 5:
			showFrameHighlight(AppUtils.getRelativeRect(main.bottomPanel.findItemByTag(1), main.rootLayout));
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinStd01));
			break;
		// Selects tool 0 with brush mode 0, hides the frame and disables the buttons, then posts
		// DelayedAction with code 6 after 300 ms; hintStep stays 6 here, so continuing relies on
		// that action.
		case 6:
			main.brushParams.mode = 0;
			main.selectTool(0);
			main.hintOverlay.showFrameHighlight(null);
			main.hintOverlay.setControlsVisible(false);
			handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new DelayedAction(main, 6), 300L);
			return;
		case 7:
			rect = AppUtils.getRelativeRect(main.patternPicker, main.rootLayout);
			showCursorHighlight(rect);
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinStd02_1));
			break;
		case 8:
			// The two numbers select an item in the tool panel through getItemRect; the same pair
			// is used again at step 1603.
			rect = main.toolPanel.getItemRect(main.rootLayout, 12, 4);
			main.hintOverlay.showFrameHighlight(rect);
			// Clears the cursor outline left by step 7.
			showCursorHighlight(null);
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinStd03));
			break;
		case 9:
			// The whole canvas is outlined, and like step 6 this step then waits on a
			// DelayedAction (code 7) with the buttons disabled.
			showFrameHighlight(AppUtils.getRelativeRect(main.editCanvas, main.rootLayout));
			main.refreshView();
			main.hintOverlay.setControlsVisible(false);
			handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new DelayedAction(main, 7), 300L);
			return;
		case 10:
			showFrameHighlight(main.toolbar.getButtonRect(main.rootLayout, 1));
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinStd05));
			break;
		case 11:
			showFrameHighlight(AppUtils.getRelativeRect(main.bottomPanel.findItemByTag(1), main.rootLayout));
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinStd06));
			break;
		case 12:
			// Switches to tool 2 with brush mode 2 and hands over to DelayedAction code 8 after
			// 300 ms, without advancing hintStep.
			main.brushParams.mode = 2;
			main.selectTool(2);
			main.hintOverlay.showFrameHighlight(null);
			main.hintOverlay.setControlsVisible(false);
			handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new DelayedAction(main, 8), 300L);
			return;
		case 13:
			rect = main.toolPanel.getItemRect(main.rootLayout, 13, 3);
			main.hintOverlay.showFrameHighlight(rect);
			// Selects panel tool 3 (and tool 4 in the next step) with false as the second argument
			// while its item is outlined.
			main.toolPanel.selectTool(3, false);
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinStd08));
			break;
		case 14:
			rect = main.toolPanel.getItemRect(main.rootLayout, 13, 4);
			main.hintOverlay.showFrameHighlight(rect);
			main.toolPanel.selectTool(4, false);
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinStd09));
			break;
		case 15:
			// Resets the panel tool to 3 before handing over to DelayedAction code 9.
			main.toolPanel.selectTool(3, false);
			main.hintOverlay.showFrameHighlight(null);
			main.hintOverlay.setControlsVisible(false);
			handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new DelayedAction(main, 9), 300L);
			return;
		case 16:
			rect = main.toolPanel.getItemRect(main.rootLayout, 13, 0);
			Rect pageRect = main.toolPanel.getItemRect(main.rootLayout, 13, 2);
			// The frame spans items 2 through 4 of row 13 by borrowing the right edge of item 4,
			// while the cursor marks item 0.
			pageRect.right = main.toolPanel.getItemRect(main.rootLayout, 13, 4).right;
			main.hintOverlay.showFrameHighlight(pageRect);
			main.hintOverlay.showCursorHighlight(rect);
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinStd11));
			break;
		case 17:
			showFrameHighlight(AppUtils.getRelativeRect(main.blurOptionsBar.findItemByTag(0), main.rootLayout));
			showCursorHighlight(AppUtils.getRelativeRect(main.toolPanel, main.rootLayout));
			// The standard tour ends on the shared help page 1000.
			ntviTo = 1000;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinStd12));
			break;
		// Page tour entered from the close button at step 1; 101 goes to 103 and 107 to 109, so
		// 102 and 108 never show.
		case 100:
			showFrameHighlight(AppUtils.getRelativeRect(main.bottomPanel.findItemByTag(0), main.rootLayout));
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinPageStd01_Lite));
			break;
		case 101:
			showFrameHighlight(AppUtils.getRelativeRect(main.bottomPanel.findItemByTag(1), main.rootLayout));
			ntviTo = 103;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinPageStd02_Lite));
			break;
		case 103:
			showFrameHighlight(AppUtils.getRelativeRect(main.sidePanel.findItemByTag(0), main.rootLayout));
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinPageStd03_1_Lite));
			break;
		case 104:
			showFrameHighlight(AppUtils.getRelativeRect(main.sidePanel.findItemByTag(1), main.rootLayout));
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinPageStd03_2_Lite));
			break;
		case 105:
			showFrameHighlight(AppUtils.getRelativeRect(main.sidePanel.findItemByTag(2), main.rootLayout));
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinPageStd03_3_Lite));
			break;
		case 106:
			showFrameHighlight(AppUtils.getRelativeRect(main.sidePanel.findItemByTag(3), main.rootLayout));
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinPageStd04_1_Lite));
			break;
		case 107:
			showFrameHighlight(AppUtils.getRelativeRect(main.sidePanel.findItemByTag(4), main.rootLayout));
			ntviTo = 109;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinPageStd04_2_Lite));
			break;
		case 109:
			showFrameHighlight(main.toolbar.getButtonRect(main.rootLayout, 0));
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinPageStd06_Lite));
			break;
		case 110:
			showFrameHighlight(main.toolbar.getButtonRect(main.rootLayout, 1));
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinPageStd07_Lite));
			break;
		case 111:
			showFrameHighlight(main.toolbar.getButtonRect(main.rootLayout, 3));
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinPageStd08_Lite));
			break;
		case 112:
			showFrameHighlight(main.toolbar.getButtonRect(main.rootLayout, 4));
			ntviTo = 1000;
			setMessage(main.getResources().getString(R.string.MainViewHintMainTwinPageStd09_Lite));
			break;
		case 201:
			showFrameHighlight(AppUtils.getRelativeRect(main.blurTintOptionsBar.findItemByTag(2), main.rootLayout));
			main.switchTab(2, false);
			// After switching tabs the overlay is added to rootLayout again; the highlight rect is
			// measured before the switch.
			AppUtils.addChildView(main.rootLayout, this);
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintBlur01_lite));
			break;
		case 202:
			showFrameHighlight(AppUtils.getRelativeRect(main.blurTintOptionsBar.findItemByTag(3), main.rootLayout));
			main.switchTab(3, false);
			AppUtils.addChildView(main.rootLayout, this);
			// Step 202 also scrolls the gradation list and selects effect item 1 so the explained
			// option is on screen.
			main.gradationScroller.scrollTarget(1, false);
			main.selectEffectItem(1);
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintBlur02_lite));
			break;
		case 203:
			showFrameHighlight(AppUtils.getRelativeRect(main.buttonBar.findCellView(0), main.rootLayout));
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintBlur03_lite));
			break;
		case 204:
			showFrameHighlight(AppUtils.getRelativeRect(main.buttonBar.findCellView(1), main.rootLayout));
			// The blur steps end on 1002, the help page without a cursor outline.
			ntviTo = 1002;
			setMessage(main.getResources().getString(R.string.MainViewHintBlur04_lite));
			break;
		case 301:
			showFrameHighlight(main.sizeOffsetPanel.getItemRect(main.rootLayout, 0, 0));
			rect = main.sizeOffsetPanel.getItemRect(main.rootLayout, 1, 0);
			Rect cursorRect = main.sizeOffsetPanel.getItemRect(main.rootLayout, 2, 0);
			// Raising the top edge makes the cursor outline cover from the top of item (1,0) down
			// through item (2,0).
			cursorRect.top = rect.top;
			showCursorHighlight(cursorRect);
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintTwinEraserSetting01));
			break;
		case 302:
			showFrameHighlight(main.sizeOffsetPanel.getItemRect(main.rootLayout, 0, 1));
			showCursorHighlight(main.sizeOffsetPanel.getItemRect(main.rootLayout, 1, 0));
			SizeOffsetPanel eraser = main.sizeOffsetPanel;
			// Scrolls the eraser panel tab bar to tab 1 and refreshes its labels to match.
			eraser.tabBar.scrollTarget(1, false);
			eraser.refreshLabels(1);
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintTwinEraserSetting02));
			break;
		case 303:
			showFrameHighlight(main.sizeOffsetPanel.getItemRect(main.rootLayout, 3, 0));
			showCursorHighlight(null);
			ntviTo = 1000;
			setMessage(main.getResources().getString(R.string.MainViewHintTwinEraserSetting03));
			break;
		// Closing help page: 1000 also circles toolbar button 0, 1002 clears the cursor. Next is
		// relabelled close and disuse gets its text, so the following click lands on 1001 or 1003,
		// which default finishes or disuse turns off for good.
		case 1000:
		case 1002:
			showFrameHighlight(AppUtils.getRelativeRect(main.blurOptionsBar.findItemByTag(0), main.rootLayout));
			if (main.hintStep == 1000)
				showCursorHighlight(main.toolbar.getButtonRect(main.rootLayout, 0));
			else
				showCursorHighlight(null);
			TextView nb = nextButton;
			View cb = closeButton;
			TextView db = disuseButton;
			cb.setVisibility(View.INVISIBLE);
			AppUtils.setEnabledState(cb, false);
			nb.setText(main.getResources().getString(R.string.close));
			db.setText(main.getResources().getString(R.string.disuse));
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintCommonHelp));
			break;
		case 1101:
			// No case in this method sets hintStep to 1101, 1301, 1401, 1502, 1801 or 1901, so
			// these entry steps must be set elsewhere; each of them runs to 1601 or 1000.
			showCursorHighlight(main.toolPanel.getItemRect(main.rootLayout, 15, 1));
			ntviTo = 1601;
			setMessage(main.getResources().getString(R.string.MainViewHintTwinSettingPreset01));
			break;
		case 1301:
			showCursorHighlight(main.toolPanel.getItemRect(main.rootLayout, 0, 0));
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintTwinSettingAdjust01));
			break;
		case 1302:
			showCursorHighlight(main.toolPanel.getItemRect(main.rootLayout, 1, 0));
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintTwinSettingAdjust02));
			break;
		case 1303:
			showCursorHighlight(main.toolPanel.getItemRect(main.rootLayout, 2, 0));
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintTwinSettingAdjust03));
			break;
		case 1304:
			showCursorHighlight(main.toolPanel.getItemRect(main.rootLayout, 3, 0));
			ntviTo = 1601;
			setMessage(main.getResources().getString(R.string.MainViewHintTwinSettingAdjust04));
			break;
		case 1401:
			// Step 1401 changes no outline, so whatever highlight is already showing stays.
			ntviTo = 1601;
			setMessage(main.getResources().getString(R.string.MainViewHintTwinSettingColorStd01));
			break;
		case 1502:
			showCursorHighlight(main.toolPanel.getItemRect(main.rootLayout, 4, 0));
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintTwinSettingOperation01));
			break;
		case 1503:
			showCursorHighlight(main.toolPanel.getItemRect(main.rootLayout, 9, 3));
			ntviTo = 1000;
			setMessage(main.getResources().getString(R.string.MainViewHintTwinSettingOperation02));
			break;
		case 1601:
			rect = AppUtils.getRelativeRect(main.patternPicker, main.rootLayout);
			// The shared settings steps 1601–1603 start by hiding the frame and pointing the
			// cursor at the pattern picker, then end at 1000.
			showFrameHighlight(null);
			showCursorHighlight(rect);
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintTwinSettingCommon01));
			break;
		case 1602:
			PatternPickerView picker = main.patternPicker;
			FrameLayout layout = main.rootLayout;
			showFrameHighlight(AppUtils.getRelativeRect(picker.scrollBox, layout));
			showCursorHighlight(null);
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintTwinSettingCommon02));
			break;
		case 1603:
			showFrameHighlight(main.toolPanel.getItemRect(main.rootLayout, 12, 4));
			ntviTo = 1000;
			setMessage(main.getResources().getString(R.string.MainViewHintTwinSettingCommon03));
			break;
		case 1801:
			showCursorHighlight(main.toolPanel.getItemRect(main.rootLayout, 9, 3));
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintTwinSettingRandom01));
			break;
		case 1802:
			showCursorHighlight(main.toolPanel.getItemRect(main.rootLayout, 6, 0));
			ntviTo = 1601;
			setMessage(main.getResources().getString(R.string.MainViewHintTwinSettingRandom02));
			break;
		case 1901:
			showCursorHighlight(main.toolPanel.getItemRect(main.rootLayout, 8, 2));
			ntviTo = main.hintStep + 1;
			setMessage(main.getResources().getString(R.string.MainViewHintTwinSettingTrack01));
			break;
		case 1902:
			showCursorHighlight(main.toolPanel.getItemRect(main.rootLayout, 7, 0));
			ntviTo = 1601;
			setMessage(main.getResources().getString(R.string.MainViewHintTwinSettingTrack02));
			break;
		default:
			// Every step without a case, including 1001 and 1003, ends the tour here without
			// changing hintStep.
			main.finishHint();
			return;
		}
		// Reached only by cases that break; the early returns above skip it.
		main.hintStep = ntviTo;
	}

}
