/*
 * Row of five ShapeView buttons (home, previous, next, step, menu) tagged 0 to 4, whose presses go
 * to the MainActivity held in host through dispatchButton. Home and menu use click listeners and
 * send action 10000. Previous, next and step use touch listeners and send 0 on down and 1 on
 * release, so the activity sees a press-and-hold. The constructor only creates and styles the
 * buttons. layoutButtons later hands them, with spacer views, to AppUtils.layoutRow.
 */
package app.crop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import brush.Brush;
import app.image.AppUtils;
import metrics.Dimens;
import app.ui.ShapeView;
import jp.eltabex.android.glittereditor.MainActivity;

public final class ToolbarLayout extends LinearLayout implements View.OnClickListener, View.OnTouchListener{
	/**
	 * dispatchButton casts this to MainActivity and does nothing while it is null.
	 */
	public ResultHandler host=null;
	public ShapeView homeButton=null,
		prevButton=null,
		nextButton=null,
		stepButton=null,
		menuButton=null;
	/**
	 * True from ACTION_DOWN on a hold button until its release is dispatched, so a press cut short
	 * by disabling the toolbar still gets a release.
	 */
	public boolean repeating=false;

	public ToolbarLayout(Context context){
		super(context);
		// Each button is a square 95% of Dimens.buttonSize.
		final int size=(int)(Dimens.buttonSize*0.95f);

		LayoutParams layoutParams;
		ShapeView button;
		Brush brush;

		button=new ShapeView(getContext());
		// The tag is the id that dispatchButton switches on and that getButtonRect maps back to
		// the button.
		button.setTag(0);
		button.setOnClickListener(this);
		button.setSoundEffectsEnabled(false);
		layoutParams=new LayoutParams(size, size);
		button.setLayoutParams(layoutParams);
		brush=new Brush();
		brush.kind=1;
		brush.shapeId=40;
		brush.scale=0.8f;
		brush.fillColor=Color.BLACK;
		brush.strokeColor=Color.WHITE;
		brush.strokeWidth=Dimens.edgeWidth;
		brush.rotation=0.0f;
		brush.ratio=0.5f;
		brush.style=2;
		button.setShapeData(brush);
		button.setBackground(AppUtils.createRoundedDrawable(Dimens.buttonRadius, Dimens.colorScheme.backgroundColor));
		button.invalidate();
		homeButton=button;

		button=new ShapeView(getContext());
		button.setTag(1);
		// Press-and-hold buttons use a touch listener, so down and release reach dispatchButton as
		// separate calls.
		button.setOnTouchListener(this);
		layoutParams=new LayoutParams(size, size);
		button.setLayoutParams(layoutParams);
		brush=new Brush();
		brush.kind=1;
		brush.shapeId=7;
		brush.scale=0.8f;
		brush.fillColor=Color.WHITE;
		brush.strokeColor=Color.WHITE;
		brush.strokeWidth=Dimens.edgeWidth;
		brush.rotation=0.0f;
		brush.ratio=0.5f;
		brush.style=0;
		button.setShapeData(brush);
		button.setBackground(AppUtils.createRoundedDrawable(Dimens.buttonRadius, Dimens.colorScheme.backgroundColor));
		prevButton=button;
		button.invalidate();

		button=new ShapeView(getContext());
		button.setTag(2);
		button.setOnTouchListener(this);
		layoutParams=new LayoutParams(size, size);
		button.setLayoutParams(layoutParams);
		brush=new Brush();
		brush.kind=1;
		brush.shapeId=8;
		brush.scale=0.8f;
		brush.fillColor=Color.WHITE;
		brush.strokeColor=Color.WHITE;
		brush.strokeWidth=Dimens.edgeWidth;
		brush.rotation=0.0f;
		brush.ratio=0.5f;
		brush.style=0;
		button.setShapeData(brush);
		button.setBackground(AppUtils.createRoundedDrawable(Dimens.buttonRadius, Dimens.colorScheme.backgroundColor));
		nextButton=button;
		button.invalidate();

		button=new ShapeView(getContext());
		button.setTag(3);
		button.setOnTouchListener(this);
		layoutParams=new LayoutParams(size, size);
		button.setLayoutParams(layoutParams);
		brush=new Brush();
		brush.kind=1;
		brush.shapeId=6;
		brush.scale=0.8f;
		brush.fillColor=Color.WHITE;
		brush.strokeColor=Color.WHITE;
		brush.strokeWidth=Dimens.edgeWidth;
		brush.rotation=0.0f;
		brush.ratio=0.5f;
		brush.style=0;
		button.setShapeData(brush);
		button.setBackground(AppUtils.createRoundedDrawable(Dimens.buttonRadius, Dimens.colorScheme.backgroundColor));
		stepButton=button;
		button.invalidate();

		button=new ShapeView(getContext());
		button.setTag(4);
		button.setOnClickListener(this);
		button.setSoundEffectsEnabled(false);
		layoutParams=new LayoutParams(size, size);
		button.setLayoutParams(layoutParams);
		brush=new Brush();
		brush.kind=1;
		brush.shapeId=5;
		brush.scale=0.8f;
		brush.fillColor=Color.WHITE;
		brush.strokeColor=Color.WHITE;
		brush.strokeWidth=Dimens.edgeWidth;
		brush.rotation=0.0f;
		brush.ratio=0.5f;
		brush.style=2;
		button.setShapeData(brush);
		button.setBackground(AppUtils.createRoundedDrawable(Dimens.buttonRadius, Dimens.colorScheme.backgroundColor));
		menuButton=button;
		button.invalidate();
	}

	public final void setButtonsEnabled(boolean enabled){
		// Sets the row and each button, then invalidates the buttons so they redraw in the new
		// state.
		AppUtils.setEnabledState(this, enabled);
		AppUtils.setEnabledState(homeButton, enabled);
		AppUtils.setEnabledState(prevButton, enabled);
		AppUtils.setEnabledState(nextButton, enabled);
		AppUtils.setEnabledState(stepButton, enabled);
		AppUtils.setEnabledState(menuButton, enabled);
		homeButton.invalidate();
		prevButton.invalidate();
		nextButton.invalidate();
		stepButton.invalidate();
		menuButton.invalidate();
	}
	@Override
	public final boolean isEnabled(){
		// Only homeButton is read, which matches the row as long as the buttons are changed
		// together through setButtonsEnabled.
		return homeButton.isEnabled();
	}
	@Override
	public final void onClick(View v){
		if(!isEnabled()) return;
		dispatchButton(v, 10000);
	}
	@Override
	public final boolean onTouch(View v, MotionEvent event){
		// When disabled, a press that is still open is closed with one release (action 1) so the
		// activity's undo, redo or preview state ends. The event is then left unconsumed.
		if(!isEnabled()){
			if(repeating){
				dispatchButton(v, 1);
				repeating=false;
			}
			return false;
		}else if(v==stepButton||v==prevButton||v==nextButton){
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					repeating=true;
					dispatchButton(v, 0);
					break;
				// Moving a finger does not end the hold.
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				// Up, cancel and any other action all count as a release.
				default:
					dispatchButton(v, 1);
					repeating=false;
					break;
			}
		}
		return true;
	}

	// action: 0 = pressed, 10000 = clicked, anything else = released
	public final void dispatchButton(View v, int action){
		// Ignores calls with no host, with views that are not ShapeViews, or with buttons whose
		// active flag is off.
		if(host==null) return;
		if(!(v instanceof ShapeView)) return;
		if(!((ShapeView)v).active) return;
		int id=(Integer)v.getTag();
		MainActivity activity=(MainActivity)host;
		// While bit 1 of saveFlags is set, only the home button (id 0) gets through.
		if((activity.saveFlags&1)!=0&&id!=0) return;
		switch(id){
			case 0:
				// In panel state 0 home asks for confirmation. Otherwise it records pending action
				// 2 and calls restoreMode.
				if(activity.panelState==0){
					activity.showBackToTopDialog();
				}else{
					activity.pendingAction=2;
					activity.restoreMode();
				}
				break;
			case 1:
				// For the previous button, ACTION_DOWN sends 0, giving updateUndoTimer(true,
				// false). ACTION_UP sends 1, giving updateUndoTimer(false, true). The redo case
				// below follows the same pattern.
				switch(action){
					case 0:
						activity.updateUndoTimer(true, false);
						break;
					case 10000:
						activity.updateUndoTimer(false, false);
						break;
					default:
						activity.updateUndoTimer(false, true);
						break;
				}
				break;
			case 2:
				switch(action){
					case 0:
						activity.updateRedoTimer(true, false);
						break;
					case 10000:
						activity.updateRedoTimer(false, false);
						break;
					default:
						activity.updateRedoTimer(false, true);
						break;
				}
				break;
			case 3:
				// Preview mode is on only while the step button is held. Any action other than 0
				// turns it off.
				switch(action){
					case 0:
						activity.setPreviewMode(true);
						break;
					default:
						activity.setPreviewMode(false);
				}
				break;
			case 4:
				// Bit 2 of saveFlags blocks the menu button entirely.
				if((activity.saveFlags&2)!=0) return;
				if(activity.panelState==0){
					// From API 23, runtime permissions exist, so the request goes through a
					// permission check with code 1005. Older versions call finishEditing directly.
					if(Build.VERSION.SDK_INT>=23){
						activity.checkPermissionAndDispatch(1005);
					}else{
						activity.finishEditing();
					}
				}else{
					activity.pendingAction=5;
					activity.restoreMode();
				}
				break;
		}
	}

	/**
	 * Returns the button's rectangle relative to layout, or null for an id outside 0 to 4.
	 */
	public final Rect getButtonRect(FrameLayout layout, int id){
		ShapeView button;
		switch(id){
			case 0:
				button=homeButton;
				break;
			case 1:
				button=prevButton;
				break;
			case 2:
				button=nextButton;
				break;
			case 3:
				button=stepButton;
				break;
			case 4:
				button=menuButton;
				break;
			default:
				return null;
		}
		return AppUtils.getRelativeRect(button, layout);
	}
	public final void layoutButtons(final int width, final int offset1, final int offset2, final int height){
		final int spacing=Dimens.spacing;
		// Space left after five buttons of side height, the previous-next spacing and both
		// offsets, shared among three gaps. For example, width 1000, height 100, spacing 10 and
		// offsets 20 and 30 give (1000-500-10-50)/3 = 146.
		final int gap=(int)((width-height*5-spacing-offset1-offset2)/3.0f);
		View[] views;
		int w=0;
		for(int k=(views=new View[]{
			homeButton,
			AppUtils.createSpacer(this, gap, height),
			prevButton,
			AppUtils.createSpacer(this, spacing, height),
			nextButton,
			AppUtils.createSpacer(this, gap, height),
			stepButton,
			AppUtils.createSpacer(this, gap, height),
			menuButton,
		}).length, i = 0; i < k; i++){
			// Adds up the widths that getViewWidth reports for all nine views, buttons and spacers
			// alike.
			if(views[i] instanceof ViewGroup) w+=AppUtils.getViewWidth(views[i]);
			else w+=AppUtils.getViewWidth(views[i]);
		}
		// the row does not fit: shrink the gaps and drop the spacer between prev and next
		if((w+=offset1+offset2)>width){
			// The overflow is shared among the three gaps, rounded, and floored at 0. For example,
			// w 1060 against width 1000 gives an overflow of 60, so each gap shrinks by 20, from
			// 146 to 126.
			final int shrunkGap=Math.max(0, gap-Math.round((w-width)/3.0f));
			views=new View[]{
				homeButton,
				AppUtils.createSpacer(this, shrunkGap, height),
				prevButton,
				nextButton,
				AppUtils.createSpacer(this, shrunkGap, height),
				stepButton,
				AppUtils.createSpacer(this, shrunkGap, height),
				menuButton,
			};
		}
		// Lays out whichever array was chosen: the spaced row, or the tighter one without the
		// previous-next spacer.
		AppUtils.layoutRow(this, views, width, offset1, offset2, height);
	}
}
