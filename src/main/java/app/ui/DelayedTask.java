/*
 * Runnable that performs one deferred PaletteView step chosen by the action code: 0 scrolls both
 * strips to the selected items, 1 reselects the stored lower index, and any other code closes a
 * pending-reset cycle.
 */
package app.ui;

import app.image.AppUtils;

public final class DelayedTask implements Runnable {
	@Override
	public void run() {
		int action = this.action;
		PaletteView palette = owner;
		switch (action) {
			case 0: {
				// scroll both strips to the current selection
				ShapeView item = (ShapeView) palette.upperItems.get(palette.selectedIndex);
				StripScrollView scroller = palette.upperScroller;
				AppUtils.scrollToView(scroller, scroller.contentLayout, item, false);
		
				// The lower item is looked up through selectedIndices at the upper selection, so
				// both indices must be valid.
				item = (ShapeView) palette.lowerItems.get(palette.selectedIndices[palette.selectedIndex]);
				scroller = palette.lowerScroller;

				AppUtils.scrollToView(scroller, scroller.contentLayout, item, false);
				break; }
			case 1: {
				int idx = palette.selectedIndices[palette.selectedIndex];
				boolean flag = false;

				palette.selectLower(idx, true, flag);
				break; }
			default: {
				if (palette.pendingScroll) {
					palette.pendingScroll = false;

					palette.notifyListener(0, 2);
				}

				// Clicks are re-enabled whether or not a scroll was pending.
				palette.clickEnabled = true;
				palette.pendingReset = null;
			}
		}
	}

	public final int action;
	public final PaletteView owner;

	public DelayedTask(PaletteView palette, int idx) {
		action = idx;
		owner = palette;
	}
}
