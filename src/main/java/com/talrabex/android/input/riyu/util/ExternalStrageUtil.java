/*
 * Helpers for files and folders on the primary external storage. Each path argument is appended
 * directly to the storage root, so it needs a leading slash. Most methods create a named subfolder
 * under the app folder on demand and return it, while the others delete, check, read or recreate
 * files under that same root.
 */
package com.talrabex.android.input.riyu.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ExternalStrageUtil {

	/*
	 * Check External Storage's status
	 */
	public static boolean enableExternalStorage() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount reports false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Delete a file in External Storage
	 */
	public static void deleteFileInSimeji(String loadFilePath) {

		File dir = Environment.getExternalStorageDirectory();
		String path = dir.getPath();

		// "/a.txt" becomes root + "/a.txt", while "a.txt" without the slash would be glued onto
		// the root's last path segment.
		File file = new File(path + loadFilePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/*
	 * Get a reader for a file in External Storage, or null if it doesn't exist
	 */
	public static BufferedReader readFileInSimeji(String loadFilePath) throws IOException {

		File dir = Environment.getExternalStorageDirectory();
		String path = dir.getPath();

		BufferedReader reader = null;
		File file = new File(path + loadFilePath);
		if (file.exists()) {
			FileReader fReader = new FileReader(file);
			reader = new BufferedReader(fReader);
		} else {
			new FileNotFoundException("Can't fine the file:" + file.getCanonicalPath());
		}
		return reader;
	}

	/*
	 * only check if the file is existed in External Storage
	 */
	public static boolean exist(String loadFilePath) {
		File dir = Environment.getExternalStorageDirectory();
		String path = dir.getPath();

		File file = new File(path + loadFilePath);

		return file.exists();
	}

	/*
	 * if the file is existed, delete it and return true
	 */
	public static boolean existAndDelete(String loadFilePath) {
		File dir = Environment.getExternalStorageDirectory();
		String path = dir.getPath();

		File file = new File(path + loadFilePath);

		if (file.exists()) {
			file.delete();
			// Returns true once the file existed, whether or not delete succeeded.
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Create an empty file in External Storage, replacing any existing one
	 */
	public static File recreateFileInSimeji(String saveFilePath) throws IOException {
		File dir = Environment.getExternalStorageDirectory();
		String path = dir.getPath();
		File dirSimeji = new File(path + "/Simeji");
		// Only the app folder itself is created, with a single-level mkdir. A saveFilePath inside
		// a deeper folder that does not exist makes createNewFile throw IOException.
		if (!dirSimeji.isDirectory()) {
			dirSimeji.mkdir();
		}

		File file = new File(path + saveFilePath);
		// Deleting first means the returned file is always new and empty.
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		return file;
	}

	public static PrintWriter getWriterInSimeji(String saveFilePath) throws IOException {

		File file = recreateFileInSimeji(saveFilePath);

		// The writer is buffered, so nothing reaches the file until the caller flushes or closes
		// it.
		return new PrintWriter(new BufferedWriter(new FileWriter(file)));
	}

	public static File createSimejiDir() {
		File dir = Environment.getExternalStorageDirectory();
		String path = dir.getPath();
		File dirSimeji = new File(path + "/Simeji");
		// The mkdir result is not checked; if creation fails the returned File does not exist on
		// disk.
		if (!dirSimeji.isDirectory()) {
			dirSimeji.mkdir();
		}
		return dirSimeji;
	}

	public static File createSkinDir() {
		// Each folder helper first ensures the app folder exists, so a single-level mkdir is
		// enough for the subfolder.
		File dirSimeji = createSimejiDir();
		String dirSkin = dirSimeji.getPath() + "/skins";
		File skinDir = new File(dirSkin);
		if (!skinDir.isDirectory()) {
			skinDir.mkdir();
		}
		return skinDir;
	}

	public static File createSkinTmpDir() {
		File skinDir = createSkinDir();
		// tmp sits inside skins; mkdirs also creates any missing parent.
		File file = new File(skinDir + File.separator + "tmp");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static File createCacheDir() {
		File dirSimeji = createSimejiDir();
		String dirCache = dirSimeji.getPath() + "/cache";
		File cacheDir = new File(dirCache);
		// Uses exists rather than isDirectory, so a plain file with this name is returned as is.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	public static File createImageCacheDir() {
		File dirSimeji = createSimejiDir();
		String dirCache = dirSimeji.getPath() + "/image_cache";
		File cacheDir = new File(dirCache);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	public static File createBannerDir() {
		File dirSimeji = createSimejiDir();
		String dirSkin = dirSimeji.getPath() + "/banners";
		File skinDir = new File(dirSkin);
		if (!skinDir.isDirectory()) {
			skinDir.mkdir();
		}
		return skinDir;
	}

	public static File createThemeDir() {
		File dirSimeji = createSimejiDir();
		String dirTheme = dirSimeji.getPath() + "/themes";
		File themeDir = new File(dirTheme);
		if (!themeDir.isDirectory()) {
			themeDir.mkdir();
		}
		return themeDir;
	}

	public static void createNomedia() {
		File dirSimeji = createSimejiDir();
		if (dirSimeji != null) {
			// An empty .nomedia file tells the Android media scanner to skip this folder. It is
			// created only when absent, and a creation failure is only printed.
			File skinNomedia = new File(dirSimeji.getAbsolutePath() + "/.nomedia");
			if (skinNomedia != null && !skinNomedia.exists()) {
				try {
					skinNomedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public static File createGifDir(){
		File dirSimeji = createSimejiDir();
		String dirCache = dirSimeji.getPath() + "/gif";
		File gifCache = new File(dirCache);
		// Same pattern as the other folder helpers, for the gif subfolder of the app folder.
		if (!gifCache.isDirectory()) {
			gifCache.mkdir();
		}
		return gifCache;
	}
	public static File createPopinDir(){
		File dirSimeji = createSimejiDir();
		String dirCache = dirSimeji.getPath() + "/popin";
		File gifCache = new File(dirCache);
		if (!gifCache.isDirectory()) {
			gifCache.mkdir();
		}
		return gifCache;
	}

    public static File createOnlineCacheDir(){
        File dirSimeji = createSimejiDir();
        String dirCache = dirSimeji.getPath() + "/online_caches";
        File onlineCache = new File(dirCache);
        // Same pattern for online_caches; a plain file with this name makes mkdir fail, and that
        // File is still returned.
        if (!onlineCache.isDirectory()) {
            onlineCache.mkdir();
        }
        return onlineCache;
    }

	public static File createStampDir() {
		File dirSimeji = createSimejiDir();
		String dirStamp = dirSimeji.getPath() + "/stamps";
		File stampDir = new File(dirStamp);
		// Same pattern for stamps; the returned File may not exist if mkdir failed.
		if (!stampDir.isDirectory()) {
			stampDir.mkdir();
		}
		return stampDir;
	}

}
