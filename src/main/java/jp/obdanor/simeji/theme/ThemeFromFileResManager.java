package jp.obdanor.simeji.theme;

import android.content.Context;

import com.talrabex.android.input.riyu.util.ExternalStrageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Get skin resources from the file in the local file system.
 *
 */
public class ThemeFromFileResManager extends IResourcesManager {
	private static IResourcesManager mResourcesManager;
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static IResourcesManager getInstance() {
		if (mResourcesManager == null) {
			mResourcesManager = new ThemeFromFileResManager();
		}
		return mResourcesManager;
	}

	private ThemeFromFileResManager() {
		super();
	}

	/**
	 * Get the stream from the path parameter.
	 * The caller reads and closes the stream.
	 */
	@Override
	public InputStream getStream(Context context, String path) {
		InputStream stream = null;
		try {
			stream = new FileInputStream(new File(path));
		} catch (FileNotFoundException fnfexp) {
			fnfexp.printStackTrace();
		}

		return stream;
	}

	/**
	 * Get the File from the path parameter
	 */
	@Override
	public File getFile(String path) {
		return new File(path);
	}

	/**
	 * Judge file is exist.
	 */
	@Override
	public boolean isFileExist(String path) {
		return getFile(path).exists();
	}

	/**
	 * Get the File Info from the path parameter
	 */
	@Override
	public FileInfos getFileInfo(String path) {
		File outDir = ExternalStrageUtil.createSkinDir();
		// The path is taken relative to the skin directory, so path "abc" reads <skin
		// dir>/abc/temp.properties.
		String defaultExtracteDirPath = path + "/temp.properties";
		
		File tempFile = new File(outDir, defaultExtracteDirPath);
		FileInfos fileInfos = getFileInfo(tempFile);
		// Callers get null unless the file gave at least one theme name and one theme id.
		if (fileInfos == null
				|| fileInfos.getThemeNames() == null
				|| fileInfos.getThemeNames().length <= 0
				|| fileInfos.getThemeIds() == null
				|| fileInfos.getThemeIds().length <= 0) {
			fileInfos = null;
		}
		
		return fileInfos;
	}
	
	/**
	 * Get the File Info from the File parameter
	 */
	public static FileInfos getFileInfo(File tempFile) {
		// Unlike the instance method, this makes no check on names or ids.
		return ThemeFileParser.parse(tempFile);
	}

}
