/*
 * Builds the detail step of the install guide: a menu of keyboard, skin and finish buttons, plus a
 * container that swaps the menu for one of two ViewDetail panels and back. One click listener
 * serves the menu buttons and each panel's back button. Opening a panel records mStep, and going
 * back refreshes the keyboard label and restyles the menu buttons from that step. Picking a skin
 * in the skin panel relabels the skin button and stores that skin through LocalSkinOperator.
 * Finish either advances to the next page when ads are wanted or closes the guide through iPage.
 */
package jp.obdanor.simeji.install;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.database.LocalSkinContent;
import jp.obdanor.simeji.database.LocalSkinOperator;
import jp.obdanor.simeji.setting.KeyboardUtil;

public class PageDetail extends Page {
	/**
	 * Step values stored in mStep when a panel is opened; 0 means no panel has been opened yet,
	 * and detailStatus then leaves the buttons as they are.
	 */
	private static final int STEP_1 = 1, STEP_2 = 2;
	private LinearLayout mBtnDetailKeyboard, mBtnDetailSkin;
	private LinearLayout mMenu;
	private ViewGroup mContainer;
	private LinearLayout mDetailKeyboard, mDetailSkin;
	private LinearLayout mBtnFinish;
	private TextView mTxvKeyboardInfo, mTxvSkinInfo, mTxvSkinText, mTxvFinishText;
	
	private int mStep = 0;
	/**
	 * Finish goes to the next page only when this flag and the global PageAd.gNeedToShowAdPage are
	 * both true; the two-argument constructor sets it to true.
	 */
	private boolean mNeedAd = true;
	
	
	
	public PageDetail(Context context, IPage iPage, boolean needAd, boolean isNotDefalt) {
		super(context, iPage, isNotDefalt);
		mNeedAd = needAd;
	}
	
	public PageDetail(Context context, IPage iPage) {
		this(context, iPage, true, false);
	}
	
	@Override
	void init() {
		
		LayoutInflater inflate = LayoutInflater.from(getContext());
		View view = inflate.inflate(R.layout.instruction_detail, null);
		OnClickListener click = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btndetailkeyboard:
					UserLog.addCount(UserLog.INDEX_INSTRUCTION_DETAIL_KEYBOARD);
					mContainer.removeAllViews();
					mContainer.addView(mDetailKeyboard);
					mStep = STEP_1;
					break;
				case R.id.btndetailskin:
					UserLog.addCount(UserLog.INDEX_INSTRUCTION_DETAIL_SKIN);
					mContainer.removeAllViews();
					mContainer.addView(mDetailSkin);
					mStep = STEP_2;
					break;
				case R.id.btnfinish:
					// Both flags must be set to advance. For example, with needAd false the guide
					// is closed with true even when the global ad flag is on. The exit count is
					// logged on either path.
					if (PageAd.gNeedToShowAdPage && mNeedAd) {
						nextPage();
						UserLog.addCount(UserLog.INDEX_INTRODUCTION_AD_PAGE_SHOWED);
					} else {
						if (iPage != null) {
							iPage.close(true);
						}
					}
					UserLog.addCount(UserLog.INDEX_INSTRUCTION_EXIT);
					break;
				case R.id.btnback:
					// Re-read on every back press so the label shows the currently saved ja and en
					// keyboards rather than those read at init.
					mTxvKeyboardInfo.setText(getKeyboardInfo());
					mContainer.removeAllViews();
					mContainer.addView(mMenu);
					// mStep still holds the panel just left, so returning from the keyboard panel
					// highlights the skin button, and returning from the skin panel also
					// highlights the finish button.
					detailStatus(mStep);
					break;
				default:
					break;
				}
			}
		};
		mBtnDetailKeyboard = (LinearLayout) view.findViewById(R.id.btndetailkeyboard);
		mBtnDetailKeyboard.setOnClickListener(click);
		mBtnDetailSkin = (LinearLayout) view.findViewById(R.id.btndetailskin);
		mBtnDetailSkin.setOnClickListener(click);
		mBtnFinish = (LinearLayout) view.findViewById(R.id.btnfinish);
		mBtnFinish.setOnClickListener(click);
		
		mTxvKeyboardInfo = (TextView) view.findViewById(R.id.txvkeyboardinfor);
		mTxvKeyboardInfo.setText(getKeyboardInfo());
		mTxvSkinInfo = (TextView) view.findViewById(R.id.txvskininfor);
		mTxvSkinInfo.setText(getSkinInfo(InstallSkinView.SKIN_NORMAL));
		mTxvSkinText = (TextView) view.findViewById(R.id.txvskintext);
		mTxvFinishText = (TextView) view.findViewById(R.id.txvfinishtext);
		
		mMenu = (LinearLayout) view.findViewById(R.id.menu);
		mContainer = (ViewGroup) view.findViewById(R.id.container);
		
		
		// Passing the shared listener makes each panel's back button land in the btnback case;
		// ViewDetail routes the setOnClickListener call after it to that same back button.
		mDetailKeyboard = new ViewDetail(getContext(), R.layout.instruction_deatil_keyboard, click, mIsNotDefault);
		mDetailKeyboard.setOnClickListener(click);
		mDetailSkin = new ViewDetail(getContext(), R.layout.instruction_detail_skin, click, mIsNotDefault);
		mDetailSkin.setOnClickListener(click);
		// Stores the normal skin (index 3) as default up front, matching the label set from
		// getSkinInfo(InstallSkinView.SKIN_NORMAL).
		addSkin(InstallSkinView.SKIN_NORMAL);
		InstallSkinView skinView = (InstallSkinView) mDetailSkin.findViewById(R.id.instruct_installskinview);
		skinView.setOnSkinClickListener(new InstallSkinView.OnSkinClickListener() {
			@Override
			public void onSkinClick(int index) {
				mTxvSkinInfo.setText(getSkinInfo(index));
				addSkin(index);
			}
		});
		skinView.runSkinDownload(getContext());
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The layout was inflated without a parent, so its own root layout params are dropped;
		// explicit MATCH_PARENT params make it fill this page.
		addView(view, params);
	}
	
	/**
	 * Produces text of the form jaLabel:jaName enLabel:enName, looking up each keyboard name from
	 * the id saved for the portrait ja and en keyboards.
	 */
	private String getKeyboardInfo() {
		Context context = getContext();
		Resources res = context.getResources();
		String ja = res.getString(R.string.instruction_detail_keyboard_jp);
		String en = res.getString(R.string.instruction_detail_keyboard_en);
		
		String idJa = KeyboardUtil.getPortJaId(context);
		String idEn = KeyboardUtil.getPortEnId(context);
		
		return ja + ":" +  KeyboardUtil.getName(context, idJa) + " " +  en + ":" + KeyboardUtil.getName(context, idEn);
	}
	
	/**
	 * Maps a skin index to its label resource and prefixes "Simeji "; an index outside the four
	 * known skins yields "Simeji " with an empty name.
	 */
	private String getSkinInfo(int index) {
		Context context = getContext();
		Resources res = context.getResources();
		
		String skinname = "";
		switch (index) {
		case InstallSkinView.SKIN_MATERIAL_WHITE:
			skinname = res.getString(R.string.instruction_page5_green);
			break;
		case InstallSkinView.SKIN_MATERIAL_BLACK:
			skinname = res.getString(R.string.instruction_page5_blue);
			break;
		case InstallSkinView.SKIN_WHITE:
			skinname = res.getString(R.string.instruction_page5_pink);
			break;
		case InstallSkinView.SKIN_NORMAL:
			skinname = res.getString(R.string.instruction_page5_normal);
			break;
		default:
			break;
		}
		
		return "Simeji " + skinname;
	}
	
	
	/**
	 * Only turns buttons blue with white icons and text; nothing here sets them back, so the look
	 * from a later step stays if an earlier panel is reopened.
	 */
	private void detailStatus(int step) {
		switch (step) {
		case STEP_1:
			// Assumes the skin and finish button layouts hold ImageViews at child positions 0 and
			// 2; any other child order would fail the cast.
			mBtnDetailSkin.setBackgroundResource(R.drawable.instruction_button_blue);
			((ImageView)mBtnDetailSkin.getChildAt(0)).setImageResource(R.drawable.step_icon_skin36_w);
			((ImageView)mBtnDetailSkin.getChildAt(2)).setImageResource(R.drawable.button_marks_arrow_white);
			mTxvSkinText.setTextColor(0xffffffff);
			mTxvSkinInfo.setTextColor(0xffffffff);
			break;
		case STEP_2:
			mBtnDetailSkin.setBackgroundResource(R.drawable.instruction_button_blue);
			mBtnFinish.setBackgroundResource(R.drawable.instruction_button_blue);
			((ImageView)mBtnDetailSkin.getChildAt(0)).setImageResource(R.drawable.step_icon_skin36_w);
			((ImageView)mBtnDetailSkin.getChildAt(2)).setImageResource(R.drawable.button_marks_arrow_white);
			((ImageView)mBtnFinish.getChildAt(0)).setImageResource(R.drawable.step_icon_tick36_w);
			mTxvSkinText.setTextColor(0xffffffff);
			mTxvSkinInfo.setTextColor(0xffffffff);
			mTxvFinishText.setTextColor(0xffffffff);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a DEFAULT skin record with the chosen skin id and the current time, then hands it to
	 * a new LocalSkinOperator; indexes other than the four known skins store nothing.
	 */
	private void addSkin(int index) {
		LocalSkinOperator operator = new LocalSkinOperator(getContext());
		
		switch (index) {
		//green
		case InstallSkinView.SKIN_MATERIAL_WHITE:
			LocalSkinContent content = new LocalSkinContent("skinid_default_toggle_material_white", 
					"DEFAULT", 1, 0, System.currentTimeMillis(), null, null, 0);
			operator.addDefaultSkin(content);
			break;
		//blue
		case InstallSkinView.SKIN_MATERIAL_BLACK:
			LocalSkinContent content1 = new LocalSkinContent("skinid_default_toggle_material_black", 
					"DEFAULT", 1, 0, System.currentTimeMillis(), null, null, 0);
			operator.addDefaultSkin(content1);
			break;
		//pink
		case InstallSkinView.SKIN_WHITE:
			LocalSkinContent content2 = new LocalSkinContent("skinid_default_toggle_white", 
					"DEFAULT", 1, 0, System.currentTimeMillis(), null, null, 0);
			operator.addDefaultSkin(content2);
			break;
		//default
		case InstallSkinView.SKIN_NORMAL:
			LocalSkinContent content3 = new LocalSkinContent("skinid_default_toggle_normal", 
					"DEFAULT", 1, 0, System.currentTimeMillis(), null, null, 0);
			operator.addDefaultSkin(content3);
			break;
		default:
			break;
		}

	
	}
}
