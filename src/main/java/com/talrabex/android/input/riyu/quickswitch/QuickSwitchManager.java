/*
 * Builds and manages a quick settings panel placed inside a frame supplied by the input method
 * service. attachLayout inflates the panel and calls viewInit, which sizes rows from the keyboard
 * height. viewInit then has loadQuickSwitch build one item per setting with its current state and
 * click callbacks, and has loadQuickSwitchContent turn them into checkbox or two-choice radio
 * rows. Checkbox rows save their boolean under the item key before calling the item's callback,
 * while radio rows leave saving to the callback. release removes the panel, drops the service
 * reference and clears the shared instance, which is why callbacks check mWnn for null.
 */
package com.talrabex.android.input.riyu.quickswitch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.ArrayList;
import java.util.List;

import jp.obdanor.ime.engine.BaiduImeEngine;
import jp.obdanor.internation.keyboard.KeyboardManager;
import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.obdanor.simeji.newsetting.SettingCloudActivity;
import jp.co.cymera.openwnn.OpenWnn;
import jp.co.cymera.openwnn.OpenWnnEvent;
import jp.co.cymera.openwnn.TextCandidatesViewManager;

public class QuickSwitchManager {
    
    /**
     * Cleared by release, so a later getInstance hands out a fresh manager that needs attachLayout
     * again.
     */
    private static QuickSwitchManager mInstance = null;

    private View mQuickSwitchPanelLayout = null;
    private LinearLayout mQSContent = null;
    private Button mLBtn = null, mLanBtn = null;
    private Button mRBtn = null;
    private FrameLayout mContentLayout = null;
    
    /**
     * True from attachLayout until release, whether or not release finds views to remove.
     */
    private boolean mAttached = false;

    private OpenWnn mWnn = null;
    
    /**
     * When set, flick toggle clicks also count the guide-specific log entry.
     */
    private boolean fromFlickToggleGuide;

    /**
     * Row height in pixels, set by viewInit before the items are built, and copied into each item.
     */
    private int itemHeight = 0;

    private QuickSwitchManager() {

    }

    /**
     * Returns the shared manager, creating it on first use or after release.
     */
    public static QuickSwitchManager getInstance() {

        if (mInstance == null) {
            mInstance = new QuickSwitchManager();
        }
        return mInstance;
    }

    /**
     * Must run before the panel can show; viewInit empties the frame before adding the panel.
     */
    public void attachLayout(FrameLayout contentLayout, OpenWnn wnn) {
        mAttached = true;
        mContentLayout = contentLayout;
        mWnn = wnn;

        mQuickSwitchPanelLayout = View.inflate(wnn.getApplicationContext(),
                R.layout.quick_switch_layout, null);

        mQSContent = (LinearLayout) mQuickSwitchPanelLayout.findViewById(R.id.quick_switch_content);
        mLBtn = (Button) mQuickSwitchPanelLayout.findViewById(R.id.quick_switch_lbtn);
        mRBtn = (Button) mQuickSwitchPanelLayout.findViewById(R.id.quick_switch_rbtn);
        viewInit();
    }

    /**
     * Builds items in display order: the extra language row only when its package is installed,
     * then cloud mode, flick toggle, number keyboard style and qwerty flick. Each flag is read
     * from preferences here, so rebuilding picks up changes made elsewhere.
     */
    private List<QuickSwitchItem> loadQuickSwitch() {
        List<QuickSwitchItem> list = new ArrayList<QuickSwitchItem>();
        QuickSwitchItem qsi = null;
        
        // Set Extra Language
		if (isPackageInstalled(mWnn, "jp.simeji.extkeyboard.english")) {
			list.add(getExtLanguageItem());
		}
		
        // init cloud mode
        qsi = new QuickSwitchItem();
        // Secret mode overrides the stored cloud setting: the row shows as disabled and clicks
        // only show a toast.
        boolean isSafeOn = SimejiPreference.getBooleanPreference(mWnn, "opt_secret_mode", false);
        qsi.title = mWnn.getString(R.string.preference_main_cloud);
        qsi.summary = mWnn.getString(R.string.quick_switch_menu_cloud_tag);
        // A missing cloud preference counts as off.
        qsi.flag = SimejiPreference.getBooleanPreference(mWnn, "opt_cloud_engine", false) ? QuickSwitchItem.FLAG_ON
                  : QuickSwitchItem.FLAG_OFF;
        if (isSafeOn) {
        	qsi.flag = QuickSwitchItem.FLAG_DISABLE;
        }
        qsi.key = "opt_cloud_engine";
        qsi.height = itemHeight;

        qsi.infoClick = new QuickSwitchItem.QuickSwitchItemOnClick() {

            @Override
            public void click(int flag) {
                Intent it = new Intent(mWnn, SettingCloudActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mWnn.startActivity(it);
            }
        };

        qsi.itemClick = new QuickSwitchItem.QuickSwitchItemOnClick() {

            @Override
            public void click(int flag) {
                switch (flag) {
                    case QuickSwitchItem.FLAG_ON:
                        UserLog.addCount(UserLog.INDEX_CONTROL_QUICKSWITCH_CLOUD);
                        // Static flag shared with the candidates view; the engine environment is
                        // only updated while an editor is active.
                        TextCandidatesViewManager.mCloudEngine = true;
                        if (mWnn!= null && mWnn.getCurrentInputEditorInfo() != null) {
                            // Passes the current editor's package, the new cloud state and whether
                            // word logging is on.
                            BaiduImeEngine.setEnvironment(mWnn.getCurrentInputEditorInfo().packageName, true, mWnn.mWordLog.isLogOn());
                        }
                        break;
                    case QuickSwitchItem.FLAG_OFF:
                        UserLog.addCount(UserLog.INDEX_CONTROL_QUICKSWITCH_CLOUD_OFF);
                        TextCandidatesViewManager.mCloudEngine = false;
                        if (mWnn != null && mWnn.getCurrentInputEditorInfo() != null) {
                            BaiduImeEngine.setEnvironment(mWnn.getCurrentInputEditorInfo().packageName, false, mWnn.mWordLog.isLogOn());
                        }
                        break;
                    case QuickSwitchItem.FLAG_DISABLE:
                    	// The listener keeps the flag at DISABLE, so each click on this row only
                    	// shows the toast.
                    	Toast.makeText(mWnn, R.string.safe_toast_disable_text, Toast.LENGTH_SHORT).show();
                    	break;
                    default:
                        break;
                }
            }
        };
        list.add(qsi);

        // init flick toggle
        qsi = new QuickSwitchItem();
        qsi.title = mWnn.getString(R.string.preference_flick_toggle_simultaneous_title);
        qsi.summary = mWnn.getString(R.string.preference_flick_toggle_simultaneous_summary);
        // Inverted mapping: stored true shows unchecked. On a click the checkbox listener first
        // saves flick_toggle as the checked state, then this callback overwrites it with the
        // opposite. Example: checking the box gives isChecked true and flag ON; the listener saves
        // true, then the callback saves false.
        qsi.flag = SimejiPreference.getBooleanPreference(mWnn, "flick_toggle", true) ? QuickSwitchItem.FLAG_OFF
                : QuickSwitchItem.FLAG_ON;
        qsi.key = "flick_toggle";
        qsi.height = itemHeight;

        qsi.itemClick = new QuickSwitchItem.QuickSwitchItemOnClick() {

            @Override
            public void click(int flag) {
                switch (flag) {
                    case QuickSwitchItem.FLAG_ON:
                        // Both branches log the same counters; only the saved value differs.
                        if (fromFlickToggleGuide) {
                            UserLog.addCount(UserLog.INDEX_FLICK_TOGGLE_FLICK_ONLY_FROM_GUIDE);
                        }
                        UserLog.addCount(UserLog.INDEX_FLICK_TOGGLE_FLICK_ONLY);
                        if (mWnn != null) {
                            SimejiPreference.save(mWnn, "flick_toggle", false);
                        }
                        break;
                    case QuickSwitchItem.FLAG_OFF:
                        if (fromFlickToggleGuide) {
                            UserLog.addCount(UserLog.INDEX_FLICK_TOGGLE_FLICK_ONLY_FROM_GUIDE);
                        }
                        UserLog.addCount(UserLog.INDEX_FLICK_TOGGLE_FLICK_ONLY);
                        if (mWnn != null) {
                            SimejiPreference.save(mWnn, "flick_toggle", true);
                        }
                        break;
                    default:
                        break;
                }
                // Runs for every flag, so the keyboard is rebuilt with the new setting.
                postEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CHANGE_KEYBOARD));
            }
        };
        list.add(qsi);

        // init num keyboard style
        qsi = new QuickSwitchItem();
        // Radio rows are not saved by the row view; the callback below stores the keyboard id
        // string.
        qsi.type = QuickSwitchItem.TYPE_RADIO;
        qsi.title = mWnn.getString(R.string.quick_switch_keyboard);
        String keyboardStr = SimejiPreference.getPreference(mWnn,
                "keyboard_num_style",
                mWnn.getString(R.string.keyboard_simeji_num_flick_default_id));
        // Any stored value other than the flick id, including the qwerty id, selects the right
        // choice.
        qsi.flag = keyboardStr.equals(mWnn.getString(R.string.keyboard_simeji_num_flick_default_id)) ? QuickSwitchItem.FLAG_LEFT
                : QuickSwitchItem.FLAG_RIGHT;
        qsi.leftText = mWnn.getString(R.string.quick_switch_keyboard_left);
        qsi.rightText = mWnn.getString(R.string.quick_switch_keyboard_right);

        qsi.key = "keyboard_num_style";
        qsi.height = itemHeight;

        qsi.itemClick = new QuickSwitchItem.QuickSwitchItemOnClick() {

            @Override
            public void click(int flag) {
                switch (flag) {
                    case QuickSwitchItem.FLAG_LEFT:
                        UserLog.addCount(UserLog.INDEX_CONTROL_QUICKSWITCH_NUM_FLICK);
                        if (mWnn != null) {
                            SimejiPreference.save(
                                    mWnn,
                                    "keyboard_num_style", mWnn
                                            .getString(R.string.keyboard_simeji_num_flick_default_id));
                        }
                        // Each branch saves the matching keyboard id and then rebuilds the
                        // keyboard.
                        postEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CHANGE_KEYBOARD));
                        break;

                    case QuickSwitchItem.FLAG_RIGHT:
                        UserLog.addCount(UserLog.INDEX_CONTROL_QUICKSWITCH_NUM_FULL);
                        if (mWnn != null) {
                            SimejiPreference.save(
                                    mWnn,
                                    "keyboard_num_style", mWnn
                                            .getString(R.string.keyboard_simeji_num_qwerty_default_id));
                        }
                        postEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CHANGE_KEYBOARD));
                        break;

                    default:
                        break;
                }
            }
        };
        list.add(qsi);

        // init qwerty flick or key
        qsi = new QuickSwitchItem();
        qsi.title = mWnn.getString(R.string.preference_qwerty_flick_title);
        qsi.summary = mWnn.getString(R.string.preference_qwerty_flick__summary);
        // The checkbox listener saves this key itself; the callback below only logs and rebuilds
        // the keyboard.
        qsi.flag = SimejiPreference.getBooleanPreference(mWnn, "keyboard_qwerty_flick_status", true) ? QuickSwitchItem.FLAG_ON
                : QuickSwitchItem.FLAG_OFF;
        qsi.key = "keyboard_qwerty_flick_status";
        qsi.height = itemHeight;

        qsi.itemClick = new QuickSwitchItem.QuickSwitchItemOnClick() {

            @Override
            public void click(int flag) {
                switch (flag) {
                    case QuickSwitchItem.FLAG_ON:
                        UserLog.addCount(UserLog.INDEX_CONTROL_QUICKSWITCH_FLICK);
                        break;

                    case QuickSwitchItem.FLAG_OFF:
                        UserLog.addCount(UserLog.INDEX_CONTROL_QUICKSWITCH_FLICK_OFF);
                        break;

                    default:
                        break;
                }
                postEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CHANGE_KEYBOARD));
            }

        };
        list.add(qsi);

        return list;
    }
    
    /**
     * Builds the extra language row. The row view saves a boolean under ext_keyboard, then the
     * callback hands the extension package to the keyboard manager or takes it away.
     */
    private QuickSwitchItem getExtLanguageItem() {
		// init ext_keyboard enable/disable
        QuickSwitchItem qsi = new QuickSwitchItem();
        qsi.title = mWnn.getString(R.string.preference_ext_keyboard_title);
        qsi.summary = mWnn.getString(R.string.preference_ext_keyboard_summary);
        qsi.flag = getExtLanguageFlag();
        qsi.key = "ext_keyboard";
        qsi.height = itemHeight;

        qsi.itemClick = new QuickSwitchItem.QuickSwitchItemOnClick() {
            @Override
            public void click(int flag){
            	switch(flag) {
            	case QuickSwitchItem.FLAG_ON:
            		UserLog.addCount(UserLog.SETTING_EXT_KEYBOARD_ON);
            		KeyboardManager.getInstance().useExtApkLanguage(mWnn, "jp.simeji.extkeyboard.english");
            		break;
            	case QuickSwitchItem.FLAG_OFF:
            		UserLog.addCount(UserLog.SETTING_EXT_KEYBOARD_OFF);
                    KeyboardManager.getInstance().unUseExtApkLanguage(mWnn, "jp.simeji.extkeyboard.english");
                    break;
                default:
                    break;
            	}
            }
        };
        return qsi;
    }

	/**
	 * DISABLE when the package is missing, ON when the stored language package matches it ignoring
	 * case, else OFF. With no stored value the default is this app's own package, which gives OFF.
	 */
	private int getExtLanguageFlag() {
		int flag = QuickSwitchItem.FLAG_DISABLE;
		if (isPackageInstalled(mWnn, "jp.simeji.extkeyboard.english")) {
			String pkgName = SimejiPreference.getPreference(mWnn, "key_language_package_name", "com.talrabex.android.input.riyu");
			if (pkgName.equalsIgnoreCase("jp.simeji.extkeyboard.english"))
				flag = QuickSwitchItem.FLAG_ON;
			else
				flag = QuickSwitchItem.FLAG_OFF;
		}
		return flag;
	}
    
    /**
     * getPackageInfo throws NameNotFoundException for a missing package, which is the only case
     * that returns false.
     */
    private boolean isPackageInstalled(Context context,String pkgName) {
		PackageManager packageManager = context.getPackageManager();
		boolean ret = true;
		try {
			packageManager.getPackageInfo(pkgName,
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e1) {
			ret = false;
		}
		return ret;
	}

    private void loadQuickSwitchContent(List<QuickSwitchItem> list) {
        // Clears old rows first so a rebuild does not duplicate them.
        mQSContent.removeAllViews();
        int minHeight = mWnn.getResources().getDimensionPixelSize(
                R.dimen.quichswitch_minheight);
        // Rows are added in list order; an item of any other type produces no view.
        for (final QuickSwitchItem item : list) {
            View view = null;
            if (item.type == QuickSwitchItem.TYPE_CHECKBOX) {
                view = View.inflate(mWnn.getApplicationContext(),
                        R.layout.quick_switch_list_item, null);

                CheckBox cb = (CheckBox) view.findViewById(R.id.quick_switch_item_checkbox);
                // DISABLE rows get their own drawable and no checked state.
                if (item.flag == QuickSwitchItem.FLAG_ON) {
                    cb.setButtonDrawable(R.drawable.setting_checkbox_button);
                    cb.setChecked(true);
                } else if (item.flag == QuickSwitchItem.FLAG_OFF) {
                    cb.setButtonDrawable(R.drawable.setting_checkbox_button);
                    cb.setChecked(false);
                } else if (item.flag == QuickSwitchItem.FLAG_DISABLE) {
                    cb.setButtonDrawable(R.drawable.quick_switch_disable_checkbox);
                }

                // The listener is attached after the initial setChecked calls, so building a row
                // neither saves preferences nor fires callbacks.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // A disabled item keeps its flag and preference but still reports the click
                        if (item.flag != QuickSwitchItem.FLAG_DISABLE) {
                            // The flag changes before the callback runs, so the callback receives
                            // the new state; the preference is saved only while mWnn is set.
                            item.flag = isChecked ? QuickSwitchItem.FLAG_ON
                                    : QuickSwitchItem.FLAG_OFF;
                            if (mWnn != null)
                                SimejiPreference.save(mWnn, item.key, isChecked);
                        }
                        if (item.itemClick != null) {
                            item.itemClick.click(item.flag);
                        }
                    }
                });
            } else if (item.type == QuickSwitchItem.TYPE_RADIO) {
                view = View.inflate(mWnn.getApplicationContext(),
                        R.layout.quick_switch_list_radioitem, null);
                // Whole halves are clickable, and the buttons are checked by hand in both
                // listeners, so only one side ends up checked.
                final LinearLayout lradio = (LinearLayout) view.findViewById(R.id.quick_switch_radioitem_left);
                final LinearLayout rradio = (LinearLayout) view.findViewById(R.id.quick_switch_radioitem_right);

                TextView ltv = (TextView) view.findViewById(R.id.quick_switch_radioitem_ltv);
                ltv.setText(item.leftText);
                TextView rtv = (TextView) view.findViewById(R.id.quick_switch_radioitem_rtv);
                rtv.setText(item.rightText);

                final RadioButton lbtn = (RadioButton) view.findViewById(R.id.quick_switch_radioitem_left_rb);
                final RadioButton rbtn = (RadioButton) view.findViewById(R.id.quick_switch_radioitem_right_rb);
                if (item.flag == QuickSwitchItem.FLAG_LEFT) {
                    lbtn.setChecked(true);
                    rbtn.setChecked(false);
                } else if (item.flag == QuickSwitchItem.FLAG_RIGHT) {
                    lbtn.setChecked(false);
                    rbtn.setChecked(true);
                }
                lradio.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // item.flag is not updated for radio rows; the stored preference carries
                        // the choice.
                        lbtn.setChecked(true);
                        rbtn.setChecked(false);
                        if (item.itemClick != null){
                            item.itemClick.click(QuickSwitchItem.FLAG_LEFT);
                        }
                    }
                });

                rradio.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        lbtn.setChecked(false);
                        rbtn.setChecked(true);
                        if (item.itemClick != null)
                            item.itemClick.click(QuickSwitchItem.FLAG_RIGHT);
                    }
                });
            }

            // set view params
            if (view != null) {
                // Rows are never shorter than the minimum dimension: an item height of 120 with a
                // minimum of 144 gives 144.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        item.height > minHeight ? item.height : minHeight);
                view.setLayoutParams(params);

                TextView tvt = (TextView) view.findViewById(R.id.quick_switch_item_name);
                tvt.setText(item.title);

                TextView tvtag = (TextView) view.findViewById(R.id.quick_switch_item_tag);
                // Rows without a summary hide the tag line; of the rows built here, only the
                // number keyboard row has none.
                if (TextUtils.isEmpty(item.summary)) {
                	tvtag.setVisibility(View.GONE);
                } else {
                	tvtag.setText(item.summary);
                }

                ImageView iv = (ImageView) view.findViewById(R.id.quick_switch_item_info);

                // Only the cloud row has an info action, which opens the cloud settings screen as
                // a new task.
                if (item.infoClick == null) {
                    iv.setVisibility(View.GONE);
                } else {
                    iv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // FLAG_NONE marks that the call comes from the info icon, not from a
                            // state change.
                            if (item.infoClick != null)
                                item.infoClick
                                        .click(QuickSwitchItem.FLAG_NONE);
                        }
                    });
                }
                mQSContent.addView(view);
            }

        }
    }

    private void viewInit() {
        // Does nothing unless attachLayout has supplied all three; release nulls the panel and the
        // service.
        if (mContentLayout != null && mWnn != null
                && mQuickSwitchPanelLayout != null) {
            mContentLayout.removeAllViews();
            // Total keyboard height in pixels, used for both the panel height and the row height.
            int h = KbdSizeAdjustUtils.getInstance().getKbdTotalHeight();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, h);

            // Three rows share the keyboard height left after the top margin: 660 px minus 60 px
            // gives rows of 200 px. It must be set before loadQuickSwitch, which copies it into
            // each item.
            itemHeight = (h - mContentLayout.getContext().getResources().getDimensionPixelSize(R.dimen.instruction_margin_top)) / 3;

            loadQuickSwitchContent(loadQuickSwitch());
            mLBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The frame is hidden here even when release skips its work.
                    release();
                    mContentLayout.setVisibility(View.GONE);
                }
            });

            mRBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserLog.addCount(UserLog.INDEX_CONTROL_QUICKSWITCH_SETTING);
                    if (mWnn != null) {
                        mWnn.onEvent(new OpenWnnSimejiEvent(OpenWnnSimejiEvent.LAUNCH_SETTINGS));
                    }
                }
            });

            // Added last, full width and the full keyboard height.
            mContentLayout.addView(mQuickSwitchPanelLayout, params);
        }
    }

    /**
     * Events are dropped after release, when mWnn is null.
     */
    private void postEvent(final OpenWnnEvent e) {
        if (mWnn != null) {
            mWnn.onEvent(e);
        }
    }

    public void release() {
        // Always marks the manager detached; the rest runs only when attachLayout set everything
        // up.
        mAttached = false;
        if (mContentLayout != null && mQuickSwitchPanelLayout != null
                && mWnn != null) {
            mContentLayout.removeAllViews();
            mQuickSwitchPanelLayout = null;
            mWnn = null;
            mContentLayout.setVisibility(View.GONE);
            // Clears the shared instance so the next getInstance builds a new manager; callbacks
            // still held by this one then find mWnn null.
            mInstance = null;
        }
    }
    
    /**
     * Affects only the logging of later flick toggle clicks.
     */
    public void setFromToggleGuide(boolean fromFlickToggleGuideSetting) {
        fromFlickToggleGuide = fromFlickToggleGuideSetting;
    }

    public boolean isAttached() {
        return mAttached;
    }
}
