/*
 * Shows a symbol provider's input view in a popup window anchored to the keyboard view, sized by a
 * window flag. The constructor builds a container FrameLayout that takes no clicks or focus and
 * creates the PlusWindow at a starting size, listening for its dismissal. onDisplay swaps the
 * provider's view into the container and reopens the window only when the flag changes; onDismiss
 * resets currentFlag to -1 so a later display reopens it. Here the normal size is the keyboard
 * height alone, and resize requests are ignored.
 */
package com.talrabex.android.input.riyu.framework.imp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.AbstractProviderDisplayer;
import com.talrabex.android.input.riyu.framework.IProvider;
import com.talrabex.android.input.riyu.framework.core.PlusManager;

import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.co.cymera.openwnn.InputViewManager;

public class SymbolPopupProviderDisplayer extends AbstractProviderDisplayer implements PopupWindow.OnDismissListener {
	private InputViewManager inputViewManager;

	private FrameLayout container;
	private PlusWindow window;
	private FrameLayout.LayoutParams layoutParams;
	/**
	 * -1 means the window is not shown, forcing show on the next onDisplay.
	 */
	private int currentFlag = -1;

	public SymbolPopupProviderDisplayer(InputViewManager inputViewManager) {
		this.inputViewManager = inputViewManager;

		Context context = PlusManager.getInstance().getContext();
		container = new FrameLayout(context);
		container.setClickable(false);
		container.setFocusable(false);
		container.setFocusableInTouchMode(false);
		int keyHeight = KbdSizeAdjustUtils.getInstance().getKbdTotalHeight();
		int height = context.getResources().getDimensionPixelSize(R.dimen.conpane_land_height);
		// Landscape adds one candidate row, portrait or square two; e.g. 600 + 2 * 100 = 800 in
		// portrait.
		int unit = context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels ? 1
				: 2;
		height = keyHeight + unit * height;
		int width = context.getResources().getDisplayMetrics().widthPixels;

		window = new PlusWindow();
		window.setOnDismissListener(this);
		window.initWindow(container, width, height);
		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onDisplay(IProvider provider, int Tag) {
		View anchor = inputViewManager.getKeyboardView();
		// No anchor or no window token means the popup cannot be attached, so nothing is shown.
		if (anchor == null || anchor.getWindowToken() == null) {
			return;
		}

		View target = provider.getInputView(container.getContext());
		// The provider may return a view still attached elsewhere; it is detached first, and a
		// non-ViewGroup parent aborts the display.
		ViewParent viewParent = target.getParent();
		if (viewParent != null) {
			if (viewParent instanceof ViewGroup) {
				ViewGroup parentView = (ViewGroup) viewParent;
				parentView.removeView(target);
			} else {
				return;
			}
		}
		container.removeAllViews();
		container.addView(target, layoutParams);

		// An unchanged flag keeps the open window; only its content changed.
		if (currentFlag == Tag) {
			return;
		}

		int[] pos = KbdSizeAdjustUtils.getInstance().getCandidatesLayoutPadding();
		Context context = container.getContext();
		int width = getWidth(context, Tag);
		int height = getHeight(context, Tag);

		// currentFlag is assigned after dismiss, so a reset from onDismiss does not clear it.
		window.dismiss();
		window.show(anchor, pos[0], pos[1], width, height);
		currentFlag = Tag;
	}

	/**
	 * Unknown flags yield 0.
	 */
	private int getHeight(Context context, int Tag) {
		int height = 0;
		switch (Tag) {
		// Unlike the general popup displayer, the normal size adds no candidate rows.
		case WINDOWN_FLAG_NORMAL_SIZE:
			height = KbdSizeAdjustUtils.getInstance().getKbdTotalHeight();
			break;
		case WINDOWN_FLAG_SMALL_SIZE: // keyboard only
			height = KbdSizeAdjustUtils.getInstance().getKbdTotalHeight();
			break;
		case WINDOWN_FLAG_FIX_1_LINE_SIZE: // keyboard plus one candidate row
			height = KbdSizeAdjustUtils.getInstance().getKbdTotalHeight()
					+ context.getResources().getDimensionPixelSize(R.dimen.conpane_land_height) * 1;
			break;
		case WINDOWN_FLAG_FIX_2_LINE_SIZE: { // keyboard plus two candidate rows
			height = KbdSizeAdjustUtils.getInstance().getKbdTotalHeight()
					+ context.getResources().getDimensionPixelSize(R.dimen.conpane_land_height) * 2;
			break;
		}
		case WINDOWN_FLAG_FULL_SIZE: // full screen below the status bar
			int statusBarHeight = 0;
			// If the platform status bar dimen is not found, the whole display height is used.
			int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (statusBarHeightId > 0) {
				statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
			}
			height = context.getResources().getDisplayMetrics().heightPixels - statusBarHeight;
			break;
		default:
			break;
		}
		return height;
	}

	/**
	 * Subtracts the candidates padding except for the full-size flag, e.g. 1080 - 40 = 1040.
	 */
	private int getWidth(Context context, int Tag) {
		int w;
		if (Tag != WINDOWN_FLAG_FULL_SIZE) {
			w = context.getResources().getDisplayMetrics().widthPixels - KbdSizeAdjustUtils.getInstance().getCandidatesPadding();
		} else {
			w = context.getResources().getDisplayMetrics().widthPixels;
		}
		return w;
	}

	@Override
	protected void onShutdown() {
		if (window != null) {
			window.dismiss();
		}
	}

	@Override
	public void onDismiss() {
		// Lets the next onDisplay show the window again even with the same flag.
		currentFlag = -1;
	}

	/**
	 * Size is set only when onDisplay shows the window.
	 */
	@Override
	public void onResizeWindow() {
	}

}
