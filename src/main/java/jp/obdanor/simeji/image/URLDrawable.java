/*
 * Draws a placeholder until an image named by a URL or file path has loaded through a shared
 * URLDrawableState, then draws its own copy of the loaded drawable. Loading starts lazily, on the
 * first draw or when setBeingUsed(true) registers this drawable as a state listener. The state's
 * callbacks then swap mCurrentDrawable between the default, loading and error placeholders or the
 * image, copy the bounds onto it and invalidate. Paint setters write into the state's Paint, which
 * other drawables share until mutate() copies the state.
 */
package jp.obdanor.simeji.image;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.talrabex.android.input.riyu.App;

public class URLDrawable extends Drawable implements
		Drawable.Callback, URLDrawableState.Callback {
	
	private static final String TAG = URLDrawable.class.getSimpleName();
	
	private boolean mMutated ;
	
	public Drawable mDefaultDrawable = new ColorDrawable(Color.GRAY);
	public Drawable mLoadingDrawable = mDefaultDrawable;
	public Drawable mErrorDrawable = mDefaultDrawable;
	
	public  Drawable mCurrentDrawable;

	private URLDrawableState mURLState;

	private int mTargetDensity;

	/**
	 * Density comes from res when given, otherwise from the state. A non-null defaultDrawable
	 * replaces all three placeholders, which otherwise share one gray ColorDrawable. The first
	 * drawable is picked from the state's current phase, so a drawable made from an already
	 * COMPLETE state shows the image at once.
	 */
	URLDrawable(URLDrawableState state, Resources res,Drawable defaultDrawable) {
		this.mURLState = state;
		if (res != null) 
			mTargetDensity = res.getDisplayMetrics().densityDpi;
		else 
			mTargetDensity = state.mTargetDensity;
		
		
		if (defaultDrawable != null) {
			mDefaultDrawable = defaultDrawable;
			mLoadingDrawable = defaultDrawable;
			mErrorDrawable = defaultDrawable;
		}
	    mCurrentDrawable = getCurrentDrawable(state);
	}

	public URLDrawable(String filepath, Resources res, int reqW,
					   int reqH, boolean saveImage, String fileName, Drawable defaultDrawable) {
		// With null res the density is read from the new state and written straight back. reqW and
		// reqH are stored before any load, because loading only starts on draw or setBeingUsed.
		this(new URLDrawableState(filepath, saveImage, fileName, defaultDrawable), null,defaultDrawable);
		
		mURLState.mTargetDensity = mTargetDensity;
		mURLState.mReqW = reqW;
		mURLState.mReqH = reqH;
	}

	private Drawable getCurrentDrawable(URLDrawableState state) {
		Drawable drawable = null;
		// CANCELLED has no case, and COMPLETE without a loaded state also yields null; draw then
		// paints nothing.
		switch (state.mState) {
        case NORMAL:
        case START:
	    	drawable = mDefaultDrawable;
	     	break;
	    case LOADING:
	    	drawable = mLoadingDrawable;
	     	break; 	
	    case ERROR:
	    	drawable = mErrorDrawable;
	     	break;
        case COMPLETE: {
    	    if (state.mSuccessed != null)
    	    	drawable = state.mSuccessed.newDrawable();
            break;
        }
	     
        }
		return drawable;
	}

	public int getOpacity() {
		return mURLState.getOpacity();
	}

	public final URLDrawableState getConstantState() {
		mURLState.mChangingConfigurations = getChangingConfigurations();
		return mURLState;
	}

	@Override
	public int getIntrinsicWidth() {
		// -1 means no intrinsic size, so the drawable fills whatever bounds its host sets.
		return -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return -1;
	}

	public final Paint getPaint() {
		return mURLState.mPaint;
	}

	public void setAntiAlias(boolean aa) {
		mURLState.mPaint.setAntiAlias(aa);
		invalidateSelf();
	}

	@Override
	public void setFilterBitmap(boolean filter) {
		mURLState.mPaint.setFilterBitmap(filter);
		invalidateSelf();
	}

	@Override
	public void setDither(boolean dither) {
		mURLState.mPaint.setDither(dither);
		invalidateSelf();
	}

	@Override
	public int getChangingConfigurations() {
		return super.getChangingConfigurations() | mURLState.mChangingConfigurations;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		if (this.mCurrentDrawable != null) {
			this.mCurrentDrawable.setBounds(bounds);
		}

		invalidateSelf();
	}

	@Override
	public void setAlpha(int alpha) {
		int oldAlpha = mURLState.mPaint.getAlpha();
		if (alpha != oldAlpha) {
			mURLState.mPaint.setAlpha(alpha);
			invalidateSelf();
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mURLState.mPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public Drawable mutate() {
		// The state is copied only once; after that, Paint changes affect this drawable alone.
		if (!this.mMutated && super.mutate() == this) {
			this.mURLState = new URLDrawableState(mURLState);
			this.mMutated = true;
		}
		return this;
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			// Loading is triggered lazily on the first draw
			if (this.mURLState.mState == URLDrawableState.State.NORMAL)
				this.mURLState.start(App.instance.getResources());
			if (mCurrentDrawable != null)
				mCurrentDrawable.draw(canvas);
		} catch (RuntimeException e) {
			if (mURLState.mStackTraceWhenRecycled != null)
				mURLState.mStackTraceWhenRecycled.printStackTrace();
		}
	}

	public void invalidateDrawable(Drawable who) {
		invalidateSelf();
	}

	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		scheduleSelf(what, when);
	}

	public void unscheduleDrawable(Drawable who, Runnable what) {
		unscheduleSelf(what);
	}

	public void cancel() {
	}

	/**
	 * Counts a display use on the state, which may recycle the bitmap once no use remains, and
	 * registers or unregisters this drawable for load events. A state that is idle, cancelled or
	 * failed is restarted; one that is starting or loading is left alone.
	 */
	public void setBeingUsed(boolean b) {
		
		if (this.mURLState == null) 
			return ;
		mURLState.setBeingUsed(b);
		if (b) {
		    mURLState.addCallBack(this);
		    if (mURLState.mState == URLDrawableState.State.NORMAL 
		    		|| mURLState.mState == URLDrawableState.State.CANCELLED  
		    		|| mURLState.mState == URLDrawableState.State.ERROR)
		    	mURLState.start(App.instance.getResources());
		} else {
			 mURLState.removeCallback(this);
		}
	}

	@Override
	public void onLoading(int progress) {
		mCurrentDrawable = mLoadingDrawable;
		setNBounds();
		invalidateSelf();
	}

	@Override
	public void onLoadError(int errorCode) {
		mCurrentDrawable = mErrorDrawable;
		setNBounds();
		invalidateSelf();
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onLoadComplete(Drawable drawable) {
	    // A new instance from the constant state means setBounds here does not move other
	    // drawables sharing the bitmap. A null drawable leaves nothing to draw.
	    Drawable.ConstantState cs = drawable != null ? drawable.getConstantState() : null;
	    this.mCurrentDrawable = cs != null ? cs.newDrawable() : drawable;
	    setNBounds();
		invalidateSelf();
	}

	@Override
	public void onLoadStart() {
		this.mCurrentDrawable = mDefaultDrawable;
		setNBounds();
		invalidateSelf();
	}
	
	/**
	 * A swapped-in drawable keeps its own old bounds, so this drawable's bounds are copied onto
	 * it.
	 */
	private void setNBounds() {
		if (mCurrentDrawable != null)
			mCurrentDrawable.setBounds(getBounds());
	}

	public void removeCallback() {
		mURLState.removeCallback(this);
	}

}
