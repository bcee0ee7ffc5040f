/*
 * Brush that also holds a single Android bitmap, null until assigned.
 */
package app.ui;

import android.graphics.Bitmap;

import brush.Brush;

public final class BitmapTile extends Brush {

	public Bitmap image = null;
	public BitmapTile() {
		super();
		image = null;
	}
}
