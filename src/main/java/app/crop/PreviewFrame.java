/*
 * Frame that stacks a BitmapView under a LabeledItemLayout and exposes both through public fields.
 */
package app.crop;

import android.content.Context;
import android.widget.FrameLayout;

import app.image.AppUtils;
import app.ui.BitmapView;
import app.ui.LabeledItemLayout;

public final class PreviewFrame extends FrameLayout{
	public LabeledItemLayout contentView=null;
	public BitmapView indicatorView=null;
	public PreviewFrame(Context context){
		super(context);
		LabeledItemLayout itemView=new LabeledItemLayout(context);
		this.contentView=itemView;

		final BitmapView imageView=new BitmapView(context);
		this.indicatorView=imageView;
		AppUtils.addChildView(this, imageView);

		// FrameLayout draws its children in the order they were added, so the item layout, added
		// second, is drawn over the bitmap view.
		AppUtils.addChildView(this, itemView);
	}
	@Override
	public final boolean performClick(){
		return super.performClick();
	}
}
