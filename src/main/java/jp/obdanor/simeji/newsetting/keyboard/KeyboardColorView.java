/*
 * Shows nine key-top colour buttons and marks the one whose colour matches the value stored in a
 * multi-process shared preferences file. On a tap it stores the new colour and notifies listeners.
 * Each button's tag holds its resolved colour int, so selection is decided by comparing colour
 * values, not button ids. init loads the stored colour before building the buttons so initButton
 * can preselect the match. The click handler then writes the preference, re-marks the buttons
 * through refreshButton and calls both optional listeners.
 */
package jp.obdanor.simeji.newsetting.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;

/**
 * 键盘颜色
 *
 */
public class KeyboardColorView extends LinearLayout {
	
	/** 键帽颜色 */
	public static final String KEYBOARD_PREVIEW_KEYTOP_COLOR = "keyboard_preview_keytop_color";
	
	/**
	 * Button ids in the same order as the colour resources in init, so index i pairs button i with
	 * colour i.
	 */
	private static final int [] COLOR_ID = {
		R.id.setting_keytop_color_white,
		R.id.setting_keytop_color_gray,
		R.id.setting_keytop_color_black,
		R.id.setting_keytop_color_brown,
		R.id.setting_keytop_color_dark_blue ,
		R.id.setting_keytop_color_light_red ,
		R.id.setting_keytop_color_red ,
		R.id.setting_keytop_color_blue,
		R.id.setting_keytop_color_orange
	};
	
	/** 色ボタンリソース */
	private ImageButton [] mColorButtons;
	/** preferenceに記載されてある色 */
	private int mColor;
	private OnColorChangeListener listener;
	private ConfigChangeListener configChangeListener;
	
	public KeyboardColorView(Context context, ConfigChangeListener listener) {
		super(context);
		this.configChangeListener = listener;
		init();
	}
	
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.view_setting_keyboard_color, null);
		SharedPreferences prefs = getContext().getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR", Context.MODE_MULTI_PROCESS);
		mColor = prefs.getInt(KEYBOARD_PREVIEW_KEYTOP_COLOR, -1);
		// The loop runs over this length and indexes COLOR_ID and colorTags with it, so all three
		// arrays must stay the same size.
		mColorButtons = new ImageButton[9];
		
		Resources resources = getResources();
		int [] colorTags = {
			resources.getColor(R.color.keytop_color_white),
			resources.getColor(R.color.keytop_color_gray),
			resources.getColor(R.color.keytop_color_black),
			resources.getColor(R.color.keytop_color_brown),
			resources.getColor(R.color.keytop_color_dark_blue),
			resources.getColor(R.color.keytop_color_light_red),
			resources.getColor(R.color.keytop_color_red),
			resources.getColor(R.color.keytop_color_blue),
			resources.getColor(R.color.keytop_color_orange)
		};
		
		
		for (int i = 0; i < mColorButtons.length; ++i) {
			initButton(view, COLOR_ID[i], colorTags, i);
		}
	
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		
		addView(view, params);
	}

	private void initButton(View v, int rid, int [] colorTags, int index) {
		ImageButton ib = (ImageButton)v.findViewById(rid);
		ib.setOnClickListener(mClickChangeKeytopColor);
		ib.setTag(colorTags[index]);
		mColorButtons[index] = ib;
		if(colorTags[index] == mColor)
			mColorButtons[index].setSelected(true);
	}

	private void refreshButton() {
		for (int i = 0; i < mColorButtons.length; ++i) {
			if (null != mColorButtons[i]) {
				// The tag is unboxed and compared by value with the current colour, so exactly the
				// buttons holding that colour end up selected.
				if (mColor == (Integer)(mColorButtons[i].getTag())) {
					mColorButtons[i].setSelected(true);
				} else {
					mColorButtons[i].setSelected(false);
				}
			}
		}
	}
	
	private final OnClickListener mClickChangeKeytopColor = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int color = (Integer)v.getTag();
			SharedPreferences prefs = getContext().getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR", Context.MODE_MULTI_PROCESS);
			// A tap on the colour already chosen does nothing: no write, no refresh, no callbacks.
			if (!(mColor == color) && null != prefs) {
				mColor = color; 
			 	SharedPreferences.Editor edit = prefs.edit();
			 	edit.putInt(KEYBOARD_PREVIEW_KEYTOP_COLOR, mColor);
			 	// commit writes synchronously, so the stored colour is in place before the
			 	// listeners below are told about it.
			 	edit.commit();
				refreshButton();
				if (null != listener) {
					listener.onColorChange();
				}
				if (null != configChangeListener) {
					// The colour goes to the config listener under the same key, followed by the
					// keyboard refresh flag.
					configChangeListener.updateInt(KEYBOARD_PREVIEW_KEYTOP_COLOR, mColor);
					configChangeListener.updateBoolean("key_iskeyboard_refresh", true);
				}
			}
		}
	};
	
	public static interface OnColorChangeListener {
		void onColorChange();
	}
	
	public void setOnColorChangeListener(OnColorChangeListener l) {
		this.listener = l;
	}
	
	public void setConfigChangeListener(ConfigChangeListener listener) {
		this.configChangeListener = listener;
	}

}
