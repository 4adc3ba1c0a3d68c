/*
 * Wraps one package name and looks up resources by name in that package: a "language" string and
 * xml keyboard layouts for portrait or landscape, normal or shift. Resources come from a package
 * context created with CONTEXT_IGNORE_SECURITY and are cached in res after the first success. If
 * no package context can be created, lookups run against the caller's own resources, still
 * searching under this package name.
 */
package jp.obdanor.internation.keyboard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class KeyboardType {
	
	public static final String KEYBOARD_QWERTY = "keyboard_qwerty";
	public static final String KEYBOARD_LAND_QWERTY = "keyboard_land_qwerty";
	public static final String KEYBOARD_SHIFT = "keyboard_shift";
	public static final String KEYBOARD_LAND_SHIFT = "keyboard_land_shift";

	
	public String PackageName;
	public String LanguageName ="";
	private Resources res = null;
	private Context mContext = null;


	KeyboardType(Context context,String pn)
	{
		mContext = context;
		PackageName = pn;
	}
	
	public boolean isValid()
	{
		// Only the language string and the portrait QWERTY layout are checked; landscape and shift
		// ids can still be 0 for a valid package.
		return (getLanguageName().length() !=0) && (getKeyboardResId() != 0 );
	}
	
	public String getLanguageName()
	{
		String languageName = "";
		int strId = getExtResources().getIdentifier("language", "string", PackageName);
		if (strId != 0)
		{
			languageName = getExtResources().getString(strId);
		}
		return languageName;
	}

	int getKeyboardResId() 
	{
		return getExtResources().getIdentifier(KeyboardType.KEYBOARD_QWERTY,"xml", PackageName);
	}
	
	int getKeyboardLandResId() 
	{
		return getExtResources().getIdentifier(KeyboardType.KEYBOARD_LAND_QWERTY,"xml", PackageName);
	}
	
	int getKeyboardResId(boolean bPortrait) 
	{
		return bPortrait ?  getKeyboardResId() : getKeyboardLandResId();
	}
	
	int getShiftKeyBoardResId(int shiftmod, boolean orientationPortrait)
	{
		// A shiftmod of 0 gives the normal layout for the orientation; any other value, such as 1
		// or 2, gives the shift layout.
		if ( shiftmod == 0){
			return getKeyboardResId(orientationPortrait);
		} else {
			if (orientationPortrait)
			{
				return getExtResources().getIdentifier(KeyboardType.KEYBOARD_SHIFT, "xml", PackageName);
			} else {
				return getExtResources().getIdentifier(KeyboardType.KEYBOARD_LAND_SHIFT, "xml", PackageName);
			}
		}
	}
	
	Context getExtContext(Context context)
	{
		Context ExtContext = null;				
		try {
				ExtContext = context.createPackageContext(PackageName,
							Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			ExtContext = null;
			e.printStackTrace();
		}
		return ExtContext;
	}
	
	Resources getExtResources()
	{
		// The fallback resources are not cached, so every call tries again to create the package
		// context until it succeeds.
		if ( res == null){
			Context extContext = getExtContext(mContext);
			if (extContext == null) {
				return mContext.getResources();
			}
			res = extContext.getResources();
		}
		return res;
	}

}
