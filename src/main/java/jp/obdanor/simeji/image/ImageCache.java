/*
 * Keeps an in-memory LRU cache of drawable constant states, keyed by URL or path and weighed
 * mostly in bytes of their bitmaps. When ImageUtils allows bitmap reuse, states leaving the cache
 * that still hold a mutable, undisplayed bitmap are pooled as soft references.
 * getBitmapFromRemoved can then return one of those bitmaps for a same-size decode. trimMemory
 * drops null values and URL states that are not on screen.
 */
package jp.obdanor.simeji.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.NinePatchDrawable;

import com.talrabex.android.input.riyu.util.Logging;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.obdanor.simeji.util.ImageUtils;

class ImageCache extends LruCache<String, Drawable.ConstantState> {
	private static final String TAG = ImageCache.class.getSimpleName();
	private static final String TAG_MEM = "mem";
	/**
	 * This is null when canInBitmap() is false, which turns off pooling in entryRemoved and
	 * getBitmapFromRemoved. Soft references let the garbage collector reclaim pooled states under
	 * memory pressure.
	 */
	private final Set<SoftReference<Drawable.ConstantState>> mRemovedEntries;
	
	ImageCache(int maxSize) {
        super(maxSize);
        Logging.D(TAG_MEM, "Runtime.getRuntime().maxMemory(): " + maxSize/1024f + "kb");
        
        if(ImageUtils.canInBitmap()){
            mRemovedEntries = Collections.synchronizedSet(new HashSet<SoftReference<Drawable.ConstantState>>());
        }else{
            mRemovedEntries = null;
        }
    }
	
	/**
	 * The state is marked cached and stored under its own mUrl, so callers cannot choose the key.
	 * It returns the inherited put's result, or null for a null value.
	 */
	public Drawable.ConstantState put(URLDrawableState value){
	    Drawable.ConstantState result = null; 
	    
	    if(value != null){
    	    value.setCached(true);
    	    result = put(value.mUrl, value); 
	    }
	    
	    return result;
	}

    @Override
    protected int sizeOf(String key, Drawable.ConstantState value) {
        int result = 1;
        if(value == null){
            result = 1;
        } else if(value instanceof DrawableContainer.DrawableContainerState) {
    	    DrawableContainer.DrawableContainerState dc = (DrawableContainer.DrawableContainerState)value;
    	    Drawable[] children = dc.getChildren();
    	    
    	    int sum = 0;
    	    for(Drawable d:children){
    	        if(d != null){
        	        if(d instanceof BitmapDrawable){
        	            BitmapDrawable bd = (BitmapDrawable)d;
        	            Bitmap bitmap = bd.getBitmap();
        	            if(bitmap != null){
                            sum += bitmap.getRowBytes() * bitmap.getHeight();
                        }
        	        }else if(d instanceof URLDrawable){
        	            URLDrawable urld = (URLDrawable)d;
        	            
        	            sum += urld.getConstantState().mMemorySize;
        	        }
    	        }
    	    }
    	    result = sum;
        } else {
            // A throwaway drawable is built only to test its class; the URLDrawable branch then
            // reads the size from the state itself.
            Drawable d = value.newDrawable();
            
            if(d instanceof URLDrawable){
                URLDrawableState urlState = (URLDrawableState)value;
                result = urlState.mMemorySize;
            } else if (d instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null){
                    // If the bitmap is null, execution skips this return and the entry keeps the
                    // default weight of 1.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            } else if(d instanceof NinePatchDrawable){
                NinePatchDrawable ninePatchDrawable = (NinePatchDrawable) d;
                if(ninePatchDrawable != null){
                    return ninePatchDrawable.getIntrinsicHeight() * ninePatchDrawable.getIntrinsicWidth();
                }
            }
        }
        
        return result;
    }

	@Override
    protected void entryRemoved(boolean evicted, String key, Drawable.ConstantState oldValue, Drawable.ConstantState newValue) {
	    // Runs on both eviction and replacement; the old value is kept unless it is still
	    // displayed or was put again as the new value.
	    super.entryRemoved(evicted, key, oldValue, newValue);
	    
        // Keep mutable bitmaps of removed entries so they can be reused
        if(mRemovedEntries != null && oldValue != null && oldValue instanceof URLDrawableState){
                URLDrawableState urlState = (URLDrawableState)oldValue;
                
                // Only a live, mutable bitmap can be decoded into again, and oldValue != newValue
                // keeps a state that is still cached out of the pool.
                Bitmap bitmap = urlState.getSuccessdBitmap();
                
                if(bitmap != null && !bitmap.isRecycled() && bitmap.isMutable()
                        && oldValue != newValue && !urlState.isBeingDisplayed()){
                    synchronized (mRemovedEntries) {
                        mRemovedEntries.add(new SoftReference<Drawable.ConstantState>(urlState));
                    }
                }
        }
    }
	
	/**
	 * Scans the pool for a state whose mutable, unrecycled bitmap has exactly the requested
	 * intrinsic width and height. It removes that state from the pool and returns its bitmap,
	 * pruning recycled or immutable entries met on the way. Returns null when nothing matches or
	 * pooling is off.
	 */
	Bitmap getBitmapFromRemoved(int width, int height){
	    if(mRemovedEntries != null){
	        Bitmap bitmap = null;
    	    synchronized (mRemovedEntries) {
                Iterator<SoftReference<Drawable.ConstantState>> iterator = mRemovedEntries.iterator();

                while (iterator.hasNext()) {
                    SoftReference<Drawable.ConstantState> sRef = iterator.next();

                    Drawable.ConstantState value = sRef.get();

                    if (value != null && value instanceof URLDrawableState) {

                        URLDrawableState state = (URLDrawableState) value;
                        Bitmap bm = state.getSuccessdBitmap();
                        if (bm.isRecycled() || !bm.isMutable()) {
                            iterator.remove();
                        } else {
                            // Only an exact match counts: a 200×200 request skips a 200×100 state
                            // and leaves it pooled for a later request.
                            if (state.getIntrinsicWidth() == width && state.getIntrinsicHeight() == height) {
                                // need WidthHeight same
                                iterator.remove();

                                bitmap = bm;
                                break;
                            }
                        }
                    }
                }
	        }
    	    return bitmap;
	    }
	    
	    return null;
	}

    /**
     * Removes cached entries that are not being displayed.
     */
    void trimMemory(){
        printMemInfo();
        
        // Only null values and URLDrawableState entries are checked; bitmap, nine-patch and other
        // states stay cached.
        Set<Map.Entry<String, Drawable.ConstantState>> values = snapshot().entrySet();
                
        for(Map.Entry<String, Drawable.ConstantState> entry:values){
            Drawable.ConstantState state = entry.getValue();
            if(state == null){
                remove(entry.getKey());
            } else if(state instanceof URLDrawableState){
                URLDrawableState urlState = (URLDrawableState) state;
                
                if(!urlState.isBeingDisplayed()){
                    remove(entry.getKey());
                }
            }
        }
    }
    
    /**
     * The body is empty, so the call at the start of trimMemory has no effect.
     */
    public void printMemInfo(){
    }
}
