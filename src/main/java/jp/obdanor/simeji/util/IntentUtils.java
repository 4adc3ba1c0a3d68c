/*
 * Turns an image-picker result Intent into an Intent for CropActivity and hands it, or an error,
 * back through IntentCallback. buildCropIntent resolves a file path for the picked URI through
 * MediaStore. It rewrites Google Photos URIs first and falls back to the thumbnail table when the
 * recorded file is missing. URIs the query cannot resolve go to processOtherImage, which copies
 * gallery3d content to a temporary file on a worker thread, so in that case the callback arrives
 * later on the UI thread. Every error path reports code 0.
 */
package jp.obdanor.simeji.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

import jp.obdanor.simeji.media.cropper.CropActivity;

public class IntentUtils {

	/**
	 * 根据图片URI 值，创建 编辑图片的Intent
	 * @param context
	 * @param data
	 * @param callback
	 * @param outPath
	 */
	public static void buildCropIntent(Activity context, Intent data,
			IntentCallback callback, String outPath) {
		String dataString = data.getDataString();

		if (dataString == null) {
			callback.onError(0);//can't find file path
			return;
		}

		Uri uri = Uri.parse(dataString);

		String path = null;
		// Workaround for google photos
		if (isGooglePhotosUri(uri)) {
			// A Google Photos URI embeds a second content URI; everything from the last "content"
			// onward is cut out and URL-decoded so that the inner URI can be queried instead.
			String subPath = dataString.substring(dataString.lastIndexOf("content"),
					dataString.length());
			//uri decodeing
			subPath = URLDecoder.decode(subPath);
			//do not have path,just have name
			if (!uri.getLastPathSegment().matches("[0-9]*")) {
				// When the last segment is not all digits it is a name, and it is dropped; note
				// that the pattern also matches an empty segment.
				subPath = subPath.substring(0, subPath.lastIndexOf("/"));
			}
			//find the /ACTUAL
			int endindex = subPath.lastIndexOf("/ACTUAL");
			// Anything from "/ACTUAL" onward is then removed, so an inner path ending in
			// /123/ACTUAL ends in /123.
			if (endindex > 0) {
				subPath = subPath.substring(0, endindex);
			}
			uri = Uri.parse(subPath);
		}

		ContentResolver cr = context.getContentResolver();
		// Both the file path column and the row id are read; the id is needed for the thumbnail
		// lookup.
		String[] proj = new String[] {
				MediaStore.Images.ImageColumns.DATA,
				MediaStore.MediaColumns._ID
				};

		Cursor cursor;
		try {
			cursor = cr.query(uri, proj, null, null, null);
		} catch (Exception e) {
			callback.onError(0);//can't find file path
			return;
		}

		if (cursor == null) {
			// A null cursor is handed on. Gallery3d content URIs are copied there; any other URI
			// gets an error callback.
			processOtherImage(context, dataString, callback, outPath);
		} else {
			try {
				int originPathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);

				final int idIndex = cursor
						.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);

				// An empty cursor skips this block, so startCropTools receives a null path
				// together with the original uri.
				if (cursor.moveToFirst()) {
					path = cursor.getString(originPathIndex);
					if (path == null) {
						processOtherImage(context, dataString, callback, outPath);
						// This return still runs the finally block, which closes the cursor.
						return;
					}

					long id = cursor.getLong(idIndex);

					cursor.close();

					File f = new File(path);
					// When the recorded file is gone, the thumbnail row with the same IMAGE_ID is
					// tried, and an existing thumbnail file replaces uri. If no thumbnail row is
					// found, the missing path and the original uri are passed on unchanged.
					if (!f.exists()) {
						String[] proj1 = { MediaStore.Images.Thumbnails.IMAGE_ID,
								MediaStore.Images.Thumbnails.DATA };
						cursor = cr.query(
								MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
								proj1, MediaStore.Images.Thumbnails.IMAGE_ID
										+ " = ?",
								new String[] { String.valueOf(id) }, null);

						if (cursor.moveToFirst()) {
							int dataColumn = cursor
									.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
							path = cursor.getString(dataColumn);
							f = new File(path);

							cursor.close();

							if (f.exists()) {
								uri = Uri.fromFile(f);
							} else {
								callback.onError(0);//can't find file path
								return;
							}
						}
					}
				}
			} finally {
				cursor.close();
			}
			// path here may be the MediaStore path, a thumbnail path or null.
			startCropTools(context, path, uri, callback, outPath);
		}

	}

	/**
	 * 判断是否为google图片
	 * @param uri
	 */
	private static boolean isGooglePhotosUri(Uri uri) {
		if (uri != null){
			final String auth = uri.getAuthority();
			// Matches on the authority prefix only, so any authority that starts with this string
			// counts.
			return !TextUtils.isEmpty(auth) && auth.startsWith("com.google.android.apps.photos.content");
		}
		return false;
	}

	private static boolean processOtherImage(final Activity context, final String dataString,
			final IntentCallback callback, final String outPath) {
		// The dialog is shown on the calling thread and the copy runs on a new thread. Both
		// outcomes dismiss the dialog on the UI thread before calling the callback.
		if (dataString != null && dataString.startsWith("content://com.google.android.gallery3d")) {
			final ProgressDialog mDialog = new ProgressDialog(context);
			mDialog.setIndeterminate(true);
			mDialog.setCancelable(true);
			mDialog.setOwnerActivity(context);
			mDialog.show();
			mDialog.setMessage(context.getResources().getString(R.string.skin_crop_loading_img));
			new Thread(new Runnable() {
				public void run() {
					final File picasaFile = savePicasaImage(context, dataString);
					if (picasaFile != null) {
						final Uri uri = Uri.fromFile(picasaFile);
						final String imgPath = picasaFile.getAbsolutePath();
						context.runOnUiThread(new Runnable() {
							public void run() {
								mDialog.dismiss();
								startCropTools(context, imgPath, uri, callback, outPath);
							}
						});
					} else {
						context.runOnUiThread(new Runnable() {
							public void run() {
								mDialog.dismiss();
								callback.onError(0);//can't find file path
							}
						});
					}
				}
			}).start();
		} else {
			callback.onError(0);//can't find file path
		}
		// Always returns true; both callers ignore the value.
		return true;
	}

	public static File savePicasaImage(Activity context, String data) {
		File cacheDir = null;
		// Uses the skin temp directory when external storage is mounted and the app cache
		// directory otherwise. The file name is fixed, so each call overwrites the previous copy.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = ExternalStrageUtil.createSkinTmpDir();
		} else {
			cacheDir = context.getCacheDir();
		}
		File f = new File(cacheDir, "picasa_cache.jpg");
		InputStream is = null;
		OutputStream os = null;
		try {
			is = context.getContentResolver().openInputStream(
					Uri.parse(data));
			os = new FileOutputStream(f);
			byte[] buffer = new byte[8192];
			int bytesRead = 0;
			while ((bytesRead = is.read(buffer, 0, 8192)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			os.close();
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure returns null, which processOtherImage reports as error 0.
			f = null;
		} finally {
			// Closing here covers the exception path; on success the streams were already closed
			// above.
			IoUtils.closeStream(os);
			IoUtils.closeStream(is);
		}
		return f;
	}

	private static void startCropTools(Activity context, String path, Uri uri,
			IntentCallback callback, String outPath) {
		// Only builds the Intent; the caller receives it in onIntentCreated and decides how to
		// start it. The extras ask CropActivity for a 1:1 crop and pass 400 as scale_width.
		Intent intent = new Intent(context, CropActivity.class);
		//set clear, do not exist another instance
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("path", path);
		intent.putExtra("outpath", outPath);
		intent.putExtra("imguri", uri);
		intent.putExtra("aspect_x", 1);
		intent.putExtra("aspect_y", 1);
		intent.putExtra("scale_width", 400);

		callback.onIntentCreated(intent);
	}

	/**
	 * Every onError call in this class passes 0.
	 */
	public interface IntentCallback {
		public void onIntentCreated(Intent intent);

		public void onError(int errorCode);
	}

}
