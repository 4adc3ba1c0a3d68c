/*
 * Shows one line of translated text in a popup whose divider, background and text colours come
 * from the current theme. The constructor inflates the layout with the input method's own
 * inflater, so the passed context must be an OpenWnn. update() moves the window and records the
 * position, and show() reuses that position when it opens the window. Until update() has run, the
 * window opens at 0,0. Turning it off only hides the content; the popup window itself stays open.
 */
package jp.obdanor.simeji.cloudinput;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.theme.CandidateThemeBottomLineLinearLayout;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.co.cymera.openwnn.OpenWnn;

public class TranslatePopupWindow extends PopupWindow {
	private static final String TAG = "TranslatePopupWindow";

	private CandidateThemeBottomLineLinearLayout mCloudTranlateBGView;
	private int mDrawableId;

	private boolean mEnable = true;
	private int mX, mY;

	private View mCloudTranslationView;

	private TextView mTransateLanguageTextView;

	private TextView mTranslateTextView;

	private View mCloudLine;

	private boolean mIsCloudTranslationInited = false;

	public TranslatePopupWindow(Context context) {
		super(context.getApplicationContext());

		// The cast throws ClassCastException unless the context is an OpenWnn; the window itself
		// is built on the application context instead.
		mCloudTranslationView = ((OpenWnn) context).getLayoutInflater().inflate(R.layout.cloud_translation_input, null);
		mCloudTranlateBGView = (CandidateThemeBottomLineLinearLayout) mCloudTranslationView
				.findViewById(R.id.cloud_translation);
		mCloudLine = mCloudTranslationView.findViewById(R.id.cloud_line);
		mTransateLanguageTextView = (TextView) mCloudTranslationView.findViewById(R.id.cloud_language);
		mTranslateTextView = (TextView) mCloudTranslationView.findViewById(R.id.cloud_translated_text);

		mCloudLine.setBackgroundColor(ThemeManager.getInstance().getCurTheme().getCandidateLineDivideLineColor(context));
		mCloudTranlateBGView.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme()
				.getCandidateWordBackground(context));
		mTransateLanguageTextView.setTextColor(ThemeManager.getInstance().getCurTheme().getCandidateTextColor(context));
		mTranslateTextView.setTextColor(ThemeManager.getInstance().getCurTheme().getCandidateTextColor(context));
		mTranslateTextView.setText("test popup");

		// The content view must be set before showAtLocation, or the popup has nothing to display.
		this.setContentView(mCloudTranslationView);
	}

	@Override
	public void update(int x, int y, int w, int h) {
		super.update(x, y, w, h);

		// The position is kept so that a later show() opens the window where update() last placed
		// it.
		mX = x;
		mY = y;
	}

	private void visibility(View parent, boolean enable) {
		if (enable) {
			mCloudTranslationView.setVisibility(View.VISIBLE);
		} else {
			mCloudTranslationView.setVisibility(View.GONE);
		}

		// When the window is already showing, only the content visibility changes. A disabled call
		// never dismisses the popup.
		if (enable && !isShowing()) {
			try {
				// Any exception from showAtLocation is dropped, so the popup simply stays unshown.
				this.showAtLocation(parent, Gravity.NO_GRAVITY, mX, mY);
			} catch (Exception e) {
			}
		}
	}

	public final void show(View parent, boolean enable) {
		visibility(parent, enable);
	}
}
