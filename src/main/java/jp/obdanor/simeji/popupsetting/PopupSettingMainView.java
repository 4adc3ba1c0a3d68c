/*
 * Shows the main popup settings menu of six entries and a close button, all wired to one click
 * listener. Only the settings entry acts on its own. It asks the running input method to open its
 * settings, or starts the settings activity when no instance is returned. Every click, including
 * that one, is then reported by view id to the registered OnSubViewClickListener.
 */
package jp.obdanor.simeji.popupsetting;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.newsetting.SettingMainActivity;

public class PopupSettingMainView extends LinearLayout {

    private static final String TAG = "PopupSettingMainView";

    private LinearLayout mBtnSetting;
    private LinearLayout mBtnMethod;
    private LinearLayout mBtnKeyboard;
    private LinearLayout mBtnSize;
    private LinearLayout mBtnControl;
    private LinearLayout mBtnColor;
    private Button mBtnClose;

    private OnSubViewClickListener mOnSubViewClickListener;


	public PopupSettingMainView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Every id looked up here must exist in the inflated layout, since each result is used without
	 * a null check.
	 */
	private void init(Context context) {
	    LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.popupsetting_mainview, null);
		addView(view);
		
		mBtnSetting = (LinearLayout)view.findViewById(R.id.popupsetting_main_setting);
        mBtnSetting.setOnClickListener(mClick);
        
        mBtnMethod = (LinearLayout)view.findViewById(R.id.popupsetting_main_method);
        mBtnMethod.setOnClickListener(mClick);
        
        mBtnKeyboard = (LinearLayout)view.findViewById(R.id.popupsetting_main_keyboard);
        mBtnKeyboard.setOnClickListener(mClick);
		
        mBtnSize = (LinearLayout)view.findViewById(R.id.popupsetting_main_size);
        mBtnSize.setOnClickListener(mClick);

        mBtnControl = (LinearLayout)view.findViewById(R.id.popupsetting_main_control);
        mBtnControl.setOnClickListener(mClick);

        mBtnColor = (LinearLayout)view.findViewById(R.id.popupsetting_main_color);
        mBtnColor.setOnClickListener(mClick);

        mBtnClose = (Button)view.findViewById(R.id.popupsetting_main_close);
        mBtnClose.setOnClickListener(mClick);
	}

    private View.OnClickListener mClick = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

            // Entries other than settings have no case here and only reach the listener below.
            switch (v.getId()) {
                case R.id.popupsetting_main_setting:
                    // A null instance selects the activity path below.
                    OpenWnnSimeji ime = OpenWnnSimeji.getInstance();
                    if (ime != null) {
                        // event code that opens the preference screen inside the IME
                        ime.onEvent(new OpenWnnSimejiEvent(OpenWnnSimejiEvent.LAUNCH_SETTINGS));
                    } else {
                        Intent intent=new Intent();
                        intent.setClass(getContext(),SettingMainActivity.class);
                        // The flag lets the start succeed when the view's context is not an
                        // Activity, which Android otherwise rejects.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                    break;
            }

            // Called for every click after this view's own handling, whether or not the id matched
            // a case.
            if (mOnSubViewClickListener != null) mOnSubViewClickListener.onSubViewClickListener(v.getId());
        }
    };

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnSubViewClickListener(OnSubViewClickListener onSubViewClickListener) {
        mOnSubViewClickListener = onSubViewClickListener;
    }
}
