/*
 * Lets the user dictate text and returns it to the caller under the replace_key extra. onCreate
 * starts the platform speech recognizer, and onActivityResult either returns a single result at
 * once or shows a list to choose from; the chosen text is also stored in the default preferences
 * under the same key.
 */
package com.talrabex.android.input.riyu.mashup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.widget.ArrayAdapter;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.List;
import java.util.Locale;

public class VoiceInputMushroomActivity extends Activity {
	public static final String LOCALE = "locale";
	private static final int REQUEST_CODE = 110;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String locale = getIntent().getStringExtra(LOCALE);
		// Only Japanese and US English are passed on; a missing or other locale falls back to
		// Japan, so fr_FR becomes ja_JP.
		if (!Locale.JAPAN.toString().equals(locale) && !Locale.US.toString().equals(locale)) {
			locale = Locale.JAPAN.toString();
		}
		Intent it = new Intent();
		it.setAction("android.speech.action.RECOGNIZE_SPEECH");
		it.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
		it.putExtra("android.speech.extra.LANGUAGE",
				locale);
		startActivityForResult(it, REQUEST_CODE);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		// A failed recognition or a foreign request finishes without setting a result, so the
		// caller sees RESULT_CANCELED.
		if (data == null || resultCode != Activity.RESULT_OK || requestCode != REQUEST_CODE) {
			finish();
			return;
		}

		final List<String> res = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		if (res == null || res.size() == 0) {
			finish();
			return;
		}
		// A single hypothesis skips the picker and is returned at once.
		if (res.size() == 1) {
			Intent it = new Intent();
			final String replace = res.get(0);
			it.putExtra("replace_key", replace);
			saveData("replace_key", replace);
			setResult(Activity.RESULT_OK, it);
			finish();
			return;
		}

		AlertDialog.Builder d = new AlertDialog.Builder(this);
		d.setCancelable(true);

		ArrayAdapter<String> a = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, res);
		// Choosing an entry sets RESULT_OK, and the dismiss listener below then finishes the
		// activity.
		d.setAdapter(a, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent it = new Intent();
				final String replace = res.get(which);
				it.putExtra("replace_key", replace);
				saveData("replace_key", replace);
				setResult(Activity.RESULT_OK, it);
				UserLog.addCount(UserLog.INDEX_VOICEINPUT);
			}
		});

		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		AlertDialog ad = d.create();
		// Both a choice and a cancel dismiss the dialog, so this is the one place where the path
		// with several results finishes.
		ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		ad.show();
	}

	/**
	 * commit writes synchronously, before finish is called.
	 */
	private void saveData(String key, String data) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString(key, data);
		editor.commit();
	}
}
