/*
 * Base activity for settings screens. initTop fills the header view with an optional title and
 * icon and makes its left control finish the activity, and preferenceRefresh asks the framework to
 * rebind the preference list.
 */
package jp.obdanor.simeji.newsetting;

import android.preference.PreferenceActivity;
import android.view.View;

import com.talrabex.android.input.riyu.R;

import java.lang.reflect.Method;

public class SimejiPreferenceActivity extends PreferenceActivity{
	protected SettingTopView mTop;
	protected void initTop(final int titleId , final int iconId){
		mTop = (SettingTopView)findViewById(R.id.top);
		if(mTop != null){
			// An id of zero or less, such as the -1 that the no-argument overload passes, leaves
			// that part of the header unchanged.
			if(titleId > 0){
				mTop.setTitle(titleId);
			}
			if(iconId > 0){
				mTop.setIcon(iconId);
			}
		}
		
		if(mTop != null){
			View v = mTop.findViewById(R.id.setting_title_left);
			if(v != null){
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
			}
		}
	}
	
	protected void initTop(){
		initTop(-1 , -1);
	}
	
	public void preferenceRefresh(){
		Class<?> classType = PreferenceActivity.class; 
		try {
			// Calls a non-public PreferenceActivity method through reflection; any exception is
			// swallowed, so a failed call does nothing.
			Method pMethod = classType.getDeclaredMethod("postBindPreferences");
			pMethod.setAccessible(true);
			pMethod.invoke(this);
		} catch (Exception e) {
		} 
	}
}
