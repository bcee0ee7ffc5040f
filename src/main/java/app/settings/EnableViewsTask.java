/*
 * When the task finishes, detaches views held by a SettingsView from their parents and re-enables
 * its tool panel and scroll view, choosing what to do by the kind given at construction.
 */
package app.settings;

import android.view.View;

import app.image.AppUtils;

import app.anim.ActionTask;

//=========================================================
// ビューを再び有効にするタスク
//=========================================================
public final class EnableViewsTask extends ActionTask{
	public final int kind;
	public final SettingsView owner;
	//=========================================================
	// コンストラクタ
	//=========================================================
	public EnableViewsTask(final SettingsView owner, final int kind){
		this.kind = kind;
		this.owner = owner;
	}
	//=========================================================
	// 実行処理（オーバーライド）
	//=========================================================
	@Override public final void onFinished(){
		switch( kind ){
		// Kinds 0 and 1 do nothing.
		case 0:
			break;
		case 1:{
			break;
		}
		case 2:{
            // Kind 2 detaches every colour view.
            for( View v: owner.colorViews ){
				AppUtils.detachFromParent(v);
			}

			owner.toolPanel.setEnabled(true);
			owner.scrollView.setEnabled(true);

			break;
		}
		default:{
			// Any unlisted kind, negatives included, detaches the scroll view itself, yet still
			// re-enables it afterwards.
			AppUtils.detachFromParent(owner.scrollView);
			owner.toolPanel.setEnabled(true);
			owner.scrollView.setEnabled(true);
			break;
		}
		}
	}
}
