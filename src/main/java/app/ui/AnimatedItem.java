package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.image.AppUtils;
import brush.Brush;

/**
 * One slider row: an icon, a title, a value label and a SliderLayout. The slider reports to this
 * item (its SliderListener), and the item's listener gets press (onSliderPressed), drag
 * (onSliderMoved) and release (onSliderReleased) from it; a tap on the value label is
 * onValueLabelClicked. The tag of the item is the slot number the listeners read back.
 */
public final class AnimatedItem extends FrameLayout implements SliderListener, View.OnClickListener {
	public ItemAnimationListener listener = null;
	// The slider reports only while this is on; SliderLayout turns it on once it has a value.
	public boolean active = true;
	public final ShapeView preview;
	public final TextView title;
	// The value label; the slider disables it while the thumb is dragged.
	public final TextView indicator;
	public final SliderLayout slider;
	public boolean iconVisible = true;
	public boolean compact = false;

	public AnimatedItem(Context context) {
		super(context);
		// The slider is built first because the icon's brush and the text colour read its colour
		// and stroke width.
		slider = new SliderLayout(context);
		slider.listener = this;
		preview = new ShapeView(context);
		preview.setShapeData(new Brush(1, 72, 0.8f, slider.color, slider.color, slider.strokeWidth, 0.0f, 0.5f,
				0.0f, 2));
		title = new TextView(context);
		title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		indicator = new TextView(context);
		indicator.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		indicator.setOnClickListener(this);
		// A tap on the value label plays no click sound.
		indicator.setSoundEffectsEnabled(false);
		setTextColor(slider.color);
		// This sets the default 12 text size.
		setCompact(false);
		AppUtils.addChildView(this, preview);
		AppUtils.addChildView(this, title);
		AppUtils.addChildView(this, indicator);
		AppUtils.addChildView(this, slider);
	}

	/**
	 * Lays the row out in width x height: in the upper half the icon square on the left (when
	 * shown), then the title and the value; the slider track spans the lower half from x 0,
	 * because SliderLayout reads a touch against its own left edge in its parent.
	 */
	public final void setSize(int width, int height) {
		// For a 300 x 80 row: half is 40, icon is 40 and rest is 260. The title gets 156 px from x
		// 40, the value gets 104 px from x 196, and the slider is 300 x 40 at y 40.
		int half = height / 2;
		int icon = iconVisible ? half : 0;
		int rest = width - icon;
		AppUtils.setLayoutBox(preview, 0, 0, icon, half);
		AppUtils.setLayoutBox(title, icon, 0, (int) (rest * 0.6f), half);
		// The value takes whatever width the title leaves, so rounding never leaves a gap at the
		// right edge.
		AppUtils.setLayoutBox(indicator, icon + (int) (rest * 0.6f), 0, rest - (int) (rest * 0.6f), half);
		AppUtils.setLayoutBox(slider, 0, half, width, height - half);
		slider.trackLength = width;
		slider.thumbLength = height - half;
		AppUtils.setLayoutBox(slider.trackView, 0, 0, slider.trackLength, slider.thumbLength);
		// The thumb is placed again for the new track length, without animation.
		slider.setValue(slider.value, false);
	}

	public final void setValue(float value, boolean animated) {
		slider.setValue(value, animated);
	}

	public final void setTitle(String text) {
		title.setText(text);
	}

	public final void setValueText(String text) {
		indicator.setText(text);
	}

	public final void setActive(boolean on) {
		active = on;
	}

	/**
	 * Off, the slider and the value label ignore touches.
	 */
	public final void setInteractive(boolean on) {
		slider.setEnabled(on);
		indicator.setEnabled(on);
	}

	/**
	 * Takes effect at the next setSize.
	 */
	public final void setIconVisible(boolean visible) {
		iconVisible = visible;
		// Hidden as GONE, the icon keeps its box until setSize gives it width 0.
		preview.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The compact row (narrow screens) uses smaller text.
	 */
	public final void setCompact(boolean on) {
		compact = on;
		// Sizes are in sp, TextView's default unit.
		float size = on ? 10.0f : 12.0f;
		title.setTextSize(size);
		indicator.setTextSize(size);
	}

	/**
	 * Colours the slider, the texts and the icon from scheme.
	 */
	public final void setStyle(ColorScheme scheme) {
		slider.palette = scheme;
		slider.setAccentColor(scheme.accentColor);
		setTextColor(scheme.accentColor);
		preview.setColors(scheme.accentColor, scheme.accentColor);
	}

	final void setTextColor(int color) {
		title.setTextColor(color);
		indicator.setTextColor(color);
	}

	@Override
	public final void onClick(View view) {
		// The tap is ignored while the item is inactive or has no listener.
		if (listener != null && active) {
			listener.onValueLabelClicked(this);
		}
	}
}
