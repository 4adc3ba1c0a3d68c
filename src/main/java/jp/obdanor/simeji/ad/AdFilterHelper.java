/*
 * Decides whether ads may be shown and offers a dialog for removing them. A lazily created
 * singleton keeps a flag, -1 before it is computed, 0 for hide and 1 for show. canShow returns it,
 * and AbstractAdManager.ifCanLoadAd and AdmodFacade.canShow consult it. setFilterAction wires a
 * view's click to initRemoveAdDialog. That dialog disables the view while it is up and enables it
 * again on each way out. If showing it on the view's window throws, it is shown again anchored to
 * the keyboard view through popupInKeyboardView.
 */
package jp.obdanor.simeji.ad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.OpenWnnSimeji;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.obdanor.simeji.cloudservices.SimejiCloudServicesActivity;
import jp.obdanor.simeji.cloudservices.UserInfoHelper;

public class AdFilterHelper {
	/**
	 * -1 means not yet computed; updateData sets it to 0 or 1.
	 */
	private int flag = -1;
	private static AdFilterHelper helper = null;
	private static final int NO_AD_TIME = 7;
	
	/**
	 * The method is synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized AdFilterHelper getInstance()
	{
	      if (helper == null) {
	    	  helper = new AdFilterHelper();
	      }
	      return helper;
	}
	
	private AdFilterHelper()
	{
		updateData();
	}
	
	public boolean canShow()
	{
		// The constructor already ran updateData, so this branch only matters if flag is still -1.
		// Callers can call the public updateData again to recompute.
		if (flag == -1) {
			updateData();
		}
		return flag == 1;
	}
	
	public void updateData()
	{
		boolean newUser = true;
		boolean payflag = UserInfoHelper.isPayed(App.instance);
		// newUser is set true above, so the outcome rests on isPayed alone: a paid user gives 0
		// (no ads) and an unpaid user gives 1.
		if (newUser && payflag) {
			flag = 0;
		} else {
			flag =1;
		}
	}
	
	public boolean filterNewUser()
	{
		try {
    		String time = SimejiPreference.getInstalledTime(App.instance);    		
    		// The pattern must match the stored install time. A parse failure or a null time falls
    		// into the catch and ends in true.
    		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		Date install = ft.parse(time);
    		long deltaTime = 70000L;
			// 70000 ms is 70 s. An install 60 s ago returns false; one 80 s ago returns true.
			if ((new Date().getTime()-install.getTime()) < deltaTime) {
				return false;
			}
		} catch (Exception e) {
		}
    	return true;
	}
	
	public boolean getDefaultOnOff()
	{
		// The default is false when the key was never written. It pairs with setDefaultOnOff
		// through the Multi preference helpers.
		return SimejiPreference.getBooleanInMulti(App.instance, "key_ad_filter", false);
	}
	
	public void setDefaultOnOff(boolean value)
	{
		SimejiPreference.saveBooleanInMulti(App.instance, "key_ad_filter", value);
	}
	
	public void setFilterAction(final Context context, final View v)
	{
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initRemoveAdDialog(v);
                }
            });
        }
	}
	
	public void initRemoveAdDialog(final View v)
	{
		if (v != null) {
			// The view is disabled so repeated taps cannot stack dialogs. The positive button, the
			// negative button, dismissal and a failed show each enable it again.
			v.setEnabled(false);
			boolean payflag = UserInfoHelper.isPayed(App.instance);
			final Context context = v.getContext();
			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			// The message and negative-button text switch on the paid state read once here.
			AlertDialog dialog = builder.setTitle(context.getString(R.string.removead_dialog_title))
					  .setMessage(payflag?R.string.removead_dialog_msg_bought : R.string.removead_dialog_msg)
					  .setPositiveButton(R.string.removead_dialog_rbtn, new AlertDialog.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							v.setEnabled(true);
						}
					}).setNegativeButton(payflag?R.string.removead_dialog_lbtn_bought : R.string.removead_dialog_lbtn, new AlertDialog.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
					        // The negative button hides the keyboard, then counts the tap with a
					        // code chosen by the paid state read again at tap time. It then opens
					        // SimejiCloudServicesActivity with key_isfromad set to true.
					        forceHideKeyboard(v);
							UserLog.addCount(context, UserInfoHelper.isPayed(App.instance)?769 :768);
							Intent it = new Intent(v.getContext(), SimejiCloudServicesActivity.class);
							// NEW_TASK is needed because the context comes from a view and may not
							// be an activity.
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it.putExtra("key_isfromad", true);
							context.startActivity(it);
							v.setEnabled(true);
						}
					}).create();
			   dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					v.setEnabled(true);
				}
			});
			   WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			   // v's window token plus TYPE_APPLICATION_ATTACHED_DIALOG attach the dialog to the
			   // window that v is in.
			   lp.token = v.getWindowToken();
			   lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			   dialog.getWindow().setAttributes(lp);
			   // FLAG_ALT_FOCUSABLE_IM inverts how the window's focusable state applies to its
			   // interaction with the input method.
			   dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			   try {
				   dialog.show();
			   } catch (Exception ex) {
				   ex.printStackTrace();
				   v.setEnabled(true);
				   // 无法直接弹出时，改为依附于键盘视图弹出
				   try {
                       // The fallback takes the keyboard view from PlusManager's OpenWnn cast to
                       // OpenWnnSimeji. A failure in that lookup or cast is caught just below.
                       popupInKeyboardView(((OpenWnnSimeji) PlusManager.getInstance().getPlusConnector().getOpenWnn()).getKeyboardView(), v);
                   } catch (Exception e1) {
                       e1.printStackTrace();
                       v.setEnabled(true);
                   }
			   }
		}

	}
	
	/**
	 * Same dialog as initRemoveAdDialog, but anchored to the keyboard view kbv. v still has its
	 * enabled state toggled. Show failures are logged and v is enabled again.
	 */
	private void popupInKeyboardView(View kbv, final View v)
	{
		if (v != null && kbv != null) {
			v.setEnabled(false);
			boolean payflag = UserInfoHelper.isPayed(App.instance);
			final Context context = kbv.getContext();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			AlertDialog dialog = builder.setTitle(context.getString(R.string.removead_dialog_title))
					  .setMessage(payflag?R.string.removead_dialog_msg_bought : R.string.removead_dialog_msg)
					  .setPositiveButton(R.string.removead_dialog_rbtn, new AlertDialog.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							v.setEnabled(true);
						}
					}).setNegativeButton(payflag?R.string.removead_dialog_lbtn_bought : R.string.removead_dialog_lbtn, new AlertDialog.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
					        forceHideKeyboard(v);
							UserLog.addCount(context, UserInfoHelper.isPayed(App.instance)?769 :768);
							Intent it = new Intent(v.getContext(), SimejiCloudServicesActivity.class);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it.putExtra("key_isfromad", true);
							context.startActivity(it);
							v.setEnabled(true);
						}
					}).create();
			   dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					v.setEnabled(true);
				}
			});
			   WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			   // Unlike initRemoveAdDialog, the window token and the builder context come from
			   // kbv, and a failed show has no further fallback.
			   lp.token = kbv.getWindowToken();
			   lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			   dialog.getWindow().setAttributes(lp);
			   dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			   try {
				   dialog.show();
			   } catch (Exception ex) {
				   ex.printStackTrace();
				   v.setEnabled(true);
			   }
		}
	}
	
	public void forceHideKeyboard(View v)
	{
		if (v != null) {
			try {
				InputMethodManager inputmanger = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Any exception is swallowed, so a missing service or a detached view leaves the
				// keyboard as it was.
				inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
			} catch (Exception ex) {
				
			}
		}	
	}

}
