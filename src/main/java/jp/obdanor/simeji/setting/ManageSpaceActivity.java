/*
 * Screen that lets the user clear chosen stored data or reset settings. The view shows four
 * options pre-checked from DEFAULT_CHECKED and hands back the checked flags when Clear is pressed;
 * each checked option is run and logged, a toast confirms if any ran, and the screen closes after
 * Clear or Cancel.
 */
package jp.obdanor.simeji.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.ime.engine.LearningDictionaryOperation;
import jp.obdanor.simeji.cloudinput.CloudInputCache;

public class ManageSpaceActivity extends Activity implements ManageSpaceView.ManageSpaceViewListener {
    /**
     * Positions in the flags array the view returns; they must follow the row order of the view's
     * list.
     */
    public static final int INDEX_CLEAR_CLOUD_CACHE = 0;
    public static final int INDEX_CLEAR_SKIN_CACHE = 1;
    public static final int INDEX_CLEAR_INPUT_HISTORY = 2;
    public static final int INDEX_RESET_SETTINGS = 3;
    private static final boolean[] DEFAULT_CHECKED = new boolean[]{
            true,
            true,
            false,
            false
    };
    private ManageSpaceView mManageSapceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_space_view);
        mManageSapceView = (ManageSpaceView) findViewById(R.id.manage_space_view);
        // The view toggles the array it is given in place, so a copy keeps the shared default
        // unchanged between openings.
        mManageSapceView.setChecked(DEFAULT_CHECKED.clone());
        mManageSapceView.setListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UserLog.addCount(301);
    }

    @Override
    public void onClearClick(boolean[] checks) {
        int count = 0;
        if (checks[INDEX_CLEAR_CLOUD_CACHE]) {
            CloudInputCache.getInstance(getApplicationContext()).clear();
            UserLog.addCount(302);
            count++;
        }
        if (checks[INDEX_CLEAR_SKIN_CACHE]) {
            UserLog.addCount(303);
            count++;
        }
        if (checks[INDEX_CLEAR_INPUT_HISTORY]) {
            LearningDictionaryOperation.clearLearn(this);
            UserLog.addCount(304);
            count++;
        }
        if (checks[INDEX_RESET_SETTINGS]) {
            SimejiDefaultSettings.resetDefault(this);
            UserLog.addCount(305);
            count++;
        }
        // Example: with the defaults the first two flags are set, count becomes 2 and the toast
        // shows; with none checked the screen closes silently.
        if (count > 0) {
            String success = getResources().getString(R.string.manage_space_clear_success);
            Toast.makeText(this, success, Toast.LENGTH_LONG).show();
        }
        finish();
    }

    @Override
    public void onCancelClick() {
        finish();
    }
}
