/*
 * Renders six sprites with OpenGL ES 1.x draw-texture calls on the GLSurfaceView thread. Callers
 * pass frames in through updateFrame, which copies the pixels and marks the sprite for upload
 * while holding frameLock. When dirty is set, onDrawFrame uploads or updates the textures, then
 * clears the screen and draws the sprites in drawOrder with per-sprite blending. Sprite positions
 * are stored in GL's bottom-up coordinates, and the getters convert them to top-down view
 * coordinates using viewHeight.
 */
package app.core;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import buffer.BitmapBuffer;

public final class SpriteRenderer implements GLSurfaceView.Renderer {

	public int viewWidth = 1, viewHeight = 1;
	/**
	 * Replaced by the device's GL_MAX_TEXTURE_SIZE once the surface is created.
	 */
	public static int maxTextureSize = 2048;
	
    public boolean dirty = false;
    public final Sprite[] sprites = new Sprite[MAX_SPRITES];
	public SpriteRenderer() {
		clearColor[0] = 0;
		clearColor[1] = 0;
		clearColor[2] = 0;
		clearColor[3] = 1;
		for (int i = 0; i < MAX_SPRITES; i++)
			sprites[i] = new Sprite();
	}
	private final static int MAX_SPRITES = 6;	
	/**
	 * Indices into sprites, drawn in this order, so later entries are drawn over earlier ones.
	 */
	public final int[] drawOrder = { 0, 1, 2, 3, 4, 5 };
	
	// guards sprite data shared between the GL thread and callers
	public final Semaphore frameLock = new Semaphore(1);
	

	/**
	 * Runs on the GL thread. A texture name is generated on first use, and zero-filled storage is
	 * reallocated only when the power-of-two size changes; the image is then copied into the
	 * top-left corner with glTexSubImage2D.
	 */
	public static void uploadTexture(GL10 gl, Sprite sprite) {
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		if (sprite.textureId == 0) {
			final int[] textureNames = new int[1];
			gl.glGenTextures(1, textureNames, 0);
			sprite.textureId = textureNames[0];
		}

		gl.glBindTexture(GL10.GL_TEXTURE_2D, sprite.textureId);


		final BitmapBuffer image = sprite.image;
		if (sprite.updateTextureSize(image.width, image.height)) {
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, 
					sprite.textureWidth, sprite.textureHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
					ByteBuffer.wrap(new byte[sprite.textureWidth*sprite.textureHeight*4]));
		}
		gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, 
				image.width, image.height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
				ByteBuffer.wrap(image.data));

		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	}

	/**
	 * Reuses the existing storage, so uploadTexture must already have allocated a texture at least
	 * as large as the image.
	 */
	public static void updateTexture(GL10 gl, Sprite sprite) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, sprite.textureId);
		final BitmapBuffer image = sprite.image;
		gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, image.width, image.height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ByteBuffer.wrap(image.data));
	}
	
	public static void drawTexture(GL10 gl, Sprite sprite) {
		final float width = sprite.getWidth();
		final float height = sprite.getHeight();
		if (width > 0 && height > 0) {
			// x, y, w, h
			final int[] crop = new int[4];
			try { System.arraycopy(sprite.crop, 0, crop, 0, crop.length); } catch (Exception e1) { }
			gl.glBindTexture(GL10.GL_TEXTURE_2D, sprite.textureId);
			((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
			((GL11Ext) gl).glDrawTexfOES(sprite.x, sprite.y, 0, sprite.getWidth(), sprite.getHeight());
		}
	}

	public Sprite getSprite(int id) {
		if (id >= 0 && id < sprites.length)
			return sprites[id];
		return null;
	}
	
	// x|y center
	public void getCenter(int id, PointF out) {
		if (id >= 0 && id < sprites.length) {
			final Sprite sprite = sprites[id];
			getPosition(id, out);
			// Adds half the scaled size to the top-left corner: a corner at (10, 20) with a 100x50
			// sprite gives (60, 45).
			out.x += 0.5f * sprite.getWidth();
			out.y += 0.5f * sprite.getHeight();
		}
	}

	

	// x|y
	public void getBounds(int id, RectF rect) {
		if (id >= 0 && id < sprites.length) {
			final Sprite sprite = sprites[id];
			rect.left = sprite.x;
			// Converts the GL bottom-left origin to a top-left view origin: with viewHeight 800, y
			// 100 and height 200, top is 500.
			rect.top = viewHeight - sprite.y - sprite.getHeight();
			rect.right = rect.left + sprite.getWidth();
			rect.bottom = rect.top + sprite.getHeight();
		}
	}

	public float getScale(int id) {
		if (id >= 0 && id < sprites.length) {
			final Sprite sprite = sprites[id];
			// Effective on-screen factor: scale 2 with zoom 0.5 gives 1.
			return sprite.scale * sprite.zoom;
		}
		return 0;
	}
	// x|y
	public void getPosition(int id, PointF out) {
		// A sprite whose scale is not positive, NaN included, reports (0, 0).
		if (id < 0 || id >= sprites.length || !(sprites[id].scale > 0)) {
			out.x = 0;
			out.y = 0;
		} else {
			final Sprite sprite = sprites[id];
			out.x = sprite.x;
			out.y = viewHeight - sprite.y - sprite.getHeight();
		}	
	}
	
	public void setScale(float value, int id) {
		if (id >= 0 && id < sprites.length) {
			final Sprite sprite = sprites[id];
			sprite.scale = value;
		}
		for (final Sprite sprite : sprites)
			sprite.scale = value;
	}
	// x|y
	public void setPosition(float x, float y) {		
		if (sprites.length >0) {
			final Sprite sprite = sprites[0];
			// The caller's y is measured from the top; the stored y is the bottom edge in GL
			// space.
			final float top = viewHeight - (y + sprite.getHeight());
			sprite.x = x;
			sprite.y = top;
		}
		
		for (final Sprite sprite : sprites) {
			final float top = viewHeight - (y + sprite.getHeight());
			sprite.x = x;
			sprite.y = top;
		}
	}

	public void updateFrame(int id, BitmapBuffer image, float zoom) {
		// Frames with no data or a non-positive size are ignored and leave the sprite untouched.
		if (image.data == null || image.width <= 0 || image.height <= 0)
			return;
		if (id >= 0 && id < sprites.length) {
			final Sprite s = sprites[id];
			try {
				// Blocks while onDrawFrame holds the lock, so the pixel copy does not overlap a
				// texture upload or draw.
				frameLock.acquire();
				s.setFrame(image, zoom);
				s.state = Sprite.STATE_UPLOAD;
			} catch (InterruptedException e) {
			} finally {
				frameLock.release();
			}

		}
	}

		
	public final float[] clearColor = new float[4];
	
	@Override
	public final void onDrawFrame(GL10 gl) {
		try {
			// Holding frameLock for the whole frame keeps updateFrame from changing pixels during
			// an upload or draw.
			frameLock.acquire();
			
			if (dirty) {
				for (Sprite sprite : sprites) {
					// Only sprites with real pixels are sent to GL. Every sprite's state is reset
					// afterwards, so a pending upload on an empty sprite is dropped.
					if (sprite.image.dataLength() > 0 && (sprite.image.width > 0 && sprite.image.height > 0)) {
						switch (sprite.state) {
						case Sprite.STATE_UPLOAD:
							uploadTexture(gl, sprite);
							break;
						case Sprite.STATE_UPDATE:
							updateTexture(gl, sprite);
							break;
						case Sprite.STATE_INACTIVE:
							break;
						}
					}
					sprite.state = Sprite.STATE_INACTIVE;
				}
				dirty = false;
			}

			gl.glEnable(GL10.GL_ALPHA_TEST);
			gl.glEnable(GL10.GL_BLEND);
			gl.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

			float[] color = new float[4];
			for (int index : drawOrder) {
				Sprite sprite = sprites[index];				
				// A textureId of 0 means no texture was ever generated, so the sprite is skipped.
				if (sprite.textureId != 0) { 
					if (!sprite.hidden) {
						sprite.copyColor(color);
						switch (sprite.blendMode) {
						case Sprite.BLEND_ADD:
							// Additive Outline
							gl.glEnable(GL10.GL_BLEND);							
							gl.glBindTexture(GL10.GL_TEXTURE_2D, sprite.textureId);
							// Source color becomes the alpha in every channel. ONE_MINUS_DST_COLOR
							// scales the added light down where the destination is already bright,
							// so near-white pixels change little.
							gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE);
							gl.glColor4f(color[3] * 1, color[3] * 1,  color[3] * 1, 1);
							drawTexture(gl, sprite);
							break;
						case Sprite.BLEND_STENCIL:
							// Stencil Outline
							gl.glEnable(GL10.GL_BLEND);
							gl.glBindTexture(GL10.GL_TEXTURE_2D, sprite.textureId);

							// The first pass draws the texture with normal alpha blending; the
							// second pass adds the alpha-scaled brightening layer on top.
							gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
							gl.glColor4f(1, 1, 1, 1);
							drawTexture(gl, sprite);

							gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE);
							gl.glColor4f(color[3] * 1, color[3] * 1,  color[3] * 1, 1);
							drawTexture(gl, sprite);
							break;
						case Sprite.BLEND_NORMAL:
						case Sprite.BLEND_OUTLINE:
							// Normal
							if (index == 0) {
								gl.glDisable(GL10.GL_BLEND);
								gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
							} else {
								gl.glEnable(GL10.GL_BLEND);
								gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
							}
							gl.glColor4f(color[0], color[1],  color[2], color[3]);
							drawTexture(gl, sprite);
							break;
						default:
							// other modes are not drawn
							break;
						}
					}
				}
			}
			gl.glDisable(GL10.GL_ALPHA_TEST);
			gl.glDisable(GL10.GL_BLEND);
		} catch (InterruptedException e) {
		} catch (NullPointerException e) {
		} finally {
			frameLock.release();
		}

	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		viewWidth = width;
		viewHeight = height;

		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);

		// Projection with one unit per pixel and the origin at the bottom-left.
		GLU.gluOrtho2D(gl, 0, width, 0, height);
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);

		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		int[] texSize = new int[1];
		// Queried here because GL queries need a current context, which exists once the surface
		// has been created.
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, texSize, 0);
		maxTextureSize = texSize[0];
	}
}
