/*
 * Slides its content horizontally with a decelerating Scroller to reveal a panel behind the
 * keyboard. open and close start a 320 ms scroll and show or hide the overlay. When a close
 * finishes, computeScroll snaps the view to zero and notifies the panel. setViews and
 * setBehindMenuWidth must come first.
 */
package com.talrabex.android.input.riyu.kbd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.talrabex.android.input.riyu.kbd.behindpanel.KeyboardBehindPannelLayout;

public class SlidableKeyboardBase extends FrameLayout {
	private static final int DURATION = 320;
	private int mBehindWidth = -1;

	private KeyboardOverlayView mOverlay;
	private KeyboardBehindPannelLayout mBehindMenu;
	private final Scroller mScroller;

	public SlidableKeyboardBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
	}

	public void setViews(KeyboardBehindPannelLayout behind, KeyboardOverlayView overlay) {
		mOverlay = overlay;
		mBehindMenu = behind;
	}

	public void setBehindMenuWidth(int width) {
		mBehindWidth = width;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			invalidate();
		} else {
			if (mOverlay.getVisibility() == View.GONE) {
				scrollTo(0, 0);
				mBehindMenu.onClose();
			}
		}
	}

	/**
	 * Scrolls by -diff from start. open() passes the current scroll plus the panel width, so from
	 * 0 with width 300 the view ends at -300.
	 */
	public void open(int start, int diff) {
		assert (mOverlay != null) && (mBehindWidth > 0);
		mBehindMenu.onOpen();
		mScroller.startScroll(start, 0, -diff, 0, DURATION);
		mOverlay.setVisibility(View.VISIBLE);
		invalidate();
	}

	public void open() {
		final int x = getScrollX();
		open(x, x + mBehindWidth);
	}

	public void close(int start, int diff) {
		assert (mOverlay != null) && (mBehindWidth > 0);
		if (mBehindMenu != null) {
			mBehindMenu.setCloseFlag();
		}
		mScroller.startScroll(start, 0, diff, 0, DURATION);
		mOverlay.setVisibility(View.GONE);
		invalidate();
	}

	public void close() {
		final int x = getScrollX();
		close(x, -x);
	}

	public boolean isClosed() {
		return getScrollX() == 0;
	}

	/**
	 * Starts from the scroller's current x rather than the view's scroll offset.
	 */
	public void closeToShowNumKeyboard() {
		final int x = mScroller.getCurrX();
		close(x, -x);
	}
}
