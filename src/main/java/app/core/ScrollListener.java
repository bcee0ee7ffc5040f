package app.core;

import android.graphics.PointF;

/**
 * Moves EditCanvasView's viewport: zooms the layers about a point and brings a pinch that went
 * past the zoom limits back inside them.
 */
public final class ScrollListener {
	public EditCanvasView host;

	public ScrollListener(EditCanvasView host) {
		this.host = host;
	}

	/**
	 * Sets the layers' scale and puts their centre at center (screen pixels).
	 */
	public final void zoomTo(float scale, PointF center) {
		host.renderer.setScale(scale, 0);
		host.centerOn(center.x, center.y);
		// needsRedraw is set before requestRender, so the frame asked for draws the change.
		host.needsRedraw = true;
		host.requestRender();
	}

	/**
	 * After a pinch: a scale outside minScale..maxScale goes back to the nearer limit, keeping the
	 * image point under (x, y) where it is.
	 */
	public final void settle(float x, float y) {
		float scale = host.renderer.getScale(0);
		// The scale is clamped to minScale..maxScale; a scale already inside returns at once.
		float target = Math.max(host.minScale, Math.min(host.maxScale, scale));
		if (target == scale) {
			return;
		}
		PointF center = new PointF();
		host.renderer.getCenter(0, center);
		// Scales the centre's distance from (x, y) by target / scale. For example, scale 4 clamped
		// to 2 with x 100 and centre x 300 gives centre x 200.
		center.x = x + (center.x - x) * target / scale;
		center.y = y + (center.y - y) * target / scale;
		zoomTo(target, center);
	}
}
