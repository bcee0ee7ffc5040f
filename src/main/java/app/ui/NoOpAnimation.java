/*
 * Ignores its constructor code, so every instance behaves the same.
 */
package app.ui;

import app.anim.ActionTask;

// 終了時に何もしないアニメーションコールバック。
public final class NoOpAnimation extends ActionTask
{
	public NoOpAnimation(int code)
	{
	}

	@Override
	public final void onFinished()
	{
	}
}
