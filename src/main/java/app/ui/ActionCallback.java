/*
 * Runs when a PopupMenuView animation ends and reports to the popup's listener based on the code
 * given at construction. Code 1 sends -3, codes other than 0, 1 and 2 send -2, and codes 0 and 2
 * send nothing.
 */
package app.ui;

import app.anim.ActionTask;
import jp.eltabex.android.glittereditor.MainActivity;

// PopupMenuView のアニメーション終了時の処理。
public final class ActionCallback extends ActionTask
{
	public final PopupMenuView owner;
	public final int actionCode;

	public ActionCallback(PopupMenuView owner, int code)
	{
		super();

		actionCode = code;
		this.owner = owner;
	}

	@Override
	public final void onFinished()
	{
		int code = actionCode;
		PopupMenuView view = owner;
		switch (code)
		{
			case 0:
				break;

			case 1:
				if (view.listener != null)
					((MainActivity) view.listener).onPopupMenuAction(view, -3);

				break;

			case 2:
				return;

			default:
				if (view.listener != null)
					((MainActivity) view.listener).onPopupMenuAction(view, -2);

				return;
		}
	}
}
