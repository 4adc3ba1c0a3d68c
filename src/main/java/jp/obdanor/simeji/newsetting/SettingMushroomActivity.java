/*
 * Shows the mushroom settings screen from its preference XML; tapping the app recommendation entry
 * asks RedMarkManager to refresh the slide mark.
 */
package jp.obdanor.simeji.newsetting;

import android.os.Bundle;
import android.preference.Preference;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.redmark.RedMarkManager;

public class SettingMushroomActivity extends SimejiPreferenceActivity {

    private Preference funinfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting_mushroom);
        addPreferencesFromResource(R.xml.setting_mushroom);
        initTop(R.string.preference_mushroom_menu, R.drawable.setting_icon_mushroom26);

        funinfo = getPreferenceScreen().findPreference("key_app_recommendation_feature");

        funinfo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                RedMarkManager.getInstance().refreshSlideMark(getApplicationContext(),0);
                // Returning false leaves the click unhandled, so the preference's own default
                // action still runs after the mark refresh.
                return false;
            }
        });
    }
}
