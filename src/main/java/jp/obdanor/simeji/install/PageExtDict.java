/*
 * Asks the user whether to use the extra dictionaries and moves to the next page either way.
 * Choosing use saves the key_use_extdict_on preference as true, marks the default dictionaries for
 * download and starts an update limited to marked ones; skipping saves it as false.
 */
package jp.obdanor.simeji.install;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.List;

import jp.obdanor.simeji.extdic.ExtDictUpdateAsyncTask;
import jp.obdanor.simeji.extdic.ExtendDictUtils;
import jp.obdanor.simeji.extdic.ExtendDictionary;

public class PageExtDict extends Page {

	private Button mBtnUseExtdict;
	private Button mBtnSkipExtdict;

	public PageExtDict(Context context, IPage iPage) {
		super(context, iPage);
	}
	
	@Override
	void init() {
		LayoutInflater inflate = LayoutInflater.from(getContext());
		View view = inflate.inflate(R.layout.instruction_extdict, null);
		
		OnClickListener click = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Context context = getContext();
				switch (v.getId()) {
				case R.id.btnuseextdict:{
					UserLog.addCount(UserLog.INDEX_INTRODUCTION_EXTDICT_ON);
					SimejiPreference.save(context, "key_use_extdict_on", true);
					// The dictionaries get the need-down flag first so that the isNeedDown filter
					// below admits them.
					List<ExtendDictionary> downList = ExtendDictUtils.getDefaultDicts(context, true);
					ExtendDictUtils.setNeedDown(context, downList, true);
					// The finish callback is empty, so this page does not react when the update
					// ends; nextPage is called right after autoUpdate returns.
					ExtendDictUtils.autoUpdate(context, new ExtDictUpdateAsyncTask.ICloudDictFinish() {
						
						@Override
						public void finish() {
							
						}
					} , new ExtDictUpdateAsyncTask.IExtDictFilter() {
						
						@Override
						public boolean isAdd(ExtendDictionary ed) {
							return ed.isNeedDown();
						}
					});
					nextPage();
					break;
					}
				case R.id.btnskipextdict:
					UserLog.addCount(UserLog.INDEX_INTRODUCTION_EXTDICT_OFF);
					SimejiPreference.save(context, "key_use_extdict_on", false);
					nextPage();
					break;
				default:
					break;
				}
			}
		};
		mBtnUseExtdict = (Button) view.findViewById(R.id.btnuseextdict);
		mBtnUseExtdict.setOnClickListener(click);
		mBtnSkipExtdict = (Button) view.findViewById(R.id.btnskipextdict);
		mBtnSkipExtdict.setOnClickListener(click);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(view, params);
	}

}
