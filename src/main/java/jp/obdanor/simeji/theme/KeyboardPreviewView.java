/*
 * Renders a keyboard layout into an offscreen bitmap, which `onDraw` copies to the screen, so a
 * theme can be previewed. `init` picks a layout resource from shared preferences and hands a new
 * keyboard to `setKeyboard`. `setKeyboard` snapshots the keys, marks the keyboard as changed and
 * schedules a redraw. On the next `onDraw`, `onBufferDraw` (re)creates the scaled buffer and
 * paints every key's background, frame lines, label or icon using colors from the current theme
 * and a tint matrix built from `mKeyTextColor`. `mTheme` has to be given by `setTheme` or
 * `updateTheme` before a keyboard is drawn, since drawing calls it with no null check. `saveFrame`
 * separately writes the view's drawing cache to a PNG file whose number comes from a stored
 * counter.
 */
package jp.obdanor.simeji.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.SimejiSoftKeyboard;
import com.talrabex.android.input.riyu.kbd.KeyTopColorManager;
import com.talrabex.android.input.riyu.util.ExternalStrageUtil;
import com.talrabex.android.input.riyu.util.ImageUtil;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboard;
import jp.obdanor.simeji.util.IoUtils;

/**
 * A view that renders a preview of a {@link SimejiKeyboard}.
 */
public class KeyboardPreviewView extends View {

	/**
	 * Fraction of full alpha for the black overlay drawn while `mMiniKeyboardOnScreen` is true,
	 * e.g. 0.5 gives (int)(0.5*255)=127, so the overlay color is 0x7F000000.
	 */
	private float mBackgroundDimAmount;
	/**
	 * The canvas for the mutable keyboard bitmap
	 */
	private Canvas mCanvas;
	/**
	 * The view is invalidated on a particular key
	 */
	private Keyboard.Key mInvalidatedKey;
	/**
	 * Reused to receive the buffer canvas clip bounds on each redraw, so no `Rect` is allocated
	 * per frame.
	 */
	private Rect mClipRegion = new Rect(0, 0, 0, 0);
	/**
	 * Set when the buffer has to be redrawn on the next call to onDraw.
	 */
	private boolean mDrawPending;

	/**
	 * The offscreen bitmap holding the rendered keyboard
	 */
	private Bitmap mBuffer;

	/**
	 * When true, `onBufferDraw` dims the whole buffer after drawing the keys.
	 */
	private boolean mMiniKeyboardOnScreen;

	/**
	 * Padding of the style's key background, used to center every label and icon inside the padded
	 * area of each key.
	 */
	private Rect mPadding;
	private SimejiKeyboard mKeyboard;
	/**
	 * Array snapshot of the keyboard's key list, taken in `setKeyboard` and iterated on each
	 * buffer redraw.
	 */
	private Keyboard.Key[] mKeys;

	private Paint mPaint;

	private int mKeyTextSize;
	protected int mKeyTextColor;

	private int mLabelTextSize;

	// Key drawables common to all the keys in one keyboard

	private Drawable mKeyBackground;

	/**
	 * Replaced by `setToggleKeyColor` every time the key with code -230 is drawn.
	 */
	private Drawable toggleModeKeyTop = null;

	private int mShadowColor;
	private float mShadowRadius;

	public static final int LANGUAGE_JA = 0;
	public static final int LANGUAGE_EN = 1;
	public static final int LANGUAGE_NUM = 2;
	private int mCurLanguage = LANGUAGE_JA;

	private KeyTopColorManager mKeyTopColorManager = KeyTopColorManager.getInstance();

	private Context mContext;

	/**
	 * Keys whose first code equals this value get no background, but still get frame lines and a
	 * label or icon.
	 */
	public static int BLANK_KEY_CODE = -2008;

	/**
	 * Bitmap last captured by `saveFrame`.
	 */
	public Bitmap drawingCache;

	/**
	 * Becomes true on the first buffer redraw that happens while `cacheable` is true, and stays
	 * true.
	 */
	public boolean inited = false;
	public boolean cacheable = false;

	/**
	 * Tint derived from `mKeyTextColor` by `getColorArray`; it has to be rebuilt whenever that
	 * color changes.
	 */
	private ColorMatrix mColorMatrix;
	private ColorMatrixColorFilter mColorMatrixColorFilter;
	private ITheme mTheme;

	/**
	 * Set by `setKeyboard` so the next draw rebuilds the buffer, resizing it if needed; cleared by
	 * `onBufferDraw`.
	 */
	private boolean mKeyboardChanged;
	/**
	 * Resource id of the layout last loaded by `init`; starts at 0, so the first `init` with a
	 * resolved id always builds a keyboard.
	 */
	private int mPreKeyboardId;

	/**
	 * Reads key drawables, text sizes, text color and shadow from the style. The style has to supply
	 * the key background, because its padding is read after the loop.
	 */
	public KeyboardPreviewView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimejiKeyboardView, 0, defStyle);

		int count = a.getIndexCount();
		// Only attributes actually present are visited, so any attribute the style omits leaves
		// its field at the Java default (0 or null), not at the fallback passed to the getter.
		for (int i = 0; i < count; ++i) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.SimejiKeyboardView_keyBackground:
				mKeyBackground = a.getDrawable(attr);
				break;
			case R.styleable.SimejiKeyboardView_keyTextSize:
				mKeyTextSize = a.getDimensionPixelSize(attr, 18);
				break;
			case R.styleable.SimejiKeyboardView_labelTextSize:
				mLabelTextSize = a.getDimensionPixelSize(attr, 14);
				break;
			case R.styleable.SimejiKeyboardView_keyTextColor:
				mKeyTextColor = a.getColor(attr, 0xFF000000);
				break;
			case R.styleable.SimejiKeyboardView_shadowColor:
				mShadowColor = a.getColor(attr, 0);
				break;
			case R.styleable.SimejiKeyboardView_shadowRadius:
				mShadowRadius = a.getFloat(attr, 0f);
				break;
			case R.styleable.SimejiKeyboardView_backgroundDimAmount:
				mBackgroundDimAmount = a.getFloat(attr, 0.5f);
				break;
			}
		}

		// The theme's key color replaces any `keyTextColor` read from the style, and the tint
		// below is built from it.
		updataKeytopColor();

		mColorMatrix = getColorArray(mKeyTextColor);
		mColorMatrixColorFilter = new ColorMatrixColorFilter(mColorMatrix);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// Text size is set per key in `onBufferDraw`, depending on the label.
		mPaint.setTextSize(0);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setAlpha(255);

		mPadding = new Rect(0, 0, 0, 0);
		mKeyBackground.getPadding(mPadding);

		a.recycle();
	}

	private boolean mNeedDrawPressCenter = false;

	public void setNeedDrawCenter(boolean need) {
		mNeedDrawPressCenter = need;
	}

	/**
	 * Falls back to the view's style resource as the default style.
	 */
	public KeyboardPreviewView(Context context, AttributeSet attrs) {
		this(context, attrs, R.style.SimejiKeyboardViewStyle);
	}

	public void init() {
		Class<?> logClass = SimejiSoftKeyboard.class;
		// The file named package name plus "_preferences" is the default shared preferences file;
		// multi-process mode makes values written by other processes visible.
		SharedPreferences pref = getContext().getSharedPreferences(getContext().getPackageName() + "_preferences",
				Context.MODE_MULTI_PROCESS);

		// layout
		int resId;
		String kbd_ja_style, default_style;
		default_style = getContext().getString(R.string.keyboard_simeji_ja_default_id);

		kbd_ja_style = pref.getString("keyboard_ja_style", default_style);
		Logging.V(logClass, "kbd_ja_style: " + kbd_ja_style);
		// `getIdentifier` returns 0 when no xml resource has the stored name, which selects the
		// flick layout below.
		resId = getResources().getIdentifier(kbd_ja_style, "xml", "com.talrabex.android.input.riyu");
		if (resId == 0) {
			resId = R.xml.keyboard_simeji_flick;
		}

		// The complex flick variant is used only when the flick layout was chosen and the
		// simple-keytop option is off.
		if (resId == R.xml.keyboard_simeji_flick && !pref.getBoolean("flick_simple_keytop", true)) {
			resId = R.xml.keyboard_simeji_flick_complex;
		}

		// Calling `init` again with an unchanged layout keeps the current keyboard and buffer.
		if (mPreKeyboardId != resId) {
			mPreKeyboardId = resId;
			setKeyboard(new SimejiKeyboard(getContext(), resId, R.id.keyboard_preview));
		}
	}

	/**
	 * Height follows the keyboard when one is set, and width follows the spec; the fixed size
	 * applies only if both values are set, e.g. `setAbsoluteWidthAndHeight(720, -1)` is ignored.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (mKeyboard != null) {
			height = mKeyboard.getHeight();
		}
		// a fixed size, when set, wins over the measured one
		if (absoluteHeight != -1 && absoluteWidth != -1) {
			setMeasuredDimension(absoluteWidth, absoluteHeight);
		} else {
			setMeasuredDimension(width, height);
		}
	}

	private int absoluteHeight = -1;// fixed height, -1 when unset
	private int absoluteWidth = -1;// fixed width, -1 when unset

	/**
	 * Sets a fixed measured size; -1 for either value keeps the default measuring.
	 */
	public void setAbsoluteWidthAndHeight(int width, int height) {
		this.absoluteWidth = width;
		this.absoluteHeight = height;
	}

	/**
	 * The buffer is blitted unscaled; scaling to the view size is already applied inside the
	 * buffer canvas.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawPending || mBuffer == null || mKeyboardChanged) {
			onBufferDraw();
			if (!inited && cacheable) {
				inited = true;
			}
		}
		canvas.drawBitmap(mBuffer, 0, 0, null);
	}

	/**
	 * Saves the rendered keyboard as a PNG image for sharing.
	 */
	public void saveFrame() {
		// Enabling the cache and destroying the old one makes `getDrawingCache` render a fresh
		// bitmap.
		setDrawingCacheEnabled(true);
		setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
		destroyDrawingCache();
		drawingCache = getDrawingCache();
		// If shareimage{n}.png exists, it is deleted and n+1 is written and stored; otherwise n is
		// written and kept. E.g. with a stored 3 and file 3 present, file 4 is written and 4
		// stored; the next call then writes file 5.
		int shareNumPre = SimejiPreference.getIntPreference(mContext, "key_sd_share_skin_num", 0);
		int shareNumAft = shareNumPre + 1;
		File file = new File(ExternalStrageUtil.createSimejiDir(), "shareimage" + shareNumPre + ".png");
		File file2 = new File(ExternalStrageUtil.createSimejiDir(), "shareimage" + shareNumAft + ".png");
		if (drawingCache != null) {
			FileOutputStream fos = null;
			try {
				if (file.exists()) {
					file.delete();
					if (file2.exists()) {
						file2.delete();
					}
					fos = new FileOutputStream(file2);
					SimejiPreference.save(mContext, "key_sd_share_skin_num", shareNumAft);
				} else {
					fos = new FileOutputStream(file);
					SimejiPreference.save(mContext, "key_sd_share_skin_num", shareNumPre);
				}
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				drawingCache.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();

			} catch (OutOfMemoryError excep) {
				Logging.D(excep.toString());
			} catch (FileNotFoundException e) {
				Logging.D(e.toString());
			} catch (IOException e) {
				Logging.D(e.toString());
			} finally {
				// Closes the stream when writing throws before the explicit close.
				IoUtils.closeStream(fos);
			}
		}
	}

	/**
	 * Draws the whole keyboard into `mBuffer` through `mCanvas`; it needs `mTheme` to be non-null
	 * whenever a keyboard is set.
	 */
	private void onBufferDraw() {
		if (mBuffer == null || mKeyboardChanged) {
			// `&&` binds tighter than `||`: a new bitmap is made when there is none, or when the
			// keyboard changed and the view size differs; otherwise the old bitmap and its scaled
			// canvas are reused.
			if (mBuffer == null || mKeyboardChanged
					&& (mBuffer.getWidth() != getWidth() || mBuffer.getHeight() != getHeight())) {
				// Make sure our bitmap is at least 1x1
				final int width = Math.max(1, getWidth());
				// `Bitmap.createBitmap` rejects a zero width or height, which a view not yet laid
				// out would report.
				final int height = Math.max(1, getHeight());
				mBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
				mCanvas = new Canvas(mBuffer);
				if (mKeyboard != null) {
					// Maps keyboard coordinates onto the view, e.g. a 1080x600 keyboard in a
					// 540x300 view scales by 0.5 on each axis.
					float scaleHeight = ((float) getHeight()) / mKeyboard.getHeight();
					float scaleWidth = getWidth() / ((float) mKeyboard.getMinWidth());
					mCanvas.scale(scaleWidth, scaleHeight);
				}
			}
			// `mDrawPending` is set here and cleared after the keys are drawn, so it stays set and
			// every `onDraw` retries while no keyboard exists.
			invalidateAllKeys();
			mKeyboardChanged = false;
		}
		final Canvas canvas = mCanvas;
		if (mKeyboard != null) {
			final Paint paint = mPaint;
			final Rect clipRegion = mClipRegion;
			final Rect padding = mPadding;
			final int keyboardLeft = getPaddingLeft();
			final int keyboardTop = getPaddingTop();
			final Keyboard.Key[] keys = mKeys;
			final Keyboard.Key invalidKey = mInvalidatedKey;

			paint.setAlpha(255);
			paint.setColor(mKeyTextColor);
			boolean drawSingleKey = false;
			// Single-key mode is used only when the clip bounds lie within the invalidated key's
			// rectangle, widened by 1 px on each side.
			if (invalidKey != null && canvas.getClipBounds(clipRegion)) {
				if (invalidKey.x + keyboardLeft - 1 <= clipRegion.left
						&& invalidKey.y + keyboardTop - 1 <= clipRegion.top
						&& invalidKey.x + invalidKey.width + keyboardLeft + 1 >= clipRegion.right
						&& invalidKey.y + invalidKey.height + keyboardTop + 1 >= clipRegion.bottom) {
					drawSingleKey = true;
				}
			}
			// `CLEAR` mode empties the buffer to transparent, so the previous frame cannot show
			// through transparent key backgrounds.
			canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			final int keyCount = keys.length;

			for (int i = 0; i < keyCount; i++) {
				final Keyboard.Key key = keys[i];
				if (drawSingleKey && invalidKey != key) {
					continue;
				}
				String label = key.label == null ? null : key.label.toString();

				// More than 30 keys selects the theme's other background variant; 30 keys or fewer
				// is treated as the flick layout throughout this method.
				Drawable keyKeyBackground = mTheme.getKeyBackground(mContext, key.functionKey, keyCount > 30);
				int[] curDrawableState = key.getCurrentDrawableState();
				keyKeyBackground.setState(curDrawableState);

				Rect bounds = keyKeyBackground.getBounds();
				// Bounds are reset only when the key size differs, e.g. when one background
				// drawable serves keys of several sizes.
				if (key.width != bounds.right || key.height != bounds.bottom) {
					keyKeyBackground.setBounds(0, 0, key.width, key.height);
				}
				// Each key draws in its own 0..width, 0..height space and cannot paint over its
				// neighbours; the matching restore comes at the end of the loop body.
				canvas.save();
				canvas.translate(key.x + keyboardLeft, key.y + keyboardTop);
				canvas.clipRect(0, 0, key.width, key.height);
				// Replaces the key's own state with pressed for the one key code tested here, when
				// `setNeedDrawCenter(true)` was called.
				if (mNeedDrawPressCenter && key.codes[0] == SimejiSoftKeyboard.KEYCODE_SIMEJI_JA5) {
					int state[] = new int[1];
					state[0] = android.R.attr.state_pressed;
					keyKeyBackground.setState(state);
				}

				if (key.codes[0] != BLANK_KEY_CODE) {
					keyKeyBackground.draw(canvas);
				}

				// draw keyboard border line.
				if (mTheme.showKeyFrame()) {
					drawKeyBoarderLine(canvas, paint, key, keyCount);
				}

				// draw function key section divide for flick mode.
				if (keyCount <= 30 && mTheme.showFlickModeFunctionSectionDivide()) {
					if (key.functionKey) {
						drawFlickModeFunctionSectionDivide(canvas, paint, key);
					}
				}

				// Draw key label
				if (label != null) {
					// For characters, use large font. For labels like "Done", use small font.
					if (label.length() > 1 && key.codes.length < 2) {
						paint.setTextSize(mLabelTextSize);
						paint.setTypeface(Typeface.DEFAULT_BOLD);
					} else {
						paint.setTextSize(mKeyTextSize);
						paint.setTypeface(Typeface.DEFAULT);
					}

					if (key.codes[0] == SimejiSoftKeyboard.KEYCODE_SIMEJI_KATAKANA) {
						paint.setTextSize(ImageUtil.dip2px(mContext, 14f));
						paint.setTypeface(Typeface.DEFAULT);
					}
					// Draw a drop shadow for the text
					if (mKeyTextColor == Color.WHITE) {
						paint.setShadowLayer(mShadowRadius, 0, 0, mShadowColor);
					}
					// Draw the text
					canvas.drawText(label, (key.width - padding.left - padding.right) / 2 + padding.left,
							(key.height - padding.top - padding.bottom) / 2 + (paint.getTextSize() - paint.descent())
									/ 2 + padding.top, paint);
					// Turn off drop shadow
					paint.setShadowLayer(0, 0, 0, 0);
				} else if (key.icon != null) {
					key.icon.getIntrinsicWidth();
					// Icons are fitted to the key height with their aspect ratio kept, e.g. a
					// 60x80 icon in a 50 px key gives 50 high and 60*50/80 = 37 wide (integer
					// division).
					int iHeight = key.icon.getIntrinsicHeight();
					if (iHeight > key.height) {
						iHeight = key.height;
					}
					final int drawableHeight = iHeight;
					final int drawableWidth = (key.icon.getIntrinsicWidth() * iHeight) / key.icon.getIntrinsicHeight();

					final int drawableX;
					drawableX = (key.width - padding.left - padding.right - drawableWidth) / 2 + padding.left;
					final int drawableY;
					drawableY = (key.height - padding.top - padding.bottom - drawableHeight) / 2 + padding.top;

					canvas.translate(drawableX, drawableY);

					// non-white key tops use the icon without shadow, cached on the key
					Drawable iconShadow;
					// Non-white key tops use a no-shadow icon, cached on the key after the first
					// successful lookup; if the manager has none, `key.icon` is used and the
					// lookup repeats on later draws.
					if (mKeyTextColor != Color.WHITE) {
						if (key.iconNonShadow != null) {
							iconShadow = key.iconNonShadow;
						} else {
							iconShadow = mKeyTopColorManager.getMappedNonShadowDrawable(mContext, key.iconRef);
							if (iconShadow != null) {
								key.iconNonShadow = iconShadow;
							} else {
								iconShadow = key.icon;
							}
						}
					} else {
						iconShadow = key.icon;
					}

					if (iconShadow != null) {
						iconShadow.setBounds(0, 0, drawableWidth, drawableHeight);
						// Icons for codes -114 and -230 skip the tint step; every other icon is
						// tinted whenever the text color is not white.
						if (key.codes[0] != -114 && key.codes[0] != -230) {
							if (mKeyTextColor != Color.WHITE) {
								iconShadow.setColorFilter(mColorMatrixColorFilter);
							}else{
								iconShadow.setColorFilter(null);
							}
						}
						// The mode indicator is drawn first, at the icon's bounds, so the icon is
						// painted over it.
						if (key.codes[0] == -230) {
							// pick the mode indicator of the toggle key.
							setToggleKeyColor(key, canvas, drawableWidth, drawableHeight);
							// draw the mode indicator.
							toggleModeKeyTop.draw(canvas);
						}
						iconShadow.draw(canvas);
						// The filter is cleared after drawing because the drawable stays on the
						// key and is used again on the next redraw.
						iconShadow.setColorFilter(null);
					}
					canvas.translate(-drawableX, -drawableY);
				}
				canvas.restore();
			}
			// A single-key target applies to one redraw only.
			mInvalidatedKey = null;
			// Overlay a dark rectangle to dim the keyboard
			if (mMiniKeyboardOnScreen) {
				// RGB stays 0, so the overlay is black with alpha from `mBackgroundDimAmount`.
				paint.setColor((int) (mBackgroundDimAmount * 0xFF) << 24);
				canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			}

			// Left set when no keyboard exists, so the next `onDraw` tries again.
			mDrawPending = false;

		}

	}

	/**
	 * Draws in key-local coordinates: a vertical line at x=1 (left edge) and, only for keys with a
	 * label or icon, a horizontal line at y=1 (top edge). With 30 keys or fewer, a function key's
	 * top line uses the flick function-key color. The caller's paint color is restored at the end.
	 */
	private void drawKeyBoarderLine(Canvas canvas, Paint paint, Keyboard.Key key, int keyCount) {
		int curColor = paint.getColor();
		if (keyCount <= 30) {
			paint.setColor(mTheme.getNormalKeyDivideLineColor(mContext, mKeyTextColor));
			canvas.drawLine(1, 0, 1, key.height, paint);
			if (key.label != null || key.icon != null) {
				if (key.functionKey) {
					paint.setColor(mTheme.getFlickModeFunctionKeyDivideLineColor(mContext, mKeyTextColor));
				}
				canvas.drawLine(0, 1, key.width, 1, paint);
			}
		} else {
			paint.setColor(mTheme.getNormalKeyDivideLineColor(mContext, mKeyTextColor));
			if (key.label != null || key.icon != null) {
				canvas.drawLine(0, 1, key.width, 1, paint);
			}
			canvas.drawLine(1, 0, 1, key.height, paint);
		}
		paint.setColor(curColor);
	}

	/**
	 * Edge flag bit 1 puts the divider on the key's right edge and bit 2 on its left; when both
	 * bits are set, only the right one is drawn.
	 */
	private void drawFlickModeFunctionSectionDivide(Canvas canvas, Paint paint, Keyboard.Key key) {
		int curColor = paint.getColor();
		paint.setColor(mTheme.getFuctionSectionDividerColor(mContext));

		if ((key.edgeFlags & 1) > 0) {
			canvas.drawLine(key.width, 0, key.width, key.height, paint);
		} else if ((key.edgeFlags & 2) > 0) {
			canvas.drawLine(0, 0, 0, key.height, paint);
		}

		paint.setColor(curColor);
	}

	/**
	 * Invalidates all the keys. The keyboard will be fully redrawn during the next call to
	 * {@link #onDraw(Canvas)}.
	 */
	public void invalidateAllKeys() {
		mDrawPending = true;
		invalidate();
	}

	/**
	 * The matrix zeroes every source color weight and puts the color's channels in the offset
	 * column, so an icon becomes a solid silhouette in that color with its own alpha kept, e.g.
	 * 0xFF336699 gives offsets 51, 102, 153. The alpha of the color itself is ignored.
	 */
	private ColorMatrix getColorArray(int color) {
		float r = (0x00ff0000 & color) >> 16;
		float g = (0x0000ff00 & color) >> 8;
		float b = (0x000000ff & color);

		ColorMatrix ret = new ColorMatrix();
		float colorMatrix[] = { 0.0f, 0.0f, 0.0f, 0.0f, r, 0.0f, 0.0f, 0.0f, 0.0f, g, 0.0f, 0.0f, 0.0f, 0.0f, b, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f };
		ret.set(colorMatrix);
		return ret;
	}

	/**
	 * Loads a new drawable on each call: with `LANGUAGE_EN` the `keys_mode_ja` variants are used,
	 * otherwise the `keys_mode_en` ones; the `_b` variants are used and tinted when the text color
	 * is not white.
	 */
	private void setToggleKeyColor(Keyboard.Key key, Canvas canvas, int drawableWidth, int drawableHeight) {
		if (mKeyTextColor != Color.WHITE) {
			if (mCurLanguage == LANGUAGE_EN) {
				toggleModeKeyTop = mContext.getResources().getDrawable(R.drawable.keys_mode_ja_b);
			} else {
				toggleModeKeyTop = mContext.getResources().getDrawable(R.drawable.keys_mode_en_b);
			}
			toggleModeKeyTop.setColorFilter(mColorMatrixColorFilter);
		} else {
			if (mCurLanguage == LANGUAGE_EN) {
				toggleModeKeyTop = mContext.getResources().getDrawable(R.drawable.keys_mode_ja);
			} else {
				toggleModeKeyTop = mContext.getResources().getDrawable(R.drawable.keys_mode_en);
			}
			toggleModeKeyTop.setColorFilter(null);
		}
		toggleModeKeyTop.setBounds(0, 0, drawableWidth, drawableHeight);
	}

	/**
	 * to invalidate all the keys with new matrix
	 */
	public void invalidateKeysWithNewKeytopColor() {
		// Call after `setTopColor` or `updataKeytopColor`, since neither of them rebuilds the tint
		// or redraws.
		mColorMatrix = getColorArray(mKeyTextColor);
		mColorMatrixColorFilter = new ColorMatrixColorFilter(mColorMatrix);
		invalidateAllKeys();
	}

	/**
	 * to update theme's key text color.
	 */
	public void updataKeytopColor() {
		mKeyTextColor = ThemeManager.getInstance().getCurTheme().getKeyColor(mContext);
	}

	/**
	 * to update current theme
	 * 
	 * @param context
	 */
	public void updateTheme(Context context) {
		// `init` runs here with the context before the theme is used; `setTheme` stores a theme
		// without calling `init`.
		mTheme = ThemeManager.getInstance().getCurTheme();
		mTheme.init(context);
	}

	/**
	 * <p>
	 * Attaches a keyboard to this view. The keyboard can be switched at any time and the view will
	 * re-layout itself to accommodate the keyboard.
	 * 
	 * @param keyboard
	 *            the keyboard to display in this view
	 * @see SimejiKeyboard
	 */
	public void setKeyboard(SimejiKeyboard keyboard) {
		mKeyboard = keyboard;
		// The keyboard must be non-null, since its keys are read at once.
		final List<Keyboard.Key> keys = mKeyboard.getKeys();
		mKeys = keys.toArray(new Keyboard.Key[keys.size()]);
		// Needed because `onMeasure` takes its height from the keyboard.
		requestLayout();
		// Redraw the buffer, recreating it if the new keyboard has a different size.
		mKeyboardChanged = true;
		invalidateAllKeys();
	}

	/**
	 * set keyboard
	 * 
	 * @param keyboard
	 *            keyboard
	 * @param language
	 *            {@see KeyboardPreviewView#LANGUAGE_JA},{@see KeyboardPreviewView#LANGUAGE_EN}
	 * 
	 *            for Japanese or English
	 */
	public void setKeyboard(SimejiKeyboard keyboard, int language) {
		// Stored before the redraw is scheduled, so the toggle key's mode indicator uses the new
		// language.
		mCurLanguage = language;
		setKeyboard(keyboard);
	}

	public void setTheme(ITheme theme) {
		mTheme = theme;
	}

	/**
	 * Top color of the keyboard
	 */
	public void setTopColor(int topColor) {
		// Only stores the color; `invalidateKeysWithNewKeytopColor` is needed to update the tint
		// and redraw.
		mKeyTextColor = topColor;
	}

	/**
	 * Returns the height of the keyboard, or 0 when no keyboard is set.
	 */
	public int getSuggestingHeight() {
		return mKeyboard != null ? mKeyboard.getHeight() : 0;
	}

	public void destory() {
		// Setting the buffer to null makes the next `onDraw` create a new one instead of drawing a
		// recycled bitmap.
		if (mBuffer != null && !mBuffer.isRecycled()) {
			mBuffer.recycle();
			mBuffer = null;
		}
		destroyDrawingCache();
	}
}
