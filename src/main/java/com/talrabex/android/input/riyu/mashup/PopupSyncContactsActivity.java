/*
 * Starts a fixed external contacts loader activity and imports the contacts it returns into the
 * input engine's contact dictionary. The loader's result string is parsed as a JSON array on a
 * background thread. The entries are filtered for usable names and readings, and the ones kept go
 * to the native engine in a single call. The worker reports back through eventHandler, which saves
 * the counts and import time, shows a toast and finishes. A launch failure, a cancelled or empty
 * result, a parse error or an empty filtered list all end in the failure toast.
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
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.util.ArrayList;
import java.util.List;

import jp.obdanor.ime.engine.BaiduImeEngineJni;
import jp.obdanor.ime.engine.ContactTerm;

import org.json.JSONArray;
import org.json.JSONException;

public class PopupSyncContactsActivity extends Activity {
	/**
	 * Request code for the loader activity; onActivityResult ignores results with any other code.
	 */
	private static final int REQUEST_KEY = 1090;
	public static final String KEY_RESULT = "key_result";	
	private static final String KEY_LAST_IMPORT_CONTACTS_TIME = "key_last_import_contacts_time";

    public static final String KEY_INVISIBLE = "key_invisible" ;
    private static final int MSG_FINISH_IMPORT = 101 ;
    private static final int MSG_FAIL_IMPORT = 102 ;
	public static final int SUPPORT_SYNC_CONTACTS_MINI_VERSION = 3;


    /**
     * Bound to the main looper, so toasts and finish() run on the UI thread even though the worker
     * thread sends most messages. For MSG_FINISH_IMPORT, arg1 is the number of parsed contacts and
     * arg2 the number imported.
     */
    private Handler eventHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_FINISH_IMPORT:
                    // The toast reports arg2, the imported count: 10 parsed with 2 rejected shows
                    // 8.
                    finishImport(msg.arg2);
                    SimejiPreference.save(PopupSyncContactsActivity.this, "key_sync_contacts_item_count", msg.arg1);
                    SimejiPreference.save(PopupSyncContactsActivity.this, "key_sync_contacts_full_item_count", msg.arg2);
                    finish();
                    break;
                case MSG_FAIL_IMPORT:
                    Toast.makeText(PopupSyncContactsActivity.this, getString(R.string.sync_contacts_failure_tip), Toast.LENGTH_LONG).show();
                    finish();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

	public static Intent newIntent(final Context context) {
		return new Intent(context.getApplicationContext(), PopupSyncContactsActivity.class);
	}
	
	@Override
	 protected void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);
		 // Any exception while launching the loader, such as the package not being installed, is
		 // turned into the failure message instead of escaping onCreate.
		 try {
	        Intent intent = new Intent();
	        intent.setClassName("jp.simeji.mushroom.contactpicker", "jp.simeji.mushroom.contactpicker.ContactsLoaderActivity");
	        startActivityForResult(intent, REQUEST_KEY);
		 } catch (Exception e) {
	        eventHandler.obtainMessage(MSG_FAIL_IMPORT).sendToTarget();
		 }
	 }
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_KEY) {
			if (resultCode == RESULT_OK) {
				final String resultData = data != null ? data.getStringExtra(KEY_RESULT) : null;
				if (resultData == null || resultData.length() == 0) {
                    eventHandler.obtainMessage(MSG_FAIL_IMPORT).sendToTarget();
				} else {
					// Parsing and the native import run off the UI thread; their outcome reaches
					// the UI only through eventHandler messages.
					Thread thread = new Thread(new Runnable() {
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
                                     for(int i = 0; i < size; i++) {
                                    	 ContactItem item = items.get(i);
                                    	 // Drops a contact that has no written name, or no reading
                                    	 // at all. It also drops one whose name and reading sit in
                                    	 // opposite fields: family name only with a given reading
                                    	 // only, or given name only with a family reading only.
                                    	 // For example, family "A" with family reading "a" is
                                    	 // kept, but family "A" with only a given reading is
                                    	 // dropped.
                                    	 if ((TextUtils.isEmpty(item.getFamilyName()) && TextUtils.isEmpty(item.getGivenName())) ||
                                    		 (TextUtils.isEmpty(item.getPhoneticFamilyName()) && TextUtils.isEmpty(item.getPhoneticGivenName())) ||
                                    		 (!TextUtils.isEmpty(item.getFamilyName()) && TextUtils.isEmpty(item.getGivenName()) &&
                                    				 TextUtils.isEmpty(item.getPhoneticFamilyName()) && !TextUtils.isEmpty(item.getPhoneticGivenName())) ||
                                    		 (TextUtils.isEmpty(item.getFamilyName()) && !TextUtils.isEmpty(item.getGivenName()) &&
                                    				 !TextUtils.isEmpty(item.getPhoneticFamilyName()) && TextUtils.isEmpty(item.getPhoneticGivenName()))
                                    		 ) {} else {
                                                 suceess.add(item);
                                    	 }
                                     }
                                     if (suceess.size() > 0) {
                                         importData(suceess);
                                         // arg1 carries the count of all parsed entries and arg2
                                         // the count of accepted ones.
                                         eventHandler.obtainMessage(MSG_FINISH_IMPORT,
                                                 size, suceess.size()).sendToTarget();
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
                	});
                	thread.start();
				}
			} else {
                eventHandler.obtainMessage(MSG_FAIL_IMPORT).sendToTarget();
			}
			
		}
	}

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

    /**
     * Saves the current time as the last import time, then shows the success toast with the
     * imported count formatted into it.
     */
    public void finishImport(int arg) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong(KEY_LAST_IMPORT_CONTACTS_TIME, System.currentTimeMillis()).commit();
        Toast.makeText(this, getString(R.string.sync_contacts_success_tip, arg), Toast.LENGTH_LONG).show();
    }

    /**
     * Copies each contact's non-null names and readings onto a new ContactTerm, leaving null
     * fields at the term's defaults. The whole array then goes to the engine in one native call,
     * on the caller's thread.
     */
    public static void importData(List<ContactItem> items) {
    	int size = items.size();
        ContactTerm[] terms = new ContactTerm[size];
        for(int i = 0; i < size; i++) {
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
}
