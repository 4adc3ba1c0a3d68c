/*
 * Scans the installed applications (the GET_UNINSTALLED_PACKAGES flag is passed too) and returns a
 * KeyboardType for each package whose name starts with the extension-keyboard prefix and that
 * passes KeyboardType.isValid, meaning it exposes a non-empty "language" string and a portrait
 * QWERTY xml layout.
 */
package jp.obdanor.internation.keyboard;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class ApkResManager {
	public static final List<KeyboardType> getLanguagePluginPackageNames(Context context)
	{
		List<KeyboardType> LanPackages = new ArrayList<KeyboardType>();
		List<ApplicationInfo> listAppcations = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		for(ApplicationInfo app : listAppcations){	
			if(app.packageName.startsWith("jp.simeji.extkeyboard"))
			{
				KeyboardType keyboardType = new KeyboardType(context, app.packageName);
				if ( keyboardType.isValid() ){
					LanPackages.add( keyboardType );
				}
			}
		}
		// An empty list comes back when no package matches or none is valid; it is never null.
		return LanPackages;
	}
 
}
