/*
 * Applies and reads theme data from external theme packages. setSkin decodes portrait and
 * landscape PNG assets from a package and hands them to SimejiDesignJSAction. setTheme records a
 * package theme by id and broadcasts the change. Both write the multi-process
 * "share_process_theme" preferences, which saveIntAboutThemePref and getIntAboutThemePref also
 * use. The remaining helpers resolve colors, drawables and contexts by resource name, falling back
 * to a default when a name is unknown or loading runs out of memory.
 */
package jp.obdanor.simeji.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiDesignJSAction;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.obdanor.simeji.theme.ThemeManager;

public class SimejiThemeUtils {

	private static final String TAG = "SimejiThemeUtils";

	public static final String EXT_PACKAGENAME_PREF = "com.talrabex.android.input.riyu.";

	/**
	 * 从外部apk的assets中读取资源再设置为皮肤
	 * @param context
	 * @param pkgName
	 * @param port
	 * @param land
	 */
	public static void setSkin(Context context, String pkgName, String port, String land, int keytopColor) {
		// Packages outside this prefix are ignored with no effect at all, not even the keytop
		// color write below.
		if (!pkgName.startsWith(EXT_PACKAGENAME_PREF))
			return;
		
		Context ExtContext = null;
		try {
			// A missing package is logged and leaves ExtContext null, which ends the method below.
			ExtContext = context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		if (ExtContext == null)
			return;

		InputStream portIS = null;
		InputStream landIS = null;
		Bitmap portBmp = null;
		Bitmap landBmp = null;

		try {
			// Asset names are built from the arguments, e.g. port "blue" opens "blue_port.png". A
			// failed open leaves the stream null, so no bitmap is decoded and the method stops at
			// the bitmap check.
			portIS = ExtContext.getAssets().open(port + "_port.png");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		portBmp = BitmapFactory.decodeStream(portIS);
		IoUtils.closeStream(portIS);

		try {
			landIS = ExtContext.getAssets().open(land + "_land.png");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		landBmp = BitmapFactory.decodeStream(landIS);
		IoUtils.closeStream(landIS);
		
		// The keytop color is stored before the bitmap check, so it is saved even when an asset is
		// missing; zero means no color is written.
		if (keytopColor != 0) {
			SharedPreferences sp = context.getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR",Context.MODE_MULTI_PROCESS);
			sp.edit().putInt("keyboard_preview_keytop_color", keytopColor).commit();
		}
		
		if (portBmp == null || landBmp == null)
			return;
		
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			// Each bitmap is re-encoded to PNG in memory and passed on as a fresh stream; PNG is
			// lossless, so the quality value of 100 has no effect.
			portBmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
			is = new ByteArrayInputStream(bos.toByteArray());
			SimejiDesignJSAction.copyPort(context, is);
			is.close();
			bos.close();
			
			bos = new ByteArrayOutputStream();
			landBmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
			is = new ByteArrayInputStream(bos.toByteArray());
			SimejiDesignJSAction.copyLand(context, is);
			
			is.close();
			bos.close();

			// The refresh flag is set only after both copies return; any exception skips it and is
			// swallowed.
			SimejiPreference.setIsSkinRefresh(context, true);
		} catch (Exception ex) {

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (portBmp != null && !portBmp.isRecycled()) {
				portBmp.recycle();
				portBmp = null;
			}
			
			if (landBmp != null && !landBmp.isRecycled()) {
				landBmp.recycle();
				landBmp = null;
			}
		}
		// Runs after the try block whether or not the copy succeeded, resetting the theme type to
		// the DEFAULT ordinal with theme_from_type 1.
		SharedPreferences share = context.getApplicationContext()
				.getSharedPreferences("share_process_theme",
						Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = share.edit();
		edit.putInt("theme_preference",
				ThemeManager.THEME_TYPE.DEFAULT.ordinal());
		edit.putInt("theme_from_type", 1);
		edit.commit();
	}

	/**
	 * 设置外部主题
	 * @param context
	 * @param pkgName
	 * @param theme_name
	 * @param id
	 */
	public static void setTheme(Context context, String pkgName, String theme_name, int id, int keytopColor) {

		if (keytopColor != 0) {
			SharedPreferences sp = context.getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR",Context.MODE_MULTI_PROCESS);
			sp.edit().putInt("keyboard_preview_keytop_color", keytopColor).commit();
		}
		
		SimejiPreference.saveIntAboutThemePreference(context, "flick_pref_color_index", id);
		SimejiPreference.saveIntAboutThemePreference(context, "flick_pref_color_index_en", id);

		SharedPreferences share = context.getApplicationContext()
				.getSharedPreferences("share_process_theme",
						Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = share.edit();
		
		edit.putString("theme_preference_str", String.valueOf(id));
		edit.putInt("theme_preference",id);
		edit.putInt("theme_from_type",1);
		edit.putString("theme_extpackage", pkgName);
		edit.putString("theme_name", theme_name);
		// The flag key embeds the id as eight lowercase hex digits, e.g. id 255 gives
		// key_first_click_ext_theme_000000ff.
		edit.putBoolean("key_first_click_ext_theme_"+String.format("%08x", id), false);
		// commit writes synchronously, so these values are stored before the broadcast below is
		// sent.
		edit.commit();
		
		SimejiPreference.setIsSkinRefresh(context, true);
		// Receivers get the id, name, package and keytop color in a nested Bundle under
		// theme_bundle rather than as top-level extras.
		Intent intent = new Intent("simeji_automatic_filter_action_form_extbrapcast");
		Bundle bundle = new Bundle();
		bundle.putInt("theme_id", id);
		bundle.putString("theme_name", theme_name);
		bundle.putString("theme_extpackage", pkgName);
		bundle.putInt("BUNDLE_KEY_PREVIEW_KEYTOP_COLOR", keytopColor);
		intent.putExtra("theme_bundle", bundle);
		context.sendBroadcast(intent);
	}

	/**
	 * 获取外部ApplicationInfo
	 * @param pkgName
	 * @return
	 */
	public static ApplicationInfo getAppInfo(Context context, String pkgName) {
		ApplicationInfo extapk_appinfo = null;

		try {
			Context extapk_context = context.createPackageContext(pkgName,
					Context.CONTEXT_IGNORE_SECURITY);
			if (extapk_context == null) {
				return null;
			}
			// An unknown package yields null: createPackageContext signals it by throwing
			// NameNotFoundException, which is caught below.
			extapk_appinfo = extapk_context.getPackageManager()
					.getApplicationInfo(pkgName,
							PackageManager.GET_META_DATA);
			Log.d("SimejiThemeUtils", extapk_appinfo.toString());
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}

		return extapk_appinfo;
	}

	public static int getColorByResName(Context context, String packageName,
			String name) {
		// The -1 default is 0xFFFFFFFF as an ARGB int, so it cannot be told apart from a real
		// opaque white color.
		return getColorByResName(context, packageName, name, -1);
	}

	/**
	 * 加载外部主题包中的颜色资源
	 * @param context
	 * @param packageName
	 * @param name
	 * @param defaultColor
	 * @return
	 */
	public static int getColorByResName(Context context, String packageName,
			String name, int defaultColor) {
		int r = defaultColor;
		Resources resource = context.getResources();

		// The lookup runs against the Resources of the context passed in, with packageName only
		// qualifying the name; getIdentifier returns 0 for an unknown name, leaving the default in
		// place.
		int id = resource.getIdentifier(name, "color", packageName);

		if (0 != id) {
			try {
				r = resource.getColor(id);
			} catch (OutOfMemoryError e) {
				// An OutOfMemoryError while loading requests a garbage collection and returns the
				// default instead of propagating.
				System.gc();
			}
		}

		return r;
	}

	public static Drawable getDrawableByResName(Context context,
			String packageName, String name) {
		return getDrawableByResName(context, packageName, name, null);
	}

	/**
	 * 加载外部主题apk中的图片资源
	 * @param context
	 * @param packageName
	 * @param name
	 * @param defaultDrawable
	 * @return
	 */
	public static Drawable getDrawableByResName(Context context,
			String packageName, String name, Drawable defaultDrawable) {
		Drawable drawable = defaultDrawable;
		Resources resource = context.getResources();

		int id = resource.getIdentifier(name, "drawable", packageName);
		if (0 != id) {
			try {
				drawable = resource.getDrawable(id);
			} catch (OutOfMemoryError e) {
				System.gc();
			}
		}

		return drawable;
	}

	/**
	 * 加载外部drawable目录下的图
	 * @param context
	 * @param packageName
	 * @param name
	 * @return
	 */
	public static int getDrawableIdByResName(Context context,
			String packageName, String name) {
		Resources resource = context.getResources();

		int id = resource.getIdentifier(name, "drawable", packageName);
		// Returns 0 when the name is not found, so callers must check it before using it as an id.
		return id;
	}

	public static Drawable getDrawableById(Context context, int resId) {
		Drawable drawable = null;
		Resources resource = context.getResources();
		if (null == resource) {
			return drawable;
		}

		try {
			// Only OutOfMemoryError is caught here, yielding null; an invalid resId is not caught.
			drawable = resource.getDrawable(resId);
		} catch (OutOfMemoryError e) {
			System.gc();
		}

		return drawable;
	}

	public static Context getExtApkContext(Context context, String pkgName) {
		Context ExtContext = null;
		try {
			// Returns null for a null package name or on any failure, which is logged rather than
			// thrown.
			ExtContext = (pkgName == null) ? null : context
					.createPackageContext(pkgName,
							Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			Logging.E(e.toString());
		}
		return ExtContext;
	}

	public static void saveIntAboutThemePref(Context context, String key,
			int value) {
		SharedPreferences share = context.getApplicationContext()
				.getSharedPreferences("share_process_theme",
						Context.MODE_MULTI_PROCESS);
		share.edit().putInt(key, value).commit();
	}
	
	public static int getIntAboutThemePref(Context context, String key) {
		
		// Reads the same share_process_theme file that setSkin and setTheme write, so
		// getIntAboutThemePref(context, "theme_preference") returns the id stored by setTheme.
		SharedPreferences share = context.getApplicationContext()
				.getSharedPreferences("share_process_theme",
						Context.MODE_MULTI_PROCESS);
		
		//当不存在该值时，返回-1
		return share.getInt(key, -1);
	}
}
