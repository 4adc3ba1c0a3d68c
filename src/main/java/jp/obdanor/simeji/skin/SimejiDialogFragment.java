/*
 * Base dialog fragment that logs each lifecycle step under the "SimejiFragment" tag and gives its
 * dialog a title-less custom theme; TAG_DIALOG and newInstance serve as its shared tag and
 * factory.
 */
package jp.obdanor.simeji.skin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;

public class SimejiDialogFragment extends DialogFragment {
	

	public static final String TAG_DIALOG = "simeji_dialog_fragment";
	
	/**
	 * Left for subclasses; nothing in this class assigns or reads it.
	 */
	protected CheckBox[] mRadios;
		
	public static SimejiDialogFragment newInstance(){
		
		return new SimejiDialogFragment();
	}
		
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logging.D("SimejiFragment", "DialogFragment onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logging.D("SimejiFragment", "DialogFragment onDetach");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logging.D("SimejiFragment", "DialogFragment onDestroy");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logging.D("SimejiFragment", "DialogFragment onCreate");
        
        // The style takes effect only when it is set before the dialog is created, which is why it
        // is set in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.Theme_SettingCustomDialog);
    }

}
