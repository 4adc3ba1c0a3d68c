/*
 * Holds, in one shared instance, the keyboard size, height limits and side paddings for the
 * current screen orientation, all recomputed from resources and SharedPreferences each time
 * getInstance(Context) runs init. The static scaling, adjusting and align helpers mostly write
 * preferences; the new values only reach the cached sizes after a later getInstance(Context),
 * which the align and refresh helpers call themselves. The int size getters throw while their
 * field is still zero, so init (or setKeyboardWidthAndHeight) must run before they are read. Left
 * or right alignment applies its per-level width and height factors only in portrait, replacing
 * the saved factors.
 */
package jp.obdanor.simeji.kdb.adjust;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.talrabex.android.input.riyu.OpenWnnSimejiEvent;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.co.cymera.openwnn.OpenWnn;
import jp.co.cymera.openwnn.OpenWnnEvent;

public class KbdSizeAdjustUtils {

	public static boolean s_IsKbdAdjustShowing = false;

	/**
	 * Compile-time true, so the bodies of adjustHeightByAbsValue and adjustHeightByFactor always
	 * run.
	 */
	public static final boolean ONLY_ADJUST_HEIGHT = true;


	/**
	 * Alignment modes stored under PREFS_KEY_KBD_ALIGN_MODE. The init padding branches test the
	 * mode directly, so a saved left or right mode shapes paddings even in landscape, where the
	 * factors are not overridden.
	 */
	public static final int ALIGN_CENTER = 0;
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_RIGHT = 2;



	/**
	 * Levels map to factors in getAlginFactorWidth and getAlignFactorHeight as width/height: 0
	 * gives 0.80/0.80, 1 gives 0.85/0.85, 2 gives 0.85/1.0, 3 gives 1.0/1.0.
	 */
	public static final int ALIGN_LEVEL_0_80_80 = 0;
	public static final int ALIGN_LEVEL_1_85_85 = 1;
	public static final int ALIGN_LEVEL_2_100_85 = 2;
	public static final int ALIGN_LEVEL_3_100_100 = 3;



	/**
	 * Created eagerly; init mutates this object and returns it, so every caller shares one set of
	 * fields.
	 */
	private static KbdSizeAdjustUtils _instance = new KbdSizeAdjustUtils();
	private static final String TAG = "KbdSizeAdjustUtils";

	/**
	 * Loaded from the orientation's preference keys in init, then overwritten by the level factors
	 * when portrait align mode is active.
	 */
	private float mKbdSizeFactorInWidth;
	private float mKbdSizeFactorInHeight;

	/**
	 * Copied from the orientation's MIN/MAX constants in init and used only to derive the
	 * available height range.
	 */
	private float mKbdSizeFactorHeightMin = 1.f;
	private float mKbdSizeFactorHeightMax = 1.f;

	/**
	 * Step added or removed per call by scaleHeightUp and scaleHeightDown.
	 */
	private static final float KBD_SIZE_FACTOR_HEIGHT_UNIT = 0.10f;


	public  static final float KBD_SIZE_FACTOR_HEIGHT_MIN_PORT = 0.80f;
	public  static final float KBD_SIZE_FACTOR_HEIGHT_MIN_LAND = 0.80f;
	public  static final float KBD_SIZE_FACTOR_HEIGHT_MAX_PORT = 1.15f;
	public  static final float KBD_SIZE_FACTOR_HEIGHT_MAX_LAND = 1.1f;




	/**
	 * Only the current orientation's width is refreshed by each init; the other keeps its last
	 * value, or 0 until that orientation has been seen.
	 */
	private int mDisplayWidth_Port = 0;
	private int mDisplayWidth_Land = 0;

	/**
	 * canidates view indent size
	 */
	private int[] mCandidatesLayoutPadding = new int[4];

	/**
	 * Four entries filled in place by init; the getters return the same array object, so callers
	 * holding it see later recomputations.
	 */
	private int[] mBehindMenuLayoutPadding = new int[4];

	private int[] mAlignKbdLayoutPadding = new int[4];



	/**
	 * Measured size from setKeyboardWidthAndHeight; while zero, the getters fall back to the Safe
	 * values below.
	 */
	private int mKbdTotalWidth = 0;
	private int mKbdTotalHeight = 0;

	/**
	 * Size computed by init from default size and factors, with width rounded down to a multiple
	 * of 10 and height rounded to a multiple of 4 plus 4.
	 */
	private int mKbdTotalWidthSafe = 0;
	private int mKbdTotalHeightSafe = 0;
	private int mCandidatesPadding;
	/**
	 * Horizontal shift of the keyboard; non-zero only for ALIGN_RIGHT, where it equals the side
	 * padding.
	 */
	private int mKeyboardShiftX;
	private int mAlignKbdLayoutWidth;
	/**
	 * Height bounds in pixels, each rounded down to a multiple of 4; the max bound clamps
	 * adjustHeightByAbsValue.
	 */
	private int mKbdAvailableHeightMin = 0;
	private int mKbdAvailableHeightMax = 0;
	/**
	 * Default width is the full display width of the current orientation; default height comes
	 * from dimension resources.
	 */
	private int mKbdDefaultWidth = 0;
	private int mKbdDefaultHeight = 0;
	private float mDensity = 1.0f;
	private int mKbdAlignMode;

	private int mKbdAlignLevel;

	/**
	 * Orientation seen by the last init; the preference-key choice and align availability both
	 * depend on it.
	 */
	private int mOrientation = Configuration.ORIENTATION_PORTRAIT;


	private KbdSizeAdjustUtils() {
	}


	/**
	 * Reruns the whole init on every call, rereading resources and preferences, so this is also
	 * the way to apply saved changes.
	 */
	public static KbdSizeAdjustUtils getInstance(Context context){
		Logging.D(TAG, "init KbdSizeAdjust with context");
		return _instance.init(context);
	}

	/**
	 * Returns the instance as is; before any init the int getters throw because their fields are
	 * zero.
	 */
	public static KbdSizeAdjustUtils getInstance(){
		return _instance;
	}

	/**
	 * Reads the align level live, so a level change from scaleUpAlignedKbd shows here at once,
	 * while the Safe sizes wait for the next init.
	 */
	public float getKbdSizeFactorInWidth() {
		if (checkAlignModeAvailable()) {
			return getAlginFactorWidth();
		} else {
			return mKbdSizeFactorInWidth;
		}
	}

	public float getKbdSizeFactorInHeight() {
		if (checkAlignModeAvailable()) {
			return getAlignFactorHeight();
		} else {
			return mKbdSizeFactorInHeight;
		}
	}


	public int getKbdAlignMode() {
		return mKbdAlignMode;
	}


	/**
	 * Returns 0 for an orientation init has not yet seen.
	 */
	public int getDisplayWidth() {
		return mOrientation == Configuration.ORIENTATION_PORTRAIT ? mDisplayWidth_Port : mDisplayWidth_Land;
	}

	public int getKbdShiftX() {
		return mKeyboardShiftX;
	}

	public int[] getCandidatesLayoutPadding() {
		return mCandidatesLayoutPadding;
	}

	public int getCandidatesPadding() {
		return mCandidatesPadding;
	}

	public int[] getBehindMenuLayoutPadding() {
		return mBehindMenuLayoutPadding;
	}


	/**
	 * Copies the Safe width into the measured field on first use; once copied it stays until
	 * setKeyboardWidthAndHeight replaces it, even if a later init changes the Safe width.
	 */
	public int getKbdTotalWidth() {
		if (mKbdTotalWidth == 0) {
			mKbdTotalWidth = mKbdTotalWidthSafe;
		}
		isValid(mKbdTotalWidth);
		return mKbdTotalWidth;
	}

	/**
	 * Same fallback as the width: a zero measured height takes the Safe height and keeps it.
	 */
	public int getKbdTotalHeight() {
		if (mKbdTotalHeight == 0) {
			mKbdTotalHeight = mKbdTotalHeightSafe;
		}
		isValid(mKbdTotalHeight);
		return mKbdTotalHeight;
	}

	public int getKbdAvailableHeightMin() {
		isValid(mKbdAvailableHeightMin);
		return mKbdAvailableHeightMin;		
	}

	public int getKbdAvailableHeightMax() {
		isValid(mKbdAvailableHeightMax);
		return mKbdAvailableHeightMax;
	}

	public int getKbdDefaultWidth() {
		isValid(mKbdDefaultWidth);
		return mKbdDefaultWidth;
	}

	public int getKbdDefaultHeight() {
		isValid(mKbdDefaultHeight);
		return mKbdDefaultHeight;
	}


	public float getDensity() {
		return mDensity;
	}


	public int getAlignKbdLayoutWidth(){
		return mAlignKbdLayoutWidth;
	}

	public int[] getAlignKbdLayoutPadding(){
		return mAlignKbdLayoutPadding;
	}

	/**
	 * True when the computed size is proportionally taller than the default. Example: default
	 * 1080x600 gives 0.556, Safe 910x604 gives 0.664, so true.
	 */
	public boolean skinCropOrStretch() {
		float rate = mKbdDefaultHeight * 1.f / mKbdDefaultWidth;
		float rate2 = mKbdTotalHeightSafe * 1.f / mKbdTotalWidthSafe;
		return (rate < rate2) ? true : false;
	}

	/**
	 * Ratio of the two height/width ratios; with the numbers above, 0.664 / 0.556 is about 1.19.
	 */
	public float getSkinHeightStretchFactor() {
		float rate = mKbdDefaultHeight * 1.f / mKbdDefaultWidth;
		float rate2 = mKbdTotalHeightSafe * 1.f / mKbdTotalWidthSafe;

		return rate2 / rate;
	}

	/**
	 * Updates memory and preferences but recomputes no sizes; the align helpers call
	 * getInstance(context) afterwards for that.
	 */
	public void setKbdAlignMode(Context context, int alignMode) {
		mKbdAlignMode = alignMode;
		save(context, PREFS_KEY_KBD_ALIGN_MODE, mKbdAlignMode);
	}

	public void setKbdAlignLevel(Context context, int alignLevel) {
		mKbdAlignLevel = alignLevel;
		save(context, PREFS_KEY_KBD_ALIGN_LEVEL, mKbdAlignLevel);
	}

	/**
	 * Overrides the Safe fallbacks used by getKbdTotalWidth and getKbdTotalHeight.
	 */
	public void setKeyboardWidthAndHeight(int w, int h){
		mKbdTotalWidth = w;
		mKbdTotalHeight = h;
		Logging.D(TAG, "current kbdsize : " + mKbdTotalWidth + ", " + mKbdTotalHeight);
	}

	/**
	 * Left or right alignment counts only in portrait; in landscape the saved factors stay in
	 * force.
	 */
	public boolean checkAlignModeAvailable() {
		return (mKbdAlignMode != ALIGN_CENTER) && (_instance.mOrientation == Configuration.ORIENTATION_PORTRAIT);
	}


	/**
	 * Accepts factors from 0.4 to 2.3 inclusive and throws otherwise; init runs it on the stored
	 * factor, so an out-of-range preference makes init throw.
	 */
	private void isHeightFactorValid(float heightFactor) {
		if (heightFactor > 2.3f) {
			throw new IllegalArgumentException("Keyboard Height Factor "+heightFactor+" is Too Large!");
		}
		if (heightFactor < 0.4f) {
			throw new IllegalArgumentException("Keyboard Height Factor "+heightFactor+" is Too Small!");
		}
	}


	/**
	 * A zero here means init or setKeyboardWidthAndHeight has not supplied the value yet.
	 */
	private void isValid(int value) {
		if (value == 0) {
			throw new IllegalArgumentException("keyboard size param should not be 0!");
		}
	}



	/**
	 * Picks the height key by the orientation cached at the last init, not the live configuration.
	 */
	private static String get_PREFS_KEY_KBD_HEIGHT_FACTOR(){
		return _instance.mOrientation == Configuration.ORIENTATION_PORTRAIT
				? PREFS_KEY_KBD_HEIGHT_FACTOR_PORT
				: PREFS_KEY_KBD_HEIGHT_FACTOR_LAND;
	}


	/**
	 * Unknown levels fall through to 1.0.
	 */
	private float getAlignFactorHeight() {
		float res = 1.f;
		switch (mKbdAlignLevel) {
		case ALIGN_LEVEL_0_80_80:
			res = KBD_SIZE_FACTOR_HEIGHT_MIN_PORT;
			break;

		case ALIGN_LEVEL_1_85_85:
			res = 0.85f;
			break;

		case ALIGN_LEVEL_2_100_85:
			res = 1.f;;
			break;

		case ALIGN_LEVEL_3_100_100:
			res = 1.f;
			break;

		default:
			break;
		}
		return res;
	}


	/**
	 * Levels 1 and 2 share 0.85; unknown levels give 1.0.
	 */
	private float getAlginFactorWidth() {
		float res = 1.f;
		switch (mKbdAlignLevel) {
		case ALIGN_LEVEL_0_80_80:
			res = KBD_SIZE_FACTOR_HEIGHT_MIN_PORT;
			break;

		case ALIGN_LEVEL_1_85_85:
		case ALIGN_LEVEL_2_100_85:
			res = 0.85f;
			break;

		case ALIGN_LEVEL_3_100_100:
			res = 1.f;
			break;

		default:
			break;
		}
		return res;
	}

	/**
	 * Uses the raw factor field without the multiple-of-10 rounding; after a portrait align init
	 * that field already holds the level factor.
	 */
	public int getCalcKbdWidth() {
		return (int) (mKbdDefaultWidth * mKbdSizeFactorInWidth);
	}


	private KbdSizeAdjustUtils init(Context context) {
		// Orientation is read first because every later branch and preference key depends on it.
		mOrientation = context.getResources().getConfiguration().orientation;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mDisplayWidth_Port = dm.widthPixels;
			mKbdDefaultWidth = dm.widthPixels;
		} else {
			mDisplayWidth_Land = dm.widthPixels;
			mKbdDefaultWidth = dm.widthPixels;
		}


		mDensity = dm.density;

		// 加载已经保存的键盘宽高设置值
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Reading a float key that was stored under another type throws ClassCastException; the
		// catch resets the factor to 1.0 and rewrites the entry as a float so later reads succeed.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {	
			try {
				mKbdSizeFactorInWidth = pref.getFloat(PREFS_KEY_KBD_WIDTH_FACTOR_PORT, 1.f);
			} catch (Exception ex) {
				mKbdSizeFactorInWidth = 1.f;
				save(context, PREFS_KEY_KBD_WIDTH_FACTOR_PORT, mKbdSizeFactorInWidth);
			}
			try {
				mKbdSizeFactorInHeight = pref.getFloat(PREFS_KEY_KBD_HEIGHT_FACTOR_PORT, 1.f);
			} catch (Exception ex) {
				mKbdSizeFactorInHeight = 1.f;
				save(context, PREFS_KEY_KBD_HEIGHT_FACTOR_PORT, mKbdSizeFactorInHeight);
			}
			mKbdSizeFactorHeightMax = KBD_SIZE_FACTOR_HEIGHT_MAX_PORT;
			mKbdSizeFactorHeightMin = KBD_SIZE_FACTOR_HEIGHT_MIN_PORT;	
		} else {	
			try {
				mKbdSizeFactorInWidth = pref.getFloat(PREFS_KEY_KBD_WIDTH_FACTOR_LAND, 1.f);
			} catch (Exception ex) {
				mKbdSizeFactorInWidth = 1.f;
				save(context, PREFS_KEY_KBD_WIDTH_FACTOR_LAND, mKbdSizeFactorInWidth);
			}
			try {
				mKbdSizeFactorInHeight = pref.getFloat(PREFS_KEY_KBD_HEIGHT_FACTOR_LAND, 1.f);
			} catch (Exception ex) {
				mKbdSizeFactorInHeight = 1.f;
				save(context, PREFS_KEY_KBD_HEIGHT_FACTOR_LAND, mKbdSizeFactorInHeight);
			}
			mKbdSizeFactorHeightMax = KBD_SIZE_FACTOR_HEIGHT_MAX_LAND;
			mKbdSizeFactorHeightMin = KBD_SIZE_FACTOR_HEIGHT_MIN_LAND;
		}

		mDensity = context.getResources().getDisplayMetrics().density;

		int width = 0;
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			// Landscape height is key_height_landscape times 4, while portrait uses kb_height
			// directly.
			mKbdDefaultHeight = context.getResources().getDimensionPixelSize(R.dimen.kb_height);
			width = mDisplayWidth_Port;
		} else {
			mKbdDefaultHeight = context.getResources().getDimensionPixelSize(R.dimen.key_height_landscape) * 4;
			width = mDisplayWidth_Land;
		}
		
		// Example: a default height of 600 with MIN 0.80 gives 480, which stays 480; with MAX 1.15
		// it gives 690, rounded down to 688.
		mKbdAvailableHeightMin = (int) (mKbdDefaultHeight * mKbdSizeFactorHeightMin);
		mKbdAvailableHeightMin = mKbdAvailableHeightMin / 4 * 4;
		mKbdAvailableHeightMax = (int) (mKbdDefaultHeight * mKbdSizeFactorHeightMax);
		mKbdAvailableHeightMax = mKbdAvailableHeightMax / 4 * 4;


		// Validates the saved factor before any align override, so a bad preference fails here
		// even in align mode.
		isHeightFactorValid(mKbdSizeFactorInHeight);


		// Either key holding a non-int value resets both mode and level to center and full size.
		try {
			mKbdAlignMode = pref.getInt(PREFS_KEY_KBD_ALIGN_MODE, ALIGN_CENTER);	
			mKbdAlignLevel = pref.getInt(PREFS_KEY_KBD_ALIGN_LEVEL, ALIGN_LEVEL_3_100_100);
		} catch (ClassCastException ex) {
			mKbdAlignMode = ALIGN_CENTER;
			mKbdAlignLevel = ALIGN_LEVEL_3_100_100;
		}


		// In portrait align mode the level factors replace the saved factors for all sizing below.
		if (checkAlignModeAvailable()) {
			mKbdSizeFactorInWidth = getAlginFactorWidth();
			mKbdSizeFactorInHeight = getAlignFactorHeight();

			Logging.D(TAG, "keyboard align to " + mKbdAlignMode);
			Logging.D(TAG, "keyboard align level " + mKbdAlignLevel);
			Logging.D(TAG, "keyboard width changed to " +  mKbdSizeFactorInWidth);
			Logging.D(TAG, "keyboard height changed to " + mKbdSizeFactorInHeight);


		} else {
			Logging.D(TAG, "keyboard align to center");
		}

		// set width according to the factor
		int wi = (int) (mKbdDefaultWidth * mKbdSizeFactorInWidth);
		// Example: 1080 * 0.85 = 918, rounded down to 910.
		wi = (wi / 10) * 10;
		mKbdTotalWidthSafe = wi;

		// set height according to the factor
		int hi = (int) (mKbdDefaultHeight * mKbdSizeFactorInHeight);
		// Four is added even to exact multiples: 600 * 1.0 gives 604, and 600 * 0.85 = 510 gives
		// 508 + 4 = 512.
		mKbdTotalHeightSafe = hi / 4 * 4 + 4;	



		// Pixels freed by a narrower keyboard. For width 1080 and factor 0.85, float math gives
		// about 161.99998, and the cast truncates it to 161.
		int mAbsPadding = (int) (width * (1.0f - mKbdSizeFactorInWidth));

		// extra padding on Amazon devices in landscape
		int offset = 0;
		// On this manufacturer in landscape, a dp offset is converted to pixels with rounding: 51
		// dp by default, 60 at width 1920, and 63 at width 2560. At density 2.0 and width 1920
		// this is 120 px. The offset joins the padding for left and center, and for right it goes
		// only into candidate padding index 2.
		if (Build.MANUFACTURER.equals("Amazon") && (mOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
			int offsetDensity = 51;
			if (width == 1920) {
				offsetDensity = 60;
			} else if (width == 2560){
				offsetDensity = 63;
			}
			offset = (int) (mDensity * offsetDensity + 0.5f);
			if (mKbdAlignMode == ALIGN_LEFT || mKbdAlignMode == ALIGN_CENTER ) {
				mAbsPadding += offset;
			}
		}

		mCandidatesPadding = mAbsPadding;

		// Right alignment shifts the keyboard over by the free space; other modes keep it at x =
		// 0.
		if (mKbdAlignMode != ALIGN_RIGHT) {
			mKeyboardShiftX = 0;
		} else {
			mKeyboardShiftX = mAbsPadding;
		}

		// set align padding
		if (mKbdAlignMode == ALIGN_LEFT) {
			// Left mode: index 0 of the align padding is width minus the gap, so whatever follows
			// is laid out after the keyboard's width.
			mAlignKbdLayoutWidth = mAbsPadding;
			mCandidatesLayoutPadding[0] = 0;
			mCandidatesLayoutPadding[1] = 0;
			mCandidatesLayoutPadding[2] = mAbsPadding;
			mCandidatesLayoutPadding[3] = 0;
			mBehindMenuLayoutPadding[0] = 0;
			mBehindMenuLayoutPadding[1] = 0;
			mBehindMenuLayoutPadding[2] = 0;
			mBehindMenuLayoutPadding[3] = 0;
			mAlignKbdLayoutPadding[0] = width - mAbsPadding;
			mAlignKbdLayoutPadding[1] = 0;
			mAlignKbdLayoutPadding[2] = 0;
			mAlignKbdLayoutPadding[3] = 0;
		} else if (mKbdAlignMode == ALIGN_RIGHT) {
			// Right mode: the gap sits at index 0 of both candidate and menu padding, matching
			// mKeyboardShiftX.
			mAlignKbdLayoutWidth = mAbsPadding;
			mCandidatesLayoutPadding[0] = mAbsPadding;
			mCandidatesLayoutPadding[1] = 0;
			mCandidatesLayoutPadding[2] = offset;
			mCandidatesLayoutPadding[3] = 0;
			mBehindMenuLayoutPadding[0] = mAbsPadding;
			mBehindMenuLayoutPadding[1] = 0;
			mBehindMenuLayoutPadding[2] = 0;
			mBehindMenuLayoutPadding[3] = 0;
			mAlignKbdLayoutPadding[0] = 0;
			mAlignKbdLayoutPadding[1] = 0;
			mAlignKbdLayoutPadding[2] = 0;
			mAlignKbdLayoutPadding[3] = 0;
		} else {
			// Center mode still puts any gap (from a saved factor or the manufacturer offset) at
			// index 2 of the candidate padding.
			mAlignKbdLayoutWidth = 0;
			mCandidatesLayoutPadding[0] = 0;
			mCandidatesLayoutPadding[1] = 0;
			mCandidatesLayoutPadding[2] = mAbsPadding;
			mCandidatesLayoutPadding[3] = 0;
			mBehindMenuLayoutPadding[0] = 0;
			mBehindMenuLayoutPadding[1] = 0;
			mBehindMenuLayoutPadding[2] = 0;
			mBehindMenuLayoutPadding[3] = 0;
			mAlignKbdLayoutPadding[0] = 0;
			mAlignKbdLayoutPadding[1] = 0;
			mAlignKbdLayoutPadding[2] = 0;
			mAlignKbdLayoutPadding[3] = 0;
		}

		return _instance ;
	}



	// range [min, Max]
	public static void scaleHeightUp(Context context) {
		// Key comes from the orientation of the last init; the change is only saved, and the
		// caller must refresh to apply it.
		String key = get_PREFS_KEY_KBD_HEIGHT_FACTOR();	

		float currentHeightFactor = load(context, key, 1.f);
		// The limit is checked before the step, so the factor can overshoot by one unit: in
		// portrait, 1.0 becomes 1.1, then about 1.2, after which calls do nothing.
		if (currentHeightFactor < (_instance.mOrientation == Configuration.ORIENTATION_PORTRAIT
				? KBD_SIZE_FACTOR_HEIGHT_MAX_PORT : KBD_SIZE_FACTOR_HEIGHT_MAX_LAND)) {

			currentHeightFactor +=  KBD_SIZE_FACTOR_HEIGHT_UNIT;
			save(context, key, currentHeightFactor);
		}
	}


	public static void scaleHeightDown(Context context) {
		String key = get_PREFS_KEY_KBD_HEIGHT_FACTOR();	

		float currentHeightFactor = load(context, key, 1.f);
		// Compares against the portrait minimum in both orientations; both minimums are 0.80. As
		// with scaling up, the check comes before the step.
		if (currentHeightFactor > KBD_SIZE_FACTOR_HEIGHT_MIN_PORT) {
			currentHeightFactor -=  KBD_SIZE_FACTOR_HEIGHT_UNIT;
			save(context, key, currentHeightFactor);
		}

	}


	/**
	 * Works only in portrait align mode. Levels 0 and 1 move up one; level 2 switches to full-size
	 * center and sends the close-align event; level 3 does nothing.
	 */
	public static void scaleUpAlignedKbd(OpenWnn wnn) {
		if (_instance.checkAlignModeAvailable()) {
			if (_instance.mKbdAlignLevel < ALIGN_LEVEL_2_100_85) {
				_instance.mKbdAlignLevel += 1;
				save(wnn.getApplicationContext(), PREFS_KEY_KBD_ALIGN_LEVEL, _instance.mKbdAlignLevel);
			} else if (_instance.mKbdAlignLevel == ALIGN_LEVEL_2_100_85) {
				alignFull(wnn.getApplicationContext());
				wnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CLOSE_ALIGN_KBD_LAYOUT));
			}
		}
	}


	/**
	 * Moves down one level, with a floor of level 0; only in portrait align mode, and only saved,
	 * not re-initialised.
	 */
	public static void scaleDownAlignedKbd(OpenWnn wnn) {
		if (_instance.checkAlignModeAvailable()) {
			if (_instance.mKbdAlignLevel >= ALIGN_LEVEL_1_85_85) {
				_instance.mKbdAlignLevel -= 1;
				save(wnn.getApplicationContext(), PREFS_KEY_KBD_ALIGN_LEVEL, _instance.mKbdAlignLevel);
			}
		}
	}

	/**
	 * Clamps the height to [0, max available] and saves it as a fraction of the default height.
	 * Example: max 688 and default 600 turn a request of 700 into 688, saved as about 1.147. A
	 * height of 0 gives factor 0, which the validity check rejects.
	 */
	public static void adjustHeightByAbsValue(Context context,  float height) {

		if (ONLY_ADJUST_HEIGHT) {

			if (height < 0) {
				height = 0;
			}
			if (height > _instance.getKbdAvailableHeightMax()) {
				height = _instance.getKbdAvailableHeightMax();
			}
			
			float heightFactor = 1.f * height / _instance.mKbdDefaultHeight;
			_instance.isHeightFactorValid(heightFactor);
			
			Logging.D(TAG, "adjust keyboard height to "  + heightFactor +", "+ height);
			save(context, get_PREFS_KEY_KBD_HEIGHT_FACTOR(), heightFactor);

		}
	}


	public static void adjustHeightByFactor(Context context, float heightFactor) {
		adjustHeightByFactor(context, heightFactor, get_PREFS_KEY_KBD_HEIGHT_FACTOR());  
	}


	public static void adjustHeightByFactor(Context context, float heightFactor, String key) {
			// Computed only for the log line; getKbdDefaultHeight throws if init never ran.
			int height = (int) (_instance.getKbdDefaultHeight() * heightFactor);

		if (ONLY_ADJUST_HEIGHT) {
			_instance.isHeightFactorValid(heightFactor);
			Logging.D(TAG, "adjust keyboard height to "  + heightFactor +", "+ height);
			save(context, key, heightFactor);

		}
	}


	public static void setDefaultHeight(Context context) {
		// Saves factor 1.0 under the current orientation's key.
		adjustHeightByAbsValue(context, _instance.getKbdDefaultHeight());
	}

	public static void alignLeft(Context context) {
		alignLeft(context, true);
	}

	/**
	 * Level and mode are both saved before getInstance(context), because init reads them back from
	 * preferences.
	 */
	public static void alignLeft(Context context, boolean setInitLevel) {
		if (setInitLevel) {
			KbdSizeAdjustUtils.getInstance().setKbdAlignLevel(context, KbdSizeAdjustUtils.ALIGN_LEVEL_1_85_85);
		}
		KbdSizeAdjustUtils.getInstance().setKbdAlignMode(context, KbdSizeAdjustUtils.ALIGN_LEFT);
		KbdSizeAdjustUtils.getInstance(context);
	}

	public static void alignRight(Context context) {
		alignRight(context, true);
	}

	public static void alignRight(Context context, boolean setInitLevel) {
		if (setInitLevel) {
			KbdSizeAdjustUtils.getInstance().setKbdAlignLevel(context, KbdSizeAdjustUtils.ALIGN_LEVEL_1_85_85);
		}
		KbdSizeAdjustUtils.getInstance().setKbdAlignMode(context, KbdSizeAdjustUtils.ALIGN_RIGHT);
		KbdSizeAdjustUtils.getInstance(context);

	}

	/**
	 * Full size is level 3 with center mode; the final init recomputes sizes and paddings.
	 */
	public static void alignFull(Context context) {
		KbdSizeAdjustUtils.getInstance().setKbdAlignLevel(context, KbdSizeAdjustUtils.ALIGN_LEVEL_3_100_100);
		KbdSizeAdjustUtils.getInstance().setKbdAlignMode(context, KbdSizeAdjustUtils.ALIGN_CENTER);
		KbdSizeAdjustUtils.getInstance(context);
	}

	/**
	 * Visibility is saved and init rerun before the events are sent, so code reading the singleton
	 * while handling them sees the recomputed values.
	 */
	public static void refreshKbd(OpenWnn wnn) {
		KbdSizeAdjustUtils.setSymbolLayoutHeadVisible(wnn.getApplicationContext(), wnn.isSymbolLayoutHeadVisible());
		KbdSizeAdjustUtils.getInstance(wnn.getApplicationContext());
		wnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.CHANGE_KEYBOARD));
		wnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.ADJUST_KBD_SIZE));
	}

	public static void refreshKbdSize(OpenWnn wnn) {
		KbdSizeAdjustUtils.getInstance(wnn.getApplicationContext());
		wnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.ADJUST_KBD_SIZE));
	}

	public static void refreshSlideMenu(OpenWnn wnn) {
		wnn.onEvent(new OpenWnnEvent(OpenWnnSimejiEvent.RESIZE_SLIDE_MENU_ON_SCALE));
	}

	/**
	 * Always reads the portrait key, whatever the orientation.
	 */
	public static float getHeightFactor(Context context) {

		return load(context, PREFS_KEY_KBD_HEIGHT_FACTOR_PORT, 1.f);
	}

	public static float getHeightFactor(Context context, String key) {

		return load(context, key, 1.f);
	}



	public static float getHeightFactor(Context context, boolean isLandScape) {
		return isLandScape ? load(context, PREFS_KEY_KBD_HEIGHT_FACTOR_LAND, 1.f)
				: load(context, PREFS_KEY_KBD_HEIGHT_FACTOR_PORT, 1.f);
	}



	public static int getAlign(Context context){
		return load(context, PREFS_KEY_KBD_ALIGN_MODE, ALIGN_CENTER);
	}

	/**
	 * Same rule as checkAlignModeAvailable, but based on live configuration and stored preferences
	 * rather than cached fields.
	 */
	public static boolean isUnderAlignMode(Context context){
		boolean isPort = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true : false;
		if (isPort && getAlign(context) != ALIGN_CENTER) {
			return true;
		} else {
			return false;
		}
	}

	public static void setIsFirstAlignModeStart(Context context, boolean isFirstStart) {
		save(context, PREFS_KEY_IS_FIRST_ALIGN_MODE_START, isFirstStart);
	}

	/**
	 * Defaults to true while nothing has been saved.
	 */
	public static boolean getIsFirstAlignModeStart(Context context) {
		return load(context, PREFS_KEY_IS_FIRST_ALIGN_MODE_START, true);
	}


	/**
	 * Always returns 0.
	 */
	public int getViewOffsetYOnSpecialDevice(Context context) {

		int viewOffsetY = 0;

		return viewOffsetY;
	}




	public static final String PREFS_KEY_KBD_WIDTH_FACTOR_PORT = "PREFS_KEY_KBD_WIDTH_FACTOR_PORT";
	public static final String PREFS_KEY_KBD_WIDTH_FACTOR_LAND = "PREFS_KEY_KBD_WIDTH_FACTOR_LAND";
	public static final String PREFS_KEY_KBD_HEIGHT_FACTOR_PORT = "PREFS_KEY_KBD_HEIGHT_FACTOR_PORT";
	public static final String PREFS_KEY_KBD_HEIGHT_FACTOR_LAND = "PREFS_KEY_KBD_HEIGHT_FACTOR_LAND";
	public static final String PREFS_KEY_KBD_ALIGN_MODE = "PREFS_KEY_KBD_ALIGN_MODE";
	public static final String PREFS_KEY_KBD_ALIGN_LEVEL = "PREFS_KEY_KBD_ALIGN_LEVEL";
	public static final String PREFS_KEY_KBD_ADJUST_SHOWING = "PREFS_KEY_KBD_ADJUST_SHOWING";
	public static final String PREFS_KEY_IS_FIRST_ALIGN_MODE_START = "PREFS_KEY_IS_FIRST_ALIGN_MODE_START";
	public static final String PREFS_KEY_IS_SYMBOL_LAYOUT_HEAD_VISIBLE = "PREFS_KEY_IS_SYMBOL_LAYOUT_HEAD_VISIBLE";

	public static boolean getSymbolLayoutHeadVisible(Context context) {
		return load(context, PREFS_KEY_IS_SYMBOL_LAYOUT_HEAD_VISIBLE, true);
	}

	public static void setSymbolLayoutHeadVisible(Context context, boolean vis) {
		save(context, PREFS_KEY_IS_SYMBOL_LAYOUT_HEAD_VISIBLE, vis);
	}

	/**
	 * Each save overload commits synchronously and ignores the result; a key read back with a
	 * different type makes SharedPreferences throw ClassCastException, which init handles for the
	 * factor and align keys.
	 */
	private static void save(Context context, String key, float value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putFloat(key, value);
		edit.commit();
	}

	private static void save(Context context, String key, int value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	private static void save(Context context, String key, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	/**
	 * Returns the default when the key is absent.
	 */
	private static float load(Context context, String key, float defValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getFloat(key, defValue);
	}

	private static int load(Context context, String key, int defValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getInt(key, defValue);
	}

	private static boolean load(Context context, String key, boolean defValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(key, defValue);
	}





	private static final int SOFT_BUTTON_BAR_HEIGHT_NEXUS_5 = 144;
	private static final int SOFT_BUTTON_BAR_HEIGHT_NEXUS_7_NEW_MODEL = (int)(32 * 3.f);
	
	
	private boolean isNexus5Port() {
		return Build.MODEL.equals("Nexus 5") && mOrientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	
	private boolean isNexus7NewModel() {
		return Build.MODEL.equals("Nexus 7") && (mDisplayWidth_Port >= 1200 || mDisplayWidth_Land >= 1824);
	}
	

	
	private boolean isXperia() {
		return "SOL23".equals(Build.MODEL);
	}



	public int getCandidateFontSize(Context context) {

		int fontSize = context.getResources().getDimensionPixelSize(R.dimen.conpane_text_size);

		// Converts the pixel size to a density-independent value, truncating: 36 px at density 3.0
		// gives 12. That value goes to SimejiPreference.getCandidateFontSize, whose result is
		// returned.
		fontSize = (int) (fontSize / context.getResources().getDisplayMetrics().density);
		return SimejiPreference.getCandidateFontSize(context, fontSize);
	}

}
