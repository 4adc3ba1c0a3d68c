/*
 * Reacts to package install and removal broadcasts by taking the package name from the intent data
 * and recording a UserLog count for each kind of package it recognises. For extension-keyboard
 * packages it also tells KeyboardManager to switch to the new language on install, or back to the
 * default on removal. Other packages are ignored.
 */
package jp.obdanor.internation.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrabex.android.input.riyu.util.UserLog;

public class ExtApkInstalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            String subPackageName = "package:";
            // The data string has the form "package:<name>", so skipping the 8 characters of the
            // scheme leaves the bare name, e.g. "package:a.b" gives "a.b".
            String packageName = intent.getDataString().substring(subPackageName.length());
            if (packageName.startsWith("jp.simeji.extkeyboard")) {
            	UserLog.addCount(UserLog.INSTALLED_EX_ENGLISH_KEYBOARD);
            	// The application context is passed because KeyboardType keeps the context it is
            	// given in mContext.
            	KeyboardManager.getInstance().useExtApkLanguage(context.getApplicationContext(), packageName);
            } else if (packageName.contains("jp.simeji.mushroom.contactpicker")) {
            	UserLog.addCount(UserLog.INDEX_EXT_INSTALL_CONTACT_PICKER);
            } else if (packageName.contains("jp.simeji.mushroom.recordinput")) {
            	UserLog.addCount(UserLog.INDEX_EXT_INSTALL_RECORD_INPUT);
            }
        }
        
        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
            String subPackageName = "package:";
            String packageName = intent.getDataString().substring(subPackageName.length());
            // Removal only reverts the language if the removed package is the one currently saved;
            // see unUseExtApkLanguage.
            if (packageName.startsWith("jp.simeji.extkeyboard")) {
            	UserLog.addCount(UserLog.UNINSTALLED_EX_ENGLISH_KEYBOARD);
            	KeyboardManager.getInstance().unUseExtApkLanguage(context.getApplicationContext(), packageName);
            } else if (packageName.contains("jp.simeji.mushroom.contactpicker")) {
            	UserLog.addCount(UserLog.INDEX_EXT_UNINSTALL_CONTACT_PICKER);
            }else if (packageName.contains("jp.simeji.mushroom.recordinput")) {
            	UserLog.addCount(UserLog.INDEX_EXT_UNINSTALL_RECORD_INPUT);
            }
            
        }
    }

}
