/*
 * Serves as a static front end to one process-wide ImageCache of drawable constant states, sized
 * to an eighth of the VM's maximum heap. A cache hit gives callers a fresh drawable from the
 * cached state via newDrawable. On a miss, getDrawable builds a GIF drawable, decodes a
 * disk-cached file, or creates a URLDrawable whose state is cached at once. initMemCache must run
 * before any method that reads memCache; apart from cleanCache, none of them checks it for null.
 */
package jp.obdanor.simeji.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.Logging;

import java.io.File;
import java.io.IOException;

import jp.obdanor.simeji.util.FileUtil;
import jp.obdanor.simeji.util.ImageUtils;
import jp.obdanor.simeji.widget.gif.GifAnimationDrawable;

public class ImageManager {
    private static final String TAG = ImageManager.class.getSimpleName();
    
	private static ImageCache memCache;

	public static void initMemCache() {
        // Example: a 64 MB heap limit gives 8388608 bytes, in the same units sizeOf mostly
        // returns.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory()/8);
        
        memCache = new ImageCache(cacheSize);
	}
	
	public static void cleanCache(){
	    if(memCache != null){
	        memCache.trimMemory();
	    }
	}
	
	/**
	 * On a hit this returns a new drawable from the cached state. On a miss it decodes the file on
	 * the calling thread and caches the state, returning null when decoding fails or runs out of
	 * memory.
	 */
	public static Drawable getDrawableImmediate(String path){
        if(path == null){
            return null;
        }
        
        Drawable drawable = null;
        Drawable.ConstantState constantState = getStateFromCache(path);
        if (constantState != null){
            drawable = constantState.newDrawable();
            
            return drawable;
        } else {
            try {
                drawable = Drawable.createFromPath(path);
                if(drawable != null){
                    addCache(path, drawable.getConstantState());
                }
            } catch (OutOfMemoryError e) {
                Logging.E(TAG, "getDrawableOld", e);
            }
            
            return drawable;
        }
	}
	
	public static Drawable getDrawable(String filepath, int reqW, int reqH) {
        return getDrawable(filepath, reqW, reqH, false, null, null);
	}
	
	public static Drawable getDrawable(String filepath, int reqW, int reqH, boolean useDiskCach, 
	        String fileName, Drawable loadingDrawable) {
        if(filepath == null){
            return null;
        } else if (FileUtil.isGif(filepath)) {
            Drawable drawable = null;
            // GIFs are looked up by path but not added to the cache here, so every miss decodes
            // the file again, and an IOException yields null.
            Drawable.ConstantState constantState = memCache.get(filepath);
            if(constantState == null){
                try {
                    GifAnimationDrawable gif = new GifAnimationDrawable(new File(filepath), false);
                    gif.setOneShot(false);
        
                    drawable = gif;

                } catch (IOException e) {
                    e.printStackTrace();
                    }
            }else{
                drawable = constantState.newDrawable();
            }
            return drawable;

        }  else {
            Drawable drawable = null;
            Drawable.ConstantState constantState = memCache.get(filepath);
            if(constantState == null){
                // 图片已经存到disk直接读(此时Drawable很有可能是BitmapDrawable)
                if (useDiskCach && fileName != null) {
                    String cachePath = ExternalStrageUtil.createImageCacheDir()
                            + File.separator + fileName;
                    File cacheFile = new File(cachePath);

                    if (cacheFile.exists()) {
                        Bitmap bitmap = ImageUtils.decodeImageFile(cachePath, reqW, reqH);
                        
                        // This bitmap never enters memCache, so each call decodes the file again.
                        // A failed decode still returns a drawable, one with a null bitmap.
                        return new BitmapDrawable(bitmap);
                    } 
                } 
                
                URLDrawable urlDrawable = new URLDrawable(filepath, App.instance.getResources(), reqW, reqH, 
                        useDiskCach, fileName, loadingDrawable);
                
                // Caching the state under filepath lets later calls for the same path get
                // drawables that share it through newDrawable.
                addCache(filepath, urlDrawable.getConstantState());
                
                drawable = urlDrawable;
            }else{
                drawable = constantState.newDrawable();
            }
            return drawable;
        }
	}
	
	public static Drawable getDrawable(String filepath) {
	    return getDrawable(filepath, -1, -1);
	}
	
	public static Bitmap getBitmapFromRemoved(int width, int height){
	    return memCache.getBitmapFromRemoved(width, height);
	}

	/**
	 * URLDrawableState goes through the typed put, which marks it cached and keys it by its own
	 * URL, ignoring key. Any other state is stored under key.
	 */
	public static void addCache(String key, Drawable.ConstantState constantState) {
        if(constantState instanceof URLDrawableState){
            ImageManager.memCache.put((URLDrawableState)constantState);
        } else {
            ImageManager.memCache.put(key, constantState);
        }
	}

    public static Drawable.ConstantState getCache(String key) {
        return ImageManager.memCache.get(key);
    }

    public static Drawable.ConstantState getStateFromCache(String mUrl) {
        return memCache.get(mUrl);
    }

    @Deprecated
    public static Drawable getDrawableOld(String path, boolean useCache) {

        if (FileUtil.isGif(path)) {
            Drawable drawable = null;
            Drawable.ConstantState constantState = memCache.get(path);
            if(constantState == null){
                try {
                    GifAnimationDrawable gif = new GifAnimationDrawable(new File(path), false);
                    gif.setOneShot(false);
                    
                    drawable = gif;
                } catch (IOException e) {
                    e.printStackTrace();
                    }
            }else{
                drawable = constantState.newDrawable();
            }
            return drawable;

        } else {
            Drawable drawable = null;
            // With useCache false, non-GIF files are decoded without reading or filling the cache.
            if(useCache) {
                drawable = getDrawableImmediate(path);
            } else {
                try {
                    drawable = Drawable.createFromPath(path);
                } catch (OutOfMemoryError e) {
                    Logging.E(TAG, "getDrawableOld", e);
                }
            }
            return drawable;
        }
    }
	
	public static Drawable getBitmapDrawable(String src){
		Bitmap bitmap = BitmapFactory.decodeFile(src);
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Crops the decoded image around its center to the width/height ratio w_h_ratio, without
	 * scaling. Example: 400×200 with ratio 1 gives offset_left 200, so the 200×200 region starting
	 * at x 100 is kept. Returns null when decoding fails.
	 */
	public static Drawable getResizeBitmapDrawable(String src, float w_h_ratio){
		Bitmap bitmap = BitmapFactory.decodeFile(src);
		BitmapDrawable bipmaDrawable = null;
		if (bitmap != null) {
			Bitmap resizedBitmap = null;
			float bm_w = bitmap.getWidth();
			float bm_h = bitmap.getHeight();
			float offset_left = 0f;
			float offset_top = 0f;
			if (bm_w/bm_h > w_h_ratio) {
				offset_left = bm_w - bm_h*w_h_ratio;
			} else {
				offset_top = bm_h - bm_w/w_h_ratio;
			}
			resizedBitmap = Bitmap.createBitmap(bitmap, (int)offset_left/2, (int)offset_top/2, (int)(bm_w - offset_left), (int)(bm_h - offset_top));
			bipmaDrawable = new BitmapDrawable(resizedBitmap);
		}
		return bipmaDrawable;
	}
	
	@Deprecated
	public static NinePatchDrawable getNinePatchDrawableOld(String path) {
		NinePatchDrawable done = null;
		Drawable.ConstantState constantState = getStateFromCache(path);
		if(constantState != null){
			done = (NinePatchDrawable) constantState.newDrawable();
		}
		return done;
	}
	
	public static int calculateSize(Drawable drawable){
	    if (drawable != null) {
            // Reusing the cache's sizeOf keeps this figure in cache units. A null drawable counts
            // as 1.
            return memCache.sizeOf(null, drawable.getConstantState());
        } else {
            return 1;
        }
	}
	
	public static int changeCacheSize(int deltaSize){
	    return memCache.changeSize(deltaSize);
	}
	
	public static void clearCache(String path){
	    memCache.remove(path);
	}
	
}
