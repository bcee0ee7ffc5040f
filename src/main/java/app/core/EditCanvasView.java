/*
 * A GLSurfaceView that draws layered sprites through a SpriteRenderer and turns touches into brush
 * strokes, pans, pinch zooms and double-tap zooms. onTouchEvent drives a GestureTracker state
 * machine: one finger moving past the touch slop starts a stroke, resets the shared StrokeSession
 * and hands each later move to drawStrokeTo, while two fingers scale and move layer 0 around their
 * midpoint. drawStrokeTo maps screen points with screenToCanvas, which relies on the offset and
 * scale captured from layer 1 when the drag began, so that setup has to come first. Pixel data
 * reaches the GL thread through updateLayer under the renderer's frameLock, and the status setters
 * mark sprites so the renderer uploads them again.
 */
package app.core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.fireworks.StrokeSession;

import app.image.AppUtils;

import drawing.StrokeSink;

import app.task.DeferredTask;

import buffer.BitmapBuffer;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import jp.eltabex.android.glittereditor.MainActivity;

public final class EditCanvasView extends GLSurfaceView implements CanvasHost, CanvasCallback {

	/**
	 * Checked on the host view when a drag begins. While it is true, the drag enters drawing mode.
	 */
	public final boolean gesturesEnabled = true;
	/**
	 * Set when a drag starts in drawing mode; later moves extend the stroke only while it is true.
	 */
	public boolean drawing = false;
	/**
	 * True only around the drawStrokeTo calls made from the drag branches of onTouchEvent.
	 */
	public boolean inTouchHandler = false;

	public ProgressListener listener = null;
	public SpriteRenderer renderer = null;
	public GestureTracker gestures = null;
	public ScrollListener viewport = null;

	/**
	 * Pinch limits for layer 0's scale; zoomThreshold shapes the damping applied below minScale.
	 */
	public float maxScale = 2.0f;
	public float minScale = 0.5f;
	public float zoomThreshold = 0.5f;

	/**
	 * Receives layer 1's position when a drag begins; screenToCanvas subtracts it.
	 */
	public final PointF offset = new PointF();
	/**
	 * Reciprocal of layer 1's zoom, set when a drag begins. Until then it is 0, so screenToCanvas
	 * maps every point to (0,0).
	 */
	public float scale = 0.0f;
	/**
	 * Canvas point where the next drawStrokeTo segment starts.
	 */
	public PointF lastPoint = new PointF();

	/**
	 * Must be assigned before a drag begins, since the drag branch and drawStrokeTo read it
	 * directly.
	 */
	public StrokeSession strokeSession = null;

	public boolean needsRedraw = true;

	/**
	 * Read by the double-tap zoom in onTouchEvent: one path zooms back to savedScaleBase, the
	 * other zooms to savedScale around this pivot.
	 */
	public float savedPivotX = 0.0f;
	public float savedPivotY = 0.0f;

	public float savedScale = 0.0f;
	public float savedScaleBase = 0.0f;


	/**
	 * The renderer is created before setRenderer, which starts the GL thread. The tracker and the
	 * ScrollListener both get this view as host, and onTouchEvent casts that host back to
	 * EditCanvasView.
	 */
	public EditCanvasView(Context context) {
		super(context);

		renderer = new SpriteRenderer();
		setRenderer(renderer);

		gestures = new GestureTracker();
		gestures.host = this;

		viewport = new ScrollListener(this);
		viewport.host = this;
	}

	/**
	 * Replaces layers 0 to 4 with one shared 1×1 four-channel buffer, which is the size
	 * isCanvasReady reports as not ready. Layer 5 is left as it is.
	 */
	public void clearCanvas() {
		needsRedraw = true;

		BitmapBuffer empty = new BitmapBuffer();
		empty.width = 1;
		empty.height = 1;
		empty.channels = 4;
		empty.data = new byte[4];

		renderer.updateFrame(0, empty, 0);
		renderer.updateFrame(1, empty, 0);
		renderer.updateFrame(2, empty, 0);
		renderer.updateFrame(3, empty, 0);
		renderer.updateFrame(4, empty, 0);

		requestRedraw();
	}

	/**
	 * Ignores buffers with no data or a non-positive size, and layer indices outside the sprites
	 * array. The copy runs while holding frameLock, so the GL thread never reads a half-copied
	 * image. STATE_UPDATE then tells the renderer to refresh that sprite. The scale argument is
	 * not read here.
	 */
	public void updateLayer(int layer, BitmapBuffer buffer, float scale) {
		SpriteRenderer r = renderer;

		Semaphore semaphore = r.frameLock;

		if ((buffer.data == null)
				|| (buffer.width <= 0)
				|| (buffer.height <= 0)
				|| (layer < 0)
				|| (r.sprites.length <= layer)

				) {
			return;
		}


		Sprite sprite = r.sprites[layer];

		try {
			semaphore.acquire();
			sprite.copyImage(buffer);

			sprite.state = Sprite.STATE_UPDATE;

		} catch (InterruptedException ignored) {
		} finally {
			semaphore.release();
		}
	}

	/**
	 * Posts a DeferredTask with code 12 on the main looper 16 ms later, which is about one frame
	 * at 60 Hz. If postDelayed returns false, as it does when the looper is quitting, the renderer
	 * is marked dirty and a frame is requested at once.
	 */
	public void requestRenderDelayed() {
		Handler handler = new Handler(Looper.getMainLooper());
		if (!handler.postDelayed(new DeferredTask(this, 12), 16L)) {
			renderer.dirty = true;
			requestRender();
		}
	}

	public void zoomAt(float scale, PointF centerScreen) {
		viewport.zoomTo(scale, centerScreen);
	}

	public void setLayerStatus(int layer, int status) {
		// The renderer is marked dirty even when the existing upload state is kept.
		renderer.dirty = true;
		Sprite sprite = renderer.getSprite(layer);

		// A sprite waiting for its upload keeps that state; other states are overwritten.
		if (sprite.state != Sprite.STATE_UPLOAD) {
			sprite.state = status;
		}
	}

	/**
	 * Both sides must exceed 1 pixel. After clearCanvas the image is 1×1 and this returns false; a
	 * 2×2 image returns true.
	 */
	public boolean isCanvasReady() {
		BitmapBuffer canvas = renderer.getSprite(0).image;
		return (1 < canvas.width)
				&& (1 < canvas.height);
	}

	public void setLayerVisible(int layer, boolean visible) {
		setLayerHidden(layer, !visible);
	}

	// After the GL context is recreated every texture is gone: each sprite uploads its image
	// again on the next frame.
	public void refreshTextures() {
		for (Sprite sprite : renderer.sprites) {
			sprite.textureId = 0;
			sprite.textureWidth = 0;
			sprite.textureHeight = 0;
			sprite.state = Sprite.STATE_UPLOAD;
		}
		renderer.dirty = true;
		requestRender();
	}

	// Back to the fitted view: no zoom, the layers centred in the view.
	public void resetView() {
		for (Sprite sprite : renderer.sprites) {
			sprite.zoom = 1;
		}
		// centerOn uses layer 0's size to place its centre at the middle of the view.
		centerOn(getWidth() * 0.5f, getHeight() * 0.5f);
	}

	public void setLayerHidden(int layer, boolean hidden) {
		// Indices outside 0 to 5 are ignored silently; getLayer and setLayerParams use the same
		// range.
		if ((0 <= layer)
				&& layer < 6) {
			Sprite sprite = renderer.getSprite(layer);
			sprite.hidden = hidden;
		}
	}


	/**
	 * onTouchEvent calls super.performClick on ACTION_UP when no click listener is set.
	 */
	@Override
	public boolean performClick() {
		return super.performClick();
	}


	/**
	 * Moves the cursor view so its centre sits over the finger, raised by cursorOffset. It then
	 * draws the segment from lastPoint to the new canvas point. Each pixel visited advances both
	 * sinks' step counters. A sink stamps when its step equals its next value, and next then moves
	 * on by the interval. The counters carry over between calls, so with interval 3 stamps fall on
	 * steps 0, 3, 6 and so on along the whole stroke.
	 */
	public void drawStrokeTo(float screenX, float screenY) {
		// Обновить позицию индикатора по касанию
		if (listener != null) {
			MainActivity mainActivity = (MainActivity) listener;
			ViewGroup.MarginLayoutParams lp =
					(ViewGroup.MarginLayoutParams) mainActivity.cursorView.getLayoutParams();

			float w = lp.width * 0.5f;
			float h = lp.height * 0.5f;
			int px = (int) (screenX - w);
			int py = (int) (screenY - h - mainActivity.cursorOffset);

			AppUtils.setMargins(mainActivity.cursorView, px, py);
		}

		PointF pos = screenToCanvas(screenX, screenY);

		StrokeSession session = this.strokeSession;
		StrokeSink sink = session.primarySink;
		if (sink == null) {
			// Сессия не начата — только обновляем lastPoint
			lastPoint = pos;
			return;
		}

		PointF from = this.lastPoint;
		int x0 = (int) from.x;
		int y0 = (int) from.y;
		int x1 = (int) pos.x;
		int y1 = (int) pos.y;

		// Every y coordinate is shifted down by the brush radius before it is used for the
		// bounding box and the stamps. With radius 5, a point at y 10 is plotted at y 15.
		int radius = session.radius;
		int ty0 = y0 + radius;
		int ty1 = y1 + radius;

		// Расширяем bbox обеими конечными точками отрезка
		session.minX = Math.min(session.minX, x0);
		session.minY = Math.min(session.minY, ty0);
		session.maxX = Math.max(session.maxX, x0);
		session.maxY = Math.max(session.maxY, ty0);
		session.minX = Math.min(session.minX, x1);
		session.minY = Math.min(session.minY, ty1);
		session.maxX = Math.max(session.maxX, x1);
		session.maxY = Math.max(session.maxY, ty1);

		int dx = x1 - x0;
		int dy = ty1 - ty0;
		int adx = Math.abs(dx);
		int ady = Math.abs(dy);
		// Doubled deltas for the integer error term. The axis with the larger delta moves one
		// pixel per iteration, and the other axis moves when the error turns non-negative.
		int d = 2 * adx;
		int d2 = 2 * ady;
		int sx = x0 < x1 ? 1 : -1;
		int sy = ty0 < ty1 ? 1 : -1;

		boolean stamped = false;

		// Отрезок по алгоритму Брезенхэма от предыдущей точки к текущей
		ArrayList points = session.points;
		// Covers mostly-horizontal segments: there are adx+1 iterations, and each one checks
		// stamps at the current pixel before stepping. From (0,0) to (2,1): error starts at -2,
		// the first step goes to x 1 and raises error to 0, which moves y to 1 and lowers error to
		// -4.
		if (ady <= adx) {
			int error = -adx;
			for (int i = 0; i <= adx; i++) {
				if (session.primaryStep == session.primaryNext) {
					session.primarySink.plot(x0, ty0);
					session.primaryNext += session.primaryInterval;
					stamped = true;
				}
				if (session.secondarySink != null
						&& session.secondaryStep == session.secondaryNext) {
					session.secondarySink.plot(x0, ty0);
					session.secondaryNext += session.secondaryInterval;
					stamped = true;
				}
				x0 += sx;
				error += d2;
				if (error >= 0) {
					ty0 += sy;
					error -= d;
				}
				session.primaryStep++;

				session.secondaryStep++;

				// The position stored is the one after the step, not the pixel just checked for
				// stamping.
				points.add(new Point(x0, ty0));
			}

		} else {
			// Mostly-vertical segments: the same scheme with the roles of x and y swapped.
			int error = -ady;
			for (int i = 0; i <= ady; i++) {
				if (session.primaryStep == session.primaryNext) {
					session.primarySink.plot(x0, ty0);
					session.primaryNext += session.primaryInterval;
					stamped = true;
				}
				if (session.secondarySink != null
						&& session.secondaryStep == session.secondaryNext) {
					session.secondarySink.plot(x0, ty0);
					session.secondaryNext += session.secondaryInterval;
					stamped = true;
				}
				ty0 += sy;
				error += d;
				if (error >= 0) {
					x0 += sx;
					error -= d2;
				}
				session.primaryStep++;

				session.secondaryStep++;

				points.add(new Point(x0, ty0));
			}
		}

		// Only when a stamp was plotted: layers 4 and 3 of the activity's editCanvas are marked
		// for update before the delayed render. Without a listener, only the render is requested.
		if (stamped) {
			if (listener != null) {
				MainActivity mainActivity = (MainActivity) listener;
				mainActivity.editCanvas.setLayerStatus(4, Sprite.STATE_UPDATE);
				mainActivity.editCanvas.setLayerStatus(3, Sprite.STATE_UPDATE);

				mainActivity.editCanvas.requestRenderDelayed();
			} else {
				requestRenderDelayed();
			}
		}

		// Обновляем позицию для следующего вызова
		lastPoint = pos;
	}


	/**
	 * Subtracts the offset, multiplies by scale and rounds to whole canvas pixels. With offset
	 * (100,50), scale 0.5 and screen (300,250), the result is (100,100).
	 */
	public PointF screenToCanvas(float screenX, float screenY) {
		PointF local = offset;
		float x = (float) Math.round((screenX - local.x) * scale);
		float y = (float) Math.round((screenY - local.y) * scale);

		return new PointF(x, y);
	}


	/**
	 * Returns null for indices outside 0 to 5.
	 */
	public Sprite getLayer(int layer) {
		if ((0 <= layer)
				&& layer < 6) {
			return renderer.getSprite(layer);
		}

		return null;
	}

	public float getLayerScale(int layer) {
		return renderer.getScale(layer);
	}

	public void setLayerParams(int layer, int mode, float opacity) {
		if ((0 <= layer)
				&& layer < 6) {
			Sprite sprite = renderer.getSprite(layer);

			if (sprite != null) {
				sprite.blendMode = mode;
				// Opacity is stored as the alpha component of the sprite colour.
				sprite.color[3] = opacity;
			}
		}
	}

	/**
	 * Passes the top-left position that puts layer 0's centre on the given point. A 200×100 sprite
	 * centred on (540,960) gets position (440,910).
	 */
	public void centerOn(float screenX, float screenY) {
		Sprite base = renderer.getSprite(0);
		float w = base.getWidth();
		float h = base.getHeight();
		renderer.setPosition(screenX - w * 0.5f, screenY - h * 0.5f);
	}

	public void requestRedraw() {
		needsRedraw = true;
		requestRender();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Обрабатывает касания: одним пальцем — рисование, сдвиг и двойной тап,
	 * двумя — масштабирование и сдвиг холста.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pointer 0 is read before the enabled check and reported to the listener with code 1 on
		// every enabled event.
		float active_x = event.getX(0);
		float active_y = event.getY(0);

		// A disabled view drops any gesture state and leaves the event unconsumed.
		if (!isEnabled()) {
			gestures.reset();
			return false;
		}

		if ((event.getAction() == MotionEvent.ACTION_UP)
				&& !hasOnClickListeners()) {
			super.performClick();
		}

		if (listener != null) {
			MainActivity mainActivity = (MainActivity) listener;

			mainActivity.onCanvasTouch(1, active_x, active_y);
		}

		GestureTracker gestures = this.gestures;
		float x = event.getX(0);
		float y = event.getY(0);

		// An inactive tracker only resets and records the position at the end.
		if (gestures.active) {
			int numTouches = event.getPointerCount();

			// Three or more pointers abort the gesture. The position is recorded only when the
			// pointer count changed.
			if (numTouches != 1) {
				if (numTouches != 2) {
					if (numTouches != gestures.pointerCount) {
						gestures.trackPosition(x, y);
					}

					gestures.reset();
					return true;

				} else {
					PointF newMid;

					// A second finger cancels a pending single-tap task and ends any drag in
					// progress.
					if (gestures.pendingTap != null) {
						gestures.handler.removeCallbacks(gestures.pendingTap);
						gestures.pendingTap = null;
					}
					if (gestures.dragging) {
						gestures.endDrag(x, y);
						gestures.dragging = false;

						gestures.trackPosition(x, y);
					}
					int pointerAction = (event.getAction() & MotionEvent.ACTION_MASK);
					// These are the masked ACTION_DOWN, ACTION_MOVE and ACTION_POINTER_UP codes.
					if (pointerAction == 0 || pointerAction == 2 || pointerAction == 6) {
						float secondX = event.getX(1);
						float secondY = event.getY(1);
						double span = AppUtils.distance(x, y, secondX, secondY);

						// Spans of 10 px or less leave the state untouched, but the event is still
						// consumed.
						if (span > 10.0) {
							newMid = new PointF();
							newMid.set((x + secondX) * 0.5F, (y + secondY) * 0.5F);

							// Scaling needs a previous two-finger event, so the first one only
							// stores the midpoint and span.
							if (gestures.pointerCount == numTouches) {
								if (span > 0.0) {
									// If the span grows from 100 to 125, the factor is 0.8 - 1 =
									// -0.2. With a displayed width equal to viewWidth, deltaScaleX
									// is -0.2 and scale 1 becomes 1.2.
									float scaleFactor = (float) (gestures.lastSpan / span) - 1.0f;

									float midX = newMid.x;
									float midY = newMid.y;

									CanvasHost host = gestures.host;
									if (host != null) {
										float oldX = gestures.lastPosition.x;
										float oldY = gestures.lastPosition.y;

										EditCanvasView canvasView = (EditCanvasView) host;

										PointF position = new PointF();
										canvasView.renderer.getPosition(0, position);

										Sprite sprite = canvasView.renderer.getSprite(0);
										float scale = canvasView.renderer.getScale(0);

										BitmapBuffer buffer = sprite.image;
										float width = buffer.width * scale;
										float height = buffer.height * scale;

										float deltaScaleX = (width / (float) canvasView.renderer.viewWidth) * scaleFactor;
										float newScale = scale - deltaScaleX;

										// Beyond maxScale, the step is divided by the excess once
										// the excess reaches 1. Below minScale, it is multiplied
										// by (newScale - zoomThreshold) * 2, floored at 0. With
										// the defaults minScale equals zoomThreshold, so any
										// newScale under 0.5 gives a factor of 0 and the scale
										// stays put.
										if (newScale > canvasView.maxScale) {
											float excess = newScale - canvasView.maxScale;
											deltaScaleX /= excess < 1.0f ? 1.0f : excess;
											newScale = scale - deltaScaleX;
										} else if (newScale < canvasView.minScale) {
											float lower = (newScale - canvasView.zoomThreshold) * 2.0f;
											deltaScaleX *= lower < 0.0f ? 0.0f : lower;
											newScale = scale - deltaScaleX;
										}

										float newWidth = buffer.width * newScale;
										float newHeight = buffer.height * newScale;

										PointF oldSize = new PointF();
										PointF newSize = new PointF();
										PointF delta = new PointF();

										oldSize.x = width;
										oldSize.y = height;
										newSize.x = newWidth;
										newSize.y = newHeight;

										delta.x = midX - position.x;
										delta.y = midY - position.y;

										// Keeps the canvas point under the midpoint fixed. Growing
										// from 1000 to 1200 wide with delta.x 250 moves position.x
										// by 200 / 4 = 50. When delta.x is 0, the float division
										// gives infinity and the shift is 0.
										position.x -= (newSize.x - oldSize.x) / (oldSize.x / delta.x);
										position.y -= (newSize.y - oldSize.y) / (oldSize.y / delta.y);

										canvasView.renderer.setScale(newScale, 0);
										canvasView.needsRedraw = true;

										// Then pans by how far the midpoint moved since the last
										// event.
										position.x += midX - oldX;
										position.y += midY - oldY;

										canvasView.renderer.setPosition(position.x, position.y);
										canvasView.requestRender();
									}
								}
							}

							gestures.lastPosition = newMid;
							gestures.lastSpan = span;
							gestures.pointerCount = numTouches;
							gestures.multiTouch = true;
						}
						return true;
					} else {
						// Any other two-finger action ends a pinch: the viewport settles around
						// the last midpoint and the tracker resets.
						if (gestures.multiTouch) {
							PointF d = gestures.lastPosition;
							float originX = d.x;
							float originY = d.y;

							CanvasHost host = gestures.host;
							if (host != null) {
								EditCanvasView canvasView = (EditCanvasView) host;
								canvasView.viewport.settle(originX, originY);
							}
						}

						gestures.reset();
					}
				}

			} else {
				if (gestures.multiTouch) {
					// Compared unmasked here. After a pinch, a remaining finger pans layer 0, but
					// only once the previous event also had one pointer; the first such event just
					// records the position. lastSpan -1 marks that no pinch span is stored.
					int pointerAction = (event.getAction());

					if (pointerAction == MotionEvent.ACTION_DOWN || pointerAction == MotionEvent.ACTION_MOVE) {
						if (gestures.pointerCount == numTouches) {
							PointF d = gestures.lastPosition;
							float originX = d.x;
							float originY = d.y;

							CanvasHost host = gestures.host;
							if (host != null) {
								EditCanvasView canvasView = (EditCanvasView) host;

								PointF d2 = new PointF();
								canvasView.renderer.getPosition(0, d2);

								d2.x += (x - originX);
								d2.y += (y - originY);

								canvasView.renderer.setPosition(d2.x, d2.y);
								canvasView.requestRender();
							}
						}

						gestures.lastPosition.set(x, y);
						gestures.lastSpan = -1.0;
						gestures.pointerCount = numTouches;
						return true;
					}

					// Other actions end the pinch in the same way as lifting from two fingers.
					PointF d = gestures.lastPosition;
					float originX = d.x;
					float originY = d.y;

					CanvasHost host = gestures.host;
					if (host != null) {
						ScrollListener viewport = ((EditCanvasView) host).viewport;
						viewport.settle(originX, originY);
					}

					gestures.reset();

				} else {
					int pointerAction = (event.getAction() & MotionEvent.ACTION_MASK);
					PointF last = gestures.doubleTapPoint;
					PointF d = gestures.downPosition;
					double threshold = gestures.touchSlop;

					// A down within touchSlop of the last position and within 500 ms of the last
					// tap becomes a double tap and cancels the pending single tap. Otherwise
					// counting starts again at 1. An elapsed time of 0 ms does not count.
					if (pointerAction == MotionEvent.ACTION_DOWN) {
						CanvasHost host = gestures.host;
						if (host != null) {
							EditCanvasView canvasView = (EditCanvasView) host;

							ProgressListener listener = canvasView.listener;

							if (listener != null) {
								MainActivity mainActivity = (MainActivity) listener;

								mainActivity.onCanvasTouch(2, x, y);
							}
						}

						if (!gestures.dragging) {
							int clickCount = gestures.tapCount;
							if (clickCount == 0) {
								gestures.lastTapTime = System.currentTimeMillis();
								gestures.tapCount = clickCount + 1;

							} else {
								PointF d2 = gestures.lastPosition;
								double dist = AppUtils.distance(d2.x, d2.y, x, y);

								if (gestures.tapCount > 0 && dist < threshold) {
									long elapsed = System.currentTimeMillis() - gestures.lastTapTime;
									if (0 < elapsed && elapsed < 500) {
										if (gestures.pendingTap != null) {
											gestures.handler.removeCallbacks(gestures.pendingTap);
											gestures.pendingTap = null;
										}
										gestures.doubleTap = true;
										last.x = x;
										last.y = y;
									}
								}

								if (gestures.doubleTap) {
									gestures.tapCount = 0;

								} else {
									gestures.lastTapTime = System.currentTimeMillis();
									gestures.tapCount = 1;
								}
							}
						}

						// Both the tracked and the down positions restart here, and so does the
						// distance used for the drag threshold.
						gestures.lastPosition.set(x, y);
						d.set(x, y);

						gestures.movedDistance = 0.0f;
						return true;

					} else if (pointerAction == MotionEvent.ACTION_MOVE) {
						// During a double tap, moves do not draw. Drifting beyond the slop from
						// the second tap cancels the double tap.
						if (gestures.doubleTap) {
							double dist = AppUtils.distance(last.x, last.y, x, y);

							if (dist >= threshold) {
								gestures.doubleTap = false;
								gestures.tapCount = 0;
							}
							return true;

						} else if (!gestures.dragging) {
							PointF d2 = gestures.lastPosition;
							double dist2 = AppUtils.distance(d2.x, d2.y, x, y);

							// Adds up the path length rather than the straight-line distance, so a
							// wiggle can cross the slop.
							gestures.movedDistance += dist2;

							if (gestures.movedDistance > threshold) {
								gestures.dragging = true;
								gestures.tapCount = 0;

								float drawX = d.x;
								float drawY = d.y;

								CanvasHost host = gestures.host;
								if (host != null) {
									EditCanvasView canvasView = (EditCanvasView) host;

									canvasView.inTouchHandler = true;

									if (canvasView.gesturesEnabled) {
										canvasView.drawing = true;

										PointF newOffset = canvasView.offset;

										// Layer 1's position and zoom fix the mapping that
										// screenToCanvas uses for the whole stroke. A zoom of 2
										// gives scale 0.5.
										canvasView.renderer.getPosition(1, newOffset);

										float zoom = canvasView.renderer.getScale(1);

										canvasView.scale = 1.0f / zoom;
										// The stroke starts where the finger went down, not where
										// it crossed the slop.
										canvasView.lastPoint = canvasView.screenToCanvas(drawX, drawY);

										PointF newPosition = canvasView.screenToCanvas(x, y);
										PointF startPosition = canvasView.screenToCanvas(drawX, drawY);

										ProgressListener listener = canvasView.listener;
										if (listener != null) {
											MainActivity mainActivity = (MainActivity) listener;

											mainActivity.onCanvasTouch(4, x, y);
										}

										float scaledX = newPosition.x;
										float scaledY = newPosition.y;

										float oldDrawX = startPosition.x;
										float oldDrawY = startPosition.y;

										StrokeSession session = canvasView.strokeSession;

										StrokeSink sink = session.primarySink;
										if (sink != null) {
											int brushTotalWidth = sink.getWidth();
											sink.getHeight();

											int x0 = (int) scaledX;
											int y0 = (int) scaledY;
											int x1 = (int) oldDrawX;
											int y1 = (int) oldDrawY;

											// Sentinel bounds: the first plotted point overwrites
											// both the minimum and the maximum.
											session.minX = 999999;
											session.minY = 999999;
											session.maxX = -1;
											session.maxY = -1;
											session.margin = 0;
											session.primaryStep = 0;
											session.primaryNext = 0;

											if (session.primarySink != null) {
												// The margin is half the brush width, rounded up: a
												// width of 15 gives 8.
												int sectorSize = (int) Math.ceil(brushTotalWidth * 0.5);
												if (session.margin < sectorSize) {
													session.margin = sectorSize;
												}
												session.primarySink.setEndpoint(x0, y0, x1, y1);
											}

											StrokeSink o = session.secondarySink;
											session.secondaryStep = 0;
											if (o != null) {
												session.secondaryNext = 0;
												o.setEndpoint(x0, y0, x1, y1);
											} else {
												// Step counts up from 0, so a next value of -1 is
												// never matched and the missing sink is never
												// plotted.
												session.secondaryNext = -1;
												session.secondaryInterval = 0;
											}

											session.points.clear();
										}

										// drawing was just set above, so the first segment is
										// drawn right away.
										if (canvasView.drawing) {
											canvasView.drawStrokeTo(x, y);
										}

									} else {
										canvasView.drawing = false;
									}

									canvasView.inTouchHandler = false;
								}
							}

						} else {
							// Each further move during a drag extends the stroke.
							CanvasHost host = gestures.host;

							if (host != null) {
								EditCanvasView canvasView = (EditCanvasView) host;

								canvasView.inTouchHandler = true;

								if (canvasView.drawing) {
									canvasView.drawStrokeTo(x, y);
								}

								canvasView.inTouchHandler = false;
							}
						}

						gestures.lastPosition.x = x;
						gestures.lastPosition.y = y;
						return true;

					} else {
						// Other single-pointer actions, such as lifting the finger. A drag ends
						// its stroke. A quick tap, released within 300 ms, posts a DeferredTask
						// with code 14 after 500 ms, and only once, since a second down cancels
						// it.
						if (gestures.dragging) {
							gestures.endDrag(x, y);
							gestures.dragging = false;
							gestures.reset();

						} else if (!gestures.doubleTap) {
							int clickCount = gestures.tapCount;
							if (clickCount > 0) {
								if (System.currentTimeMillis() - gestures.lastTapTime > 300) {
									gestures.tapCount = 0;
									gestures.doubleTap = false;

								} else {
									if (gestures.pendingTap == null) {
										gestures.handler.postDelayed(
												gestures.pendingTap = new DeferredTask(gestures, 14),
												500L
										);
									}
								}

							} else {
								gestures.reset();
							}

						} else {
							CanvasHost host = gestures.host;
							if (host != null) {
								EditCanvasView canvasView = (EditCanvasView) host;

								if (canvasView.gestures.active && canvasView.isEnabled()) {
									// If the scale still equals savedScale, it zooms back to
									// savedScaleBase, adjusting the pivot by the finger's offset
									// from the centre. With centre x 500, finger x 600, scale 2
									// and base 1: the offset 100 becomes 50, and the pivot x is
									// 550. Otherwise it zooms to savedScale at the saved pivot.
									float scale = canvasView.renderer.getScale(0);
									if (canvasView.savedScale == scale) {
										PointF pivot = new PointF();
										float savedBase = canvasView.savedScaleBase;

										SpriteRenderer renderer = canvasView.renderer;

										PointF center = new PointF();
										renderer.getCenter(0, center);

										float oldCenterX = center.x;
										float oldCenterY = center.y;

										float swX = x - oldCenterX;
										float swY = y - oldCenterY;

										pivot.x = swX;
										pivot.y = swY;

										float factor = savedBase / scale;

										swX *= factor;
										swY *= factor;

										center.x = oldCenterX + (pivot.x - swX);
										center.y = oldCenterY + (pivot.y - swY);

										pivot = new PointF(center.x, center.y);
										canvasView.viewport.zoomTo(savedBase, pivot);

									} else {
										PointF pivot = new PointF(canvasView.savedPivotX, canvasView.savedPivotY);
										canvasView.viewport.zoomTo(canvasView.savedScale, pivot);
									}

									canvasView.requestRender();
								}
							}

							gestures.tapCount = 0;
							gestures.doubleTap = false;

							gestures.reset();
						}
					}
				}
			}

		} else {
			gestures.reset();
		}

		// Every path that has not returned records pointer 0 before the event is consumed.
		gestures.trackPosition(x, y);
		return true;
	}

}
