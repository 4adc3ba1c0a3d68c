/*
 * Horizontal or vertical layout that draws a one-pixel divider along its bottom edge in the
 * current theme's candidate divide-line color. The color is read from ThemeManager into a Paint
 * once, when init runs. The line can be turned off only through the boolean constructor.
 */
package jp.obdanor.simeji.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CandidateThemeBottomLineLinearLayout extends LinearLayout {

	private Paint paint;
	/**
	 * Layouts inflated from XML keep this default, so they always draw the line.
	 */
	private boolean drawLine = true;

	/**
	 * Delegates with true so code-built layouts draw the line unless told otherwise.
	 */
	public CandidateThemeBottomLineLinearLayout(Context context) {
		this(context, true);
	}

	public CandidateThemeBottomLineLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CandidateThemeBottomLineLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CandidateThemeBottomLineLinearLayout(Context context, boolean drawLine) {
		super(context);
		this.drawLine = drawLine;
		init();
	}

	/**
	 * The color is taken from the theme only here, so a later theme change is not shown until init
	 * runs again.
	 */
	public void init() {
		paint = new Paint();
		paint.setColor(ThemeManager.getInstance().getCurTheme().getCandidateLineDivideLineColor(getContext()));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Using getHeight() - 1 puts the line on the last pixel row inside the view; a height of
		// 100 draws at y = 99.
		if (drawLine) {
			// divider along the bottom edge, drawn over the children
			canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
		}
	}

}
