/*
 * Shows a popup whose background taps and child taps are reported to a listener that must be a
 * MainActivity. animateToggle makes two ActionTask.animate calls, one for the popup inside its
 * parent and one for the items inside the popup, each with an ActionCallback. Only the items'
 * callback reports anything: -3 after showing and -2 after hiding. The popup's own animation takes
 * 100 ms when showing and 200 ms when hiding.
 */
package app.ui;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import app.anim.ActionTask;
import app.image.AppUtils;
import jp.eltabex.android.glittereditor.MainActivity;

// 子ビューを並べて表示するポップアップ。
public final class PopupMenuView extends FrameLayout implements View.OnClickListener
{
	/**
	 * Declared as HistoryListener but cast to MainActivity wherever it is used.
	 */
	public HistoryListener listener = null;

	/**
	 * Holds the item views that animateToggle animates. Each is expected to carry an Integer tag
	 * that onClick reports.
	 */
	public final ArrayList children = new ArrayList();
	public int selectedTag = -1;

	public PopupMenuView(MainActivity activity)
	{
		super(activity);

		setOnClickListener(this);
		setSoundEffectsEnabled(false);
	}

	// 表示・非表示のアニメーションを開始する。
	public final void animateToggle(boolean active)
	{
		final Point size = new Point(
			AppUtils.getViewWidth(this),
			AppUtils.getViewHeight(this));
		final ArrayList items = children;
		if (active)
		{
			// 自身のアニメーション
			this.setAlpha(0.0f);
			// When showing, the views and their codes go in the first array pair; when hiding,
			// they go in the second pair.
			ActionTask.animate(
				(ViewGroup) getParent(),
				null,
				size,
				(true),
				((long) (200.0f * 0.5f)),
				(new View[]{(this)}),
				(new int[]{(2)}),
				(null),
				(null),
				(new ActionCallback(this, 0)));

			// 子ビューのアニメーション
			View views[] = new View[items.size()];
			int flags[] = new int[items.size()];
			for (int j = 0; j < items.size(); ++j) {
				views[j] = (View)items.get(j);
				flags[j] = 0;
			}
			this.setAlpha(0.0f);
			ActionTask.animate(
				(ViewGroup) (this),
				(null),
				size,
				(true),
				((long) (((float)(200)))),
				(views),
				(flags),
				(null),
				(null),
				(new ActionCallback(this, 1)));
		}else {
			// 自身のアニメーション
			ActionTask.animate(
				(ViewGroup) getParent(),
				null,
				size,
				(true),
				((long) (((float)(200)))),
				(null),
				(null),
				(new View[]{(this)}),
				(new int[]{(2)}),
				(new ActionCallback(this, 2)));

			// 子ビューのアニメーション
			View views[] = new View[items.size()];
			int flags[] = new int[items.size()];
			for (int j = 0; j < items.size(); ++j) {
				views[j] = (View)items.get(j);
				flags[j] = 0;
			}
			this.setAlpha(0.0f);
			ActionTask.animate(
				(ViewGroup) (this),
				(null),
				size,
				(true),
				((long) (((float)(200)))),
				(null),
				(null),
				(views),
				(flags),
				(new ActionCallback(this, 3)));
		}
	}

	// 自身のタップは -1、子ビューのタップはそのタグを通知する。
	@Override
	public final void onClick(View source)
	{
		if (!this.isEnabled())
			return;

		if (source == this)
		{
			if (listener != null)
				((MainActivity) listener).onPopupMenuAction(this, -1);
		}else {
			if (listener != null) {
				// A child without an Integer tag throws here when the tag is unboxed. Tags equal
				// to -1, -2 or -3 cannot be told apart from a background tap or an animation-end
				// report.
				final int index = (Integer) source.getTag();
				((MainActivity) listener).onPopupMenuAction(this, (int) index);
			}
		}
	}
}
