/*
 * Shows a single toggle button that turns the opt_secret_mode preference on or off.
 * initValueAndAction reads the stored value once, draws the button in its on or off look and sets
 * the view's selected state to match. Each click then flips that look and saves the opposite
 * value. Because the click handler treats the selected state as the current value, selected state
 * must always be updated together with the save.
 */
package jp.obdanor.simeji.newsetting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

public class SettingSecretActivity extends SimejiPreferenceActivity {
    private ViewGroup mBtnUseSecret;
    private TextView mButtonTextView;
    private ImageView mBtnImageView;
    private boolean mIsLaunchFromSettings = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.setting_safe_f);
        initValueAndAction();
        initTop();
    }

    /**
     * Must run after setContentView, since it looks up the button and its children in the inflated
     * layout.
     */
    private void initValueAndAction() {
        mBtnUseSecret = (ViewGroup) findViewById(R.id.btnusesafe);
        mBtnUseSecret.setOnClickListener(mClick);
        mButtonTextView = (TextView) mBtnUseSecret.findViewById(R.id.safeButtonText);
        mBtnImageView = (ImageView) mBtnUseSecret.findViewById(R.id.safeCheckbox);
        // A preference that was never stored counts as off.
        if (SimejiPreference.getBooleanPreference(getApplicationContext(), "opt_secret_mode",
                false)) {
            mButtonTextView.setText(R.string.safe_mode_btn_on_text);
            mBtnImageView.setImageResource(R.drawable.button_marks_check_white);
            mBtnUseSecret.setBackgroundResource(R.drawable.pop_cloud_tapped_selector);
            mBtnUseSecret.setSelected(true);
        } else {
            mButtonTextView.setText(R.string.safe_mode_btn_off_text);
            mBtnImageView.setImageResource(R.drawable.checkbox_off);
            mBtnUseSecret.setBackgroundResource(R.drawable.pop_cloud_normal_selector);
            mBtnUseSecret.setSelected(false);
        }
    }

    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Context context = getApplicationContext();
            switch (v.getId()) {
                case R.id.btnusesafe:
                    // Records a usage count before toggling, on both the on and off paths.
                    UserLog.addCount(382);
                    // A button that is not selected means the mode is currently off, so this
                    // branch turns it on and shows a long toast. Turning it off shows no toast.
                    if (!v.isSelected()) {
                        mButtonTextView.setText(R.string.safe_mode_btn_on_text);
                        mBtnImageView.setImageResource(R.drawable.button_marks_check_white);
                        mBtnUseSecret.setBackgroundResource(R.drawable.pop_cloud_tapped_selector);
                        mBtnUseSecret.setSelected(true);
                        SimejiPreference.save(context, "opt_secret_mode", true, true);
                        Toast.makeText(SettingSecretActivity.this, getString(R.string.safe_toast_text), Toast
                                .LENGTH_LONG).show();
                    } else {
                        mButtonTextView.setText(R.string.safe_mode_btn_off_text);
                        mBtnImageView.setImageResource(R.drawable.checkbox_off);
                        mBtnUseSecret.setBackgroundResource(R.drawable.pop_cloud_normal_selector);
                        mBtnUseSecret.setSelected(false);
                        SimejiPreference.save(context, "opt_secret_mode", false, true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void setLaunchFromSettings(boolean isLaunchFromSettings) {
        this.mIsLaunchFromSettings = isLaunchFromSettings;
    }

}
