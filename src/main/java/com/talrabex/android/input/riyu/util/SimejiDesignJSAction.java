/*
 * Saves skin background images into the app's private files directory and removes cached copies.
 * copyPort and copyLand pass fixed portrait and landscape names to copy. deleteCache removes the
 * separate cached portrait and landscape files from that same directory.
 */
package com.talrabex.android.input.riyu.util;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SimejiDesignJSAction {
	public static final String PORT_BG = "port_bg.png";
	public static final String LAND_BG = "land_bg.png";
	private static final String CACHE_PORT_BG = "cport_bg.png";
	private static final String CACHE_LAND_BG = "cland_bg.png";
	
	static final String SKIN_NAME = "skin_name";
	static final String SKIN_ID = "skin_id";
	static final String DEFAULT_SKIN = "is_default";

	
	public static void deleteCache(Context context) {
		File f = context.getFileStreamPath(CACHE_LAND_BG);
		if (f.exists()) {
			f.delete();
		}
		f = context.getFileStreamPath(CACHE_PORT_BG);
		if (f.exists()) {
			f.delete();
		}
	}
	
	public static String copyPort(Context context, InputStream in) {
		return copy(context, in, PORT_BG);
	}
	
	public static String copyLand(Context context, InputStream in) {
		return copy(context, in, LAND_BG);
	}
	
	/**
	 * Streams in to the named private file in 4096-byte chunks, replacing any earlier contents.
	 * Returns the name on success or null on any I/O failure. The input stream is not closed here,
	 * so the caller keeps ownership of it.
	 */
	public static String copy(Context context, InputStream in, String param) {
		FileOutputStream out = null;
		try {
			out = context.openFileOutput(param, Context.MODE_PRIVATE);
			byte[] buffer = new byte[4096];
			int length = -1;
			while (-1 != (length = in.read(buffer))) {
				out.write(buffer, 0, length);
			}
			return param;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	
}
