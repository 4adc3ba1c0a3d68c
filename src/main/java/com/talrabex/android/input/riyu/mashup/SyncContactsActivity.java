/*
 * Imports phone contacts into the input engine's contact dictionary and shows when that last
 * happened. The import button launches an external contact picker for a result, and
 * onActivityResult parses the returned JSON array on a worker thread, filters the entries, hands
 * them to importData and reports through eventHandler. On the main thread the handler stores the
 * counts, and finishImport writes the import time, which the registered preference listener picks
 * up to refresh the date label.
 */
package com.talrabex.android.input.riyu.mashup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.obdanor.ime.engine.BaiduImeEngineJni;
import jp.obdanor.ime.engine.ContactTerm;

import org.json.JSONArray;
import org.json.JSONException;

public class SyncContactsActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener,
		View.OnClickListener {
	public static final String KEY_INVISIBLE = "key_invisible";
	public static final int SUPPORT_SYNC_CONTACTS_MINI_VERSION = 3;
	public static final String KEY_LAST_IMPORT_CONTACTS_TIME = "key_last_import_contacts_time";
	public static final String KEY_SYNC_CONTACTS_ITEM_COUNT = "key_sync_contacts_item_count";
	public static final String KEY_SYNC_CONTACTS_FULL_ITEM_COUNT = "key_sync_contacts_full_item_count";
	public static final String KEY_RESULT = "key_result";
	private TextView timeTextView;
	private View importButton;
	private SharedPreferences preferences;
	private static final int MSG_FINISH_IMPORT = 101;
	private static final int MSG_FAIL_IMPORT = 102;
	/**
	 * Bound to the main looper, so messages from the worker thread update views, toasts and
	 * preferences on the UI thread. For a finished import arg1 is the number of parsed items and
	 * arg2 the number accepted, so parsing 10 and keeping 7 stores both counts and shows 7.
	 */
	private Handler eventHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_FINISH_IMPORT:
					SimejiPreference.save(SyncContactsActivity.this, KEY_SYNC_CONTACTS_ITEM_COUNT, msg.arg1);
					SimejiPreference.save(SyncContactsActivity.this, KEY_SYNC_CONTACTS_FULL_ITEM_COUNT, msg.arg2);
					finishImport(msg.arg2);
					break;
				case MSG_FAIL_IMPORT:
					Toast.makeText(SyncContactsActivity.this, getString(R.string.sync_contacts_failure_tip),
							Toast.LENGTH_LONG).show();
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};

	public static Intent newIntent(Context context) {
		return new Intent(context.getApplicationContext(), SyncContactsActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_contacts);
		initTop();
		timeTextView = (TextView) findViewById(R.id.time);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// -1 marks that no import has happened yet and leaves the label blank.
		long time = preferences.getLong(KEY_LAST_IMPORT_CONTACTS_TIME, -1);
		// Registered here and unregistered in onDestroy, so the label updates while the screen is
		// open.
		preferences.registerOnSharedPreferenceChangeListener(this);
		initTime(time);
		importButton = findViewById(R.id.import_button);
		importButton.setOnClickListener(this);
	}

	private static final int REQUEST_KEY = 1090;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, a missing result or an empty string all end in the failure toast.
		if (requestCode == REQUEST_KEY) {
			if (resultCode == RESULT_OK) {
				final String resultData = data.getStringExtra(KEY_RESULT);
				if (resultData != null && resultData.length() != 0) {
					// Parsing and the dictionary write run off the main thread; only the handler
					// message returns to it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							JSONArray jsonArray = null;
							try {
								jsonArray = new JSONArray(resultData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (jsonArray != null) {
								List<ContactItem> items = ContactItem.fromJsonArray(jsonArray);
								if (items.size() > 0) {
									int size = items.size();
									List<ContactItem> suceess = new ArrayList<ContactItem>();
									for (int i = 0; i < size; i++) {
										ContactItem item = items.get(i);
										// An entry needs at least one written name and at least
										// one reading.
										if ((!TextUtils.isEmpty(item.getFamilyName()) || !TextUtils.isEmpty(item
												.getGivenName()))
												&& (!TextUtils.isEmpty(item.getPhoneticFamilyName()) || !TextUtils
														.isEmpty(item.getPhoneticGivenName()))) {
											// Entries whose only written name and only reading are
											// opposite halves are skipped, such as a family name
											// that has only a given-name reading.
											if ((!TextUtils.isEmpty(item.getFamilyName()) && TextUtils.isEmpty(item
													.getGivenName()))
													&& (TextUtils.isEmpty(item.getPhoneticFamilyName()) && !TextUtils
															.isEmpty(item.getPhoneticGivenName()))) {
												continue;
											} else if ((TextUtils.isEmpty(item.getFamilyName()) && !TextUtils
													.isEmpty(item.getGivenName()))
													&& (!TextUtils.isEmpty(item.getPhoneticFamilyName()) && TextUtils
															.isEmpty(item.getPhoneticGivenName()))) {
												continue;
											} else {
												suceess.add(item);
											}
										}

									}
									// Failure is reported when nothing passes the filter, even if
									// the picker returned entries.
									if (suceess.size() > 0) {
										importData(suceess);
										eventHandler.obtainMessage(MSG_FINISH_IMPORT, size, suceess.size())
												.sendToTarget();
									} else {
										eventHandler.obtainMessage(MSG_FAIL_IMPORT).sendToTarget();
									}
								} else {
									eventHandler.obtainMessage(MSG_FAIL_IMPORT).sendToTarget();
								}
							} else {
								eventHandler.obtainMessage(MSG_FAIL_IMPORT).sendToTarget();
							}
						}
					}).start();
				} else {
					eventHandler.obtainMessage(MSG_FAIL_IMPORT).sendToTarget();
				}
			} else {
				eventHandler.obtainMessage(MSG_FAIL_IMPORT).sendToTarget();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	private void initTime(long time) {
		if (time == -1) {
			timeTextView.setText("");
		} else {
			timeTextView.setText(conver2timeString(time));
		}
	}

	/**
	 * Committing the new time fires onSharedPreferenceChanged, which redraws the date label; arg
	 * is the accepted count shown in the toast.
	 */
	public void finishImport(int arg) {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putLong(KEY_LAST_IMPORT_CONTACTS_TIME, System.currentTimeMillis()).commit();
		Toast.makeText(this, getString(R.string.sync_contacts_success_tip, arg), Toast.LENGTH_LONG).show();
	}

	protected void initTop() {
		View v = findViewById(R.id.setting_title_left);
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
	}

	/**
	 * Formats in the default time zone as year, month and day separated by slashes.
	 */
	private String conver2timeString(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String date = sdf.format(new Date(time));
		return "" + date;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.import_button:
			// If the picker activity cannot be started, the exception is ignored, so the click
			// does nothing and the counter is not incremented.
			try {
				Intent intent = new Intent();
				intent.setClassName("jp.simeji.mushroom.contactpicker",
						"jp.simeji.mushroom.contactpicker.ContactsLoaderActivity");
				startActivityForResult(intent, REQUEST_KEY);
				UserLog.addCount(UserLog.INDEX_SYNC_CONTACTS_IMPORT_CLICKED);
			} catch (Exception e) {
			}
			break;
		}
	}

	/**
	 * Builds one ContactTerm per item in list order, leaving any null name or reading at the
	 * term's default, and passes the whole array to the engine in one call. It is called from the
	 * worker thread in onActivityResult.
	 */
	public static void importData(List<ContactItem> items) {
		ContactTerm[] terms = new ContactTerm[items.size()];
		int size = terms.length;
		for (int i = 0; i < size; i++) {
			ContactTerm term = new ContactTerm();
			ContactItem item = items.get(i);
			if (item.getGivenName() != null) {
				term.given_name_word = item.getGivenName();
			}
			if (item.getFamilyName() != null) {
				term.family_name_word = item.getFamilyName();
			}
			if (item.getPhoneticGivenName() != null) {
				term.given_name_reading = item.getPhoneticGivenName();
			}
			if (item.getPhoneticFamilyName() != null) {
				term.family_name_reading = item.getPhoneticFamilyName();
			}
			terms[i] = term;
		}
		BaiduImeEngineJni.ContactDictAddArray(terms);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the import-time key changes the label.
		if (key.equals(KEY_LAST_IMPORT_CONTACTS_TIME)) {
			initTime(sharedPreferences.getLong(key, -1));
		}
	}

}
