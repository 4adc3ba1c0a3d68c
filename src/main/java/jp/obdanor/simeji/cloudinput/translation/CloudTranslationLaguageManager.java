/*
 * Puts a picker with English, Chinese and Korean options into a container supplied by the input
 * method, and records the choice. attachLayout() must run first: it stores the container and the
 * OpenWnn, inflates the options, marks the stored language and fills the container. A tap saves
 * the new language through CloudTranslationManager and asks the candidates view manager to
 * refresh. release() empties and hides the container and drops the singleton. The next
 * getInstance() then returns a new manager that needs attachLayout() again.
 */
package jp.obdanor.simeji.cloudinput.translation;

import android.view.View;
import android.widget.FrameLayout;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.co.cymera.openwnn.OpenWnn;
import jp.co.cymera.openwnn.TextCandidatesViewManager;

public class CloudTranslationLaguageManager implements View.OnClickListener {
	private static CloudTranslationLaguageManager mInstance = null;
	private FrameLayout mContentLayout;
	private OpenWnn mWnn;
	private View mainLayout;
	private View mEnglish;
	private View mChinese;
	private View mKorea;

	private CloudTranslationLaguageManager() {
	}

	/**
	 * A new instance is created on the first call and again after release() has cleared the static
	 * field.
	 */
	public static CloudTranslationLaguageManager getInstance() {
		if (mInstance == null) {
			mInstance = new CloudTranslationLaguageManager();
		}
		return mInstance;
	}

	public void attachLayout(FrameLayout contentLayout, OpenWnn wnn) {
		mContentLayout = contentLayout;
		mWnn = wnn;
		mainLayout = View.inflate(mWnn.getApplicationContext(), R.layout.cloud_translation_languages, null);
		mEnglish = mainLayout.findViewById(R.id.cloud_english);
		mEnglish.setOnClickListener(this);
		mChinese = mainLayout.findViewById(R.id.cloud_chinese);
		mChinese.setOnClickListener(this);
		mKorea = mainLayout.findViewById(R.id.cloud_korea);
		mKorea.setOnClickListener(this);
		// Selection is set from CloudTranslationManager's in-memory language, so that manager's
		// init() should already have loaded the stored preference.
		initSelectedView();
		// 布置主体layout
		viewInit();
	}

	private void viewInit() {
		if (mContentLayout == null || mWnn == null || mainLayout == null) {
			return;
		}
		mContentLayout.removeAllViews();
		// The picker takes the keyboard's full height, so it covers the keyboard area entirely.
		int h = KbdSizeAdjustUtils.getInstance().getKbdTotalHeight();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h);
		mContentLayout.addView(mainLayout, params);
	}

	public void release() {
		if (mContentLayout == null || mainLayout == null || mWnn == null) {
			return;
		}
		mContentLayout.removeAllViews();
		// mContentLayout is kept so that the setVisibility call just below can still reach it.
		mainLayout = null;
		mWnn = null;
		mContentLayout.setVisibility(View.GONE);
		// After this, getInstance() builds a fresh, unattached manager, and its view fields stay
		// null until attachLayout runs.
		mInstance = null;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// English is the fallback when the clicked view's id matches none of the three options.
		int language = CloudTranslationManager.CLOUD_ENGLISH;
		// All three options are cleared before the tapped one is marked, so exactly one stays
		// selected.
		setNotSelected();
		v.setSelected(true);
		switch (id) {
		case R.id.cloud_english:
			language = CloudTranslationManager.CLOUD_ENGLISH;
			break;
		case R.id.cloud_chinese:
			language = CloudTranslationManager.CLOUD_CHINEASE;
			break;
		case R.id.cloud_korea:
			language = CloudTranslationManager.CLOUD_KOREA;
			break;
		}
		// This needs mWnn, which is null before attachLayout and after release.
		CloudTranslationManager.getInstance().saveSelectLanguage(mWnn.getApplicationContext(), language);
		// The cast assumes the input method's candidates view manager is a
		// TextCandidatesViewManager.
		TextCandidatesViewManager tvm = (TextCandidatesViewManager) mWnn.getCandidatesViewManager();
		tvm.updateSelectLanguage();
	}
	
	/**
	 * The option views must exist, so this only works after attachLayout. An unknown language code
	 * leaves every option unselected.
	 */
	public void initSelectedView(){
		int language = CloudTranslationManager.getInstance().getCurLanguage();
		setNotSelected();
		switch (language) {
			case CloudTranslationManager.CLOUD_ENGLISH:
				mEnglish.setSelected(true);
				break;
			case CloudTranslationManager.CLOUD_CHINEASE:
				mChinese.setSelected(true);
				break;
			case CloudTranslationManager.CLOUD_KOREA:
				mKorea.setSelected(true);
				break;
		}
	}
	
	private void setNotSelected(){
		mEnglish.setSelected(false);
    	mChinese.setSelected(false);
    	mKorea.setSelected(false);
	}
}
