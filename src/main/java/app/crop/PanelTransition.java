/*
 * Builds the animators for one of three transitions on the PreviewFrame that the target
 * MenuBarView returns, then sets its visibility when the transition ends. Type 0 fades alpha to 0
 * over 300 ms and then passes true to setVisibleOrHidden. Type 1 fades to 0 over 250 ms and does
 * nothing at the end. Any other type brings scale and alpha back to 1 over 300 ms and then passes
 * false.
 */
package app.crop;

import java.util.ArrayList;

import app.anim.ActionTask;
import app.image.AppUtils;

public final class PanelTransition extends ActionTask{
	public final int animationType;
	public final MenuBarView target;
	public PanelTransition(MenuBarView target, int animationType){
		super();
		this.animationType=animationType;
		this.target=target;
	}
	@Override
	public final void collectAnimators(ArrayList list){
		switch(animationType){
			case 0:
			{
				addAnimator(list, this.target.findSessionItem(), "alpha", 0.0f, 300);
				break;
			}
			case 1:
			{
				addAnimator(list, this.target.findSessionItem(), "alpha", 0.0f, 250);
				break;
			}
			default:
			{
				final PreviewFrame igv=this.target.findSessionItem();
				addAnimator(list, igv, "scaleX", 1.0f, 300);
				addAnimator(list, igv, "scaleY", 1.0f, 300);
				addAnimator(list, igv, "alpha", 1.0f, 300);
				break;
			}
		}
	}
	@Override
	public final void onFinished(){
		switch(animationType){
			case 0:
			{
				final PreviewFrame igv=this.target.findSessionItem();
				if(igv!=null) AppUtils.setVisibleOrHidden(igv, true);
				break;
			}
			case 1:
			{
				break;
			}
			default:
			{
				final PreviewFrame igv=this.target.findSessionItem();
				if(igv!=null) AppUtils.setVisibleOrHidden(igv, false);
				break;
			}
		}
	}
}
