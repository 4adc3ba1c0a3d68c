/*
 * Stores login tokens and user data in one shared preference file opened in multi-process mode.
 * Two key families exist: global keys TOKEN and USER_INFO, and per-connector keys formed by
 * prefixing the connector name, so a connector named Server uses ServerTOKEN and ServerUSER_INFO.
 * Users are stored as JSON via fastjson, and each write is committed synchronously. Global token
 * and user reads fetch the preference file again from the context instead of the cached instance.
 */
package com.baidu.passport.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.baidu.passport.connector.IConnector;
import com.baidu.passport.entity.User;

public class PreferencesHelper {

	private Context context;

	private static final String NAME = "PASSPORT";
	public static final String USER_INFO = "USER_INFO";
	private static final String TOKEN = "TOKEN";
	
	private SharedPreferences preferences;
	
	

	public PreferencesHelper(Context context) {
		// Holding the application context lets the helper outlive the activity or view that
		// created it.
		this.context = context.getApplicationContext();
		preferences = context.getApplicationContext()
				.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
	}

	public SharedPreferences getPreferences(){
		return preferences;
	}

	public void saveToken(String token) {
	    preferences.edit().putString(TOKEN, token).commit();
	}

	public String getToken() {
		return context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS).getString(TOKEN, null);
	}

	public void removeToken() {
		preferences.edit().remove(TOKEN).commit();
	}

	public void saveToken(IConnector connect) {
	    // Stores the connector's current access token under its own prefixed key, leaving the
	    // global TOKEN untouched.
	    preferences.edit().putString(connect.getName()+TOKEN, connect.getAccessToken()).commit();
	}

    public String getToken(IConnector connect) {
        return context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS).getString(connect.getName()+TOKEN, null);
    }

	public void removeToken(IConnector connector) {
	    preferences.edit().remove(connector.getName()+TOKEN).commit();
	}
	
	public void saveUserInfo(IConnector connector){
	    // Serializes whatever the connector's getUserInfo returns, under the connector-prefixed
	    // key.
	    String str = JSON.toJSONString(connector.getUserInfo(null));
	    preferences.edit().putString(connector.getName()+USER_INFO, str).commit();
	}

	public User getUserInfo(IConnector connector){
		String str = preferences.getString(connector.getName()+USER_INFO, null);
		User data = null;
		if(str != null){
			try{
				// Unparseable JSON prints its stack trace and yields null, the same result as a
				// missing entry.
				data = JSON.parseObject(str, User.class);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return data;
	}
    
	public void removeUserInfo(IConnector connector){
        preferences.edit().remove(connector.getName()+USER_INFO).commit();
    }

	public void saveUserInfo(User user){
	    String str = JSON.toJSONString(user);
	    preferences.edit().putString(USER_INFO, str).commit();
	}

	public User getUserInfo(){
		// Reads the global entry written by saveUserInfo(User); per-connector entries are not
		// consulted.
		String str = context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS).getString(USER_INFO, null);
		User data = null;
		if(str != null){
			try{
				data = JSON.parseObject(str, User.class);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return data;
	}
    
	public void removeUserInfo(){
        preferences.edit().remove(USER_INFO).commit();
    }

	public void unregisterOnSharedPreferenceChangeListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		preferences.unregisterOnSharedPreferenceChangeListener(listener);
	}

	public void registerOnSharedPreferenceChangeListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		preferences.registerOnSharedPreferenceChangeListener(listener);
	}
}
