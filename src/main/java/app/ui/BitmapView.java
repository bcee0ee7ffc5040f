/*
 * ImageView subclass whose onDraw runs the normal drawing only after checking its current
 * drawable; the protected constructor hands the superclass a null context.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import android.widget.ImageView;

// Draws only while a bitmap drawable with a live bitmap is set.
public final class BitmapView extends ImageView {
	
	@Override
	public void onDraw(Canvas canvas) {
		Bitmap bitmap = null;
		Drawable drawable = getDrawable();

		if ((drawable != null) && (drawable instanceof BitmapDrawable))
			bitmap = ((BitmapDrawable)drawable).getBitmap();
		
		// A recycled bitmap counts as missing, since Canvas throws when asked to draw one.
		boolean isSkip = ((bitmap == null) || bitmap.isRecycled());
		if (!isSkip)
			 super.onDraw(canvas);
	}

	public BitmapView(Context context) {
		super(context);
	}

	protected BitmapView() {
		super(null);
	}

}
