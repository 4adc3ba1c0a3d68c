/*
 * Builds the flick settings panel for either Japanese or another keyboard language, with four
 * checkbox rows, a flick sensitivity bar, a flick-toggle duration bar and ten colour buttons. The
 * language chosen at construction picks between plain and _en-suffixed setting keys, and for
 * LANGUAGE_EN it hides the toggle row and duration bar. init reads each starting value, usually
 * from SimejiPreference and then from the ConfigChangeListener when one is given, and wires the
 * controls. One click handler serves every row and colour button by switching on the view id,
 * while the two seek bars write their values as they move.
 */
package jp.obdanor.simeji.newsetting.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;

/**
 * 键盘上滑设置二级页面
 *
 */
public class KeyboardFlickDetailView extends LinearLayout {


	public static final int LANGUAGE_JA = 0;

	public static final int LANGUAGE_EN = 1;

	private LinearLayout mDetail;
	private Animation mShow;
	private ImageButton[] mButtons;
	private static final int[] BUTTONS_ID = {
			R.id.setting_jflick_color_warm, R.id.setting_jflick_color_girl,
			R.id.setting_jflick_color_pink, R.id.setting_jflick_color_luxury,
			R.id.setting_jflick_color_boy, R.id.setting_jflick_color_blue,
			R.id.setting_jflick_color_trad, R.id.setting_jflick_color_sexy,
			R.id.setting_jflick_color_gray, R.id.setting_jflick_color_black };
	private ConfigChangeListener listener;
	// 语言设置,0--日语,1--英文等
	private int mLanguage;
	private SeekBar durationBar;

	/**
	 * Defaults to the Japanese keys and layout.
	 */
	public KeyboardFlickDetailView(Context context, ConfigChangeListener listener) {
		this(context, LANGUAGE_JA, listener);
	}

	public KeyboardFlickDetailView(Context context, int language, ConfigChangeListener listener) {
		super(context);
		this.listener = listener;
		LayoutInflater mInflater = LayoutInflater.from(context);
		View mView = mInflater.inflate(R.layout.setting_keyboard_flick_detail,
				null);
		// Set before init, which reads it to choose keys and visibility.
		mLanguage = language;
		mShow = AnimationUtils.loadAnimation(context, R.anim.detail_show);
		mShow.setFillAfter(true);
		init(mView);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mView, params);
	}

	private void init(View v) {
		LinearLayout flickToggleDurationContainer = (LinearLayout)v.findViewById(R.id.flicktoggle_duration_container);
		LinearLayout toggleLinearLayout = (LinearLayout) v
				.findViewById(R.id.setting_keyboard_flick_toggle);
		// The hidden rows are still wired below and keep their listeners.
		if (mLanguage == LANGUAGE_EN) {
			toggleLinearLayout.setVisibility(View.GONE);
			flickToggleDurationContainer.setVisibility(View.GONE);
		}
		
		Resources r = getResources();
		String name = r.getString(R.string.preference_keyboard_simeji_ja_flick);
		String detailTitle = r.getString(R.string.keyboard_setting_detail);		
		
		mDetail = (LinearLayout) v
				.findViewById(R.id.setting_keybaord_flick_detail_container);
		LinearLayout v1 = (LinearLayout) v
				.findViewById(R.id.setting_keyboard_flick_toggle);
		v1.setOnClickListener(mClick);
		// The checkbox is taken as the row's second child, so the layout must keep it at index 1.
		CheckBox cb = (CheckBox) v1.getChildAt(1);
		boolean toggleFlag = SimejiPreference.getBooleanPreference(
				getContext(), "flick_toggle", true);
		// When a listener is present its value wins over the SimejiPreference one, which then only
		// serves as the default.
		if (listener != null) {
			toggleFlag = listener.getBoolean("flick_toggle", true);
		}
		cb.setChecked(toggleFlag);
		v1.setTag(cb);

		LinearLayout v2 = (LinearLayout) v
				.findViewById(R.id.setting_keyboard_flick_show);
		v2.setOnClickListener(mClick);
		cb = (CheckBox) v2.getChildAt(1);
		String key = "show_flick";
		if (mLanguage != LANGUAGE_JA) {
			key = "show_flick_en";
		}
		boolean flag = SimejiPreference.getBooleanPreference(getContext(), key, true);
		if (listener != null) {
			flag = listener.getBoolean(key, true);
		}
		cb.setChecked(flag);
		v2.setTag(cb);

		v1 = (LinearLayout) v
				.findViewById(R.id.setting_keyboard_flick_popup);
		v1.setOnClickListener(mClick);
		cb = (CheckBox) v1.getChildAt(1);
		// Both popup rows start false and read only from the listener, with no SimejiPreference
		// fallback.
		flag = false;
		key = "popup_flicks";
		if (mLanguage != LANGUAGE_JA) {
			key = "popup_flicks_en";
		}
		if (listener != null) {
			flag = listener.getBoolean(key, false);
		}
		cb.setChecked(flag);
		v1.setTag(cb);

		v1 = (LinearLayout) v
				.findViewById(R.id.setting_keyboard_flick_popup_all);
		v1.setOnClickListener(mClick);
		cb = (CheckBox) v1.getChildAt(1);
		flag = false;
		key = "popup_all_flicks";
		if (mLanguage != LANGUAGE_JA) {
			key = "popup_all_flicks_en";
		}
		if (listener != null) {
			flag = listener.getBoolean(key, false);
		}
		cb.setChecked(flag);
		v1.setTag(cb);

		final TextView size = (TextView) v
				.findViewById(R.id.setting_keyboard_jflick_sensitivity_size);
		SeekBar bar = (SeekBar) v
				.findViewById(R.id.setting_keyboard_jflick_sensitivity_bar);
		bar.setMax(100);
		// The default comes from a dimension in pixels. For non-Japanese it is replaced by the
		// stored flick_range_en, and the listener value, if any, overrides both.
		int defaultValue = r.getDimensionPixelSize(R.dimen.flick_range);
		String flickRange = "flick_range";
		if (mLanguage != LANGUAGE_JA) {
			flickRange = "flick_range_en";
			defaultValue = SimejiPreference.getIntPreference(getContext(),
					"flick_range_en", defaultValue);
		}
		int value = defaultValue;
		if (listener != null) {
			value = listener.getInt(flickRange, defaultValue);
		}
		// Progress is set before the change listener is attached, so loading the value does not
		// write it back.
		bar.setProgress(value);
		
		size.setText(String.valueOf(value));
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {				
				// 最小灵敏度为10
				if (progress <= 10) {
					progress = 10;
				}
				size.setText(String.valueOf(progress));
				// The key is chosen from mLanguage on every change, matching the key used when
				// loading.
				String key = "flick_range";
				if (LANGUAGE_JA != mLanguage) {
					key = "flick_range_en";
				}
				if (listener != null) {
					listener.updateInt(key, progress);
				}
			}

		});
		final TextView toogleDuration = (TextView) v
				.findViewById(R.id.setting_keyboard_jflicktoggle_duration);
		durationBar = (SeekBar) v
				.findViewById(R.id.setting_keyboard_jflicktoggle_duration_bar);
		// Range is 0 to 2000, with 480 as the starting value when no listener supplies one.
		durationBar.setMax(2000);
		int durationValue = 480;
		if (listener != null) {
			durationValue = listener.getInt("key_flicktoggleduration", durationValue);
		}
		durationBar.setProgress(durationValue);
		toogleDuration.setText(String.valueOf(durationValue));
		// The bar is usable only while flick toggle is on, and the toggle row's click keeps this
		// in step.
		durationBar.setEnabled(toggleFlag);
		durationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				toogleDuration.setText(String.valueOf(progress));
				if (listener != null) {
					listener.updateInt("key_flicktoggleduration", progress);
				}
			}
		});
	
		// Index into BUTTONS_ID; a stored index outside 0 to 9 leaves every colour button
		// unselected.
		int selectedColor = 5;
		if (LANGUAGE_JA == mLanguage) {
			selectedColor = SimejiPreference.getIntAboutThemePreference(getContext(), "flick_pref_color_index", 5);
		} else {
			selectedColor = SimejiPreference.getIntAboutThemePreference(getContext(), "flick_pref_color_index_en", 5);
		}
		
		Logging.D("keyboardFlickDetailView","selectedColor "+selectedColor);
		// Sized to match BUTTONS_ID, which the loop below walks.
		mButtons = new ImageButton[10];
		int length = BUTTONS_ID.length;
		for (int i = 0; i < length; ++i) {
			mButtons[i] = (ImageButton) v.findViewById(BUTTONS_ID[i]);
			mButtons[i].setOnClickListener(mClick);
			if (i == selectedColor) {
				mButtons[i].setSelected(true);
			} else {
				mButtons[i].setSelected(false);
			}
		}
	}

	/**
	 * Colour buttons and checkbox rows share this handler; each row's tag holds its checkbox, set
	 * in init.
	 */
	private OnClickListener mClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_jflick_color_warm:
			case R.id.setting_jflick_color_girl:
			case R.id.setting_jflick_color_pink:
			case R.id.setting_jflick_color_luxury:
			case R.id.setting_jflick_color_boy:
			case R.id.setting_jflick_color_blue:
			case R.id.setting_jflick_color_trad:
			case R.id.setting_jflick_color_sexy:
			case R.id.setting_jflick_color_gray:
			case R.id.setting_jflick_color_black: {
				int length = BUTTONS_ID.length;
				
				for (int i = 0; i < length; ++i) {
					// Walks all buttons so the tapped one is selected and every other is cleared,
					// and the tapped index i is saved as the colour: tapping the third button
					// saves 2.
					if (v.getId() == BUTTONS_ID[i]) {
						mButtons[i].setSelected(true);
						if(LANGUAGE_JA == mLanguage){
							int prevColor = SimejiPreference.getIntAboutThemePreference(getContext(),
									"flick_pref_color_index", 5);
							// The new index is written under both the prev and current keys.
							SimejiPreference.saveIntAboutThemePreference(getContext(),
									"flick_prev_pref_color_index", i);
							SimejiPreference.saveIntAboutThemePreference(getContext(),
									"flick_pref_color_index", i);
						}
						else
						{
							int prevColor = SimejiPreference.getIntAboutThemePreference(getContext(),
									"flick_pref_color_index_en", 5);
							SimejiPreference.saveIntAboutThemePreference(getContext(),
									"flick_prev_pref_color_index_en", i);
							SimejiPreference.saveIntAboutThemePreference(getContext(),
									"flick_pref_color_index_en", i);
						}
						// The refresh flag is sent only when the listener exists, while the colour
						// index itself is saved through SimejiPreference either way.
						if (listener != null) {
							listener.updateBoolean("key_iskeyboard_refresh", true);
						}
					} else {
						mButtons[i].setSelected(false);
					}
				}
				break;
			}
			case R.id.setting_keyboard_flick_toggle: {
				CheckBox cb = (CheckBox) v.getTag();
				cb.setChecked(!cb.isChecked());
				// Keeps the duration bar's enabled state in step with the toggle, as set up in
				// init.
				durationBar.setEnabled(cb.isChecked());
				if (listener != null) {
					listener.updateBoolean("flick_toggle", cb.isChecked());
					listener.updateBoolean("key_iskeyboard_refresh", true);
				}
			}
				break;
			case R.id.setting_keyboard_flick_show: {
				CheckBox cb = (CheckBox) v.getTag();
				cb.setChecked(!cb.isChecked());
				String key = "show_flick";
				if (mLanguage != LANGUAGE_JA) {
					key = "show_flick_en";
				}
				if (listener != null) {
					listener.updateBoolean(key, cb.isChecked());
					listener.updateBoolean("key_iskeyboard_refresh", true);
				}
			}
				break;
			case R.id.setting_keyboard_flick_popup: {
				CheckBox cb = (CheckBox) v.getTag();
				cb.setChecked(!cb.isChecked());
				String key = "popup_flicks";
				if (mLanguage != LANGUAGE_JA) {
					key = "popup_flicks_en";
				}
				if (listener != null) {
					listener.updateBoolean(key, cb.isChecked());
					listener.updateBoolean("key_iskeyboard_refresh", true);
				}
			}
				break;
			case R.id.setting_keyboard_flick_popup_all: {
				CheckBox cb = (CheckBox) v.getTag();
				cb.setChecked(!cb.isChecked());
				String key = "popup_all_flicks";
				if (mLanguage != LANGUAGE_JA) {
					key = "popup_all_flicks_en";
				}
				// Unlike the other rows, this one also sets the refresh flag through
				// SimejiPreference directly, so it is set even without a listener.
				SimejiPreference.setIsKeyboardRefresh(getContext(), true);
				if (listener != null) {
					listener.updateBoolean(key, cb.isChecked());
					listener.updateBoolean("key_iskeyboard_refresh", true);
				}
			}
				break;
			default:
				break;
			}

		}
	};

}
