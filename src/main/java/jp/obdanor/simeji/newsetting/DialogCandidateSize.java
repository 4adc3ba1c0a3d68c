/*
 * Shows a settings dialog with a seek bar for the candidate font size; init() builds it once from
 * the constructor. The bar's progress is an offset from the minimum dimension. init() converts the
 * current size into progress, and the listener converts progress back to a size to show in the
 * value label and save under KEY_CANDIDATE_SIZE. Each user move also sets the keyboard refresh
 * flag. The close button only dismisses.
 */
package jp.obdanor.simeji.newsetting;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;

public class DialogCandidateSize extends Dialog {
	
	static final String KEY_CANDIDATE_SIZE = "key_candidate_size";
	
	private TextView mCandidateSize;
	/**
	 * Lower bound in pixels, read from resources. It is added to the bar's progress to get the
	 * size, because a SeekBar always starts at zero.
	 */
	private int mMinValue;
	
	public DialogCandidateSize(Context context, int theme) {
		super(context, theme);
		
		init();
	}
	
	public DialogCandidateSize(Context context) {
		this(context, R.style.setting_dialog);
	}
	
	private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.setting_base_candidatesize_df, null);
        
        Resources res = getContext().getResources();
        
        mMinValue = (int) res.getDimension(R.dimen.candidate_font_size_min);
        mCandidateSize = (TextView) view.findViewById(R.id.setting_base_candidate_size_value);
        int curProgress = KbdSizeAdjustUtils.getInstance().getCandidateFontSize(getContext());
        mCandidateSize.setText(String.valueOf(curProgress));
        
        SeekBar sb = (SeekBar) view.findViewById(R.id.setting_base_candidate_size_bar);
        sb.setOnSeekBarChangeListener(mSeekBar);
        int max = (int) res.getDimension(R.dimen.candidate_font_size_max);
        // Shifts the range to start at zero: with a minimum of 10 and a maximum of 30 the bar runs
        // 0..20, and a current size of 16 sets progress 6.
        sb.setMax(max - mMinValue);
        // The listener is already attached, but this programmatic change arrives with fromUser
        // false, so opening the dialog saves nothing.
        sb.setProgress(curProgress - mMinValue);
        
        Button btn = (Button) view.findViewById(R.id.pref_dialog_btn_close);
        btn.setOnClickListener(mClick);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addContentView(view, params);
	}
	
	private android.view.View.OnClickListener mClick = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            switch (id) {
                case R.id.pref_dialog_btn_close:
                    dismiss();
                    break;

                default:
                    break;
            }
        }
    };
    
    private SeekBar.OnSeekBarChangeListener mSeekBar = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags persist, and each step writes the preference at once rather than
			// when the dialog closes.
			if (fromUser) {
				mCandidateSize.setText(String.valueOf(mMinValue + progress));
				SimejiPreference.save(getContext(), KEY_CANDIDATE_SIZE, mMinValue + progress);
				SimejiPreference.setIsKeyboardRefresh(getContext(), true);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

}
