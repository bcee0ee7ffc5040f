/*
 * Hosts a horizontal slider of a track view, two text labels and a circular thumb, with this
 * layout handling all touches. A drag that starts on the thumb moves it between 0 and trackLength
 * - thumbLength pixels and maps that offset onto 0..maxValue, while setValue maps a value back to
 * an offset. The listener is cast to AnimatedItem, whose own listener hears press, move and
 * release only while that row is active, and while pressed the track, thumb and labels switch to
 * the palette's pressed colour.
 */
package app.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.anim.ActionTask;
import app.image.AppUtils;
import app.task.ValueUpdateRunnable;
import metrics.Dimens;

public final class SliderLayout extends FrameLayout implements View.OnTouchListener
{
    public int color;
    public SliderListener listener;
    public boolean dragging;
    public TextView endLabel;
    /**
     * Subtracted from each touch x before the thumb offset is clamped.
     */
    public int dragOffset;
    public TextView startLabel;
    public int paddingLeft;
    public int paddingTop;
    public ColorScheme palette;
    public int thumbLength;
    public ThumbView thumbView;
    /**
     * Track and thumb lengths in pixels; the thumb travels trackLength - thumbLength, and a travel
     * of 0 or less pins the value to 0.
     */
    public int trackLength;
    public RoundRectView trackView;
    public int strokeWidth;
    public float maxValue;
    public float value;
    
    public SliderLayout(final Context context) {
        super(context);
        this.listener = null;
        this.startLabel = null;
        this.endLabel = null;
        this.trackView = null;
        this.thumbView = null;
        this.trackLength = 0;
        this.thumbLength = 0;
        this.dragOffset = 0;
        this.maxValue = 0.0f;
        this.value = 0.0f;
        this.strokeWidth = 2;
        this.palette = new ColorScheme();
        this.color = Dimens.defaultScheme.accentColor;
        this.paddingLeft = 10;
        this.paddingTop = 10;
        this.dragging = false;
        // These overwrite the defaults set just above: the stroke width comes from
        // Dimens.lineWidth and both paddings become 6 density-scaled pixels.
        this.strokeWidth = Dimens.lineWidth;
        this.paddingLeft = (this.paddingTop = (int)(6.0f * Dimens.density));
        this.setOnTouchListener((View.OnTouchListener)this);
        this.trackView = new RoundRectView(this, context);
        this.thumbView = new ThumbView(this, context);
        this.startLabel = new TextView(context);
        this.endLabel = new TextView(context);
        this.startLabel.setTextSize(12.0f);
        this.endLabel.setTextSize(12.0f);
        // The thumb is added last so the FrameLayout draws it over the track and labels.
        AppUtils.addChildView(this, this.trackView);
        AppUtils.addChildView(this, this.startLabel);
        AppUtils.addChildView(this, this.endLabel);
        AppUtils.addChildView(this, this.thumbView);
    }
    
    /**
     * The colour is stored in color, which the track and thumb both read for their outlines, so
     * both are invalidated.
     */
    public final void setAccentColor(final int color) {
        this.startLabel.setTextColor(this.color = color);
        this.endLabel.setTextColor(color);
        this.trackView.invalidate();
        this.thumbView.invalidate();
    }
    
    public final void setValue(final float value, final boolean delayed) {
        this.value = value;
        int thumbOffset;
        // Maps the value to a left offset: maxValue 100, trackLength 300 and thumbLength 40 give a
        // travel of 260, so value 50 puts the thumb at 130; a maxValue of 0 or less gives 0.
        if (this.maxValue > 0.0f) {
            thumbOffset = Math.round(value / this.maxValue * (this.trackLength - this.thumbLength));
        }
        else {
            thumbOffset = 0;
        }
        final int thumbLength = this.thumbLength;
        // With delayed false the thumb moves at once; with delayed true the pressed color is shown
        // and the move is left to a task run 200 ms later.
        if (!delayed) {
            this.thumbView.setLayoutParams(AppUtils.createFrameParams(thumbOffset, 0, thumbLength, thumbLength));
            // The listener must be an AnimatedItem or this cast throws; committing a value marks
            // the row active, which the touch callbacks check before notifying.
            if (this.listener != null) {
                ((AnimatedItem)this.listener).active = true;
            }
        }
        else {
            this.startLabel.setTextColor(this.color = this.palette.pressedBackgroundColor);
            this.endLabel.setTextColor(this.color);
            this.trackView.invalidate();
            this.thumbView.invalidate();
            ActionTask.runDelayed(200L, new ValueUpdateRunnable(this, thumbOffset, 2));
        }
    }
    
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        final int x = (int)motionEvent.getX();
        // The offset is clamped to 0..trackLength - thumbLength and turned into a whole value:
        // with the numbers above, x 65 gives round(100 * 65 / 260) = 25.
        int dragOffset = x - this.dragOffset;
        if (dragOffset < 0) {
            dragOffset = 0;
        }
        else {
            final int thumbLength = this.thumbLength;
            final int trackLength = this.trackLength;
            if (dragOffset + thumbLength > trackLength) {
                dragOffset = trackLength - thumbLength;
            }
        }
        final int thumbRight = this.thumbLength + dragOffset;
        final int travel = this.trackLength - this.thumbLength;
        if (travel > 0) {
            this.value = Math.round(this.maxValue * dragOffset / travel);
        }
        else {
            this.value = 0.0f;
            dragOffset = 0;
        }
        // Every action returns true, so this layout keeps receiving the rest of each gesture after
        // ACTION_DOWN.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)this.thumbView.getLayoutParams();
                // A drag starts only when the press lands strictly inside the thumb's current
                // margins; a press elsewhere clears dragging and is still consumed.
                if (marginLayoutParams.leftMargin < x && x < marginLayoutParams.leftMargin + marginLayoutParams.width) {
                    this.dragging = true;
                    this.setAccentColor(this.palette.pressedBackgroundColor);
                    if (this.listener != null) {
                        final AnimatedItem row = (AnimatedItem)this.listener;
                        AppUtils.setEnabledState(row.indicator, false);
                        if (row.listener != null && row.active) {
                            row.listener.onSliderPressed(row);
                        }
                    }
                    // layout() moves the thumb at once without changing its layout params;
                    // setValue on release writes the params so the position survives the next
                    // layout pass.
                    this.thumbView.layout(dragOffset, 0, thumbRight, this.thumbLength);
                    return true;
                }
                this.dragging = false;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (this.dragging) {
                    this.setAccentColor(this.palette.accentColor);
                    if (this.listener != null) {
                        final AnimatedItem row = (AnimatedItem)this.listener;
                        AppUtils.setEnabledState(row.indicator, true);
                        if (row.listener != null && row.active) {
                            row.listener.onSliderReleased(row, this.value);
                        }
                    }
                    this.setValue(this.value, false);
                    return true;
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (this.dragging) {
                    final float value = this.value;
                    if (this.listener != null) {
                        final AnimatedItem row = (AnimatedItem)this.listener;
                        if (row.listener != null && row.active) {
                            row.listener.onSliderMoved(row, value);
                        }
                    }
                    this.thumbView.layout(dragOffset, 0, thumbRight, this.thumbLength);
                    return true;
                }
                return true;
            }
            default: {
                return true;
            }
        }
    }
}
