/*
 * Base view for the operation hint animations: it owns the shared paints, bitmaps, skip-button
 * text and geometry, and runs a frame loop that subclasses fill in through onDrawAnim. init stores
 * the keyboard and key, loads the drawables and skip text, then calls onInit, which configures the
 * paints, measures the skip label and decodes the finger and tap bitmaps. Each onDraw advances
 * mCurrentFrame and schedules the next frame 50 ms later until mFrameStop is reached, when the
 * listener's onAnimationEnd is posted. Touches on mSkipButtonRect report a skip.
 */
package jp.obdanor.simeji.operationhint;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.keyboard.Keyboard;

/**
 * 操作説明用のView
 * @see View
 */
public abstract class OperationHintView extends View {

	public interface AnimationListener {
		public void onAnimationStart();

		public void onAnimationEnd();
	}

	// 描画に使う共有リソース
	protected final Paint mBGPaint = new Paint();
	protected final Paint mTextPaint = new Paint();
	protected final Paint mSkipTextPaint = new Paint();
	protected Bitmap mFinger;
	/**
	 * Tap-ripple frames that subclasses cycle through around the highlighted key.
	 */
	protected Bitmap mPoint1;
	protected Bitmap mPoint2;
	protected Bitmap mPoint3;
	protected Bitmap mPoint4;

	private AnimationListener mAnimationListener;

	protected static final int FONT_COLOR = Color.WHITE;
	protected static final int TEXT_SIZE = 28;
	protected static final int TEXT_SIZE_LARGE = 40;

	protected int mCurrentFrame;
	/**
	 * At 50 ms per frame, 60 frames make the animation last about three seconds.
	 */
	protected int mFrameStop = 60;

	protected int mAnimStartX;
	protected int mAnimStartY;
	protected int mAnimEndX;
	protected int mAnimEndY;
	protected int mCurrentFingerX;
	protected int mCurrentFingerY;

	// フレーム間隔(ミリ秒)
	private static final long ANIMATION_DURATION = 50L;

	// ハイライト表示するキー
	protected Keyboard.Key mKey;

	// キーボード
	protected Keyboard mKeyboard;

	protected Context mContext;

	// 説明文字のテキスト
	protected String mStringHint;
	protected Drawable mTextBackgroundDrawable;

	protected String mSkipHint;
	protected float mSkipHintWidth;
	protected float mSkipHintHeight;
	protected Drawable mSkipDrawable;
	protected int mSkipMarginRightAndBottom;

	/**
	 * Hit area for the skip button; it stays empty until a subclass draws and sets it, so touches
	 * before then fall through to View.
	 */
	protected Rect mSkipButtonRect = new Rect(0, 0, 0, 0);

	public OperationHintView(Context context) {
		this(context, null);
	}

	public OperationHintView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OperationHintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * 描画処理
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		onDrawAnim(canvas);

		super.onDraw(canvas);

		// The frame counter advances only when a draw happens, so animation speed follows these
		// delayed invalidations rather than wall-clock time.
		mCurrentFrame++;

		// With no listener set, the else branch keeps invalidating, so frames continue past
		// mFrameStop.
		if (mCurrentFrame >= mFrameStop && null != mAnimationListener) {
			postDelayed(mAnimationEnd, ANIMATION_DURATION);
		} else {
			postInvalidateDelayed(ANIMATION_DURATION);
		}
	}

	/**
	 * 初期化処理
	 * @param keyboard キーボード
	 * @param key ハイライト表示するキー
	 */
	void init(Keyboard keyboard, Keyboard.Key key) {
		mKeyboard = keyboard;
		mKey = key;
		// The drawables and skip text must be loaded before onInit, since onInit measures
		// mSkipHint with the skip paint.
		mTextBackgroundDrawable = getResources().getDrawable(R.drawable.operation_text_hint_background);
		mSkipDrawable = getResources().getDrawable(R.drawable.button_blue_selector);
		mSkipHint = getResources().getString(R.string.user_hint_skip);

		if (mKey == null) {
			throw new IllegalArgumentException("Not find key!");
		}
		onInit();
	}

	void setAnimationListener(AnimationListener listener) {
		mAnimationListener = listener;
	}

	protected void onInit() {
		Resources r = mContext.getResources();

		// An alpha of 175 out of 255 gives a black dim layer that is roughly 69% opaque.
		mBGPaint.setARGB(175, 0, 0, 0);// 背景の透過率
		getResources().getDisplayMetrics();
		float size = r.getDimension(R.dimen.operation_hint_textsize);
		mTextPaint.setTextSize(size);
		mTextPaint.setColor(FONT_COLOR);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		mTextPaint.setAntiAlias(true);

		mSkipTextPaint.setTextSize(r.getDimension(R.dimen.operation_skip_textsize));//
		mSkipTextPaint.setColor(FONT_COLOR);
		mSkipTextPaint.setTextAlign(Paint.Align.LEFT);
		mSkipTextPaint.setAntiAlias(true);

		mSkipHintWidth = mSkipTextPaint.measureText(mSkipHint);
		mSkipHintHeight = mSkipTextPaint.descent() - mSkipTextPaint.ascent();

		mSkipMarginRightAndBottom = (int) r.getDimension(R.dimen.operation_skip_margin);
		onLoadResource(r);
	}

	/**
	 * アニメーションを描画<br/>
	 * 各サブクラスの描画処理をこのメソッドで実装する
	 * @param canvas Canvas
	 */
	protected abstract void onDrawAnim(Canvas canvas);

	/**
	 * Animation終了
	 */
	private Runnable mAnimationEnd = new Runnable() {
		@Override
		public void run() {
			mAnimationListener.onAnimationEnd();
		}
	};

	private OnSkipClickListenner mSkipClickListenner;

	public void setSkipListener(OnSkipClickListenner listenner) {
		mSkipClickListenner = listenner;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean res = true;

		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Touches inside the skip rectangle are always consumed; the pressed state appears on the
		// next scheduled frame, and the skip fires on release inside the rectangle.
		if (mSkipButtonRect.contains(x, y)) {
			if (action == MotionEvent.ACTION_DOWN) {
				mSkipDrawable.setState(PRESSED_ENABLED_STATE_SET);
			} else if (action == MotionEvent.ACTION_UP) {
				mSkipDrawable.setState(EMPTY_STATE_SET);
				if (mSkipClickListenner != null) {
					mSkipClickListenner.onSkip();
					// Each skip is counted under a statistic chosen by the concrete view type, and
					// any other type is counted as Japanese-to-English.
					if (this instanceof OperationHintArrowView) {
						UserLog.addCount(UserLog.INDEX_SKIP_BUTTON_ARROW);
					} else if (this instanceof OperationHintEnView) {
						UserLog.addCount(UserLog.INDEX_SKIP_BUTTON_EN);
					} else {
						UserLog.addCount(UserLog.INDEX_SKIP_BUTTON_JA2EN);
					}
				}
			}
		} else {
			res = super.onTouchEvent(event);
		}
		return res;
	}

	private void onLoadResource(Resources r) {
		mFinger = BitmapFactory.decodeResource(r, R.drawable.guide_hand_right);
		mPoint1 = BitmapFactory.decodeResource(r, R.drawable.guide_tap1);
		mPoint2 = BitmapFactory.decodeResource(r, R.drawable.guide_tap2);
		mPoint3 = BitmapFactory.decodeResource(r, R.drawable.guide_tap3);
		mPoint4 = BitmapFactory.decodeResource(r, R.drawable.guide_tap4);
	}

	public interface OnSkipClickListenner {
		public void onSkip();
	}


}
