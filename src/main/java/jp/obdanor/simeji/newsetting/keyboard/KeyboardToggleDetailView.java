/*
 * A settings panel for toggle input: a "simple keytop" checkbox plus a seek bar for the toggle
 * duration, from 0 to 2000. The language picks which duration key is read and written:
 * "toggle_duration" for Japanese, "toggle_en_duration" otherwise. The checkbox row is hidden for
 * English or for screen type 0. Initial values are read through the listener during construction,
 * and every change is written back at once. A click on the row flips the checkbox kept in the
 * row's tag, and the checkbox handler then stores the value and raises the keyboard refresh flag.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

public class KeyboardToggleDetailView extends LinearLayout {
    
    private Animation mShow;
    private LinearLayout mDetail;
    private int mLanguage;
    public static final int LANGUAGE_JA = 0;
    public static final int LANGUAGE_EN = 1;
    /**
     * The bar value is stored as is, with no offset, so the duration can range from 0 to 2000.
     */
    private int MAX_DURATION = 2000;
    /**
     * init reads through this without null checks, so construction needs a non-null listener; only
     * the change handlers guard against null.
     */
    private ConfigChangeListener listener;
    private int mScreenType;
    
    public KeyboardToggleDetailView(Context context, int language, ConfigChangeListener listener, int type) {
        super(context);
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.setting_keyboard_toggle_detail, null);
        mLanguage = language;
        mScreenType = type;
        mShow = AnimationUtils.loadAnimation(context, R.anim.content_show);
        mShow.setFillAfter(true);

        init(view);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
    }
    
    public KeyboardToggleDetailView(Context context, ConfigChangeListener listener) {
        // Defaults to Japanese and screen type 4, a combination that keeps the simple-keytop row
        // visible.
        this(context, LANGUAGE_JA, listener, 4);
    }
    
    private void init(View view) {
        Resources r = getResources();
        r.getString(R.string.preference_keyboard_simeji_ja_toggle);
        r.getString(R.string.keyboard_setting_detail);
        
        mDetail = (LinearLayout) view.findViewById(R.id.setting_keybaord_toggle_detail_container);
        LinearLayout simpleLinearLayout = (LinearLayout) view.findViewById(R.id.setting_keyboard_jtoggle_simple);
        // The simple-keytop option is offered only for Japanese on a non-zero screen type.
        if(mLanguage == LANGUAGE_EN || mScreenType == 0){
            simpleLinearLayout.setVisibility(View.GONE);
        }
        
        // This is the same row as simpleLinearLayout. Its tag carries the checkbox so mClick can
        // flip it when the row is tapped.
        View v = view.findViewById(R.id.setting_keyboard_jtoggle_simple);
        v.setOnClickListener(mClick);
        
        CheckBox cb = (CheckBox) view.findViewById(R.id.setting_keyboard_jtoggle_simple_cb);
        cb.setChecked(listener.getBoolean("toggle_simple_keytop",false));
        cb.setOnCheckedChangeListener(mChecked);
        
        v.setTag(cb);
        final TextView size = (TextView) view.findViewById(R.id.setting_keyboard_jtoggle_duration_time);
        final SeekBar bar = (SeekBar) view.findViewById(R.id.setting_keyboard_jtoggle_duration_bar);
        bar.setMax(MAX_DURATION);
        String key = "toggle_duration";
        if(mLanguage != LANGUAGE_JA)
            key = "toggle_en_duration";
        // Falls back to 800 if nothing is stored. The bar is positioned before its listener is
        // attached, so opening the panel writes nothing.
        int range = listener.getInt(key, 800);
        bar.setProgress(range);
        size.setText(String.valueOf(range));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes on every progress step, not only when tracking stops, so each
                // intermediate drag value is stored.
                size.setText(String.valueOf(progress));
                String key = "toggle_duration";
                if(mLanguage != LANGUAGE_JA)
                    key = "toggle_en_duration";
                if (listener != null) {
                    listener.updateInt(key, progress);
                }
            }
        });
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
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the simple-keytop checkbox is registered with this listener, so in practice the
            // key is always set.
            String key = null;
            switch (buttonView.getId()) {
                case R.id.setting_keyboard_jtoggle_simple_cb:
                    key = "toggle_simple_keytop";
                    break;
                default:
                    break;
            }
            if (listener != null) {
                listener.updateBoolean(key, isChecked);
                // Every checkbox change also raises the refresh flag.
                listener.updateBoolean("key_iskeyboard_refresh", true);
            }
        }
    };
}
