/*
 * A drag-sort list that draws a divider above and below the dragged hover cell plus a shadow under
 * it, and marks the area around the cell to be redrawn so these marks follow the cell as it moves.
 */
package jp.quatenex.welsalio.android.viewer.activity.tag.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.tagedit.adapter.DragSortListView;

import jp.quatenex.welsalio.android.viewer.R;

public class ShadowedHoverCellEditableListView extends DragSortListView {
	public Drawable shadowDrawable;
	public ShadowedHoverCellEditableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.shadowDrawable = getContext().getResources().getDrawable(R.drawable.head_img_shadow);
	}
	
	@Override
	public void dispatchDraw(Canvas canvas){
		// Drawing after super puts the dividers and shadow on top of the rows and the hover cell.
		super.dispatchDraw(canvas);
		
		
		Drawable drawable = this.getHoverCell();
		
		if(drawable != null){
			Rect rect = new Rect(drawable.getBounds());
			
			// The list's own divider drawable is reused, so its bounds are moved to each spot
			// before drawing, one pixel outside the cell's top and bottom edges.
			Rect top = new Rect(rect.left, rect.top - 1, rect.right, rect.top - 1 + getDividerHeight());
			getDivider().setBounds(top);
			getDivider().draw(canvas);
			Rect bottom = new Rect(rect.left, rect.bottom + 1, rect.right, rect.bottom + 1 + getDividerHeight());
			getDivider().setBounds(bottom);
			getDivider().draw(canvas);
			Rect shadow = new Rect(rect.left, rect.bottom, rect.right, rect.bottom + this.shadowDrawable.getIntrinsicHeight());
			this.shadowDrawable.setBounds(shadow);
			this.shadowDrawable.draw(canvas);
			
			int heightDiff = rect.height();
			// Invalidate dividers
			rect.top -= heightDiff;
			rect.bottom += heightDiff;
			invalidate(rect);
		}
		
	}
	
}
