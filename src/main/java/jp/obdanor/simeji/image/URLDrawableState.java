/*
 * Holds one image request shared by URLDrawable instances. It loads an http URL or a local path on
 * an AsyncTask run by ThreadManager.imageExecutor, keeps the result as a BitmapDrawable constant
 * state and reports each phase through notify to soft-referenced Callback listeners. It counts
 * display uses and cache references. When both reach zero it recycles the bitmap and resets to
 * NORMAL so the next use reloads, waiting two seconds first if the image was never displayed.
 */
package jp.obdanor.simeji.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import jp.obdanor.simeji.util.HttpUtil;
import jp.obdanor.simeji.util.ImageUtils;
import jp.obdanor.simeji.util.ThreadManager;

public class URLDrawableState extends Drawable.ConstantState {

	private static final String TAG = URLDrawable.class.getSimpleName();

	static final int DEFAULT_PAINT_FLAGS = Paint.FILTER_BITMAP_FLAG
        | Paint.DITHER_FLAG;
	/**
	 * Serialises creation of the image cache directory across loader threads.
	 */
	private static Object sCacheDirLock=new Object();
	private Drawable mDefaultDrawable;
	private static final int CODE_ERROR_LOAD = -1;

	int mChangingConfigurations;

	int mGravity = Gravity.CENTER | Gravity.FILL;

	Paint mPaint = new Paint(DEFAULT_PAINT_FLAGS);

	int mTargetDensity = DisplayMetrics.DENSITY_DEFAULT;

	/**
	 * Constant state of the loaded BitmapDrawable; null until a load completes, and null again
	 * after reset.
	 */
	Drawable.ConstantState mSuccessed;

	/**
	 * Set by the first setBeingUsed(true) and never cleared; it decides whether recycling waits.
	 */
	private boolean mHasBeenDisplayed = false;

	private int mBitmapWidth;

	private int mBitmapHeight;

	public String mUrl;

	/**
	 * Row bytes times height of the loaded bitmap, e.g. 400 × 100 = 40000; reset subtracts it from
	 * ImageManager's cache total.
	 */
	public int mMemorySize;
	
	/**
	 * Raised and lowered by setBeingUsed and setCached; checkState treats any value at or below
	 * zero as unused.
	 */
	private int mDisplayingCount;
	private int mCacheCount;

	public int mReqH;
	public int mReqW;
	public boolean saveImage = false;
	public String saveName;

	private Runnable mCheckStateRunnable;
	
	private final static int UNUSED_DRAWABLE_RECYCLE_DELAY_MS = 2000; // 2s

	public static enum State
	{
		NORMAL, START, LOADING, ERROR, CANCELLED, COMPLETE
	};

	/**
	 * Volatile because draw and setBeingUsed read the phase while notify and reset write it.
	 */
	volatile State mState = State.NORMAL;

	/**
	 * Copy-on-write, so stale entries can be removed while iterating. The soft references let the
	 * collector drop listeners nobody else holds.
	 */
	private CopyOnWriteArrayList<SoftReference<Callback>> mCallbacks = new CopyOnWriteArrayList<SoftReference<Callback>>();

	Throwable mStackTraceWhenRecycled;

	private LoaderAsyncTask task;

	public URLDrawableState(String url, boolean saveImage, String saveName, Drawable defaultDrawable) {
		this.mUrl = url;
		this.saveImage = saveImage;
		this.saveName = saveName;
		this.mDisplayingCount = 0;
		this.mCacheCount = 0;
        this.mPaint = new Paint(DEFAULT_PAINT_FLAGS);
        this.mDefaultDrawable = defaultDrawable;
	}
	
	/**
	 * Used by URLDrawable.mutate. The copy shares the loaded result and counters but gets its own
	 * Paint. Listeners, save settings, requested size and default drawable keep their initial
	 * values.
	 */
	URLDrawableState(URLDrawableState state) {
		this.mUrl = state.mUrl;
		this.mSuccessed = state.mSuccessed;
		this.mState = state.mState;
		this.mMemorySize = state.mMemorySize;
		
		this.mCacheCount = state.mCacheCount;
		this.mDisplayingCount = state.mDisplayingCount;
		this.mHasBeenDisplayed = state.mHasBeenDisplayed;
		this.mChangingConfigurations = state.mChangingConfigurations;
		this.mGravity = state.mGravity;
		this.mTargetDensity = state.mTargetDensity;
		
		this.mPaint = new Paint(state.mPaint);
		computeBitmapSize();
	}

	@Override
	public Drawable newDrawable() {
		return new URLDrawable(this, null, mDefaultDrawable);
	}

	@Override
	public Drawable newDrawable(Resources res) {
		return new URLDrawable(this, res, mDefaultDrawable);
	}

	@Override
	public int getChangingConfigurations() {
		return this.mChangingConfigurations;
	}

	public int getIntrinsicHeight() {
		return mBitmapHeight;
	}

	public int getIntrinsicWidth() {
		return mBitmapWidth;
	}

	public boolean isBeingDisplayed() {
		return mDisplayingCount > 0;
	}
	
	public synchronized boolean isReferencedByCache() {
		return mCacheCount > 0;
	}

	/**
	 * Builds a throwaway drawable from the loaded state to reach its bitmap; null before
	 * completion or for a non-bitmap result.
	 */
	public Bitmap getSuccessdBitmap() {
		if (mSuccessed != null) {
			Drawable newDrawable = mSuccessed.newDrawable();
			if(newDrawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) newDrawable;
				return bitmapDrawable.getBitmap();
			}
		}
		return null;
	}

	public synchronized void setBeingUsed(boolean beingUsed) {
		
		if (beingUsed) {
			mDisplayingCount += 1;
			mHasBeenDisplayed = true;
		} else
			mDisplayingCount -= 1;
		
		checkState();
	}
	
	private void checkState() {
		checkState(false);
	}

	public synchronized void setCached(boolean added) {
		if (added)
			mCacheCount += 1;
		else
			mCacheCount -= 1;
		
		checkState();
	}
	
	private void cancelCheckStateCallback() {
		if (mCheckStateRunnable != null) {
			sHandler.removeCallbacks(mCheckStateRunnable);
			mCheckStateRunnable = null;
		}
	}

	// Recycles the bitmap once it is neither cached nor displayed; a bitmap that was
	// never displayed gets a grace period before being recycled
	private synchronized void checkState(boolean ignoreBeenDisplayed) {
		cancelCheckStateCallback();
		
		Bitmap bitmap = getSuccessdBitmap();
    	// Example: an image that was cached and displayed, then released by its view, has cache
    	// count 1, so nothing happens. After setCached(false) both counts are zero and the bitmap
    	// is recycled at once. A never-displayed image instead posts a check for 2000 ms, which a
    	// setBeingUsed(true) in between cancels.
    	if (bitmap != null && mCacheCount <= 0 && mDisplayingCount <= 0 && bitmap != null && !bitmap.isRecycled()) {
			if (!mHasBeenDisplayed && !ignoreBeenDisplayed) {
				mCheckStateRunnable = new CheckStateRunnable(this);
				sHandler.postDelayed(mCheckStateRunnable, UNUSED_DRAWABLE_RECYCLE_DELAY_MS);
			} else {
				// Recorded just before recycling. Then reset returns the state to NORMAL, so the
				// next draw or setBeingUsed reloads the image.
				mStackTraceWhenRecycled = new Throwable("Recycled Bitmap Method Stack");
				bitmap.recycle();
				reset();
			}
		}
	}
	
	
	/**
	 * Scales by the bitmap's own density, e.g. 100 px at 160 dpi becomes 200 at a target of 320.
	 * Without a bitmap the previous size stays.
	 */
	public void computeBitmapSize() {
		Bitmap mBitmap = getSuccessdBitmap();
		if (mBitmap != null) {
		    mBitmapWidth = mBitmap.getScaledWidth(mTargetDensity);
		    mBitmapHeight = mBitmap.getScaledHeight(mTargetDensity);
		}
	}

	/**
	 * Each call creates and runs a new task and replaces the reference in task, so callers check
	 * mState first. A rejected submission is ignored.
	 */
	public void start(Resources res) {
		try {
			task = new LoaderAsyncTask(this);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(ThreadManager.imageExecutor);
			} else {
				// Older platforms lack executeOnExecutor, so the executor is set by reflection
				try {
					Field f = AsyncTask.class.getDeclaredField("sExecutor");
					f.setAccessible(true);
					f.set(task, ThreadManager.imageExecutor);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				task.execute();
			}
		} catch (RejectedExecutionException e) {
		}
	}

	/**
	 * Holds the state weakly so a queued task does not keep it alive; each callback returns
	 * quietly once it is collected. AsyncTask runs the pre, progress, post and cancel callbacks on
	 * the main thread, so notify and the listeners run there.
	 */
	private static class LoaderAsyncTask extends AsyncTask<Void, Integer, Bitmap> {
		private WeakReference<URLDrawableState> urlStateWR;

		public LoaderAsyncTask(URLDrawableState urlState) {
			urlStateWR = new WeakReference<URLDrawableState>(urlState);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
		    if (urlStateWR == null || urlStateWR.get() == null)
		    	return;
		    
			URLDrawableState urlDrawableState = urlStateWR.get();

			// A bitmap goes through successed, which stores it and updates the memory accounting,
			// and the resulting BitmapDrawable is sent with COMPLETE. No bitmap sends ERROR with
			// code -1.
			if (result != null) {
				urlDrawableState.notify(URLDrawableState.State.COMPLETE,
						urlDrawableState.successed(result));
			} else {
				urlDrawableState.notify(URLDrawableState.State.ERROR,
						CODE_ERROR_LOAD);
			}

		}

		@Override
		protected void onCancelled() {
			if (urlStateWR == null || urlStateWR.get() == null)
				return;
			urlStateWR.get().notify(URLDrawableState.State.CANCELLED,
					null);
		}

		@Override
		protected void onPreExecute() {
			if (urlStateWR == null || urlStateWR.get() == null)
				return;
			urlStateWR.get().notify(URLDrawableState.State.START,
					null);
		}

		@Override
		protected void onProgressUpdate(Integer[] values) {
			if (urlStateWR == null || urlStateWR.get() == null)
				return;
			// Progress is only 0 before decoding and 100 after; a null value is sent as 0.
			int i = 0;
			if (values[0] != null)
				i = values[0].intValue();
			urlStateWR.get().notify(URLDrawableState.State.LOADING,
					i);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Paths starting with "http", including https, are downloaded to a file and decoded
			// from it when saveImage is set; otherwise they are decoded straight from the network
			// at mReqW by mReqH. Any other path is decoded as a local file.
			Bitmap bitmap = null;
			publishProgress(new Integer[] {0});
			if (urlStateWR != null && urlStateWR.get() != null) {
				URLDrawableState urlDrawableState = urlStateWR.get();
				String path = urlStateWR.get().mUrl;
				if (path.startsWith("http")) {
					if (urlDrawableState.saveImage) {
						String fullPath = downloadImage(urlDrawableState.mUrl, urlDrawableState.saveName);
						if (fullPath != null)
							bitmap = ImageUtils.decodeImageFile(fullPath, urlDrawableState.mReqW, urlDrawableState.mReqH);
					} else {
						bitmap = ImageUtils.decodeNetFile(path, urlDrawableState.mReqW, urlDrawableState.mReqH);
					}
				} else {
					bitmap = ImageUtils.decodeLocalFile(path);
				}
			}
			publishProgress(new Integer[] {100});
			return bitmap;
		}
		
	}
	
	/**
	 * Removes this image's bytes from ImageManager's total and drops the result.
	 */
	private void reset() {
	    mState = State.NORMAL;
		mSuccessed = null;
		ImageManager.changeCacheSize(-mMemorySize);
		mMemorySize = 0;
	}
	
	/**
	 * Cancels only while no listener remains. A cancelled task reports CANCELLED through
	 * onCancelled instead of a result.
	 */
	public void cancel() {
		if (mCallbacks.isEmpty() && task != null) {
			task.cancel(true);
		}
	}

	/**
	 * mState is set before the listeners run, so they see the new phase. result must be an Integer
	 * for LOADING and ERROR and a Drawable for COMPLETE; NORMAL notifies no one.
	 */
	private void notify(State state, Object result) {
		mState = state;
		for (SoftReference<Callback> callbackRef : mCallbacks) {
			if (callbackRef == null || callbackRef.get() == null)
				continue;
			Callback callback = callbackRef.get();
			if (callback != null) {
				switch (state) {
				case START:
					callback.onLoadStart();
					break;
				case LOADING:
					callback.onLoading((Integer) result);
					break;
				case ERROR:
					callback.onLoadError((Integer) result);
					break;
				case CANCELLED:
					callback.onCancelled();
					break;
				case COMPLETE:
					callback.onLoadComplete((Drawable) result);
					break;
				}
			}
		}
	}

	public static interface Callback
	{
		public void onLoadStart();

		public void onLoading(int paramInt);

		public void onLoadError(int code);

		public void onCancelled();

		public void onLoadComplete(Drawable paramDrawable);

	}

	/**
	 * Prunes cleared references while scanning and skips a listener that is already present,
	 * compared by identity.
	 */
	public void addCallBack(Callback callback) {
		if (callback != null) {
			for (SoftReference<Callback> callbackRef : mCallbacks) {
				if (callbackRef == null || callbackRef.get() == null) {
					mCallbacks.remove(callbackRef);
					continue;
				}
				if (callbackRef.get() == callback) {
					return;
				}
			}
			mCallbacks.add(new SoftReference<Callback>(callback));
		}
	}

	public void removeCallback(Callback callback) {
		if (callback != null) {
			for (SoftReference<Callback> callbackRef : mCallbacks) {
				if (callbackRef == null || callbackRef.get() == null) {
					mCallbacks.remove(callbackRef);
					continue;
				}
				if (callbackRef.get() == callback) {
					mCallbacks.remove(callbackRef);
					break;
				}
			}
		}
		if (mCallbacks.isEmpty()) {
		}
	}
	/**
	 * Returns the saved file's path, or null when the cache directory is missing, an old file
	 * cannot be deleted or the download fails. The download goes to the name plus "_" and is
	 * renamed only after it succeeds.
	 */
	private static String downloadImage(String url, String fileName) {
		File file;
		String path = null;
		synchronized(sCacheDirLock){
		  file = ExternalStrageUtil.createImageCacheDir();
		}
		if (!file.exists())
			return null;
		path = file + File.separator + fileName;
		String tempPath = file + File.separator + fileName + "_";
		File tempFile = new File(tempPath);
		File inputFile = new File(path);
		if (tempFile.exists() && !tempFile.delete())
			return null;
		if (inputFile.exists() && !inputFile.delete())
			return null;
		// Download into a temporary file first, then rename it into place
		if (HttpUtil.downloadFile(url, tempPath, true)) {
			tempFile.renameTo(inputFile);
		} else {
			return null;
		}
		return path;
	}

   

	synchronized BitmapDrawable successed(Bitmap bitmap) {
		BitmapDrawable bitmapDrawable = new BitmapDrawable(App.instance.getResources(), bitmap);
		// Example: replacing a 40000-byte bitmap with one of 90000 bytes gives a delta of 50000.
		// That delta is added to ImageManager's total only when the cache holds this very state
		// for mUrl.
		int newSize = bitmap.getRowBytes() * bitmap.getHeight();
		int deltaSize = newSize - mMemorySize;
		this.mSuccessed = bitmapDrawable.getConstantState();
		this.mMemorySize = newSize;
		computeBitmapSize();
		
		Drawable.ConstantState stateFromCache = ImageManager.getStateFromCache(mUrl);
		if (stateFromCache != null && stateFromCache == this)
		    ImageManager.changeCacheSize(deltaSize);
		return bitmapDrawable;
	}

	public int getOpacity() {
		// TRANSLUCENT when the bitmap is missing, has alpha or the paint alpha is below 255, else
		// OPAQUE; UNKNOWN before completion or for a non-bitmap result.
		if (mState == State.COMPLETE) {
			Drawable drawable = mSuccessed.newDrawable();
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) drawable;
				if (bd.getBitmap() == null || bd.getBitmap().hasAlpha()
						|| mPaint.getAlpha() < 255)
					return PixelFormat.TRANSLUCENT;
				return PixelFormat.OPAQUE;
			}
		}
		return PixelFormat.UNKNOWN;
	}
	
	// Re-runs checkState after the recycle delay, ignoring whether it was displayed
	private static final class CheckStateRunnable implements Runnable {

	    private final WeakReference<URLDrawableState> mObjectRef;

	    public CheckStateRunnable(URLDrawableState object) {
	        mObjectRef = new WeakReference<URLDrawableState>(object);
	    }

	    @Override
	    public final void run() {
	        final URLDrawableState object = mObjectRef.get();
	        if (object != null) {
	            object.checkState(true);
	        }
	    }
	}
	/**
	 * Main-looper handler, so delayed recycle checks run on the main thread.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

}
