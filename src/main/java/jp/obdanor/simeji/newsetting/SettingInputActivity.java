/*
 * Shows the input settings screen built from the setting_input preference XML and keeps its
 * checkboxes in step with the default shared preferences. A change listener is registered in
 * onCreate and unregistered in onDestroy. While it is registered, it copies each changed boolean
 * key into the matching checkbox, and for a few keys it also notifies other components. Tapping
 * the IO entry opens DialogIO, and when that dialog closes seven checkboxes are re-read from
 * storage. Tapping the candidate size entry opens DialogCandidateSize.
 */
package jp.obdanor.simeji.newsetting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.framework.core.PlusManager;
import com.talrabex.android.input.riyu.framework.imp.plus.WikiPlus;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.egg.EggsData;
import jp.obdanor.simeji.redmark.RedMarkManager;

public class SettingInputActivity extends SimejiPreferenceActivity {
    private Preference mIo;
    private Preference mCandidateSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting);
        this.addPreferencesFromResource(R.xml.setting_input);

        getLayoutInflater();
        initTop(R.string.setting_input, R.drawable.setting_icon_keyassist26);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Registration here pairs with the unregister call in onDestroy, so the listener only
        // fires while this activity exists.
        if (preferences != null) {
            preferences.registerOnSharedPreferenceChangeListener(preferenceChagneListener);
        }

        // findPreference returns null when the key is missing from the XML, so setting_input must
        // declare setting_input_io or the next line throws.
        mIo = this.getPreferenceScreen().findPreference("setting_input_io");
        mIo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Dialog dialog = new DialogIO(SettingInputActivity.this);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Re-syncs the checkboxes once the dialog closes, in case stored values
                        // changed while it was open. The default passed to each getBoolean is what
                        // a checkbox shows when the key has never been stored, and these defaults
                        // match those in the change listener below. Every key here must name a
                        // CheckBoxPreference or the cast fails.
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SettingInputActivity.this.
                                getApplicationContext());
                        CheckBoxPreference cp = (CheckBoxPreference) findPreference("key_vibration");
                        cp.setChecked(sharedPref.getBoolean("key_vibration", false));
                        cp = (CheckBoxPreference) findPreference("popup_preview");
                        cp.setChecked(sharedPref.getBoolean("popup_preview", true));
                        cp = (CheckBoxPreference) findPreference("control_panel_kbd");
                        cp.setChecked(sharedPref.getBoolean("control_panel_kbd", false));
                        cp = (CheckBoxPreference) findPreference("single_candidates_line");
                        cp.setChecked(sharedPref.getBoolean("single_candidates_line", false));
                        cp = (CheckBoxPreference) findPreference("opt_fullscreen_land");
                        cp.setChecked(sharedPref.getBoolean("opt_fullscreen_land", true));
                        cp = (CheckBoxPreference) findPreference("katakana_key");
                        cp.setChecked(sharedPref.getBoolean("katakana_key", true));
                        cp = (CheckBoxPreference) findPreference("key_right_key_pick_status");
                        cp.setChecked(sharedPref.getBoolean("key_right_key_pick_status", true));
                    }
                });
                dialog.show();
                return true;
            }
        });

        // Same precondition as setting_input_io: if key_candidate_size is missing from the XML,
        // this is null and the next line throws.
        mCandidateSize = this.getPreferenceScreen().findPreference("key_candidate_size");
        mCandidateSize.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Dialog dialog = new DialogCandidateSize(SettingInputActivity.this);
                dialog.show();
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .unregisterOnSharedPreferenceChangeListener(preferenceChagneListener);
        super.onDestroy();
    }

    /**
     * Kept in a field rather than created inline at registration because SharedPreferences holds
     * change listeners by weak reference. The activity's own reference keeps it alive until
     * onDestroy unregisters it.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChagneListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {

            // Each key gets its own independent block, and a key matching none of them is ignored.
            // Writing constant.equals(key) stays safe if key is null.
            if ("key_vibration".equals(key)) {
                CheckBoxPreference cp = (CheckBoxPreference) findPreference("key_vibration");
                boolean checked = sharedPref.getBoolean(key, false);
                cp.setChecked(checked);
            }

            if ("popup_preview".equals(key)) {
                CheckBoxPreference cp = (CheckBoxPreference) findPreference("popup_preview");
                boolean checked = sharedPref.getBoolean(key, true);
                cp.setChecked(checked);
            }

            if ("control_panel_kbd".equals(key)) {
                CheckBoxPreference cp = (CheckBoxPreference) findPreference("control_panel_kbd");
                boolean checked = sharedPref.getBoolean(key, false);
                cp.setChecked(checked);
                // Besides syncing the checkbox, this key also asks RedMarkManager to refresh its
                // slide mark.
                RedMarkManager.getInstance().refreshSlideMark(getApplicationContext(),0);
            }

            if ("single_candidates_line".equals(key)) {
                CheckBoxPreference cp = (CheckBoxPreference) findPreference("single_candidates_line");
                boolean isSingleCandidatesMODE = sharedPref.getBoolean(key, false);
                cp.setChecked(isSingleCandidatesMODE);
            }

            if ("opt_fullscreen_land".equals(key)) {
                CheckBoxPreference cp = (CheckBoxPreference) findPreference("opt_fullscreen_land");
                boolean checked = sharedPref.getBoolean(key, true);
                cp.setChecked(checked);
            }

            if ("katakana_key".equals(key)) {
                CheckBoxPreference cp = (CheckBoxPreference) findPreference("katakana_key");
                boolean checked = sharedPref.getBoolean(key, true);
                cp.setChecked(checked);
            }

            if ("key_right_key_pick_status".equals(key)) {
                CheckBoxPreference cp = (CheckBoxPreference) findPreference("key_right_key_pick_status");
                boolean checked = sharedPref.getBoolean(key, true);
                cp.setChecked(checked);
            }

            // The eggs checkbox is synced only here, not in the dialog dismiss handler. After
            // syncing, EggsData is told to update its flag.
            if("opt_input_eggs".equals(key)){
                CheckBoxPreference cp = (CheckBoxPreference) findPreference("opt_input_eggs");
                boolean canPopupEggs = sharedPref.getBoolean(key, false);
                cp.setChecked(canPopupEggs);
                EggsData.getInstance().updateFlag();
            }

            if ("opt_input_wiki".equals(key)) {
                CheckBoxPreference cp = (CheckBoxPreference) findPreference("opt_input_wiki");
                boolean checked = sharedPref.getBoolean(key, false);
                cp.setChecked(checked);
                // Tells the wiki plus to refresh its data for the new setting.
                WikiPlus.getInstance(PlusManager.getInstance()).updateData();
                // Until key_has_agree_show_wiki is true, the new wiki value is also copied into
                // key_first_show_wiki. Once it is true, key_first_show_wiki is left as it is.
                if (!SimejiPreference.getBooleanPreference(PlusManager.getInstance().getContext(), "key_has_agree_show_wiki", false)) {
                    SimejiPreference.save(PlusManager.getInstance().getContext(), "key_first_show_wiki", sharedPref.getBoolean(key, false));
                }
            }

        }
    };
}
