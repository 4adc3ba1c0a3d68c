/*
 * Launches VoiceInputMushroomActivity for a result with an empty replace_key and a locale. The
 * locale comes from the starting intent's locale extra, or is Locale.JAPAN's string form when that
 * extra is absent. A non-empty replace_key in an OK result is saved to default shared preferences
 * and the result is set to OK. The activity finishes after every result.
 */
package com.talrabex.android.input.riyu.mashup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.talrabex.android.input.riyu.OpenWnnSimeji;

import java.util.Locale;

public class MushroomProxyVoiceInputActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent();
		// Locale.JAPAN.toString() gives the language_COUNTRY form, ja_JP.
		String locale = Locale.JAPAN.toString();
		if ( intent != null && intent.getStringExtra("locale") != null )
		{
			locale = intent.getStringExtra("locale");
		}
		
		startVoiceInput(locale);
	}
	
	public void startVoiceInput(String locale)
	{
    	Intent it = new Intent( "com.talrabex.android.simeji.ACTION_INPUT" );
        it.setClass( this, VoiceInputMushroomActivity.class );
        it.addCategory( "com.talrabex.android.simeji.VOICE" );
        // input value
        it.putExtra("replace_key", "");
        it.putExtra("locale", locale);
        // onActivityResult accepts a returned text only for this request code.
        startActivityForResult(it, OpenWnnSimeji.START_MASHROOM_REQUEST_CODE);
	}
	
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancel finishes without writing anything. RESULT_OK with an empty string finishes
        // without saving.
        if (resultCode == RESULT_OK) {
            if (requestCode == OpenWnnSimeji.START_MASHROOM_REQUEST_CODE) {
                if (data != null) {
                    final String replace = data.getStringExtra("replace_key");
                    if (replace != null && replace.length() > 0) {
                        saveData("replace_key", replace);
                        setResult(RESULT_OK);
                    }
                }
            }
            finish();
        } else {
            finish();
        }
    }
	
    private void saveData(String key, final String data) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, data);
        // commit() stores the text synchronously, before finish() runs.
        editor.commit();
    }
}
