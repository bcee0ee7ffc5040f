/*
 * Builds a vertical panel with a one-item size strip on top and, below it, a body holding a
 * slider, a row and a tab bar. It turns slider movement into percentage values for the
 * MainActivity behind listener. One slider serves two modes: refreshLabels sets its range, title
 * and value from gauge. The slider callbacks read the tab bar's selection to decide whether to add
 * back the minimum-size percentage and which id to report. Tab clicks, the size strip's item and
 * on-screen rects for single controls are also routed from here.
 */
package app.crop;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import brush.Brush;

import metrics.Dimens;

import jp.eltabex.android.glittereditor.MainActivity;

import app.image.AppUtils;

import app.ui.AnimatedItem;
import app.ui.ButtonRow;
import app.ui.ClickableLinearLayout;
import app.ui.ColorScheme;
import app.ui.ItemAnimationListener;
import app.ui.ItemStripLayout;
import app.ui.SelectableScrollView;
import app.ui.ShapeView;
import views.TabListener;
import app.ui.ValueChangeListener;

public final class SizeOffsetPanel extends LinearLayout implements ItemAnimationListener, View.OnClickListener,
        View.OnTouchListener, ValueChangeListener, TabListener {

    /**
     * Must be a MainActivity when set, since every callback casts it; null turns off all
     * reporting.
     */
    public ChangeListener listener = null;
    public String sizeTitle = "Size";
    public String offsetTitle = "Offset";
    /**
     * Shared gauge numbers, not created here; must be set before refreshLabels or a tab-0 slider
     * callback with a listener.
     */
    public GaugeState gauge = null;
    public ItemStripLayout sizeSlider = null;
    public ClickableLinearLayout body = null;
    public AnimatedItem offsetSlider = null;
    public LinearLayout offsetRow = null;
    /**
     * Entries must be ShapeViews; selectTab indexes into them and recolours them.
     */
    public final ArrayList tabViews = new ArrayList();
    public SelectableScrollView tabBar = null;
    /**
     * Index of the highlighted tab in tabViews, or -1 when none is highlighted. It is kept apart
     * from tabBar.selectedIndex, which the slider callbacks read.
     */
    public int selectedIndex = 0;
    public ColorScheme colors = new ColorScheme();

    public SizeOffsetPanel(Context context) {
        super(context);
        // 1 is vertical, so the size strip sits above the body.
        this.setOrientation(1);
        ItemStripLayout row = new ItemStripLayout(context, ItemStripLayout.TypeValueChange);
        this.sizeSlider = row;
        row.listener = this;
        row.setLayoutParams(new LayoutParams(-1, -2));
        // The strip item is 95% of the icon size; for example, 96 px gives 91.
        int size = (int)(((float)Dimens.iconSize) * 0.95f);
        int pad = Dimens.itemPadding;
        Brush brush = new Brush();
        brush.kind = 1;
        brush.shapeId = 26;
        brush.scale = 0.9f;
        brush.fillColor = -32897;
        brush.strokeColor = -32897;
        brush.strokeWidth = Dimens.lineWidth;
        brush.rotation = 0f;
        brush.ratio = 1f;
        brush.style = 2;
        // A single item with no label; onValueChanged reacts only to index 0.
        row.addItems(new Brush[] {brush}, new String[] {null}, 
                size, size, pad, pad);
        row.setItemBackground(AppUtils.createRoundedDrawable(Dimens.cornerRadius, this.colors.backgroundColor), 0);
        ClickableLinearLayout container = new ClickableLinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setOnTouchListener(this);
        container.setBackgroundColor(this.colors.backgroundColor);
        container.setLayoutParams(new LayoutParams(-1, -2));
        this.body = container;
        AnimatedItem slider = new AnimatedItem(this.getContext());
        slider.setTag(Integer.valueOf(0));
        (slider.slider).maxValue = 100f;
        slider.setValue(0f, false);
        slider.listener = this;
        slider.setInteractive(true);
        this.offsetSlider = slider;
        LinearLayout rowLayout = new LinearLayout(context);
        this.offsetRow = rowLayout;
        rowLayout.setOrientation(0);
        SelectableScrollView tabBar = new SelectableScrollView(context, 0);
        this.tabBar = tabBar;
        tabBar.listener = this;

        AppUtils.addChildView(body, offsetSlider);
        AppUtils.addChildView(body, offsetRow);
        AppUtils.addChildView(body, tabBar);

        AppUtils.addChildView(this, sizeSlider);
        AppUtils.addChildView(this, body);
    }

    /*
     * tab 0: size (value is offset by the minimum size of 16)
     * tab 1: offset
     */
    @Override
    public final void onSliderReleased(AnimatedItem item, float value) {
        if(this.listener != null) {
            // The mode comes from the tab bar's own selection, not from selectedIndex.
            switch(this.tabBar.selectedIndex) {
            case 0: {
                GaugeState ss = this.gauge;
                // Adds back the minimum size of 16 as a percentage of scale, which refreshLabels
                // subtracted. With scale 64, 16/64*100 = 25, so a slider value of 30 reports 55.
                // The division is in float, so a scale of 0 gives infinity rather than an
                // exception.
                value = (float) 16 / ss.scale * 100.0F + value;
                ((MainActivity)this.listener).onPanelValueChanged(0, value);
                return;
           }
            case 1: {
                ((MainActivity)this.listener).onPanelValueChanged(2, value);
                return;
            }
            
            default: return;
            }
           
        }
    }

    /**
     * Same mapping as onSliderReleased, but passed to the commit callback.
     */
    @Override
    public final void onSliderMoved(AnimatedItem item, float value) {
        if(this.listener != null) {
            switch(this.tabBar.selectedIndex) {
            case 0: {
                GaugeState ss = this.gauge;
                value = (float) 16 / ss.scale * 100.0F + value;
                ((MainActivity)this.listener).onPanelValueCommitted(0, value);
                return;
           }
            case 1: {
                ((MainActivity)this.listener).onPanelValueCommitted(2, value);
                return;
            }
            
            default: return;
            }
           
        }
    }

    @Override
    public final void onValueLabelClicked(AnimatedItem item) {
    }

    @Override
    public final void onSliderPressed(AnimatedItem item) {
    }

    @Override
    public final void onValueChanged(ItemStripLayout strip, int index) {
        // Only item 0 of the size strip triggers an action; other strips and indexes are ignored.
        if(this.sizeSlider == strip) {
            switch(index) {
                case 0: {
                    if(this.listener != null) {
                        ((MainActivity)this.listener).onPanelAction(3, 0);
                    }
                    break;
                }
            }
        }
    }

/**
 * Unhighlights the current tab and leaves nothing selected, then highlights index if it is in
 * range. Tab colours keep each tab's own fill alpha and take only the RGB of the scheme colour. A
 * negative or out-of-range index leaves selectedIndex at -1.
 */
public final void selectTab(int index, boolean byUser) {
    ShapeView tab;
    if(this.selectedIndex >= 0 && this.selectedIndex < this.tabViews.size()) {
        int previous = this.selectedIndex;
        int alpha = ((ShapeView)this.tabViews.get(previous)).getShapeData().fillColor & 0xFF000000;
        // Example: a fill alpha of 0x80 with accent 0xFF336699 gives 0x80336699.
        int rgb = (this.colors.accentColor & 0xFFFFFF);

        ((ShapeView)this.tabViews.get(this.selectedIndex)).setBackgroundColor(0);
        ((ShapeView)this.tabViews.get(this.selectedIndex)).setColors(alpha | rgb, alpha | rgb);
        this.selectedIndex = -1;
    }

    if(index >= 0) {
        if(index < this.tabViews.size()) {
            ((ShapeView)this.tabViews.get(index)).setBackgroundColor(this.colors.pressedBackgroundColor);
            tab = (ShapeView)this.tabViews.get(index);
            int textColor =  this.colors.pressedTextColor;
            // Same alpha and RGB masks as above, written in decimal.
            int alphaBits = tab.getShapeData().fillColor & -16777216;
            tab.setColors(alphaBits | (textColor & 16777215), alphaBits | (textColor & 16777215));
            this.selectedIndex = index;
        }
    }
}

/**
 * Sets up the shared slider for size (mode 0) or offset (mode 1) and shows offsetRow only for
 * offset; any other mode changes nothing.
 */
public final void refreshLabels(int mode) {
    if(mode == 0) {
    	int curScale = this.gauge.scale;
		// The lowest size, 16, as a percentage of scale; the slider covers only the part above it.
		// With scale 64 and limit 32, minValue is 25, curValue 50, the range 75, the slider sits
		// at 25 and the label reads 50.0%.
		float minValue = ((float)16 / curScale) * 100;
    	float curValue = ((float)this.gauge.limit / curScale) * 100;
		// Float concatenation always shows a decimal part, such as 50.0%.
		String stringValue = curValue+"%";

    	this.offsetSlider.slider.maxValue = 100 - minValue;
    	this.offsetSlider.setTitle(this.sizeTitle);
    	this.offsetSlider.setValueText(stringValue);
    	this.offsetSlider.setValue(curValue-minValue, false);
		AppUtils.setVisibleOrHidden(offsetRow, false);
        return;
    }
    
    if(mode == 1) {
    	
        GaugeState ss = this.gauge;
        int current = ss.value;
        int maxValue = ss.maxValue;

        // Float division: a value of 50 against maxValue 200 gives 25.0.
        float value = ((float)current / maxValue) * 100;
        String stringValue = value+"%";
        
    	this.offsetSlider.slider.maxValue = 100;
    	this.offsetSlider.setTitle(this.offsetTitle);
    	this.offsetSlider.setValueText(stringValue);
    	this.offsetSlider.setValue(value, false);
		AppUtils.setVisibleOrHidden(offsetRow, true);
        return;
    }
}

 /**
  * Maps a target id to one control and returns its rect relative to parent. Id 0 gives a tab bar
  * cell text chosen by paletteIndex 0 or 1, 1 the slider, 2 the row, and 3 the size strip item
  * tagged 0. Unknown ids and other palette indexes give null.
  */
 public final Rect getItemRect(FrameLayout parent, int targetId, int paletteIndex) {
	   View targetView = null;
	   
	   switch(targetId) {
	   case 2:
		   targetView = this.offsetRow;
		   break;
	   case 0:
		   if(paletteIndex == 0) {
			   // Casts the tab bar's strip to ButtonRow, so it must be one.
			   targetView = (View)((ButtonRow)tabBar.strip).findCellText(0);
		   } else if(paletteIndex == 1) {
			   targetView = (View)((ButtonRow)tabBar.strip).findCellText(1);
		   } else {
			   return null;
		   }
		   break;
	   case 1:
		   targetView = this.offsetSlider;
		   break;
	   case 3:
		   targetView = this.sizeSlider.findItemByTag(0);
		   break;
	   default:
		   return null;
	   }
	   
	   return AppUtils.getRelativeRect(targetView , parent);
   }
 
	@Override
	public final void onClick(View view) {
		// The clicked tab's Integer tag is used as its index for both highlighting and the
		// reported value.
		int tag = (Integer) view.getTag();
		this.selectTab(tag, true);

		// The tab is highlighted even when no listener is set.
		if(this.listener != null) {
			((MainActivity)listener).onPanelAction(1, tag);
		}
	}

	/**
	 * Registered on body in the constructor; returning true consumes every touch there, so it does
	 * not pass to views underneath.
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		return true;
	}
}
