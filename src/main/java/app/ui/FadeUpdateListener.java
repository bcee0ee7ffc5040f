/*
 * Applies each ValueAnimator frame to a SelectionOverlay. The frame value becomes the alpha of the
 * stroke colour, the four corner handles get a raised alpha, and then the overlay is redrawn.
 */
package app.ui;

import android.animation.ValueAnimator;

import app.color.ColorMath;

// SelectionOverlay の線色とハンドルの透明度をアニメーション値に合わせて更新する。
// ハンドルの透明度はアニメーション値に mode ごとのオフセットを足し、1.0 で頭打ちにする。
public final class FadeUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
	public final SelectionOverlay target;
	public final int mode;

	public FadeUpdateListener(SelectionOverlay overlay, int mode)
	{
		this.mode = mode;
		target = overlay;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator va)
	{
		final SelectionOverlay drawer = target;
		switch (mode)
		{
			default:
				// The animator must produce Float values, or this cast throws.
				final float t = (float) va.getAnimatedValue();
				drawer.strokeColor = ColorMath.withAlpha(t, drawer.strokeColor);

				// For example, t = 0.9 gives 1.1, which is capped to 1.0, so in this mode the
				// handles are fully opaque from t = 0.8.
				final float r = t + 0.2f;
				final float fd = (r > 1.0f) ? 1.0f : r;

				drawer.handleTopLeft.setAlpha(fd);
				drawer.handleTopRight.setAlpha(fd);
				drawer.handleBottomLeft.setAlpha(fd);
				drawer.handleBottomRight.setAlpha(fd);
				drawer.invalidate();

			break;

			case 0:
				final float p = (float) va.getAnimatedValue();
				drawer.strokeColor = ColorMath.withAlpha(p, drawer.strokeColor);

				// Mode 0 uses a larger offset: p = 0.5 gives 0.875, and the handles are fully
				// opaque from p = 0.625.
				final float q = p + 0.375f;
				final float b = (q > 1.0f) ? 1.0f : q;

				drawer.handleTopLeft.setAlpha(b);
				drawer.handleTopRight.setAlpha(b);
				drawer.handleBottomLeft.setAlpha(b);
				drawer.handleBottomRight.setAlpha(b);
				drawer.invalidate();
				break;
		}
	}
}
