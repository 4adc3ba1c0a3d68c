/*
 * Shows one ad in a dialog attached to the keyboard window. The constructor stores the placement
 * id and the ad. setOnClickListener stores a listener that showAdDialog registers with
 * SimejiAdManager for that placement just before showing, and dismiss closes the dialog if it is
 * showing.
 */
package jp.obdanor.simeji.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.core.PlusManager;

import jp.obdanor.simeji.ad.service.SimejiAdManager;
import jp.obdanor.simeji.ad.utils.SimejiAd;
import jp.obdanor.simeji.widget.SimejiAdView;
import jp.co.cymera.openwnn.InputViewManager;

public class SimejiAdDialogPlus {
	private SimejiAdDialog mAdDialog;
	private SimejiAd mAd;
	private View.OnClickListener mListener;
	private String mPlaceId;

	public SimejiAdDialogPlus(String placeId, SimejiAd ad){
		mPlaceId = placeId;
		mAd = ad;
	}
	
	public void setOnClickListener(View.OnClickListener listener){
		mListener = listener;
	}
	
	public void showAdDialog(){
		// Without an input view manager nothing is created, and without a keyboard view the dialog
		// is built but never shown.
		InputViewManager mInputViewManager = PlusManager.getInstance().getPlusConnector().getInputViewManager();
		if (mInputViewManager != null){
			mAdDialog = new SimejiAdDialog(PlusManager.getInstance().getContext());
			mAdDialog.buildAdView(mAd);
			
			mAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					
				}});
			Window window = mAdDialog.getWindow();
			View v = mInputViewManager.getKeyboardView();
			if(v != null){
				WindowManager.LayoutParams lp = window.getAttributes();
				// The keyboard view's window token and the attached-dialog type make the dialog a
				// sub-window of the keyboard.
				lp.token = v.getWindowToken();
				lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
				window.setAttributes(lp);
				// This flag lets the dialog be placed without needing to interact with the input
				// method that owns the keyboard.
				window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				try{
					// Shows only while the keyboard is on screen and its window is visible.
					if (mInputViewManager.getKeyboardView().isShown() 
							&& mInputViewManager.getKeyboardView().getWindowVisibility() == View.VISIBLE 
								&& !mAdDialog.isShowing()) {
						SimejiAdManager.getInstance().setOnClickListener(mPlaceId, mListener);
						mAdDialog.show();
						mAdDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
						WindowManager.LayoutParams p = mAdDialog.getWindow().getAttributes();
						// Width is 80% of the screen, the same width used to build the ad view.
						int w = (int) (App.instance.getResources().getDisplayMetrics().widthPixels * 0.8);
						p.width = w;
						mAdDialog.getWindow().setAttributes(p);
					}
				} catch (Exception e) {
					mAdDialog = null;
				}
			}
		}
	}
	
	public void dismiss(){
		if(mAdDialog != null && mAdDialog.isShowing()){
			mAdDialog.dismiss();
		}
	}
	
	class SimejiAdDialog extends Dialog{
		private SimejiAdView mAdView;
		public SimejiAdDialog(Context context) {
			super(context, R.style.dialogNoTitleDialogInstructionClose);
		}

		/**
		 * Builds content only when the ad and its inner mAd are present; otherwise the dialog has
		 * no content view. The listener handed to the manager dismisses this dialog.
		 */
		public SimejiAdDialog buildAdView(SimejiAd ad) {
			if (ad != null && ad.mAd != null){
				int w = (int) (App.instance.getResources().getDisplayMetrics().widthPixels * 0.8);
				mAdView = SimejiAdManager.getInstance().getSimejiAdDialogView(ad, w, new View.OnClickListener() {
					@Override
					public void onClick(View view){
						SimejiAdDialog.this.dismiss();
					}
				});
				setContentView(mAdView);
			}
			return this;
		}

	}
}
