/*
 * Shows a provider's input view in a popup window anchored to the keyboard view, sized by a window
 * flag. The constructor builds a container FrameLayout that takes no clicks or focus and creates
 * the PlusWindow at a starting size, with this object as its dismiss listener. onDisplay swaps the
 * provider's view into the container and reopens the window only when the flag differs from
 * currentFlag. onDismiss resets currentFlag to -1, so the next display reopens the window, and
 * onResizeWindow reapplies the size for the current flag.
 */
package com.talrabex.android.input.riyu.framework.imp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.AbstractProviderDisplayer;
import com.talrabex.android.input.riyu.framework.IProvider;
import com.talrabex.android.input.riyu.framework.core.PlusManager;

import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.co.cymera.openwnn.InputViewManager;

public class PopupProviderDisplayer extends AbstractProviderDisplayer implements PopupWindow.OnDismissListener {
	private InputViewManager inputViewManager;

	private FrameLayout container;
	private PlusWindow window;
	private FrameLayout.LayoutParams layoutParams;
	/**
	 * Flag the window was last shown with; -1 means not shown, so the next onDisplay must call
	 * show.
	 */
	private int currentFlag = -1;

	public PopupProviderDisplayer(InputViewManager inputViewManager) {
		this.inputViewManager = inputViewManager;

		Context context = PlusManager.getInstance().getContext();
		container = new FrameLayout(context);
		container.setClickable(false);
		container.setFocusable(false);
		container.setFocusableInTouchMode(false);
		int keyHeight = KbdSizeAdjustUtils.getInstance().getKbdTotalHeight();
		int height = context.getResources().getDimensionPixelSize(R.dimen.conpane_land_height);
		// One candidate row in landscape (width greater than height), two otherwise; e.g. keyboard
		// 600 px and row 100 px give 700 px landscape, 800 px portrait.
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
		// Without an attached keyboard view there is no window token to anchor the popup to, so
		// nothing is shown.
		if (anchor == null || anchor.getWindowToken() == null) {
			return;
		}

		View target = provider.getInputView(container.getContext());
		// A view can have only one parent, so it is detached from any earlier one; a parent that
		// is not a ViewGroup cannot remove it, and the display is abandoned.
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

		// With the same flag the content swap above is enough; the window keeps its position and
		// size.
		if (currentFlag == Tag) {
			return;
		}

		int[] pos = KbdSizeAdjustUtils.getInstance().getCandidatesLayoutPadding();
		Context context = container.getContext();
		int width = getWidth(context, Tag);
		int height = getHeight(context, Tag);

		// currentFlag is assigned only after dismiss and show, so a reset made by onDismiss cannot
		// clear the new flag.
		window.dismiss();
		window.show(anchor, pos[0], pos[1], width, height);
		currentFlag = Tag;
	}

	/**
	 * Returns 0 for an unknown flag, and for the normal size when no OpenWnnSimeji instance
	 * exists.
	 */
	private int getHeight(Context context, int Tag) {
		int height = 0;
		switch (Tag) {
		case WINDOWN_FLAG_NORMAL_SIZE: { // keyboard plus candidate rows
			OpenWnnSimeji miniIme = OpenWnnSimeji.getInstance();
			if (miniIme != null) {
				int stufferHeight = miniIme.getCandidatesViewManager().getStufferHeight();
				int keyHeight = KbdSizeAdjustUtils.getInstance().getKbdTotalHeight();
				int rowCount;
				// Two rows only in portrait with a stuffer height of 0; e.g. keyboard 600, row
				// 100, portrait, no stuffer gives 800, landscape gives 700.
				if (context.getResources().getDisplayMetrics().widthPixels <= context.getResources().getDisplayMetrics().heightPixels
						&& stufferHeight == 0) {
					rowCount = 2;
				} else {
					rowCount = 1;
				}
				height = context.getResources().getDimensionPixelSize(R.dimen.conpane_land_height);
				height = keyHeight + rowCount * height;
			}
			break;
		}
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
			// The platform status bar height is looked up by name; if the id is not found (0) the
			// full display height is used.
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
	 * Full display width for the full-size flag; otherwise the candidates padding is subtracted,
	 * e.g. 1080 - 40 = 1040.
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
	public void onResizeWindow() {
		// Only resizes while shown, reusing the same offsets and flag-based size as onDisplay.
		if (window != null && currentFlag != -1) {
			Context context = PlusManager.getInstance().getContext();
			int[] pos = KbdSizeAdjustUtils.getInstance().getCandidatesLayoutPadding();
			int height = this.getHeight(context, currentFlag);
			int width = getWidth(context, currentFlag);
			window.resize(inputViewManager.getKeyboardView(), pos[0], pos[1], width, height);
		}
	}

	@Override
	public void onDismiss() {
		currentFlag = -1;
	}

}
