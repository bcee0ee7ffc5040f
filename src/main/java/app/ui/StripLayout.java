/*
 * Shows a colour strip as a horizontally scrolling row of swatches with a ShapeView marker over
 * it, and reports the chosen index to a SettingsView. With multiSelect true the row is padded so
 * any swatch can scroll to the centre; scrolling, snapping and taps each map a position to an
 * index and select it, and a snap or tap also posts a DeferredTask 100 ms later, replacing one
 * still pending. With multiSelect false the row is centred or widened to fit, scroll callbacks are
 * dropped, and taps also move the marker.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.task.DeferredTask;
import app.image.AppUtils;
import app.settings.SettingsView;
import brush.Brush;
import metrics.Dimens;
import jp.eltabex.android.glittereditor.MainActivity;

public final class StripLayout extends FrameLayout implements View.OnTouchListener, ScrollListener
{
    public SelectionListener listener = null;
    public SnapScrollView scrollView = null;
    public FrameLayout container = null;
    public ShapePreviewView strip = null;
    public ShapeView thumb = null;
    public boolean dragging = false;
    /**
     * Runs the deferred task on the main thread; pendingRunnable holds the one currently posted so
     * it can be cancelled before a new one is queued.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable pendingRunnable = null;
    public boolean multiSelect = true;
    
    public StripLayout(final MainActivity activity) {
        super(activity);
        final int itemSize = Dimens.itemSize;
        (this.scrollView = new SnapScrollView(activity)).setHorizontalScrollBarEnabled(false);
        this.scrollView.listener = this;
        this.container = new FrameLayout(activity);
        final ShapePreviewView preview = new ShapePreviewView(this, activity);
        preview.setOnTouchListener(this);
        this.strip = preview;
        preview.swatchSize = itemSize;
        AppUtils.addChildView(this.container, preview);
        // The scroll view and its content are one item tall and as wide as this layout; the
        // preview's own width is set later by setColors or layoutStrip.
        this.scrollView.addView(this.container, new FrameLayout.LayoutParams(-1, itemSize));
        this.addView(this.scrollView, new FrameLayout.LayoutParams(-1, itemSize));
        final Brush initialShape = new Brush(0, 26000, 0.9f, -16745729, -16745729, Dimens.shapeLineWidth, 0.0f, 0.0f, 0.0f, 2);
        (this.thumb = new ShapeView(activity)).setShapeData(initialShape);
        this.thumb.setBackgroundColor(0);
        this.thumb.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
        AppUtils.setEnabledState(this.thumb, false);
        AppUtils.addChildView(this, this.thumb);
        // With shapeType just set to 0, only the final else branch below runs.
        this.strip.shapeType = 0;
        final Brush shape = this.thumb.getShapeData();
        final int shapeType = this.strip.shapeType;
        shape.kind = 0;
        float scale;
        if (shapeType != 1) {
            if (shapeType == 2) {
                shape.shapeId = 27001;
                shape.rotation = 0.0f;
                shape.scale = 0.85f;
                shape.ratio = 0.1f;
            }
            else {
                shape.shapeId = 26000;
                shape.rotation = 0.0f;
                scale = 0.9f;
                shape.scale = scale;
            }
        }
        else {
            shape.shapeId = 4;
            shape.rotation = 45.0f;
            scale = 1.0f;
            shape.scale = scale;
        }
        this.thumb.invalidate();
    }
    
    public final void onSnapped(final SnapScrollView view, final int scrollX) {
        final ShapePreviewView strip = this.strip;
        final float offsetX = strip.offsetX;
        // Item i's centre, swatchSize / 2 + offsetX + i * swatchSize, equals i * swatchSize +
        // width / 2 because offsetX is (width - swatchSize) / 2, so the index is about scrollX /
        // swatchSize: scrollX 95, offsetX 130 and swatchSize 40 give (225 - 130) / 40 = 2.375
        // before rounding.
        final int index = AppUtils.roundToInt(((int)(scrollX + offsetX + 0.5f) - offsetX) / strip.swatchSize);
        this.scrollToIndex(index, true);
        this.selectItem(index);
        final Runnable pendingRunnable = this.pendingRunnable;
        if (pendingRunnable != null) {
            this.handler.removeCallbacks(pendingRunnable);
            this.pendingRunnable = null;
        }
        this.scheduleDeferredSelect();
    }
    
    public final void onScrolled(final SnapScrollView view, final int scrollX, final boolean byUser) {
        // User scrolling marks a drag in progress, and the selection follows the scroll position
        // live.
        if (byUser && !this.dragging) {
            this.dragging = true;
        }
        final float position = scrollX;
        final ShapePreviewView strip = this.strip;
        final float offsetX = strip.offsetX;
        this.selectItem(AppUtils.roundToInt(((int)(position + offsetX + 0.5f) - offsetX) / strip.swatchSize));
    }
    
    public final void scheduleDeferredSelect() {
        // postDelayed returns false when the message can't be queued, usually because the looper
        // is quitting; the drag flag and pending reference are then cleared since the task will
        // never run.
        if (!this.handler.postDelayed(this.pendingRunnable = new DeferredTask(this, 19), 100L)) {
            if (this.dragging) {
                this.dragging = false;
            }
            this.pendingRunnable = null;
        }
    }
    
    public final void selectItem(final int index) {
        // Out-of-range indexes are ignored. The listener must be a SettingsView; which of its
        // three pickers this layout is decides whether the index sets the colour mode or is stored
        // as the normal or select tool colour item.
        if (index >= 0 && index < this.strip.getColorCount()) {
            if (this.listener != null) {
                final SettingsView listener = (SettingsView)this.listener;
                if (this == listener.backgroundColorPicker) {
                    listener.setColorMode(index);
                }
                else if (this == listener.normalColorPicker) {
                    listener.state.toolColorNormalItem = index;
                }
                else if (this == listener.selectColorPicker) {
                    listener.state.toolColorSelectItem = index;
                }
            }
        }
    }
    
    public final void setColors(final int[] colors) {
        this.strip.colors = colors;
        final int width = AppUtils.getViewWidth(this);
        final View stripView = this.strip;
        final float swatchSize = this.strip.swatchSize;
        // The strip is (n - 1) swatch widths plus one view width, so the first and last swatch can
        // both reach the centre: 5 colours of 40 in a 300-wide view give 460 wide with offsetX
        // 130. colors must be non-null.
        final float contentWidth = (colors.length - 1) * swatchSize;
        final float viewWidth = width;
        stripView.setLayoutParams(new FrameLayout.LayoutParams((int)(contentWidth + viewWidth), (int)swatchSize));
        final ShapePreviewView strip = this.strip;
        strip.offsetX = (viewWidth - strip.swatchSize) * 0.5f;
        strip.invalidate();
    }
    
    public final void scrollToIndex(final int i, final boolean animate) {
        // Out-of-range indexes are ignored; the target is the swatch centre in content
        // coordinates, and without multiSelect the marker's left margin moves to the swatch's left
        // edge.
        if (i >= 0 && i < this.strip.getColorCount()) {
            final float index = i;
            final ShapePreviewView strip = this.strip;
            final float swatchSize = strip.swatchSize;
            final float center = swatchSize * 0.5f + strip.offsetX + index * swatchSize;
            AppUtils.scrollToCenter(this.scrollView, this.container, center, animate);
            if (!this.multiSelect) {
                final float offsetX = strip.offsetX;
                AppUtils.setLeftMargin(this.thumb, (int)(strip.swatchSize * index + offsetX));
            }
        }
    }
    
    public final void layoutStrip(int width) {
        this.multiSelect = true;
        final int itemSize = Dimens.itemSize;
        int count = this.strip.getColorCount();
        // With no colours the strip keeps its size and only the marker is placed.
        if (count > 0) {
            FrameLayout.LayoutParams params;
            float offsetX;
            if (this.multiSelect) {
                this.scrollView.listener = this;
                // Same width rule as setColors, giving the centred scrolling layout.
                params = new FrameLayout.LayoutParams(--count * itemSize + width, itemSize);
                offsetX = (width - itemSize) * 0.5f;
            }
            else {
                this.scrollView.listener = null;
                final int totalWidth = count * itemSize;
                // Without centred scrolling, a row narrower than the view is centred (3 swatches
                // of 40 in 300 give offset 90) and a wider one takes its full width from 0.
                if (totalWidth < width) {
                    offsetX = (width - totalWidth) * 0.5f;
                }
                else {
                    width = totalWidth;
                    offsetX = 0.0f;
                }
                params = new FrameLayout.LayoutParams(width, itemSize);
            }
            this.strip.setLayoutParams(params);
            this.strip.offsetX = offsetX;
        }
        // The marker starts over the first swatch, its left edge offsetX rounded to a whole pixel.
        this.thumb.setLayoutParams(AppUtils.createFrameParams((int)(this.strip.offsetX + 0.5f), 0, itemSize, itemSize));
    }
    
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Only a finger lift on the strip itself selects anything, yet every touch is reported as
        // handled.
        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && this.strip == view) {
            final float x = motionEvent.getX(0);
            if (!this.multiSelect) {
                final ShapePreviewView strip = this.strip;
                final float swatchSize = strip.swatchSize;
                // x is in strip coordinates, and subtracting half a swatch before rounding maps a
                // tap on swatch i to i: with offsetX 130 and swatchSize 40, x 235 gives (215 -
                // 130) / 40 = 2.125, so item 2.
                final int n = AppUtils.roundToInt(((int)(x - swatchSize * 0.5f) - strip.offsetX) / swatchSize);
                this.scrollToIndex(n, true);
                this.selectItem(n);
                final int n2 = AppUtils.roundToInt(((int)(x - 0.5f * swatchSize) - strip.offsetX) / swatchSize);
                if (n2 >= 0 && n2 < this.strip.getColorCount()) {
                    final float offsetX = strip.offsetX;
                    AppUtils.setLeftMargin(this.thumb, (int)(strip.swatchSize * n2 + offsetX));
                }
            }
            else {
                final ShapePreviewView strip = this.strip;
                final float swatchSize = strip.swatchSize;
                // Same tap-to-index mapping; the tapped swatch is then scrolled to the centre and
                // the deferred task restarted.
                final int n = AppUtils.roundToInt(((int)(x - 0.5f * swatchSize) - strip.offsetX) / swatchSize);
                this.scrollToIndex(n, true);
                this.selectItem(n);
                final Runnable pendingRunnable = this.pendingRunnable;
                if (pendingRunnable != null) {
                    this.handler.removeCallbacks(pendingRunnable);
                    this.pendingRunnable = null;
                }
                this.scheduleDeferredSelect();
            }
        }
        return true;
    }
}
