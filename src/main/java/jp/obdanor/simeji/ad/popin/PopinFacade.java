/*
 * Controls the popin entry on the keyboard panel through one shared instance whose loadStatus
 * tracks loading: 0 allows a new load (canShow), 2 marks success (loadSuccess), and callers set
 * the value through setStatus. initView inflates the entry and wires its click. A single item
 * opens directly in PopinWebviewActivity, while more items toggle a PopinPopupWindow that holds at
 * most the first eight. reset, which the adapter also calls after a click, dismisses the popup and
 * sets the status back to 0.
 */
package jp.obdanor.simeji.ad.popin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.List;

import jp.obdanor.simeji.ad.AdFilterHelper;
import jp.obdanor.simeji.ad.SceneFacade;

public class PopinFacade {
	private int loadStatus = 0;
	private PopinPopupWindow mPopupWindow;
	private static PopinFacade instance;
	
	private PopinFacade() {
		
	}
	
	public static PopinFacade getInstance() {
		if (instance == null)
			instance = new PopinFacade();
		return instance;
	}
	
	public boolean canShow() {
		return loadStatus == 0;
	}
	
	public boolean loadSuccess() {
		return loadStatus == 2;
	}
	
	public void setStatus(int status) {
		loadStatus = status;
	}
	
	public static boolean canPopin(Context context) {
		return AdFilterHelper.getInstance().canShow()
				&& Build.VERSION.SDK_INT > 8
				&& SimejiPreference.getBooleanPreference(context, "key_server_mcad_show_popin", false);
	}
	
	public void hidePopWnd() {
		// Unlike reset, this clears the reference only when the popup is showing and leaves
		// loadStatus untouched.
		if(mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}
	
	public View initView(final Context context, final List<PopinData> list) {
		View entry = LayoutInflater.from(context).inflate(
				R.layout.popin_control_panel, null);
		entry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLog.addCount(UserLog.INDEX_POPIN_CLICK);
				// Stores whole hours since the epoch; e.g. 7,200,000 ms gives 2.
				int currentTime = (int) (System.currentTimeMillis()/3600000);
				SimejiPreference.save(
						context,
						"key_ad_controlpannel_clicked_time_hour",
						currentTime);
				SceneFacade.getInstance().resetMaxData();
				// An empty list falls through to the else branch and builds a popup with no items.
				if (list.size() == 1) {
					PopinData data = list.get(0);
					Intent intent = new Intent(context, PopinWebviewActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("bundle_key_url", data.url);
					context.startActivity(intent);
					PopinFacade.getInstance().reset();
				} else {
					List<PopinData> mList = null;
					// subList returns a view of the caller's list, so that list must not be
					// structurally changed while the popup uses it.
					if (list.size() > 8) {
						mList = list.subList(0, 8);
					} else {
						mList = list.subList(0, list.size());
					}

					// A second click while the popup is showing dismisses and drops it, so the
					// next click builds a new one; a popup closed by its own tap is kept and shown
					// again.
					if (mPopupWindow == null)
						mPopupWindow = new PopinPopupWindow(context, mList);

					if (!mPopupWindow.isShowing()) {
						UserLog.addCount(UserLog.INDEX_POPIN_POPWND_SHOW);
						mPopupWindow.showAsDropDown(v);
					}
					else {
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
				}
			}
		});
		return entry;
	}
	
	public void reset() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		mPopupWindow = null;
		loadStatus = 0;
	}
}
