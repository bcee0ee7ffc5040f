package app.crop;

import java.util.ArrayList;

import app.anim.ActionTask;

/**
 * Moves the hint cursor highlight to its new place, given as an offset from its margins, and
 * then lets the overlay take taps again by clearing pending bit 2. The highlight already has its
 * new size, so it grows from its old size (1 / scale of the new one) back to scale 1 on the way.
 */
public final class CursorMoveTask extends ActionTask {
	public final HintOverlay overlay;
	public final int dx, dy;
	public final float scaleX, scaleY;

	public CursorMoveTask(HintOverlay overlay, int dx, int dy, float scaleX, float scaleY) {
		this.overlay = overlay;
		this.dx = dx;
		this.dy = dy;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	@Override
	public final void collectAnimators(ArrayList list) {
		// The translations run from their current values, so a move still under way carries on
		// from where it is.
		addAnimator(list, overlay.cursorHighlight, "translationX", dx, 300);
		addAnimator(list, overlay.cursorHighlight, "translationY", dy, 300);
		// For example, scale 2 starts the highlight at half its new size.
		addAnimator(list, overlay.cursorHighlight, "scaleX", 1.0f / scaleX, 1.0f, 300);
		addAnimator(list, overlay.cursorHighlight, "scaleY", 1.0f / scaleY, 1.0f, 300);
	}

	@Override
	public final void onFinished() {
		// Only bit 2 is cleared; the frame task's bit 1 is left as it is.
		overlay.pendingFlags &= ~2;
	}
}
