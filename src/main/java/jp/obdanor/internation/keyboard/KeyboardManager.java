/*
 * Process-wide singleton that tracks which package supplies the English keyboard layout: the
 * built-in default package or an installed extension package. The choice is saved under the
 * preference key key_language_package_name and mirrored in mCurLanPackageName. initLanguage
 * attaches the input-method parent, which is later used for preferences, install checks and
 * CHANGE_KEYBOARD events. Install and removal broadcasts call useExtApkLanguage and
 * unUseExtApkLanguage, and getCurSimejiKeyboard and getCurShiftKeyboard build keyboards from the
 * current package's xml resources through KeyboardType.
 */
package jp.obdanor.internation.keyboard;

import android.content.Context;
import android.content.pm.PackageManager;

import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.List;

import jp.obdanor.simeji.keyboard.SimejiKeyboard;
import jp.co.cymera.openwnn.OpenWnn;
import jp.co.cymera.openwnn.OpenWnnEvent;

public class KeyboardManager {
	public static final String KEYBOARD_QWERTY = "keyboad_qwerty";
	public static final String KEYBOARD_LAND_QWERTY = "keyboard_land_qwerty";

	public static int language = 0;
	public static boolean IsShiftOn = false;
	public static List<KeyboardType> keyboardTypeList = null;
    private static final KeyboardManager instance = new KeyboardManager();
    
    
    /**
     * Stays null until initLanguage runs; until then no keyboard-change event is sent, and
     * refreshLanguage and refreshChangeEnLanguage, which use it as their Context, require
     * initLanguage first.
     */
    private OpenWnn mWnn = null;
    /**
     * Changed only through setEnMode; it decides whether a language change sends CHANGE_KEYBOARD
     * right away.
     */
    private boolean mEnMode = false;
    /**
     * Starts as the built-in package name; any other value means an extension package is selected.
     */
    private String mCurLanPackageName = "com.talrabex.android.input.riyu";
    
    /**
     * Held by the background thread in init while it assigns keyboardTypeList.
     */
    Object mLock = new Object();

    public static synchronized KeyboardManager getInstance() {
    	return instance;
    }
    
    
    private KeyboardManager() { 
    }
    
    public void initLanguage(OpenWnn parent) 
    {
        mWnn = parent;
        // A saved extension package is adopted only if it is still installed; otherwise the saved
        // value is reset to the default so later starts do not retry a removed package, and
        // mCurLanPackageName keeps its current value.
        String curLanPackageName = SimejiPreference.getPreference(mWnn, "key_language_package_name", "com.talrabex.android.input.riyu");
        if (!curLanPackageName.equalsIgnoreCase("com.talrabex.android.input.riyu"))
        {
        	if (isPackageInstalled(mWnn, curLanPackageName))
        	{
        		mCurLanPackageName = curLanPackageName;
        	}
        	else
        	{
        		SimejiPreference.save(mWnn, "key_language_package_name", "com.talrabex.android.input.riyu");
        	}
        }
    }
    
	public void useExtApkLanguage(Context context, String packageName) 
	{
		// A package without a language string or portrait QWERTY layout is ignored entirely,
		// leaving both the saved value and mCurLanPackageName unchanged.
		KeyboardType keyboardType = new KeyboardType(context, packageName);
    	if(keyboardType.isValid())
    	{
    		SimejiPreference.save(context, "key_language_package_name", packageName);
	        UserLog.setStatue(UserLog.STATUS_EX_ENGLISH, 1);
	        mCurLanPackageName = packageName;
	        
	        // 场外词库在OpenWnn已经在跑英文键盘状态，notify有效
	        if (mWnn != null && mEnMode)
	        {
	        	mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CHANGE_KEYBOARD));
	        }
    	}
	}
	
	public void unUseExtApkLanguage(Context context, String packageName)
	{
		// Compares against the saved value, ignoring case, so removing a package that is not the
		// current choice changes nothing.
		String curLanPackageName = SimejiPreference.getPreference(context, "key_language_package_name", "com.talrabex.android.input.riyu");
        if (curLanPackageName.equalsIgnoreCase(packageName))
        {
        	SimejiPreference.save(context, "key_language_package_name", "com.talrabex.android.input.riyu");
        	UserLog.setStatue(UserLog.STATUS_EX_ENGLISH, 0);
	        mCurLanPackageName = "com.talrabex.android.input.riyu";
	        
	        // 场外词库在OpenWnn已经在跑英文键盘状态，notify有效
	        if (mWnn != null && mEnMode)
	        {
	        	mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CHANGE_KEYBOARD));
	        }
        }
	}
	
	public void refreshLanguage()
	{
		// Resets to the default whenever the current extension package is no longer installed,
		// regardless of mode, and sends no event.
		if (!mCurLanPackageName.equalsIgnoreCase("com.talrabex.android.input.riyu") 
				&& !isPackageInstalled(mWnn, mCurLanPackageName))
		{
			SimejiPreference.save(mWnn, "key_language_package_name", "com.talrabex.android.input.riyu");
        	mCurLanPackageName = "com.talrabex.android.input.riyu";
		}
	}
	
	// 英文模式下，当前语言属于插件语言并且被删除了，则恢复默认语言并通知
	public void refreshChangeEnLanguage()
	{
		// Same reset as refreshLanguage, but it applies only in English mode and then sends
		// CHANGE_KEYBOARD so the visible keyboard is rebuilt.
		if (mEnMode
				&& !mCurLanPackageName.equalsIgnoreCase("com.talrabex.android.input.riyu") 
				&& !isPackageInstalled(mWnn, mCurLanPackageName))
		{
			SimejiPreference.save(mWnn, "key_language_package_name", "com.talrabex.android.input.riyu");
        	mCurLanPackageName = "com.talrabex.android.input.riyu";
        	if (mWnn != null) {
        		mWnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CHANGE_KEYBOARD));
			}
		}
	}
	
	
	public boolean isExtEnMode()
	{
		return isExtApkLanguage() && mEnMode;
	}

	public boolean isExtApkLanguage()
	{
		return !mCurLanPackageName.equals("com.talrabex.android.input.riyu");
	}
	
	public void setEnMode(boolean isEnMode)
	{
		mEnMode = isEnMode;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed; that
	 * exception is caught and leaves the result false.
	 */
	public boolean isPackageInstalled(Context context, String packagename){
		PackageManager pm = context.getPackageManager();
		boolean result = false;
		try {
			pm.getPackageInfo(packagename,PackageManager.GET_ACTIVITIES);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
		}			
		return result;
	}	
	
    /**
     * The scan walks the installed apps and opens each matching package's resources, so it runs on
     * a new thread; keyboardTypeList stays null until that thread assigns it, and each later call
     * replaces the list.
     */
    public void init(final Context context){
    	Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				synchronized(mLock){
					keyboardTypeList  = ApkResManager.getLanguagePluginPackageNames(context);
				}
			}
    	});
    	thread.start();
    }

	  
    public String getCurLanPackageName(){
    	return mCurLanPackageName;
    }
    
    public void setCurLanPackageName(String pn){
    	mCurLanPackageName = pn;
    }
	  
    
    int mKeyboardResId;
    /**
     * Loads the named xml layout from the extension package's own resources; it returns 0 when the
     * name is not found or when the package context cannot be created.
     */
    int getKeyboardResId(Context context,KeyboardType type,boolean bPortrait)
    {
    	int ResId = 0;
    	try {
			Context extContext = context.createPackageContext(type.PackageName, Context.CONTEXT_IGNORE_SECURITY);
			if ( bPortrait ){
				ResId = extContext.getResources().getIdentifier(KEYBOARD_QWERTY, "xml", type.PackageName);
			} else {
				ResId = extContext.getResources().getIdentifier(KEYBOARD_LAND_QWERTY, "xml", type.PackageName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		return ResId;
    }
    
    SimejiKeyboard getSimejiKeyboard(Context context,KeyboardType type,boolean bPortrait){
    	// A resource id of 0 means the layout is missing, and the method then returns null, so
    	// callers must handle null.
    	int ResId = type.getKeyboardResId(bPortrait);
	  
    	SimejiKeyboard keyboard = null;
    	if ( ResId != 0){
    		keyboard = new SimejiKeyboard(context,type.PackageName,ResId, bPortrait,0);
    	}
		return keyboard;
    }
    
    public SimejiKeyboard getCurShiftKeyboard(Context context,boolean bPortrait, int shiftmod){
    	// A new KeyboardType is built on each call, so the lookup always uses the current package;
    	// a shiftmod of 0 gives the normal layout and any other value gives the shift layout.
    	KeyboardType type = new KeyboardType(context, mCurLanPackageName);
    	int ResId = type.getShiftKeyBoardResId(shiftmod, bPortrait);	  
    	SimejiKeyboard keyboard = null;
    	if ( ResId != 0){
    		keyboard = new SimejiKeyboard(context, mCurLanPackageName, ResId, bPortrait, 0);
    	}
    	return keyboard;
    }
    
	public SimejiKeyboard getCurSimejiKeyboard(Context context,boolean bPortrait)
	{
		KeyboardType type  = new KeyboardType(context, mCurLanPackageName);
		return getSimejiKeyboard(context,type,bPortrait);
	}

}
