/*
 * A settings row with a seek bar that sets keyboard height as a percentage and saves it as a
 * factor through ConfigChangeListener. Bar progress is offset by 80, so progress 20 means 100% and
 * is stored as 1.00. setType picks the portrait keys (bit 4 set) or the landscape keys, and
 * refreshHeight reads the stored factor for that type and positions the bar. init calls
 * refreshHeight while mType is still 0, so setType followed by refreshHeight is needed for
 * portrait. After each bar change, the optional OnHeightChange callback is notified.
 */
package jp.obdanor.simeji.newsetting.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import java.math.BigDecimal;

import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;

/**
 * 进度条 键盘高度设置
 */
public class KeyboardSizeView extends LinearLayout{
    
    /**
     * May be null: every read falls back to its default and every write is skipped.
     */
    private ConfigChangeListener listener;
    private SeekBar mSizeBar;
    private TextView mSize;
    /**
     * Bit 4 set means portrait; the default 0 selects the landscape keys and range.
     */
    private int mType;
    private OnHeightChange mOnHeightChange;
    
    public KeyboardSizeView(Context context, ConfigChangeListener listener) {
        super(context);
        this.listener = listener;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_setting_keyboard_size, null);
        mSizeBar = (SeekBar) view.findViewById(R.id.setting_keyboard_size_bar);
        mSize = (TextView) view.findViewById(R.id.setting_keyboard_size_text);
        
        // Runs before the change listener is attached, so the first positioning of the bar writes
        // nothing back.
        refreshHeight();
        mSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                UserLog.addCount(392);
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Context context = getContext();
                // Converts the bar back to a percentage: progress 15 gives 95, which getHeightSize
                // turns into 0.95.
                int h = progress + 80;
                float sizeFactor = getHeightSize(context, h); 
                KbdSizeAdjustUtils.getInstance(context);
                // Only portrait changes made by the user count here; programmatic setProgress
                // calls (fromUser false), such as a later refreshHeight, update the label but
                // never save a factor.
                boolean isPortAndFromUser = fromUser  && (4 == (mType & 4));  
                int place = KeyboardPlaceView.PLACE_FULL;
                if (listener != null) {
                    place = listener.getInt("PREFS_KEY_KBD_ALIGN_MODE",KeyboardPlaceView.PLACE_FULL);
                }
                // A manual portrait resize while the keyboard is not in full placement forces
                // placement back to PLACE_FULL and tells the user with a toast.
                if (place != KeyboardPlaceView.PLACE_FULL && isPortAndFromUser) {
                    //如果手动调整了高度，必须把位置复位。
                    if (listener != null) {
                        listener.updatePlace(KeyboardPlaceView.PLACE_FULL);
                    }
                    Toast.makeText(context,R.string.keyboard_adjust_reset_toast, Toast.LENGTH_SHORT).show();
                }
                if (isPortAndFromUser) {
                    if (listener != null) {
                        listener.updateFloat("PREFS_KEY_KBD_HEIGHT_FACTOR_PORT", sizeFactor);
                    }
                } else if ((mType & 4) == 0 && fromUser) {
                    if (listener != null) {
                        listener.updateFloat("PREFS_KEY_KBD_HEIGHT_FACTOR_LAND", sizeFactor);
                    }
                }
                seekBar.setProgress(h - 80);
                mSize.setText(String.valueOf(h));
                if (listener != null) {
                    // Set on every change, including non-user ones.
                    listener.updateBoolean("PREFS_KEY_IS_FIRST_ALIGN_MODE_START", true);
                }
                if (mOnHeightChange != null) {
                    mOnHeightChange.onHeightChange();
                }
            }
        });
        
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
    }

    public void refreshHeight() {
        float h = 1.0f;
        //竖屏类型时拿竖屏的高度，否则拿横屏的高度
        if (4 == (mType & 4)) {
            // Max 35 over the offset of 80 gives 80% to 115%.
            mSizeBar.setMax(35); // 80% - 115%
            if (listener != null) {
                h = listener.getFloat("PREFS_KEY_KBD_HEIGHT_FACTOR_PORT", 1.0f);
            }
        }else{
            mSizeBar.setMax(30); // 80% - 110%
            if (listener != null) {
                h = listener.getFloat("PREFS_KEY_KBD_HEIGHT_FACTOR_LAND", 1.0f);
            }
        }
        // Rounds to two decimals half-up before the truncating cast, so a stored 0.996 becomes
        // 1.00 and shows as 100 rather than 99.
        h = new BigDecimal(h).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        int progress = (int) (100 * h);
        mSizeBar.setProgress(progress - 80);
        mSize.setText(String.valueOf(progress));
    }

    /**
     * Plain division by 100; the context argument is not used.
     */
    private float getHeightSize(Context context, float progress) {
        return progress / 100.0f;
    }
    
    /**
     * Does not reposition the bar itself; call refreshHeight afterwards to load the matching
     * stored factor.
     */
    public void setType(int type) {
        this.mType = type;
    }
    
    public void setOnHeightChange(OnHeightChange onHeightChange) {
        this.mOnHeightChange = onHeightChange;
    }
    
    public static interface OnHeightChange {
        public void onHeightChange();
    }

}
