/*
 * Loads, caches and downloads bitmaps while keeping decoded sizes small. Downloaded images are
 * written under DIR_PATH, named by the decimal hashCode of the URL string. getCacheImage,
 * isCacheImage and downloadImage all build that same name, so a caller must pass the identical URL
 * string to find a cached copy. The decode paths first read only the image bounds, then set
 * inSampleSize before the full decode; on Honeycomb and later they may also set a reusable
 * inBitmap. AsyncImageDownloader runs downloadImage off the UI thread and reports the outcome
 * through OnAsyncImageDownloadListener.
 */
package jp.obdanor.simeji.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.talrabex.android.input.riyu.util.Logging;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import jp.obdanor.simeji.image.ImageManager;

/**
 * 图片相关工具类
 * 
 */
@SuppressWarnings("deprecation")
public class ImageUtils {

	private static final String TAG = ImageUtils.class.getSimpleName();

	/**
	 * 图片缓存地址
	 */
	public static String DIR_PATH;
	static {
		// DIR_PATH is fixed once when the class loads and ends in a slash, so cache file names can
		// be appended to it directly.
		if (Environment.getExternalStorageDirectory() != null) {
			DIR_PATH = Environment.getExternalStorageDirectory()
					+ "/simeji/cache/";
		} else {
			DIR_PATH = null;
		}
	}
	
	/**
     * Characters which should not be encoded when uri encoding the path.
     */
    protected static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

	/**
	 * 以最省内存的方式读取本地资源的图片，防止OOM
	 * 
	 * @param filePath
	 * @return 文件不存在或者读取失败时返回空
	 */
	public static Bitmap decodeLocalFile(String filePath) {
		Bitmap bitmap = null;

		if (filePath == null) {
			return bitmap;//null
		}

		File file = new File(filePath);
		if (!file.exists()) {
			return bitmap;//null
		}

		try {
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// With -1 for both sizes, addCalcSampleSize only sets inSampleSize to 1, so this
			// decodes at full size. The FileInputStream opened here is closed inside that call.
			addCalcSampleSize(new FileInputStream(filePath), bmOptions, -1, -1);
			bitmap = BitmapFactory.decodeFile(filePath, bmOptions);
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch; both
			// catches log and leave bitmap null.
			Logging.E(TAG, "decodeSampledBitmapFromLocalPath oom", e);
		} catch (Exception e) {
			Logging.E(TAG, "decodeSampledBitmapFromLocalPath", e);
		}

		return bitmap;
	}

	/**
	 * 将一张图片存储为文件，图片格式为JPEG
	 * 
	 * @param bm
	 *            保存的Bitmap对象
	 * @param fileName
	 *            保存到指定路径的文件名
	 */
	public static void saveImageFile(Bitmap bm, String fileName) {
		// Creates the cache directory on first use; an existing file with the same name is
		// overwritten, because FileOutputStream truncates it.
		File dirFile = new File(DIR_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		File myCaptureFile = new File(DIR_PATH + fileName);

		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			if (bos != null) {
				// JPEG has no alpha channel, so transparency is lost. downloadImage picks this
				// method for every content type that does not end in png.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			}
			bos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 保存PNG图片文件
	 * 
	 * @param bm
	 * @param fileName
	 */
	public static void savePNGImageFile(Bitmap bm, String fileName) {
		File dirFile = new File(DIR_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		File myCaptureFile = new File(DIR_PATH + fileName);

		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			if (bos != null) {
				// Same steps as saveImageFile, but PNG keeps transparency, and the quality value
				// 100 has no effect because PNG is lossless.
				bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
			}
			bos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取缓存图片
	 * 
	 * @param url
	 */
	public static Bitmap getCacheImage(String url) {
		// Decodes the cached file at full size and returns null when it is missing or cannot be
		// decoded, as decodeLocalFile does.
		return decodeLocalFile(DIR_PATH + String.valueOf(url.hashCode()));
	}

	/**
	 * 判断图片是否已缓存
	 * 
	 * @param url
	 */
	public static boolean isCacheImage(String url) {
		// Checks only that the file exists, not that it decodes as an image.
		File imageFile = new File(DIR_PATH + String.valueOf(url.hashCode()));
		return imageFile.exists();
	}
	
	/**
	 * 异步把在线图片下载到本地缓存
	 * 
	 * @param url
	 */
	public static void downloadImageAsync(final String url,
			OnAsyncImageDownloadListener listener) {
		// doInBackground uses only the first URL passed to execute; the listener is called on the
		// UI thread once the download ends.
		new AsyncImageDownloader(listener).execute(new String[] { url });
	}

	/**
	 * 把在线图片下载到本地缓存
	 * 
	 * @param url
	 */
	public static boolean downloadImage(final String url) {
		// Returns true once the server answers 200 with an image and a save has been tried. The
		// save methods swallow their own errors, so true does not prove a file exists.
		InputStream inputStream = null;
		try {
			// The URL is decoded before opening, but the cache name below hashes the original
			// undecoded string, which is what getCacheImage and isCacheImage must also receive.
			String newUrl = URLDecoder.decode(url, "UTF-8");
			URL tUrl = new URL(newUrl);

			HttpURLConnection connection = (HttpURLConnection) tUrl
					.openConnection();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String contentType = connection.getContentType();
				if (null != contentType) {
					contentType = contentType.trim();
				}
				inputStream = connection.getInputStream();
				// Decoded at full size with no sampling; a null bitmap means the body was not an
				// image BitmapFactory can read.
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				if (bitmap == null) {
					return false;
				}
				// The format follows the Content-Type header: "image/png" ends in png and is saved
				// as PNG, while "image/jpeg", a missing header or anything else is saved as JPEG.
				if (null != contentType
						&& contentType.toLowerCase().endsWith("png")) {
					savePNGImageFile(bitmap,
							String.valueOf(url.hashCode()));
				} else {
					saveImageFile(bitmap,
							String.valueOf(url.hashCode()));
				}

				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			// Any exception from connecting, reading or decoding ends in false, and the finally
			// block still closes the stream.
			Logging.E(TAG, "IO exception", e);
			return false;
		} finally {
			IoUtils.closeStream(inputStream);
		}
	}

	/**
	 * 以最省内存的方式读取网络图片，防止OOM
	 * 
	 * @param url
	 * @return Bitmap 如果网络不可能或者OOM异常，返回空
	 */
	public static Bitmap decodeNetFile(String url, int mReqW, int mReqH) {
		InputStream inputStream = null;
		ByteArrayOutputStream byteOutputStream = null;
		byte[] input = null;
		Bitmap bitmap = null;

		try {
			// Encode to work around invalid url characters
			String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
			// Uri.encode leaves the characters in ALLOWED_URI_CHARS untouched and percent-encodes
			// the rest, such as spaces. Whether to use https is taken from the raw url prefix.
			URL tUrl = new URL(encodedUrl);
			inputStream = HttpUtil.getInputStream(tUrl,
					url.startsWith("https"));

			byteOutputStream = new ByteArrayOutputStream();
			// The whole body is buffered in memory so that the bytes can be read twice: once for
			// the bounds pass and once for the final decode.
			IoUtils.copy(inputStream, byteOutputStream, false);

			input = byteOutputStream.toByteArray();
			if (input != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				addInBitmapOptions(inputStream, options);
				// Gets a fresh ByteArrayInputStream because addCalcSampleSize reads the bounds and
				// then closes the stream it is given.
				addCalcSampleSize(new ByteArrayInputStream(input), options,
						mReqW, mReqH);

				bitmap = BitmapFactory.decodeByteArray(input, 0, input.length,
						options);
			}
		} catch (MalformedURLException e) {
			Logging.E(TAG, "Malformed URL", e);
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the method logs, requests a gc and returns null in place of a
			// bitmap.
			Logging.E(TAG, "Out of memory", e);
			System.gc();
		} catch (UnsupportedEncodingException e) {
			Logging.E(TAG, "Unsupported encoding", e);
		} catch (IOException e) {
			Logging.E(TAG, "IO exception", e);
		} finally {
			IoUtils.closeStream(inputStream);
			IoUtils.closeStream(byteOutputStream);
		}

		return bitmap;
	}

	/**
	 * 读取本地图片文件，超过指定尺寸时按比例缩小采样
	 * 
	 * @param url
	 * @param image_width
	 * @param image_height
	 */
	public static Bitmap decodeImageFile(String url, int image_width,
			int image_height) {
		// Reads the bounds first so the full decode can be sampled down.
		BitmapFactory.Options decode_options = new BitmapFactory.Options();
		decode_options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(url, decode_options);
		float scale_param = 0;
		// scale_param becomes the larger of the width and height ratios, but only when both limits
		// are positive and one side exceeds them. Example: a 4000x3000 file with limits 1000x1000
		// gives ratios 4 and 3, so scale_param is 4.
		if (image_width > 0 && image_height > 0
				&& (decode_options.outWidth > image_width || decode_options.outHeight > image_height)) {
			scale_param = (float) decode_options.outWidth / (float) image_width;
			float h_scale = (float) decode_options.outHeight
					/ (float) image_height;
			if (scale_param < h_scale)
				scale_param = h_scale;
		}
		decode_options.inJustDecodeBounds = false;
		// The cast truncates after adding 1, so the 4.0 example gives inSampleSize 5. An image
		// within its limits keeps scale_param at 0 and gets 1.
		decode_options.inSampleSize = (int) (1 + scale_param);
		decode_options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		return BitmapFactory.decodeFile(url, decode_options);
	}

	/**
	 * Reads the bounds of is, closes it, then asks ImageManager for a removed bitmap that matches
	 * outWidth and outHeight. If one is found on Honeycomb or later, it is set as inBitmap with
	 * inMutable and inPurgeable, so the next decode reuses its memory. The method returns true
	 * whenever a candidate was found, even on older versions where it is not attached.
	 */
	public static boolean addInBitmapOptions(InputStream is,
			BitmapFactory.Options options) {
		// inBitmap only works with mutable bitmaps so force the decoder to
		// return mutable bitmaps.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);
		IoUtils.closeStream(is);

		// Reset so that the later real decode with these options returns pixels rather than only
		// bounds.
		options.inJustDecodeBounds = false;

		// Try and find a bitmap to use for inBitmap
		Bitmap inBitmap = ImageManager.getBitmapFromRemoved(options.outWidth,
				options.outHeight);

		if (inBitmap != null) {
			Logging.D(TAG, "Using inBitmap");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Setup BitmapFactory to reuse storage from the reusable
				// bitmap.
				options.inMutable = true;
				options.inBitmap = inBitmap;
				options.inPurgeable = true;
			}
			return true;
		}

		return false;
	}

	/**
	 * Sets and returns options.inSampleSize and always closes is. When both requested sizes are
	 * zero or negative, it returns 1 without reading the stream; otherwise it reads the bounds and
	 * picks the smaller of the two rounded ratios.
	 */
	public static int addCalcSampleSize(InputStream is,
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		if (reqWidth <= 0 && reqHeight <= 0) {
			options.inSampleSize = 1;
		} else {
			// First decode with inJustDecodeBounds=true to check dimensions
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);

			options.inJustDecodeBounds = false;
			// Calculate inSampleSize
			// Raw height and width of image
			final int height = options.outHeight;
			final int width = options.outWidth;
			// Only downsizes; when the image already fits, inSampleSize keeps whatever value
			// options held. Example: a 2000x1000 image with 500x500 requested gives a width ratio
			// of 4 and a height ratio of 2, so inSampleSize is 2.
			if (height > reqHeight || width > reqWidth) {
				// Calculate ratios of height and width to requested height and
				// width
				final int heightRatio = Math.round((float) height
						/ (float) reqHeight);
				final int widthRatio = Math
						.round((float) width / (float) reqWidth);

				// Choose the smallest ratio as inSampleSize value.
				options.inSampleSize = Math.min(widthRatio, heightRatio);
			}
		}

		IoUtils.closeStream(is);

		return options.inSampleSize;
	}

	/**
	 * canInBitmap and canRecycle are exact opposites of the same Honeycomb check.
	 */
	public static boolean canInBitmap() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean canRecycle() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Runs downloadImage for params[0] on the AsyncTask background thread and reports the result
	 * to the listener on the UI thread; with a null listener the result is dropped.
	 */
	public static class AsyncImageDownloader extends
			AsyncTask<String, Void, Boolean> {
		private OnAsyncImageDownloadListener listener;

		public AsyncImageDownloader(OnAsyncImageDownloadListener listener) {
			this.listener = listener;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return downloadImage(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (listener != null) {
				// result cannot be null here, because downloadImage returns a primitive boolean
				// that is boxed.
				if (result.booleanValue()) {
					listener.onFinished();
				} else {
					listener.onFailure();
				}
			}
		}
	}

	/**
	 * onFinished follows a true result from downloadImage and onFailure a false one; both run on
	 * the UI thread.
	 */
	public interface OnAsyncImageDownloadListener {
		public void onFinished();

		public void onFailure();
	}

}
