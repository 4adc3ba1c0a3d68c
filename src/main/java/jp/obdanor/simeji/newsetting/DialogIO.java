/*
 * Lets the user pick either import or export of all saved preferences and then run that choice.
 * Each constructor calls init, which inflates the layout and wires two listeners. mClick keeps the
 * two check boxes mutually exclusive and enables the run button. mClickToDecide loads or saves at
 * SAVE_PATH depending on the checked box, reports the result by toast and dismisses the dialog.
 * Both listener fields are already set when init runs, because Java runs field initializers right
 * after the super call and before the rest of the constructor body.
 */
package jp.obdanor.simeji.newsetting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.io.File;

import jp.obdanor.simeji.util.Util;

public class DialogIO extends Dialog {
	/**
	 * Passed unchanged to both loadAllPreferences and saveAllPreferences, so import reads from the
	 * same location that export writes to.
	 */
	protected static final String SAVE_PATH = "/Simeji/setting";
	/**
	 * After any click handled by mClick exactly one of these is checked; the run step tests
	 * mImport first.
	 */
	private CheckBox mImport, mExport;
	private View mExec;
	
	public DialogIO(Context context, int theme) {
		super(context, theme);
		init();
	}

	protected DialogIO(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public DialogIO(Context context) {
		this(context, R.style.setting_dialog);
	}
	/**
	 * The row views and their check boxes share mClick, so tapping either one selects the same
	 * option. Inflating with a null root drops the layout's own params, which is why explicit
	 * MATCH_PARENT params are passed when the view is attached.
	 */
	private void init() {
		View df = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.setting_base_settings_io_df, null);
		View tmp = df.findViewById(R.id.setting_base_settings_io_export);
		tmp.setOnClickListener(mClick);
		tmp = df.findViewById(R.id.setting_base_settings_io_import);
		tmp.setOnClickListener(mClick);
		
		mExport = (CheckBox) df.findViewById(R.id.setting_base_settings_io_export_cb);
		mExport.setOnClickListener(mClick);
		mImport = (CheckBox) df.findViewById(R.id.setting_base_settings_io_import_cb);
		mImport.setOnClickListener(mClick);
		
		tmp = df.findViewById(R.id.pref_dialog_btn_close);
		// The close button's id has no case in the switch of mClickToDecide, so a tap on it goes
		// straight to dismiss.
		tmp.setOnClickListener(mClickToDecide);
		mExec = df.findViewById(R.id.pref_dialog_btn_exec);
		mExec.setOnClickListener(mClickToDecide);
		
		addContentView(df, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	private View.OnClickListener mClickToDecide = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Context c = getContext();
			// With no context nothing runs, and the dialog is not dismissed either.
			if(c != null) {
				switch(v.getId()) {
					case R.id.pref_dialog_btn_exec:{
						String path = SAVE_PATH;
						if(mImport.isChecked()) {
							try {
								SimejiPreference.loadAllPreferences(c, path);
								Util.showToast(c, R.string.simeji_settings_i_finished);
								// This cleanup runs only after a successful load, so the success
								// toast has already been shown by the time the storage root is
								// checked.
								File dir = Environment.getExternalStorageDirectory();
								if(dir != null) {
									File f = new File(dir.getAbsolutePath()+"/Simeji/simeji_preferences.txt");
									if(f!=null && f.exists()){
										f.delete();
									}
								} else {
									// no external storage: the dialog stays open
									return;
								}
							} catch (Exception e) {
								// Any exception from the load or from the file cleanup after it
								// ends up here, and the dialog is still dismissed afterwards.
								Util.showToast(c, R.string.simeji_settings_i_error);
							}
						}else if(mExport.isChecked()) {
							try {
								SimejiPreference.saveAllPreferences(path);
								Util.showToast(c, R.string.simeji_settings_o_finished);
							} catch (Exception e) {
								Util.showToast(c, R.string.simeji_settings_o_error);
							}
						} else {
							Util.showToast(c, R.string.setting_error);
						}
						break;
					}
				}
				dismiss();
			}
		}
	};
	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.setting_base_settings_io_import:
				case R.id.setting_base_settings_io_import_cb:
					// A check box toggles itself before its click listener runs, so tapping an
					// already checked box would clear it; forcing true here keeps it checked.
					mImport.setChecked(true);mExport.setChecked(false);
					break;
				case R.id.setting_base_settings_io_export:
				case R.id.setting_base_settings_io_export_cb:
					mImport.setChecked(false);mExport.setChecked(true);
					break;
			}
			// The run button is enabled by the first selection and stays enabled after that.
			if(!mExec.isEnabled()){
				mExec.setEnabled(true);
			}
		}
	};
}
