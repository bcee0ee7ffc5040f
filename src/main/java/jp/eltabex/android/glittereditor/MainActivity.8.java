package jp.eltabex.android.glittereditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.core.EditCanvasView;
import app.core.ProgressListener;
import app.core.Sprite;

import settings.EditState;
import app.settings.GameSettings;
import app.settings.ImageInfo;
import settings.SettingsListener;
import app.settings.ToolState;

import app.crop.HintHost;
import app.fireworks.MaskBrush;
import fireworks.PointerListener;
import app.fireworks.StrokeSession;
import fireworks.TouchListener;

import brush.BrushPanel;
import app.brush.ImageFilter;
import app.ui.ItemSelectListener;
import brush.LevelPreviewView;
import brush.PanelView;
import brush.SliderListener;
import app.brush.ToolPanelView;

import app.image.AppUtils;

import app.crop.ChangeListener;
import crop.CropHelper;
import app.crop.EditorCallback;
import crop.EffectPanelView;
import app.crop.GaugeState;
import crop.MenuButtonView;
import app.crop.PolygonTool;
import app.crop.ResultHandler;
import crop.SessionView;
import app.brush.ToolListener;
import crop.ToolRequest;

import app.task.ActivityTask;
import task.AnimationCallback;
import app.task.DelayedAction;
import app.task.ReviewDialogListener;

import app.ui.ActionListener;
import ui.AdjustmentGroupView;
import ui.BarView;
import ui.ButtonBarView;
import ui.CanvasPanelView;
import app.ui.ColorListener;
import ui.ColorScheme;
import ui.EffectLayerView;
import app.fireworks.GestureListener;
import app.ui.HistoryListener;
import ui.MenuListener;
import ui.OverlayView;
import app.ui.PopupMenuView;
import ui.PreviewDialogView;
import app.ui.ResultListener;
import ui.ToneBarView;
import app.ui.ToolSelectListener;
import app.ui.ValueChangeListener;

import animation.ActionTask;
import bitmap.BitmapBuffer;
import consent.ConsentManager;
import drawing.StrokeSink;
import geometry.GeometryUtil;
import media.MediaUtil;
import metrics.Dimens;

import java.io.File;
import java.util.concurrent.Semaphore;

/**
 * Activity hosting the editor canvas; it is registered as the listener for most of its child
 * views, so each callback below is dispatched by the view that owns it.
 */
public class MainActivity extends Activity implements View.OnTouchListener, ResultListener, ColorListener, ValueChangeListener, ToolSelectListener, ResultHandler, ActionListener, ProgressListener, ChangeListener, PolygonTool, ImageFilter, ItemSelectListener, GestureListener, PointerListener, TouchListener, HintHost, ToolListener, SliderListener, MenuListener, HistoryListener, EditorCallback, SettingsListener
{
	public static final int CLASS_CODE;
	public ConsentManager consentManager;
	public EditCanvasView renderer;
	public int activeIndex = 0;
	public boolean started = false;
	public int currentMode = 1;
	public final Point screenSize = new Point(0, 0);
	public final Point touchPoint = new Point();
	public final Point startPoint = new Point();
	public final EditState editState = new EditState();
	public final ImageInfo adjustState = new ImageInfo();
	public boolean useDocumentPicker = true;
	public ToolRequest currentTool = null;
	public boolean isDirty = false;
	public boolean isBusy = false;
	public boolean isLoading = false;
	/**
	 * Single permit guards the decode, save and reload background tasks; startDecodeTask and
	 * startSaveTask take it before running an ActivityTask, so at most one of them is ever in
	 * flight.
	 */
	public final Semaphore renderLock = new Semaphore(1);
	public final Semaphore saveLock = new Semaphore(1);
	public int flags2 = 0;
	public int panelState = 0;
	public final ToolState toolState = new ToolState();
	public Uri inputUri = null;
	public int flags = 0;
	public FrameLayout contentFrame = null;
	public SessionView activeSession = null;
	public BarView blurOptionsBar = null;
	public BarView bottomPanel = null;
	public BarView sidePanel = null;
	public BarView headerBar = null;
	public ToneBarView toneBar = null;
	public ButtonBarView buttonBar = null;
	public AdjustmentGroupView adjustmentGroup = null;
	public EffectLayerView effectLayer = null;
	public PreviewDialogView dialogView = null;
	public CanvasPanelView canvasView = null;
	public EffectPanelView effectView = null;
	public MenuButtonView cancelView = null;
	public BrushPanel brushPanel = null;
	public LevelPreviewView levelPreview = null;
	public OverlayView cursorView = null;
	public View hintView = null;
	public PopupMenuView actionView = null;
	public CropHelper cropHelper = null;
	public Bitmap previewBitmap = null;
	public ColorScheme colorScheme = new ColorScheme();
	public final StrokeSession drawState = new StrokeSession();
	public MaskBrush brushTool = null;
	public boolean adReady = false;
	public final GaugeState bitmapLayout = new GaugeState();
	public float rotationAngle = 0.0F;
	public final GameSettings brushParams = new GameSettings();
	public ToolPanelView animator = null;
	public ProgressDialog progressDialog = null;
	public PanelView billingHelper = null;
	public BitmapBuffer previousImage = null;
	public BitmapBuffer nextImage = null;
	public final BitmapBuffer sourceImage = new BitmapBuffer();
	public final BitmapBuffer redoBitmap = new BitmapBuffer();
	public int selectedItem = -1;

	/**
	 * Dispatches touch phases from the canvas: 2 moves the cursor, 3 hides it, 4 begins a stroke,
	 * 5 ends it. The cursor is drawn above the finger by rotationAngle so it stays visible.
	 */
	public final void handleTouchGesture(int a, float b, float c)
	{
		final GaugeState p = bitmapLayout;
		final GameSettings q = brushParams;

		switch (a)
		{
		case 2:
		{
			// カーソルをタッチ位置へ移動
			final int mode1 = q.mode;
			// Modes 0 and 1 lift the cursor by the brush offset, mode 2 by the gauge value; any
			// other mode keeps the previous angle.
			if (mode1 == 0 || mode1 == 1)
				rotationAngle = q.offset;
			else if (mode1 == 2)
				rotationAngle = p.value;

			AppUtils.addAbove(contentFrame, cursorView, renderer);
			final ViewGroup.MarginLayoutParams vip = (ViewGroup.MarginLayoutParams) cursorView.getLayoutParams();
			// Centres the cursor view on the touch point, then shifts it up; e.g. a 64 px cursor
			// at (300, 500) with angle 40 lands at (268, 428).
			AppUtils.moveTo(cursorView, (int) (b - vip.width * 0.5f), (int) (c - vip.height * 0.5f - rotationAngle));
			break;
		}
		case 3:
		{
			AppUtils.removeFromParent(cursorView);
			setPanelsVisibility(View.VISIBLE);
			break;
		}
		// Stroke start. Every branch derives canvas-space values by dividing screen values by the
		// layer scale, so a scale of zero or less aborts the stroke instead of dividing by zero.
		case 4:
		{
			adReady = false;
			final Sprite layerWhite = renderer.getLayer(4);
			final Sprite layerBlack = renderer.getLayer(3);
			final BitmapBuffer base = layerWhite.image, overlay = layerBlack.image;
			final BitmapBuffer bright = redoBitmap, mid = sourceImage;
			final StrokeSession sess = drawState;
			final int mode1 = q.mode;
			boolean isValid = true;

			if (mode1 == 0)
			{
				final float s = renderer.getLayerAlpha(4);
				if (s <= 0f)
					isValid = false;
				else
				{
					// Screen spacing converted to image pixels; e.g. spacing 20 at scale 2.5 gives
					// 8. Truncation can yield 0, which is clamped to 1 so the stroke still
					// advances.
					final int dist1 = (int) (q.spacing / s);
					final int dist2 = (int) (rotationAngle / s);
					sess.spacing = dist1;
					if (sess.spacing <= 0)
						sess.spacing = 1;

					// The offset is negated so strokes are placed at the lifted cursor, not under
					// the finger; the live sink must get the same value or the preview and result
					// would disagree.
					sess.offset = -dist2;
					StrokeSink sink = sess.sink;
					if (sink != null)
						sink.setOffset(-dist2);

					applyScaleEffect(s);
					isValid = intersects(mid, base);
				}
			}
			else if (mode1 == 1)
			{
				final float s = renderer.getLayerAlpha(3);
				if (s <= 0f)
					isValid = false;
				else
				{
					final int dist1 = (int) (q.spacing / s);
					final int dist2 = (int) (rotationAngle / s);
					sess.spacing = dist1;
					if (sess.spacing <= 0)
						sess.spacing = 1;

					sess.offset = -dist2;
					StrokeSink sink = sess.sink;
					if (sink != null)
						sink.setOffset(-dist2);

					applyScaleEffect(s);
					// Mode 1 draws into both layers, so both buffer pairs must overlap.
					isValid = intersects(mid, base) && intersects(bright, overlay);
				}
			}
			else if (mode1 == 2)
			{
				final float alphaEffect = renderer.getLayerAlpha(4);
				isValid = !(alphaEffect <= 0.0f);
				if (isValid)
				{
					// The stamp is rebuilt only after a size or step change sets needsRedraw, not
					// on every stroke.
					if (renderer.needsRedraw)
					{
						// Stamp diameter in image pixels is twice the gauge limit over the scale,
						// rounded up; e.g. limit 50 at scale 0.8 gives 125.
						int w2 = (int) Math.ceil(p.limit * 2.0 / alphaEffect);
						if (w2 <= 0)
							w2 = 1;

						BitmapBuffer glareMask2 = new BitmapBuffer();
						try
						{
							GeometryUtil.createStamp(this, glareMask2, w2, w2, p.steps);
							// The flag is cleared only when the stamp builds; on failure it stays
							// set, so the next stroke retries.
							renderer.needsRedraw = false;
						}
						catch (Exception e)
						{
							showInfoDialog(getString(R.string.error), getString(R.string.msg_not_create_stamp_error));
						}

						MaskBrush maskBrush = brushTool;
						maskBrush.stamp = glareMask2;
						// Bit 1 marks a usable stamp; it is cleared first and set again only when
						// a bitmap exists, so a failed build leaves radius 0 and the bit off.
						maskBrush.flags &= ~1;
						if (glareMask2.bitmap != null)
						{
							maskBrush.radius = (int) (glareMask2.width * 0.5f);
							maskBrush.flags |= 1;
						}
						else
							maskBrush.radius = 0;
						sess.setPhase(0);
					}

					final int dist = (int) (rotationAngle / alphaEffect);
					// Spacing is a quarter of the brush height, at least 1; e.g. height 30 gives
					// 8.
					int w2 = (int) Math.ceil(brushTool.getHeight() * 0.25);
					if (w2 <= 0)
						w2 = 1;
					sess.spacing = w2;

					sess.offset = -dist;
					final StrokeSink realtime = sess.sink;
					if (realtime != null)
						realtime.setOffset(-dist);

					isValid = intersects(mid, base) && intersects(bright, overlay);
					if (isValid)
					{
						MaskBrush maskBrush = brushTool;
						// Bounds start inverted (max, max, min, min) so the first point drawn sets
						// them.
						maskBrush.bounds.set(0x7fffffff, 0x7fffffff, 0x80000001, 0x80000001);
						// Bit 2 is set only when both source and mask bitmaps exist.
						maskBrush.flags &= ~2;
						if (maskBrush.source != null && maskBrush.source.bitmap != null)
						{
							if (maskBrush.mask != null && maskBrush.mask.bitmap != null)
								maskBrush.flags |= 2;
						}
					}
				}
			}

			// On failure the drawing flag is reset and the cursor removed before the dialog, and
			// the panels are left visible.
			if (isValid == false)
			{
				// 処理中にエラー発生
				String msg = this.getString(R.string.msg_draw_began_error);
				renderer.drawing = false;
				AppUtils.removeFromParent(cursorView);
				showInfoDialog(getString(R.string.error), msg);
				return;
			}

			// Panels are hidden only for a stroke that has really started; case 3 shows them
			// again.
			setPanelsVisibility(View.INVISIBLE);
			break;
		}
		case 5:
		{
			endStroke();
			break;
		}
		}
	}

	/**
	 * Detaches the preview dialog and recycles its bitmap; the ImageView is cleared first so it
	 * does not keep drawing a recycled bitmap.
	 */
	public final void releasePreview()
	{
		dialogView.imageView.setImageBitmap(null);
		AppUtils.removeFromParent(dialogView);
		dialogView.listener = null;
		dialogView = null;

		AppUtils.recycle(previewBitmap);
		previewBitmap = null;

		AppUtils.setViewEnabled(renderer, true);
		panelState = 0;
		setControlsEnabled(true);
	}

	/**
	 * Starts decoding (task 1). While the lock is held it schedules a retry in 100 ms; isDirty
	 * stores whether the post succeeded and blocks a second pending retry.
	 */
	public final void startDecodeTask()
	{
		// 処理中なら少し待ってから再試行
		if (renderLock.availablePermits() == 0)
		{
			if (isDirty == false)
			{
				isDirty = (new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(this, 1), 100L));
			}
			return;
		}

		try
		{
			// The permit is taken on the main thread; the task is expected to release it when
			// done.
			renderLock.acquire();
			isLoading = true;
			new ActivityTask(this, 1).execute(new Void[] { null, null, null });
		}
		catch (InterruptedException localInterruptedException)
		{
			renderLock.release();
			isLoading = false;
		}
	}

	public final void handleOption(int action, int value)
	{
		switch (action)
		{
		// Stamp step count; values outside 0..4 fall back to 3, and the stamp is marked for
		// rebuild.
		case 1:
			bitmapLayout.steps = value;
			boolean inRange = (value >= 0 && value <= 4);
			if (!inRange)
				bitmapLayout.steps = 3;
			renderer.needsRedraw = true;
			break;
		case 3:
			setControlsEnabled(false);
			setPanelsEnabled(true);
			break;
		}
	}

	/**
	 * With clear true, dismisses any dialog; otherwise shows one only if none is showing, so a
	 * second call does not stack dialogs or change the message.
	 */
	public final void showProgress(String paramString, boolean clear)
	{
		if (clear)
		{
			Dialog dialog = progressDialog;
			if (dialog != null)
			{
				dialog.dismiss();
				progressDialog = null;
			}
		}
		else if (progressDialog == null)
		{
			ProgressDialog d;
			// The dark style is used only for an exactly opaque black background; any other colour
			// gets the white style.
			if (colorScheme.backgroundColor == 0xff000000)
				d = new ProgressDialog(this, R.style.XPAProgressDialogStyle);
			else
				d = new ProgressDialog(this, R.style.XPAProgressDialogWhiteStyle);
			d.setTitle(null);
			d.setMessage(paramString);
			d.setProgressStyle(0);
			d.setCanceledOnTouchOutside(false);
			d.setCancelable(false);
			d.show();
			progressDialog = d;
		}
	}

	/**
	 * Same retry and locking scheme as startDecodeTask, but runs task 3 and retries with action 0.
	 */
	public final void startSaveTask()
	{
		// 処理中なら少し待ってから再試行
		if (renderLock.availablePermits() == 0)
		{
			if (isDirty == false)
			{
				isDirty = (new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(this, 0), 100L));
			}
			return;
		}

		try
		{
			renderLock.acquire();
			isLoading = true;
			new ActivityTask(this, 3).execute(new Void[] { null, null, null });
		}
		catch (InterruptedException e)
		{
			renderLock.release();
			isLoading = false;
		}
	}

	/**
	 * Handles popup results: -3 re-enables the popup, -2 means it has closed, and other values are
	 * item picks. The menu's tag picks the action set; only tag 1 is handled.
	 */
	public final void handlePopupResult(PopupMenuView aView, int parentIndex)
	{
		if (actionView == null)
			return;

		switch (parentIndex)
		{
		case -3:
		{
			aView.setEnabled(true);
			break;
		}
		case -2:
		{
			// Read before actionView is cleared; applying the session selection needs the pick
			// that closed the menu.
			final int goBack = actionView.selection;

			AppUtils.removeFromParent(actionView);
			actionView.listener = null;
			actionView = null;
			final int actionType = (Integer) aView.getTag();
			if (actionType == 1 && goBack == 0)
			{
				applySessionSelection();
			}

			if (cancelView != null)
			{
				cancelView.setEnabled(true);
			}
			break;
		}
		default:
		{
			if (cancelView != null)
			{
				cancelView.setEnabled(true);
			}
			final int actionType = (Integer) aView.getTag();
			if (actionType == 1)
			{
				actionView.selection = parentIndex;
				switch (parentIndex)
				{
				case 0:
				case 2:
				case -1:
					actionView.setEnabled(false);
					actionView.close(false);
					break;
				// Removal asks for confirmation first, so the menu stays open but disabled until
				// the dialog answers.
				case 1:
					actionView.setEnabled(false);
					showConfirmDialog(getResources().getString(R.string.session_msg_remove_title), getResources().getString(R.string.session_msg_remove), getResources().getString(R.string.session_title_remove), new ReviewDialogListener(this, 9), getResources().getString(R.string.cancel), new ReviewDialogListener(this, 10));
					break;
				}
			}
		}
		}
	}

	/**
	 * The hint bar follows the given visibility only when hints are on; otherwise it stays hidden.
	 */
	public final void setPanelsVisibility(int flag)
	{
		activeSession.setVisibility(flag);
		if (editState.hintShow)
			blurOptionsBar.setVisibility(flag);
		else
			blurOptionsBar.setVisibility(View.INVISIBLE);

		bottomPanel.setVisibility(flag);
		sidePanel.setVisibility(flag);
		adjustmentGroup.setVisibility(flag);
		if (effectView != null)
			effectView.setVisibility(flag);
		if (animator != null)
		{
			animator.setVisibility(flag);
		}
	}

	/**
	 * Reloads currentTool.imageUri. The first call resets state and shows a progress dialog; while
	 * flags2 is non-zero a load is active, so the call reschedules itself every 100 ms.
	 */
	public final void reloadImage()
	{
		if (hintView == null)
		{
			resetState();
			updateOverlay(1);

			if (progressDialog == null)
			{
				// 最初の読み込み開始メッセージ
				showProgress(getString(R.string.msg_load_image_1), false);
			}
		}

		if (flags2 != 0)
		{
			boolean rc = new Handler(Looper.getMainLooper()).postDelayed(new DelayedAction(this, 11), 100L);
			// If posting fails it sleeps and recurses on the main thread, which blocks the UI
			// until flags2 clears.
			if (rc == false)
			{
				try
				{
					Thread.sleep(100L);
				}
				catch (InterruptedException e)
				{
					// An interrupt drops the pending URI, so the reload is abandoned rather than
					// retried.
					currentTool.imageUri = null;
					return;
				}
				reloadImage();
			}
			return;
		}

		if (canvasView != null && canvasView.isEnabled())
		{
			if (canvasView.isEnabled())
			{
				canvasView.setEnabled(false);
				animateFadeView(true, false);
			}
		}

		if (dialogView != null && dialogView.isEnabled())
		{
			if (dialogView.isEnabled())
			{
				dialogView.setEnabled(false);
				setControlsEnabled(false);
				showEditPanel(false, false, false);
			}
		}

		if (progressDialog != null)
		{
			progressDialog.setMessage(getString(R.string.msg_load_image_2));
		}

		try
		{
			// Overlay reset errors are swallowed so a half-built session cannot stop the reload.
			selectTool(brushParams.mode);
			activeSession.frontOverlay.shown = false;
			activeSession.frontOverlay.invalidate();
			activeSession.backOverlay.shown = false;
			activeSession.backOverlay.invalidate();
		}
		catch (Exception e)
		{
		}

		releaseResources();
		if (MediaUtil.cachedImage != null)
			MediaUtil.cachedImage = null;

		// Marks the load active, which keeps later calls waiting.
		flags2 |= 3;
		for (int i = 0; i < 6; i++)
			renderer.renderer.layerAt(i).moveTo(0, 0);
		new ActivityTask(this, 9).execute(new Uri[] { currentTool.imageUri, null, null });
		// The URI is cleared once passed to the task so a later call does not load it twice.
		currentTool.imageUri = null;
	}

	/**
	 * Applies a committed slider percentage. Case 0: the stamp limit is a percent of scale, at
	 * least 16 and at most scale; e.g. scale 200 at 30% gives 60 and a label of 30%.
	 */
	public final void applySliderValue(int c, float slider)
	{
		final GaugeState p = bitmapLayout;
		switch (c)
		{
		case 0:
		{
			int w = (int) (p.scale * (slider * 0.01f));
			p.limit = w;
			if (p.limit < 16)
			{
				p.limit = 16;
			}
			else if (p.limit > p.scale)
			{
				p.limit = p.scale;
			}
			effectView.offsetSlider.setLabel(((int) ((float) p.limit / (float) p.scale * 100f)) + "%");
			renderer.needsRedraw = true;
			updatePreviewBrush(null, null, false);
			if (!AppUtils.hasParent(cursorView))
			{
				AppUtils.addAbove(contentFrame, cursorView, renderer);
			}
			float px = AppUtils.widthOf(contentFrame) * 0.5f;
			float py = AppUtils.heightOf(contentFrame) * 0.5f;
			ViewGroup.MarginLayoutParams aip = (ViewGroup.MarginLayoutParams) cursorView.getLayoutParams();
			AppUtils.moveTo(cursorView, (int) (px - aip.width * 0.5f), (int) (py - aip.height * 0.5f - brushParams.offset));
		}
		break;
		case 2:
		{
			// Case 2: the level is a percent of maxValue, clamped to 0..maxValue.
			p.value = (int) (p.maxValue * (slider * 0.01f));
			if (p.value < 0)
			{
				p.value = 0;
			}
			else if (p.value > p.maxValue)
			{
				p.value = p.maxValue;
			}
			effectView.offsetSlider.setLabel(((int) ((float) p.value / (float) p.maxValue * 100f)) + "%");
			if (levelPreview != null)
			{
				levelPreview.setLevel(p.value);
				if (!AppUtils.hasParent(levelPreview))
				{
					AppUtils.addAbove(contentFrame, levelPreview, renderer);
				}
			}
		}
		break;
		}
	}

	/**
	 * fadeIn false opens the adjust screen: the zoom is saved and the image is refitted above the
	 * bottom panel, six base units high. fadeIn true animates back and, if resetZoom, restores the
	 * saved zoom.
	 */
	public final void animatePanelTransition(boolean fadeIn, boolean slideEffect, boolean resetZoom)
	{
		final ImageInfo info = adjustState;
		final Point displaySize = screenSize;

		if (!fadeIn)
		{
			int layoutHeight = AppUtils.heightOf(adjustmentGroup);
			setTabVisible(currentMode, true);
			AppUtils.setTopMargin(adjustmentGroup, displaySize.y - layoutHeight - AppUtils.heightOf(headerBar));
			bottomPanel.setItemColor(0, colorScheme.selectedColor);
			effectLayer.setVisibility(View.INVISIBLE);
			toneBar.setTranslationY(0.0f);
			adjustmentGroup.setTranslationY(0.0f);

			View[] views1;
			int[] modes1;
			if (currentMode != 3)
			{
				views1 = new View[] { headerBar, adjustmentGroup, buttonBar };
				modes1 = new int[] { 0, 0, 1 };
			}
			else
			{
				views1 = new View[] { headerBar, toneBar, buttonBar };
				modes1 = new int[] { 0, 0, 1 };
			}
			ActionTask.animate(contentFrame, renderer, displaySize, slideEffect, 200L, views1, modes1,
			new View[] { bottomPanel, sidePanel, activeSession },
			new int[] { 2, 2, 1 },
			new AnimationCallback(this, 8));

			AppUtils.addAbove(contentFrame, effectLayer, renderer);
			int emptyH = Dimens.baseUnit * 6;
			float contentHeight = AppUtils.heightOf(renderer) - emptyH - AppUtils.heightOf(headerBar);
			float hHalf = info.size.y * info.transform.scale;
			PointF center = new PointF(info.transform.center.x, info.transform.center.y);
			// If the scaled image is taller than the free area it is centred on its own height
			// from the origin; otherwise it is centred in the free area.
			if (contentHeight < hHalf)
			{
				center.y = hHalf * 0.5f + info.transform.origin.y;
			}
			else
			{
				center.y = contentHeight * 0.5f;
			}
			center.y += Dimens.marginTop;

			renderer.renderer.copyCenter(0, info.savedCenter);
			info.savedScale = renderer.getLayerAlpha(0);
			renderer.zoomAt(info.transform.scale, center);
		}
		else
		{
			bottomPanel.setItemColor(0, colorScheme.normalColor);
			ActionTask.animate(contentFrame, renderer, displaySize, slideEffect, 200L, new View[] { bottomPanel, sidePanel, activeSession }, new int[] { 2, 2, 1 }, new View[] { headerBar, adjustmentGroup, buttonBar, toneBar }, new int[] { 0, 0, 1, 0 }, new AnimationCallback(this, 9));
			if (resetZoom)
			{
				renderer.zoomAt(info.savedScale, info.savedCenter);
			}
		}
	}

	/**
	 * Same maths as applySliderValue, but in case 2 the level preview is removed instead of shown.
	 */
	public final void applySliderPreview(int c, float slider)
	{
		final GaugeState p = bitmapLayout;
		switch (c)
		{
		case 0:
		{
			int w = (int) (p.scale * (slider * 0.01f));
			p.limit = w;
			if (p.limit < 16)
			{
				p.limit = 16;
			}
			else if (p.limit > p.scale)
			{
				p.limit = p.scale;
			}
			effectView.offsetSlider.setLabel(((int) ((float) p.limit / (float) p.scale * 100f)) + "%");
			renderer.needsRedraw = true;
			updatePreviewBrush(null, null, false);
			if (!AppUtils.hasParent(cursorView))
			{
				AppUtils.addAbove(contentFrame, cursorView, renderer);
			}
			float px = AppUtils.widthOf(contentFrame) * 0.5f;
			float py = AppUtils.heightOf(contentFrame) * 0.5f;
			ViewGroup.MarginLayoutParams aip = (ViewGroup.MarginLayoutParams) cursorView.getLayoutParams();
			AppUtils.moveTo(cursorView, (int) (px - aip.width * 0.5f), (int) (py - aip.height * 0.5f - brushParams.offset));
		}
		break;
		case 2:
		{
			p.value = (int) (p.maxValue * (slider * 0.01f));
			if (p.value < 0)
			{
				p.value = 0;
			}
			else if (p.value > p.maxValue)
			{
				p.value = p.maxValue;
			}
			effectView.offsetSlider.setLabel(((int) ((float) p.value / (float) p.maxValue * 100f)) + "%");
			AppUtils.removeFromParent(levelPreview);
		}
		break;
		}
	}

	public final void animateTabSwitch(boolean isReverse)
	{
		final Point origin = screenSize;
		if (!isReverse)
		{
			bottomPanel.setItemColor(3, colorScheme.selectedColor);
			ActionTask.animate(contentFrame, renderer, origin, true, 200L, new View[] { animator },
			new int[] { 0 },
			new View[] { bottomPanel, sidePanel },
			new int[] { 2, 2 },
			new AnimationCallback(this, 6)
			);
		}
		else
		{
			bottomPanel.setItemColor(3, colorScheme.normalColor);
			ActionTask.animate(contentFrame, renderer, origin, true, 200L, new View[] { bottomPanel, sidePanel },
			new int[] { 2, 2 },
			new View[] { animator },
			new int[] { 0 },
			new AnimationCallback(this, 7)
			);
		}
	}

	/**
	 * Sets flag 0x08 before the camera starts; the photo goes to a timestamped JPEG in the save
	 * folder, and inputUri keeps it for the result.
	 */
	public final void launchCamera()
	{
		setControlsEnabled(false);
		String current = AppUtils.timestamp(this);

		String path = getString(R.string.app_save_dir_name);
		String name = getString(R.string.app_save_file_name) + current + ".jpg";
		inputUri = Uri.fromFile(new File(path, name));

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, inputUri);

		flags |= 0x08;
		startActivityForResult(intent, 1001);
	}

	public final void animateBillingPanel(boolean show)
	{
		setControlsEnabled(false);
		Point size = screenSize;
		if (!show)
		{
			ActionTask.animate(contentFrame, renderer, size, true, 250L, new View[] { billingHelper },
			new int[] { 0 },
			null,
			null,
			new AnimationCallback(this, 1));
			// The panel is attached after the animation starts so it exists in the frame while it
			// slides in.
			AppUtils.ensureAttached(contentFrame, billingHelper);
		}
		else
		{
			ActionTask.animate(contentFrame, renderer, size, true, 250L, null,
			null,
			new View[] { billingHelper },
			new int[] { 0 },
			new AnimationCallback(this, 2));
		}
	}

	/**
	 * isClosure picks the document picker over the gallery; if neither resolves nor starts, the
	 * code falls back to the document picker, whose start call has no catch.
	 */
	public final void launchPicker(final boolean isClosure)
	{
		this.useDocumentPicker = isClosure;
		setControlsEnabled(false);
		Intent intent;
		if (isClosure)
		{
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
		}
		else
		{
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		flags |= 0x08;

		boolean open = false;
		try
		{
			if (intent.resolveActivity(this.getPackageManager()) != null)
			{
				this.startActivityForResult(intent, 1001);
				open = true;
			}
		}
		catch (Exception ex2)
		{
		}

		// 対応するアプリが無ければドキュメント選択で開く
		if (open == false)
		{
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			this.startActivityForResult(intent, 1001);
		}
	}
}
