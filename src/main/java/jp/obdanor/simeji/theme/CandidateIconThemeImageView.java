/*
 * Candidate-bar icon that tints its image with the current theme's icon color, switching to the
 * theme's selected icon color while selected. The normal color is read from ThemeManager when the
 * view is built or when updateTheme is called, and kept in a field so deselecting restores it. It
 * can also draw a badge animation on top of the image after the normal drawing.
 */
package jp.obdanor.simeji.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrabex.android.input.riyu.framework.animation.IBadgeAnimation;

public class CandidateIconThemeImageView extends ImageView {

	/**
	 * Normal tint cached by init; setSelected(false) reapplies it instead of asking the theme
	 * again.
	 */
	int color;

	private IBadgeAnimation mAnimation;

	public CandidateIconThemeImageView(Context context) {
		super(context);
		init();
	}

	public CandidateIconThemeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CandidateIconThemeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * With no current theme the tint is removed, and color keeps its earlier value, 0 if init
	 * never found a theme.
	 */
	public void init() {
		ITheme theme = ThemeManager.getInstance().getCurTheme();
		if (theme != null) {
			color = theme.getCandidateIconColor(getContext());
			setColorFilter(color, PorterDuff.Mode.SRC_ATOP);	
		} else {
			setColorFilter(null);
		}
	}
	
	/**
	 * init always applies the normal tint, so a selected icon must have the selected tint applied
	 * again afterwards.
	 */
	public void updateTheme() {
		init();
		if (isSelected()) {
			setSelected(true);
		}
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected) {
			setColorFilter(ThemeManager.getInstance().getCurTheme().getCandidateIconSelectedColor(getContext()), PorterDuff.Mode.SRC_ATOP);
		} else {
			setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
	}

	/**
	 * Passing the current animation again does nothing; otherwise the old one is ended before the
	 * new one starts with ignoreCount, and null just clears the badge.
	 */
	public void setBadgeAnimation(IBadgeAnimation ani, int ignoreCount) {
		if (mAnimation != ani) {
			if (mAnimation != null) {
				mAnimation.endAnimation();
			}
			mAnimation = ani;
			if (mAnimation != null) {
				mAnimation.startAnimation(ignoreCount);
			}
			postInvalidate();
		}
	}

	/**
	 * The reference is dropped, so no badge is drawn after reattaching until setBadgeAnimation is
	 * called again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mAnimation != null) {
			mAnimation = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn after super.onDraw so the badge appears above the tinted image.
		if (mAnimation != null) {
			mAnimation.draw(canvas);
		}
	}
}
