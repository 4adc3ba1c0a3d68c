package jp.obdanor.simeji.theme;

import android.content.Context;

import java.io.File;
import java.io.InputStream;

/**
 * Get skin resources from the file in the local file system.
 * 
 */
public class ThemeFromInnerResManager extends IResourcesManager{
	private static IResourcesManager mResourcesManager;
	
	public static IResourcesManager getInstance() {
		// Created on the first call and reused afterwards.
		if (mResourcesManager == null) {
			mResourcesManager = new ThemeFromInnerResManager();
		}
		return mResourcesManager;
	}

	private ThemeFromInnerResManager() {
		super();
	}

	/**
	 * No stream is provided; always returns null.
	 * */
	@Override
	public InputStream getStream(Context context, String path) {
		return null;
	}

	/**
	 * Get the File from the path parameter
	 */
	@Override
	public File getFile(String path) {
		return new File(path);
	}

	/**
	 * Get the File Info from the temp.properties file under mDrawablePath
	 */
	@Override
	public FileInfos getFileInfo(String path) {
		// The path argument is unused. mDrawablePath is joined with no separator, so it must end
		// in '/'; for example "/skins/a/" gives "/skins/a/temp.properties". The result is not
		// checked for empty names or ids.
		File tempFile = getFile(mDrawablePath + "temp.properties");
		return ThemeFileParser.parse(tempFile);
	}

	/**
	 * Judge file is exist.
	 */
	@Override
	public boolean isFileExist(String path) {
		return getFile(path).exists();
	}

}
