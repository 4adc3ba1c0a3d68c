/*
 * Builds a keyboard settings panel with two checkbox rows, each bound to one boolean setting held
 * behind a ConfigChangeListener. The constructor inflates the layout and adds it at full width.
 * init reads each row's starting state from the listener and wires the row and its checkbox. A tap
 * on a row only flips the checkbox; the checkbox's change callback is the single place that writes
 * the setting and raises the keyboard refresh flag.
 */
package jp.obdanor.simeji.newsetting.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;

public class KeyboardBellDetailView extends LinearLayout {

	private LinearLayout mDetail;
	private Animation mShow;
	private ConfigChangeListener listener;

	/**
	 * The listener is stored before init runs because init reads the initial checkbox states from
	 * it.
	 */
	public KeyboardBellDetailView(Context context, ConfigChangeListener listener) {
		super(context);
		this.listener = listener;
		LayoutInflater mInflater = LayoutInflater.from(context);
		View mView = mInflater.inflate(R.layout.setting_keyboard_bell_detail,
				null);
		mShow = AnimationUtils.loadAnimation(context, R.anim.content_show);
		mShow.setFillAfter(true);
		init(mView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(mView, params);
	}

	private void init(View v) {
		
		Resources r = getResources();
		String name = r.getString(R.string.preference_keyboard_simeji_ja_bell);
		String detailTitle = r.getString(R.string.keyboard_setting_detail);

		mDetail = (LinearLayout) v
				.findViewById(R.id.setting_keybaord_bell_detail_container);
		
		{
			View keyView = v.findViewById(R.id.setting_keyboard_jbell_simple);
			keyView.setOnClickListener(mClick);
			CheckBox cb = (CheckBox) v
					.findViewById(R.id.setting_keyboard_jbell_simple_cb);
			cb.setChecked(listener.getBoolean("bell_simple_keytop", true));
			// Attached after setChecked so that loading the stored value does not fire a write
			// back to the listener.
			cb.setOnCheckedChangeListener(mChecked);
			// The checkbox is kept as the row's tag so the shared row click handler can find which
			// box to flip.
			keyView.setTag(cb);
		}

		{
			View keyView = v.findViewById(R.id.setting_keyboard_jbell_switch);
			keyView.setOnClickListener(mClick);
			CheckBox cb = (CheckBox) v
					.findViewById(R.id.setting_keyboard_jbell_switch_cb);
			cb.setChecked(listener.getBoolean("bell_switch_keytop", true));
			cb.setOnCheckedChangeListener(mChecked);
			keyView.setTag(cb);
		}
	}

	private OnClickListener mClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckBox cb = (CheckBox) v.getTag();
			cb.setChecked(!cb.isChecked());
		}
	};

	private CompoundButton.OnCheckedChangeListener mChecked = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (listener != null) {
				String key = null;
				// Maps the checkbox id to its setting key, since both rows share this one
				// callback.
				switch(buttonView.getId()) {
				case R.id.setting_keyboard_jbell_simple_cb:
					key = "bell_simple_keytop";
					break;
				case R.id.setting_keyboard_jbell_switch_cb:
					key = "bell_switch_keytop";
					break;
				default:
					break;
				}
				listener.updateBoolean(key, isChecked);
				// Every change is followed by the keyboard refresh flag.
				listener.updateBoolean("key_iskeyboard_refresh", true);
			}
		}
	};

}
