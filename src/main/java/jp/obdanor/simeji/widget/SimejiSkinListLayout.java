/*
 * Lays its children out as a grid of numOfRow rows by numOfColumn columns, filled row by row, with
 * every cell the same size and cells separated by hSpace and vSpace. onMeasure splits the width
 * into equal columns and computes the total height once, caching it in mHeight until requestLayout
 * sets the flag again. onLayout then places the children using the cached cell size. Padding comes
 * from the public padding fields, not from the view's own padding.
 */
package jp.obdanor.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import jp.obdanor.simeji.util.DensityUtil;

public class SimejiSkinListLayout extends ViewGroup{

	private int numOfRow = 1;//行
	private int numOfColumn = 1;//列
	private int childWidth;
	private int childHeight;
	public int paddingLeft;
	public int paddingRight;
	public int paddingTop;
	public int paddingBottom;
	int hSpace;
	int vSpace;
	private int mHeight = 0;
	private boolean requestLayout = true;
	
	public SimejiSkinListLayout(Context context) {
		this(context, null);
	}
	
	public SimejiSkinListLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SimejiSkinListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		hSpace = DensityUtil.dp2px(context, 4f);
		vSpace = DensityUtil.dp2px(context, 4f);
	}

	public void setNumOfColumn(int numOfColumn) {
		this.numOfColumn = numOfColumn;
	}
	
	public void setNumOfRow(int numOfRow) {
		this.numOfRow = numOfRow;
	}
	
	public void setCount(int count) {
		// Columns are the ceiling of count / numOfRow; for example, 7 items in 2 rows give 3 + 1 =
		// 4. numOfRow must not be 0, or the division throws.
		numOfColumn = count / numOfRow + (count % numOfRow == 0? 0:1);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The width is split among numOfColumn columns. For example, 400px, 4 columns
		// and 8px spacing with no padding gives (400 - 24) / 4 = 94.
		childWidth = (width - (hSpace * (numOfColumn - 1)) - paddingLeft - paddingRight) / Math.max(numOfColumn, 1);
		if (mHeight == 0 || requestLayout) {
			int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
			int height = 0;
			int maxChildHeight = 0;
			for(int i = 0; i < numOfRow; i++) {
				for(int j = 0; j < numOfColumn; j++) {
					View childView = getChildAt(numOfColumn * i + j);
					if (childView != null && childView.getVisibility() == View.VISIBLE) {
						childView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
								heightMeasureSpec);
						// maxChildHeight is not reset between rows, so each row adds the tallest
						// height seen so far, and every cell later gets the overall tallest
						// height. Invisible children are skipped here.
						maxChildHeight = Math.max(childView.getMeasuredHeight(), maxChildHeight);
					}
				}
				height += maxChildHeight;
			}
			childHeight = maxChildHeight;
			height += paddingTop + paddingBottom + vSpace * (numOfRow - 1);
			mHeight = height;
			requestLayout = false;
		}
		setMeasuredDimension(width, mHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = paddingTop;
		int left = paddingLeft;
		for(int i = 0 ; i < numOfRow; i++) {
			for(int j = 0; j < numOfColumn; j++) {
				View child = getChildAt(numOfColumn * i + j);
				// Layout stops at the first missing child, and children beyond numOfRow *
				// numOfColumn are never placed.
				if (child == null) return;
				child.layout(left, top, left + childWidth, top + childHeight);
				left += childWidth + hSpace;
			}
			left = paddingLeft;
			top += childHeight + vSpace;
		}
	}

	@Override
	public void requestLayout() {
		// Setting the flag makes the next onMeasure re-measure the children instead of reusing
		// mHeight.
		requestLayout = true;
		super.requestLayout();
	}
	
}
