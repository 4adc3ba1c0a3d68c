/*
 * Actions on the app for a held Context: reporting its version name, opening the uninstall screen
 * for a fixed package, and opening input method settings.
 */
package com.talrabex.android.input.riyu.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class SimejiJSAction {

  private Context mContext;

  public SimejiJSAction(Context con) {
    mContext = con;
    
  }

  public SimejiJSAction(Activity con) {
    mContext = con;
  }

  public String version() {
    return version(mContext);
  }
  
  /**
   * Falls back to the literal "3.9.*" when the package lookup fails.
   */
  public static String version(Context context) {
    String version = null;
    try {
      PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      version = pinfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      version = "3.9.*";
    }
    return version;
  }

  public void uninstall() {
    String pack = "com.example.android.input.riyu";
    Uri packageUri = Uri.parse("package:" + pack);
    Intent it = new Intent(Intent.ACTION_DELETE, packageUri);
    // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
    if (!(mContext instanceof Activity)) {
      it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    mContext.startActivity(it);
  }

  public void showSetting() {
    Intent it = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
    // If no activity answers the input-method settings action, falls back to the explicit language
    // settings component.
    if (mContext.getPackageManager().resolveActivity(it, PackageManager.MATCH_DEFAULT_ONLY) == null) {
        Intent tmp = new Intent(Intent.ACTION_MAIN);
        ComponentName cn  = new ComponentName("com.android.settings","com.android.settings.LanguageSettings");
        tmp.setComponent(cn);
        it = tmp;
    }
    try {
        // Only an Activity context starts the screen; with any other context nothing opens, and
        // launch errors are ignored.
        if (mContext instanceof Activity) {
            ((Activity)mContext).startActivityForResult(it, 0);
        }
    } catch (Exception e) {

    }
  }

}
