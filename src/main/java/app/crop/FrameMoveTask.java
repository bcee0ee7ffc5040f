package app.crop;

import java.util.ArrayList;

import app.anim.ActionTask;

/**
 * Moves the hint frame highlight to its new place, given as an offset from its margins, and
 * then lets the overlay take taps again by clearing pending bit 1.
 */
public final class FrameMoveTask extends ActionTask {
	public final HintOverlay overlay;
	public final int dx, dy;

	public FrameMoveTask(HintOverlay overlay, int dx, int dy) {
		this.overlay = overlay;
		this.dx = dx;
		this.dy = dy;
	}

	@Override
	public final void collectAnimators(ArrayList list) {
		// Runs from the current translation, so a move still under way carries on from where it
		// is.
		addAnimator(list, overlay.frameHighlight, "translationX", dx, 300);
		addAnimator(list, overlay.frameHighlight, "translationY", dy, 300);
	}

	@Override
	public final void onFinished() {
		// Only bit 1 is cleared; the cursor task's bit 2 is left as it is.
		overlay.pendingFlags &= ~1;
	}
}
