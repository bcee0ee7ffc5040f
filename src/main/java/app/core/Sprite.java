/*
 * Holds one drawable image's state: a pixel copy, screen position, scale and zoom, tint color,
 * crop rectangle, and a state flag that tells the renderer whether its texture needs uploading.
 * Texture dimensions are kept as powers of two apart from the image size, so the image fills only
 * the top-left of its texture.
 */
package app.core;

import buffer.BitmapBuffer;

public final class Sprite {
	public int textureId = 0;
	public float x = 0, y = 0;
	public float scale = 0, zoom = 1;
	public int textureWidth = 0, textureHeight = 0;
	public boolean hidden = false;
	public int state = STATE_INACTIVE;
	
	public final static int STATE_INACTIVE = 0;
	public final static int STATE_UPLOAD = 1;
	public final static int STATE_UPDATE = 2;
	
	public static final int BLEND_NORMAL = 0;
	public static final int BLEND_ADD = 1;
	public static final int BLEND_OUTLINE = 3;
	public static final int BLEND_STENCIL = 2;

	public int blendMode = BLEND_NORMAL;
	
	public boolean updateTextureSize(int width, int height) {
		if (width > 0 && height > 0) {
			// Rounds up to the next power of two: width 300 gives log2 of about 8.23, ceil 9, so
			// 512, while 256 stays 256. True is returned only when the size changed, telling the
			// caller to reallocate storage.
			final int tw = 1 << (int)Math.ceil(Math.log(width)/Math.log(2));
			final int th = 1 << (int)Math.ceil(Math.log(height)/Math.log(2));
			if (textureWidth != tw || textureHeight != th) {
				textureWidth = tw;
				textureHeight = th;
				return true;
			}
		} else {
			textureWidth = 0;
			textureHeight = 0;
		}
		return false;
	}
	public final BitmapBuffer image = new BitmapBuffer();
	public final int[] crop = new int[4]; 
	public void copyImage(BitmapBuffer from) {
		image.width = from.width;
		image.height = from.height;
		final byte[] pixels = image.data;
		final int length = pixels.length;
		try { System.arraycopy(from.data, 0, pixels, 0, length); } catch (Exception e) { }
	}
	public final float[] color = new float[] { 1, 1, 1, 1 };
	public void copyColor(float[] to) {
		if (to.length == color.length) {
			try { System.arraycopy(color, 0, to, 0, color.length); } catch (Exception e) { }
		}
	}
	
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getWidth() {
		return image.width * scale * zoom;
	}
	public float getHeight() {
		return image.height * scale * zoom;
	}
	public void setFrame(final BitmapBuffer buffer, float z) {
		image.copyFrom(buffer);
		zoom = z;
		crop[0] = 0;
		crop[2] = image.width;
		// Crop is x, y, w, h. Starting at the image height with a negative height flips rows
		// vertically, so a 64-high image gives {0, 64, w, -64}.
		crop[3] = -( crop[1] = image.height );
	}
}
