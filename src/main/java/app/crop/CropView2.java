/*
 * Full-screen crop editor built from a header with cancel and save buttons, a bitmap view, a crop
 * overlay stacked over it, and a scrollable strip of 15 aspect-ratio choices. layoutChildren
 * positions these children and ends by calling updateImageRect, which fits the shown bitmap,
 * records its on-screen rectangle in displayRect and in the overlay's bounds, and resets the
 * overlay frame to the whole image. Choosing a ratio calls onValueChanged, which builds a centered
 * frame inside displayRect and gives the overlay its aspect. On save, getCropRect maps the overlay
 * frame back to bitmap pixels through imageScale, and the result goes into the activity's crop
 * state.
 */
package app.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.eltabex.android.glittereditor.MainActivity;
import jp.eltabex.android.glittereditor.R;

import brush.Brush;
import app.color.ColorMath;
import metrics.Dimens;
import app.ui.BitmapView;
import app.ui.ColorScheme;
import app.ui.ItemStripLayout;
import app.ui.LabeledItemLayout;
import app.ui.SnapScrollView;
import app.ui.ValueChangeListener;
import app.image.AppUtils;

/**
 * The class is its own click listener for the header buttons, its own touch listener, and the
 * value listener of the ratio strip, so every user action on it runs through the methods below.
 */
public final class CropView2 extends FrameLayout implements View.OnClickListener, View.OnTouchListener, ValueChangeListener
{
	/**
	 * onClick casts this callback to MainActivity, so on a click it must be that activity; while
	 * it is null, clicks do nothing.
	 */
	public EditorCallback	listener   = null;

	public FrameLayout	headerBar	 = null;
	public TextView		cancelButton = null;
	public TextView		saveButton   = null;
	public TextView		titleText	 = null;

	public CropView				cropOverlay = null;
	public BitmapView			imageView   = null;
	public ItemStripLayout		ratioSelector = null;
	public SnapScrollView		ratioScroll = null;

	public ColorScheme colorScheme = new ColorScheme();

	/**
	 * Index of the highlighted strip item, 0 to 14; onValueChanged reads it to restore the old
	 * item's color before switching.
	 */
	public int selectedRatio = 0;

	/**
	 * On-screen rectangle of the fitted bitmap, copied from cropRect in updateImageRect; ratio
	 * frames are centered on it and sized within it.
	 */
	public final RectF		displayRect = new RectF();
	/**
	 * Scratch frame shared by updateImageRect and onValueChanged; each one overwrites it and then
	 * passes it to the overlay.
	 */
	public final RectF		cropRect = new RectF();
	/**
	 * Relative width and height of the chosen ratio with the longer side as 1, for example (1,
	 * 0.75) for a 4:3 landscape frame; (0, 0) marks the free choice.
	 */
	public final PointF	ratioScale = new PointF();
	/**
	 * View pixels per bitmap pixel. A 2000-pixel-wide bitmap drawn 900 pixels wide gives 0.45.
	 */
	public float	imageScale = 1;
	/**
	 * Image size that ratio choice 2 uses to match the frame to the image's own proportions.
	 */
	public final Point		bounds = new Point();

	/**
	 * Copied into the activity's cropState.imageSize when the crop is saved.
	 */
	public final Point		lastSize = new Point();

	public boolean imageSet = true;

	public CropView2(final Context context)
	{
		super(context);

		final float ratio = 0.95f;

		final int thumbSize = (int)(Dimens.buttonSize * ratio);

		setOnTouchListener(this);

		TextView titleLabel, cancelLabel, saveLabel;
		LinearLayout.LayoutParams params;

		final int margin = Dimens.buttonSize;
		final int h = Dimens.headerHeight;
		headerBar = new FrameLayout(context);

		params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
		headerBar.setLayoutParams(params);

		titleLabel = new TextView(context);
		titleLabel.setTextColor(-15000805);
		titleLabel.setBackgroundColor(0);
		titleLabel.setTextSize(18);
		titleLabel.setGravity(Gravity.CENTER);
		titleLabel.setText("");
		titleLabel.setLayoutParams(
			new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
		AppUtils.addChildView(headerBar, titleLabel);
		titleText = titleLabel;

		cancelLabel = new TextView(context);
		// The tags 2 and 1 on the two header buttons are the IDs that onClick switches on to
		// cancel or save.
		cancelLabel.setTag(2);
		cancelLabel.setTextColor(-32897);
		cancelLabel.setBackgroundColor(0);
		cancelLabel.setTextSize(18);
		cancelLabel.setGravity(Gravity.CENTER);
		cancelLabel.setOnClickListener(this);
		cancelLabel.setSoundEffectsEnabled(false);
		cancelLabel.setText("");
		cancelLabel.setLayoutParams(
			new FrameLayout.LayoutParams(margin * 2, h));
		AppUtils.addChildView(headerBar, cancelLabel);
		cancelButton = cancelLabel;

		saveLabel = new TextView(context);
		saveLabel.setTag(1);
		saveLabel.setTextColor(-16745729);
		saveLabel.setBackgroundColor(0);
		saveLabel.setTextSize(18);
		saveLabel.setGravity(Gravity.CENTER);
		saveLabel.setOnClickListener(this);
		saveLabel.setSoundEffectsEnabled(false);
		saveLabel.setText("");
		saveLabel.setLayoutParams(
			new FrameLayout.LayoutParams(margin * 2, h));
		AppUtils.addChildView(headerBar, saveLabel);
		saveButton = saveLabel;

		headerBar.setBackgroundColor(-1118482);

		final int stripHeight = Dimens.toolbarHeight;
		ratioScroll = new SnapScrollView(context);
		ratioScroll.setLayoutParams(
			new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, stripHeight));
		ratioScroll.setHorizontalScrollBarEnabled(false);

		final int brushSize = Dimens.brushSize;

		ItemStripLayout ratioStrip;

		final int nbRatios = 15;
		final int m = 0;

		// The strip reports a selection by calling onValueChanged with the item's index, which is
		// why its listener is this view.
		ratioStrip = new ItemStripLayout(context, ItemStripLayout.TypeValueChange);
		ratioStrip.listener = this;
		ratioStrip.setBackgroundColor(Dimens.defaultScheme.backgroundColor);
		ratioStrip.setLayoutParams(AppUtils.createFrameParams(0, 0, 0, stripHeight));

		final int[] icons = new int[nbRatios];
		Brush[] brushes = new Brush[nbRatios];
		final String labels[] = new String[nbRatios];

		final float portrait34 = AppUtils.safeDivide(-3f, 4f);
		final float landscape34 = AppUtils.safeDivide(3f, 4f);

		// One entry per strip item, with the same order as the switch in onValueChanged: negative
		// values go with the portrait choices and positive ones with the landscape choices of the
		// same pair.
		float[] ratioList = new float [] { 0, 0, portrait34, AppUtils.safeDivide(-2f, 3f), AppUtils.safeDivide(2f, 3f),
			AppUtils.safeDivide(-3f, 5f), AppUtils.safeDivide(3f, 5f), portrait34, landscape34, AppUtils.safeDivide(-4f, 5f),
			AppUtils.safeDivide(4f, 5f), AppUtils.safeDivide(-5f, 8f), AppUtils.safeDivide(5f, 8f),
			AppUtils.safeDivide(-9f, 16f), AppUtils.safeDivide(9f, 16f) };

		int b = 0;

		for (int r = 0; r < nbRatios; ++r)
		{
			final Brush brush = new Brush();
			brush.kind = 0;
			brush.shapeId = 27004;
			brush.scale = 0.75f;
			brush.fillColor = -1;
			brush.strokeColor = -1;
			brush.strokeWidth = brushSize;
			brush.angle = 0;
			brush.ratio = ratioList[r];
			brush.style = 2;

			brushes[b] = brush;
			labels[b] = "";
			// The thumbnail size doubles as the item's width in this array; layoutItems later gets
			// the width as a separate argument.
			icons[b] = (int)(thumbSize * 1.6f);
			++b;
		}

		ratioStrip.createItems(brushes, labels, icons, stripHeight,
			m, m);

		ratioSelector = ratioStrip;

		ratioStrip.setLayoutParams(
			new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, stripHeight));

		ratioScroll.addView(ratioSelector);

		imageView = new BitmapView(context);
		imageView.setLayoutParams(
			new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		CropView cropOverlayInstance;

		cropOverlayInstance = new CropView(context);
		cropOverlayInstance.setBackgroundColor(0);
		cropOverlay = cropOverlayInstance;

		// Children are stacked in this order, so the crop overlay is added last and is drawn above
		// the image, the strip and the header.
		AppUtils.addChildView(this, imageView);
		AppUtils.addChildView(this, ratioScroll);
		AppUtils.addChildView(this, headerBar);
		AppUtils.addChildView(this, cropOverlay);
	}

	/**
	 * Does nothing until the image view has a nonzero size and shows a BitmapDrawable. It scales
	 * the bitmap's proportions to the view: with a 900x900 view and a 2000x1000 bitmap, imgH
	 * becomes 0.5, both view factors stay 1, and the rectangle is 900x450 centered on the view,
	 * with imageScale 0.45.
	 */
	public final void updateImageRect()
	{
		final int viewWidth = AppUtils.getViewWidth(imageView);
		final int viewHeight = AppUtils.getViewHeight(imageView);

		if(viewWidth > 0 && viewHeight > 0)
		{
			ImageView v = imageView;
			Bitmap bitmap = null;
			if(null != v)
			{
				Drawable d = v.getDrawable();
				if(null != d)
				{
					if(d instanceof BitmapDrawable)
					{
						BitmapDrawable b = (BitmapDrawable)d;
						bitmap = b.getBitmap();
					}
				}
			}

			if(null != bitmap)
			{
				final int imageWidth = bitmap.getWidth();
				final int imageHeight = bitmap.getHeight();

				float imgW = 1;
				float imgH = 1;

				if(imageWidth > imageHeight)
				{
					imgH = AppUtils.safeDivide(imageHeight, imageWidth);
				}
				else
				if(imageWidth < imageHeight)
				{
					imgW = AppUtils.safeDivide(imageWidth, imageHeight);
				}

				float viewW = 1;
				float viewH = 1;

				if(viewWidth > viewHeight)
				{
					viewH = AppUtils.safeDivide(viewWidth, viewHeight);
				}
				else
				if(viewWidth < viewHeight)
				{
					viewW = AppUtils.safeDivide(viewHeight, viewWidth);
				}

				final float w = viewWidth * imgW * viewW;
				final float h = viewHeight * imgH * viewH;

				MarginLayoutParams params = (MarginLayoutParams)imageView.getLayoutParams();
				// The center comes from the explicit margins and sizes that layoutChildren writes
				// into the layout params, not from the measured view, so this method expects those
				// params to have been set.
				float cx = params.leftMargin + (int)(params.width * 0.5f);
				float cy = params.topMargin + (int)(params.height * 0.5f);

				RectF r = cropRect;
				r.left = cx - w * 0.5f;
				r.top = cy - h * 0.5f;
				r.right = r.left + w;
				r.bottom = r.top + h;

				// Bitmap width times this scale gives the drawn width; getCropRect divides by it
				// to go back.
				imageScale = AppUtils.safeDivide(w, imageWidth);

				displayRect.set(r);

				// image bounds in the overlay's own coordinates
				final CropView overlay = cropOverlay;
				MarginLayoutParams overlayParams = (MarginLayoutParams)overlay.getLayoutParams();
				final RectF imageBounds = overlay.bounds;
				imageBounds.set(displayRect);
				final float offsetX = overlayParams.leftMargin;
				final float offsetY = overlayParams.topMargin;
				imageBounds.left = imageBounds.left - offsetX;
				imageBounds.top = imageBounds.top - offsetY;
				imageBounds.right -= offsetX;
				imageBounds.bottom -= offsetY;

				cropOverlay.setCropRect(r);
				cropOverlay.invalidate();
			}
		}
	}

	/**
	 * Returns the overlay frame in bitmap pixels as a new rectangle. Each edge is offset from the
	 * image bounds' top-left corner and divided by imageScale: with left 100, bounds.left 10 and
	 * scale 0.45, left becomes 200.
	 */
	public final RectF getCropRect()
	{
		final RectF	r = new RectF(cropOverlay.cropRect);

		final RectF	b = new RectF(cropOverlay.bounds);

		final float S = imageScale;

		r.left = AppUtils.safeDivide(r.left - b.left, S);
		r.right = AppUtils.safeDivide(r.right - b.left, S);
		r.top = AppUtils.safeDivide(r.top - b.top, S);
		r.bottom = AppUtils.safeDivide(r.bottom - b.top, S);

		return r;
	}

	/**
	 * First the previous item goes back to the accent color, then the new one is highlighted and
	 * scrolled into view, and only then is the frame for the new ratio computed.
	 */
	@Override
	public final void onValueChanged(final ItemStripLayout sender, int value)
	{
		ratioSelector.setItemColor(selectedRatio, colorScheme.accentColor);
		selectedRatio = value;
		ratioSelector.setItemColor(value, colorScheme.pressedBackgroundColor);

		final LabeledItemLayout selectedItem = ratioSelector.findItemByTag(value);
		AppUtils.scrollToView(ratioScroll, ratioSelector, selectedItem, true);

		final RectF cropRect = this.cropRect;
		final PointF ratioScale = this.ratioScale;

		final int SZ = selectedRatio;

		final RectF imgRect = displayRect;
		final float w = imgRect.width();
		final float h = imgRect.height();

		final float ratio916 = AppUtils.safeDivide(9, 16);
		final float ratio58 = AppUtils.safeDivide(5, 8);
		final float ratio45 = AppUtils.safeDivide(4, 5);
		final float ratio34 = AppUtils.safeDivide(3, 4);
		final float ratio35 = AppUtils.safeDivide(3, 5);
		final float ratio23 = AppUtils.safeDivide(2, 3);

		float maxW = w;
		float maxH = h;

		float ratio = 1;

		// true when the frame width is derived from the height (portrait frame)
		boolean portrait = false;
		boolean known = true;

		// Choice 0 keeps the whole image, 1 takes a square on the shorter side, 2 follows the
		// image's own proportions, and 3 to 14 come in portrait and landscape pairs; any other
		// value leaves the frame and ratioScale unchanged.
		switch(SZ)
		{
			case 0: break;
			case 1:
				if(w < h)
				{
					maxH = AppUtils.safeDivide(w, h) * h;
				}
				else
				{
					maxW = AppUtils.safeDivide(h, w) * w;
				}
				break;
			case 2:
			{
				final Point imgSize = this.bounds;
				ratio = AppUtils.safeDivide(Math.min(imgSize.x, imgSize.y), Math.max(imgSize.x, imgSize.y));
				portrait = imgSize.x < imgSize.y;
				break;
			}
			case 3: ratio = ratio23; portrait = true; break;
			case 4: ratio = ratio23; break;
			case 5: ratio = ratio35; portrait = true; break;
			case 6: ratio = ratio35; break;
			case 7: ratio = ratio34; portrait = true; break;
			case 8: ratio = ratio34; break;
			case 9: ratio = ratio45; portrait = true; break;
			case 10: ratio = ratio45; break;
			case 11: ratio = ratio58; portrait = true; break;
			case 12: ratio = ratio58; break;
			case 13: ratio = ratio916; portrait = true; break;
			case 14: ratio = ratio916; break;
			default: known = false; break;
		}

		if(known)
		{
			ratioScale.set(1, 1);

			if(SZ == 0)
			{
				ratioScale.set(0, 0);
			}
			else
			{
				// A portrait frame starts from the full height with width ratio times height, and
				// a landscape one from the full width. If the frame overflows, both sides shrink
				// by the same factor: in a 900x450 rectangle, 3:4 landscape first gives height
				// 675, the factor 450/675 is applied, and the frame becomes 600x450.
				if(SZ != 1)
				{
					if(portrait)
					{
						maxW = ratio * h;

						if(w < maxW)
						{
							final float fit = AppUtils.safeDivide(w, maxW);
							maxW *= fit;
							maxH *= fit;
						}
					}
					else
					{
						maxH = ratio * w;

						if(h < maxH)
						{
							final float fit = AppUtils.safeDivide(h, maxH);
							maxW *= fit;
							maxH *= fit;
						}
					}
				}

				// For equal sides, as in the square choice, ratioScale stays at (1, 1).
				if(maxW > maxH)
				{
					ratioScale.set(1, AppUtils.safeDivide(maxH, maxW));
				}
				else
				if(maxW < maxH)
				{
					ratioScale.set(AppUtils.safeDivide(maxW, maxH), 1);
				}
			}

			float cx = imgRect.centerX();
			float cy = imgRect.centerY();
			float left = cx - maxW * 0.5f;
			float top = cy - 0.5f * maxH;

			cropRect.left = left;
			cropRect.right = maxW + left;
			cropRect.top = top;
			cropRect.bottom = maxH + top;
		}

		// The frame is passed on even when the value was unknown, so the overlay is always updated
		// from the current cropRect.
		cropOverlay.setCropRect(cropRect);

		final CropView overlay = cropOverlay;
		final float x = ratioScale.x;
		final float y = ratioScale.y;
		// The overlay receives width over height and height over width; the 600x450 example above
		// gives a ratioScale of (1, 0.75), so these values are about 1.33 and 0.75.
		overlay.aspectX = AppUtils.safeDivide(x, y);
		overlay.aspectY = AppUtils.safeDivide(y, x);

		cropOverlay.showHandles = true;
		cropOverlay.invalidate();
	}

	/**
	 * The scheme is stored here, and onValueChanged uses it for the item colors it sets later. The
	 * title is white on a pure black background and dark on any other.
	 */
	public final void applyColorScheme(final ColorScheme scheme)
	{
		colorScheme = scheme;

		setBackgroundColor(scheme.backgroundColor);

		if(colorScheme.backgroundColor == Color.BLACK) titleText.setTextColor(Color.WHITE);
		else titleText.setTextColor(-15724528);

		headerBar.setBackgroundColor(colorScheme.backgroundColor);
		ratioSelector.applyColors(colorScheme);
		ratioSelector.setItemColor(selectedRatio, colorScheme.pressedBackgroundColor);

		final CropView overlay = cropOverlay;
		overlay.normalColor = scheme.accentColor;
		overlay.activeColor = scheme.pressedBackgroundColor;
		overlay.frameColor = scheme.accentColor;
		// The shade is the background color at 75% alpha.
		overlay.shadeColor = ColorMath.withAlpha(0.75f, scheme.backgroundColor);
	}

	/**
	 * Stacks the header, the crop area and the strip from top to bottom, using their current
	 * heights. When the padded image area is not square, the image view becomes a centered square
	 * with side equal to its shorter side, and the overlay wraps that square with one padding on
	 * each side. The method ends by refitting the image to the new boxes.
	 */
	public final void layoutChildren(final int width, final int height)
	{
		final int hH = AppUtils.getViewHeight(headerBar);
		final int rS = AppUtils.getViewHeight(ratioScroll);

		MarginLayoutParams params;

		if(null != cancelButton)
		{
			params = (MarginLayoutParams)cancelButton.getLayoutParams();
			params.leftMargin = 0;
			cancelButton.setLayoutParams(params);
		}

		if(null != saveButton)
		{
			params = (MarginLayoutParams)saveButton.getLayoutParams();
			params.leftMargin = width - params.width;
			saveButton.setLayoutParams(params);
		}

		AppUtils.setTopMargin(headerBar, 0);
		int y = hH;

		final int cropHeight = height - hH - rS;

		// This first box gives the overlay the whole area between the header and the strip; it is
		// replaced below when the image is made square.
		AppUtils.setLayoutBox(cropOverlay, 0, y, width, cropHeight);

		final int i = Dimens.padding;

		y += i;

		final int W = width - (i * 2);
		final int H = cropHeight - (i * 2);

		AppUtils.setLayoutBox(imageView, i, y, W, H);

		y += H;

		if(H != W)
		{
			int image = H < W ? H : W;
			float half = image * 0.5f;
			int dx = (int)(i + (W * 0.5f) - half);
			// y is now the bottom of the padded area, so y - H + H/2 is its vertical center. With
			// H 1360 and W 1040, the square is 1040 and starts 160 below the top of the padded
			// area.
			int dy = (int)(y - H + (H * 0.5f) - half);

			AppUtils.setLayoutBox(imageView, dx, dy, image, image);
			AppUtils.setLayoutBox(cropOverlay, dx - i, dy - i, image + (i * 2), image + (i * 2));
		}

		final int h = (int)(Dimens.buttonSize * 0.95f);

		// The strip's top is placed at the bottom of the image area worked out above.
		AppUtils.setTopMargin(ratioScroll, y);
		AppUtils.setWidth(ratioScroll, width);

		// Centers 15 items of width h: with width 1080 and h 95, each side margin is (1080 - 1425)
		// / 2, which is negative: then 0, as no scroll reaches items put left of the strip's start.
		final int l = Math.max(0, (int)(((width - (h * 15))) * 0.5f));
		ratioSelector.layoutItems(width, l, l, h);

		updateImageRect();
	}

	@Override
	public final void onClick(View v)
	{
		// Both this view and the clicked button must be enabled, and a listener must be set,
		// before the button's tag is read.
		if(isEnabled())
		{
			if(v.isEnabled())
			{
				EditorCallback callback = listener;
				if(null != callback)
				{
					final int ID = (Integer)v.getTag();

					MainActivity a = (MainActivity)callback;
					switch(ID)
					{
						case 1: //　選択した範囲を切り取る

							try
							{
								// The crop counts as a real change (hasImage) only when the
								// overlay frame differs from the image bounds in at least one
								// edge.
								final CropState state = a.cropState;
								final CropView2 view = a.trimView;
								final RectF selection = new RectF(view.cropOverlay.cropRect);
								final RectF imageBounds = new RectF(view.cropOverlay.bounds);
								state.hasImage = selection.left != imageBounds.left || selection.top != imageBounds.top
									|| selection.right != imageBounds.right || selection.bottom != imageBounds.bottom;

								final Point size = a.trimView.lastSize;
								a.cropState.imageSize.set(size.x, size.y);
								a.cropState.cropRect.set(a.trimView.getCropRect());

								// With resolution setting 2 the state's bitmap is dropped;
								// otherwise the shown bitmap is cleared and imageSet is turned
								// off. The crop view is removed and the image is reloaded in both
								// cases.
								if(a.appSettings.imageResolution == 2) {
									a.cropState.bitmap = null;
								}
								else
								{
									a.trimView.imageSet = false;
									a.trimView.imageView.setImageBitmap(null);
								}

								a.removeCropView();
								a.reloadImage();
							}
							catch(Exception e)
							{
								a.setViewMode(4);
								a.resetState();
								if(null != a.startMenu)
								{
									a.startMenu.reset();
									a.startMenu.layoutItems(AppUtils.getViewWidth(a.rootLayout), AppUtils.getViewHeight(a.rootLayout));
								}

								a.showInfoDialog(a.getString(R.string.error),
									a.getString(R.string.msg_load_trim_unknown_error));

								a.setSourceImage(null, true);

								a.removeCropView();

								final CropState state = a.cropState;
								if(null != state)
								{
									AppUtils.recycleBitmap(state.bitmap);
									state.bitmap = null;
									a.cropState = null;
								}
							}
							break;
						// Cancel only releases the temporary bitmap through the activity.
						case 2: a.releaseTempBitmap(); break;
					}
				}
			}
		}
	}

	/**
	 * The constructor registers this view as its own touch listener. Returning true consumes every
	 * touch that no child took, so it does not reach views behind this one.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent ev)
	{
		return true;
	}
}
