/*
 * Draws the attached keyboard's keys and turns touches into listener calls. setKeyboard copies the
 * keyboard's keys into an array, and onDraw, getKeyIndex and the touch handling all index into it.
 * A touch-down stores the key's index in mDownKeyIndex, and the posted long-press and repeat tasks
 * read it until the touch is released or cancelled, closing runs, or the keyboard is replaced. A
 * long press on a key with a popup layout puts a second view of this class in a PopupWindow,
 * forwards its key events to this view's listener and dims this view. The key-top colour comes
 * from a shared preference and tints both labels and icons.
 */
package jp.obdanor.simeji.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.kbd.KeyTopColorManager;

import java.util.List;

import jp.obdanor.simeji.theme.ThemeManager;

/**
 * Draws a {@link SimejiKeyboard} and turns touches into key events for its
 * {@link OnKeyboardActionListener}: a key is reported when it is released (a repeatable key when
 * pressed, then again while held), a held key is long-pressed (opening its popup keyboard), and
 * the pressed key is previewed above it.
 */
public class SimejiKeyboardView extends View {

    /** Reports what the user does on the keyboard */
    public interface OnKeyboardActionListener {
        /** A key is pressed, before it is sent */
        void onPress(int primaryCode);

        /** A key is released, after it was sent */
        void onRelease(int primaryCode);

        /** A key is sent: its code and all its codes */
        void onKey(int primaryCode, int[] keyCodes);
    }

    /** Number of setKeyboard calls, for the logs of subclasses */
    public static int count = 0;

    /** Keys with this code are drawn without background */
    private static final int BLANK_KEY_CODE = -2008;
    /** The key that opens the panel behind the keyboard: carries the badge */
    private static final int PANEL_KEY_CODE = 5000;
    /**
     * The first repeat of a held repeatable key comes this many milliseconds after the press, and
     * later ones every REPEAT_INTERVAL. For example, a key held 590 ms is sent on press and then
     * at 400, 450, 500 and 550 ms.
     */
    private static final int REPEAT_START_DELAY = 400;
    private static final int REPEAT_INTERVAL = 50;

    /**
     * Null until setKeyboard is given a keyboard, and every method here that reads it checks for
     * null first.
     */
    private SimejiKeyboard mAttachedKeyboard;
    /**
     * Copy of the keyboard's key list taken in setKeyboard. Indices from getNearestKeys and
     * mDownKeyIndex are positions in this array, so it must always be replaced together with
     * mAttachedKeyboard.
     */
    private Keyboard.Key[] mAttachedKeys;
    private OnKeyboardActionListener mKeyboardActionListener;

    private final Drawable mKeyBackground;
    private final int mKeyTextSize;
    private final int mLabelTextSize;
    private final int mTopCharTextSize;
    private final int mDefaultKeyTextColor;
    /**
     * Starts as the saved key-top colour and changes only in updataKeytopColor. Icons follow a
     * change only after mIconFilter is rebuilt.
     */
    private int mKeyTextColor;
    /**
     * SRC_IN keeps each icon pixel's alpha and replaces its colour with the key-top colour.
     */
    private PorterDuffColorFilter mIconFilter;
    private final int mShadowColor;
    private final float mShadowRadius;
    /**
     * Fraction of full opacity for the black layer drawn over the whole view while a popup
     * keyboard shows.
     */
    private final float mBackgroundDimAmount;
    /**
     * Filled from the style's key background in the constructor. Labels and icons are centred
     * inside these insets even when a theme supplies the key's background.
     */
    private final Rect mPadding = new Rect();
    private final Paint mPaint = new Paint();

    private boolean mShowPreview = true;
    private final PopupWindow mPreviewPopup;
    private final TextView mPreviewTextView;
    /**
     * Added to the preview's y position, so the preview's bottom edge sits this far below the
     * key's top.
     */
    private final int mPreviewOffset;
    private final int mPreviewHeight;

    private PopupWindow mPopupKeyboard;
    /**
     * True from a shown popup keyboard until dismissPopupKeyboard runs; while it is set, onDraw
     * dims the whole view.
     */
    private boolean mMiniKeyboardOnScreen;
    private boolean mPanelBadgeOn;

    /** The key pressed by the current touch, -1 for none */
    private int mDownKeyIndex = -1;
    /** The current touch has already been handled (long press, repeat) */
    private boolean mKeyHandled;
    /**
     * Reused buffer for getLocationInWindow, which writes this view's x then y in its window.
     * Popups are placed in window coordinates, so this offset is added to key positions.
     */
    private final int[] mWindowOffset = new int[2];

    /**
     * Posted on a touch-down of a non-repeatable key. It acts only if the touch still holds a key,
     * and marking the touch handled keeps its release from sending the key.
     */
    private final Runnable mLongPressTask = new Runnable() {
        public void run() {
            if (mDownKeyIndex != -1 && onLongPress(mAttachedKeys[mDownKeyIndex])) {
                mKeyHandled = true;
                dismissKeyPreview();
            }
        }
    };

    /**
     * Sends the held key and reposts itself. Repeats go on until a move off the key, a release or
     * cancel, closing or setKeyboard removes the task.
     */
    private final Runnable mRepeatTask = new Runnable() {
        public void run() {
            if (mDownKeyIndex != -1) {
                sendKey(mAttachedKeys[mDownKeyIndex]);
                postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };

    /**
     * Attributes come from the SimejiKeyboardView styleable: first the view's attributes, then the
     * theme's keyboardViewStyle, then SimejiKeyboardViewStyle. The numbers given here apply only
     * when none of these sets an attribute.
     */
    public SimejiKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.keyboardViewStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimejiKeyboardView,
                R.attr.keyboardViewStyle, R.style.SimejiKeyboardViewStyle);
        Drawable keyBackground = a.getDrawable(R.styleable.SimejiKeyboardView_keyBackground);
        // Without a style background, keys get a plain light grey fill and no padding insets.
        mKeyBackground = keyBackground != null ? keyBackground : new ColorDrawable(Color.LTGRAY);
        mKeyTextSize = a.getDimensionPixelSize(R.styleable.SimejiKeyboardView_keyTextSize, 18);
        mLabelTextSize = a.getDimensionPixelSize(R.styleable.SimejiKeyboardView_labelTextSize, 14);
        mTopCharTextSize = a.getDimensionPixelSize(R.styleable.SimejiKeyboardView_topCharTextSize, 10);
        mDefaultKeyTextColor = a.getColor(R.styleable.SimejiKeyboardView_keyTextColor, Color.BLACK);
        mShadowColor = a.getColor(R.styleable.SimejiKeyboardView_shadowColor, 0);
        mShadowRadius = a.getFloat(R.styleable.SimejiKeyboardView_shadowRadius, 0f);
        mBackgroundDimAmount = a.getFloat(R.styleable.SimejiKeyboardView_backgroundDimAmount, 0.5f);
        mPreviewOffset = a.getDimensionPixelOffset(R.styleable.SimejiKeyboardView_keyPreviewOffset, 0);
        mPreviewHeight = a.getDimensionPixelSize(R.styleable.SimejiKeyboardView_keyPreviewHeight, 80);
        // 0 means no preview layout was given, and a bare TextView is used instead.
        int previewLayout = a.getResourceId(R.styleable.SimejiKeyboardView_keyPreviewLayout, 0);
        a.recycle();

        // Padding is taken only from this style drawable, never from theme backgrounds.
        mKeyBackground.getPadding(mPadding);
        // Must run after mDefaultKeyTextColor is set, because readKeytopColor falls back to it.
        mKeyTextColor = readKeytopColor();
        mIconFilter = new PorterDuffColorFilter(mKeyTextColor, PorterDuff.Mode.SRC_IN);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);

        mPreviewTextView = previewLayout != 0
                ? (TextView) LayoutInflater.from(context).inflate(previewLayout, null)
                : new TextView(context);
        mPreviewTextView.setGravity(Gravity.CENTER);
        mPreviewPopup = new PopupWindow(context);
        mPreviewPopup.setContentView(mPreviewTextView);
        // No window background, so only the preview's own view is drawn.
        mPreviewPopup.setBackgroundDrawable(null);
        // A non-touchable preview lets touches pass to the keyboard beneath it.
        mPreviewPopup.setTouchable(false);
        // With clipping off, the preview may be placed partly outside the screen, for example
        // above a key in the top row.
        mPreviewPopup.setClippingEnabled(false);
    }

    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        mKeyboardActionListener = listener;
    }

    /**
     * Shows the keyboard; the view takes its size.
     */
    public void setKeyboard(SimejiKeyboard keyboard) {
        // A touch in progress refers to the old key array. Its preview and pending tasks are
        // dropped and mDownKeyIndex is reset before the arrays change.
        dismissKeyPreview();
        removeCallbacks(mLongPressTask);
        removeCallbacks(mRepeatTask);
        mDownKeyIndex = -1;
        mAttachedKeyboard = keyboard;
        if (keyboard != null) {
            List<Keyboard.Key> keys = keyboard.getKeys();
            // Keys are looked up in this array from now on; changes to the keyboard's list are not
            // seen until setKeyboard runs again.
            mAttachedKeys = keys.toArray(new Keyboard.Key[keys.size()]);
        } else {
            mAttachedKeys = null;
        }
        // The keyboard's size sets the measured size, so layout must run again as well as drawing.
        requestLayout();
        invalidate();
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        mShowPreview = previewEnabled;
    }

    public boolean isPreviewEnabled() {
        return mShowPreview;
    }

    public boolean isShifted() {
        return mAttachedKeyboard != null && mAttachedKeyboard.isShifted();
    }

    /**
     * @param shiftState 0 off, 1 shifted, 2 caps lock: any state but 0 shifts the keyboard
     * @return whether the keyboard changed
     */
    public boolean setShifted(int shiftState) {
        // Redraws and returns true only when Keyboard.setShifted reports a change.
        if (mAttachedKeyboard != null && mAttachedKeyboard.setShifted(shiftState != 0)) {
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Closes the preview and the popup keyboard and forgets the current touch.
     */
    public void closing() {
        // mKeyHandled is left as it is, because the next touch-down resets it.
        dismissKeyPreview();
        dismissPopupKeyboard();
        removeCallbacks(mLongPressTask);
        removeCallbacks(mRepeatTask);
        mDownKeyIndex = -1;
    }

    /**
     * A key held down: opens the key's popup keyboard, if it has one.
     *
     * @return whether the long press was handled; the key's release is then not sent
     */
    protected boolean onLongPress(Keyboard.Key popupKey) {
        // A key without a popup layout reports unhandled, so its release still sends the key as
        // usual.
        if (popupKey.popupResId == 0) {
            return false;
        }
        Context context = getContext();
        // The popup keyboard is built anew on each long press from the key's popup layout. It has
        // no mode filter and is scaled by the user's height factor in the SimejiKeyboard
        // constructor.
        SimejiKeyboard keyboard = new SimejiKeyboard(context, popupKey.popupResId);
        // With a null attribute set, the mini view takes its look from the theme and
        // SimejiKeyboardViewStyle.
        SimejiKeyboardView miniKeyboard = new SimejiKeyboardView(context, null);
        miniKeyboard.setPreviewEnabled(false);
        miniKeyboard.setKeyboard(keyboard);
        // Events pass straight to this view's listener, and a sent key also closes the popup, so
        // one long press types at most one key.
        miniKeyboard.setOnKeyboardActionListener(new OnKeyboardActionListener() {
            public void onPress(int primaryCode) {
                if (mKeyboardActionListener != null) mKeyboardActionListener.onPress(primaryCode);
            }

            public void onRelease(int primaryCode) {
                if (mKeyboardActionListener != null) mKeyboardActionListener.onRelease(primaryCode);
            }

            public void onKey(int primaryCode, int[] keyCodes) {
                if (mKeyboardActionListener != null) mKeyboardActionListener.onKey(primaryCode, keyCodes);
                dismissPopupKeyboard();
            }
        });
        // The popup window is sized exactly to the mini keyboard.
        int width = keyboard.getMinWidth();
        int height = keyboard.getHeight();
        // An earlier popup is closed first, so mPopupKeyboard owns at most one popup.
        dismissPopupKeyboard();
        mPopupKeyboard = new PopupWindow(miniKeyboard, width, height);
        mPopupKeyboard.setBackgroundDrawable(null);
        // Without a window token the popup can't be shown. The long press still counts as handled,
        // so the key is not sent on release.
        if (getWindowToken() != null) {
            getLocationInWindow(mWindowOffset);
            // Centres the popup over the key, clamped at the view's left edge. For example, a key
            // at x 10 and width 60 with a popup 200 wide and no padding gives 10 + (60 - 200) / 2
            // = -60, so x becomes 0.
            int x = Math.max(0, popupKey.x + getPaddingLeft() + (popupKey.width - width) / 2);
            // Puts the popup's bottom on the key's top edge, shifted into window coordinates.
            int y = popupKey.y + getPaddingTop() - height + mWindowOffset[1];
            mPopupKeyboard.showAtLocation(this, Gravity.NO_GRAVITY, x + mWindowOffset[0], y);
            mMiniKeyboardOnScreen = true;
            invalidate();
        }
        return true;
    }

    private void dismissPopupKeyboard() {
        if (mPopupKeyboard != null && mPopupKeyboard.isShowing()) {
            mPopupKeyboard.dismiss();
        }
        // Cleared even when the window was already gone, so the dim layer always goes away.
        if (mMiniKeyboardOnScreen) {
            mMiniKeyboardOnScreen = false;
            invalidate();
        }
    }

    public void invalidateKey(int keyIndex) {
        // Out-of-range indices, including -1, are ignored.
        if (mAttachedKeys != null && keyIndex >= 0 && keyIndex < mAttachedKeys.length) {
            invalidateKey(mAttachedKeys[keyIndex]);
        }
    }

    public void invalidateKey(Keyboard.Key key) {
        if (key != null) {
            // Key coordinates are relative to the padded area, so padding is added to get view
            // coordinates.
            invalidate(key.x + getPaddingLeft(), key.y + getPaddingTop(),
                    key.x + key.width + getPaddingLeft(), key.y + key.height + getPaddingTop());
        }
    }

    /** Rereads the key-top colour the user chose (the style's key text colour if none) */
    public void updataKeytopColor() {
        // Rereads only the colour. Nothing is redrawn here, and icons keep the old filter until
        // invalidateKeysWithNewKeytopColor.
        mKeyTextColor = readKeytopColor();
    }

    /** Redraws the keys in the key-top colour, icons included */
    public void invalidateKeysWithNewKeytopColor() {
        mIconFilter = new PorterDuffColorFilter(mKeyTextColor, PorterDuff.Mode.SRC_IN);
        invalidate();
    }

    /** Shows or hides the badge on the panel key */
    public void refreshPanelBadgeStatus(boolean enable) {
        mPanelBadgeOn = enable;
        invalidate();
    }

    private int readKeytopColor() {
        // MODE_MULTI_PROCESS makes the platform reload the file when another process has changed
        // it. The style's text colour is the default.
        return getContext().getApplicationContext()
                .getSharedPreferences("SHARED_PROCESS_PREFERENCE_KEYTOP_COLOR", Context.MODE_MULTI_PROCESS)
                .getInt("keyboard_preview_keytop_color", mDefaultKeyTextColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the measure spec, between the keyboard width plus padding and what
        // the parent allows. The height is always the keyboard height plus padding, whatever the
        // spec says.
        int paddingX = getPaddingLeft() + getPaddingRight();
        int paddingY = getPaddingTop() + getPaddingBottom();
        if (mAttachedKeyboard == null) {
            setMeasuredDimension(paddingX, paddingY);
        } else {
            setMeasuredDimension(resolveSize(mAttachedKeyboard.getMinWidth() + paddingX, widthMeasureSpec),
                    mAttachedKeyboard.getHeight() + paddingY);
        }
    }

    /** The current theme's background of a key (a full qwerty keyboard has more than 30 keys), else the style's */
    private Drawable keyBackground(Keyboard.Key key) {
        Drawable d = ThemeManager.getInstance().getCurTheme().getKeyBackground(getContext(), key.functionKey,
                mAttachedKeys.length > 30);
        // A theme that returns null falls back to the style background. This runs for each key on
        // every draw, and only after onDraw has checked that mAttachedKeys is not null.
        return d != null ? d : mKeyBackground;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAttachedKeys == null) {
            return;
        }
        final Paint paint = mPaint;
        final Rect padding = mPadding;
        for (Keyboard.Key key : mAttachedKeys) {
            // Each key is drawn in a translated canvas so it can use key-local coordinates from
            // 0,0. Save and restore stop the translations from adding up.
            canvas.save();
            canvas.translate(key.x + getPaddingLeft(), key.y + getPaddingTop());
            if (key.codes[0] != BLANK_KEY_CODE) {
                Drawable keyBackground = keyBackground(key);
                // The key's drawable state, such as pressed, picks the matching image of a
                // state-list background.
                keyBackground.setState(key.getCurrentDrawableState());
                keyBackground.setBounds(0, 0, key.width, key.height);
                keyBackground.draw(canvas);
            }
            paint.setColor(mKeyTextColor);
            // Horizontal centre of the key's content area. A key 100 wide with padding 4 left and
            // 6 right gives (100 - 10) / 2 + 4 = 49.
            int centerX = (key.width - padding.left - padding.right) / 2 + padding.left;
            if (key.label != null) {
                String label = adjustCase(key.label).toString();
                // A label of several characters on a key with one code uses the smaller bold size.
                // A single character, or a key with several codes, uses the key text size.
                if (label.length() > 1 && key.codes.length < 2) {
                    paint.setTextSize(mLabelTextSize);
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    paint.setTextSize(mKeyTextSize);
                    paint.setTypeface(Typeface.DEFAULT);
                }
                // Only the main label gets the shadow. It is reset afterwards so the top label and
                // the badge draw without it.
                paint.setShadowLayer(mShadowRadius, 0, 0, mShadowColor);
                // The baseline sits below the content centre by half of the text size minus the
                // descent. A key 120 high with no padding, text size 40 and descent 10 gives 60 +
                // 15 = 75.
                canvas.drawText(label, centerX, (key.height - padding.top - padding.bottom) / 2
                        + (paint.getTextSize() - paint.descent()) / 2 + padding.top, paint);
                paint.setShadowLayer(0, 0, 0, 0);
            } else if (key.icon != null) {
                drawIcon(canvas, key);
            }
            if (key.topLabel != null) {
                paint.setTextSize(mTopCharTextSize);
                paint.setTypeface(Typeface.DEFAULT);
                // Baseline of the small top label sits one top-label size below the top padding.
                canvas.drawText(key.topLabel.toString(), centerX, padding.top + mTopCharTextSize, paint);
            }
            if (mPanelBadgeOn && key.codes[0] == PANEL_KEY_CODE) {
                paint.setColor(Color.RED);
                // The red dot's radius is a tenth of the key's shorter side, and its centre is two
                // radii in from the top-right corner of the content area.
                float radius = Math.min(key.width, key.height) / 10f;
                canvas.drawCircle(key.width - padding.right - radius * 2, padding.top + radius * 2, radius, paint);
            }
            canvas.restore();
        }
        if (mMiniKeyboardOnScreen) {
            // The alpha goes in the top byte with black colour bits. For example, 0.5 gives 127,
            // shifted to 0x7F000000.
            paint.setColor((int) (mBackgroundDimAmount * 0xFF) << 24);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }

    /** The icon centred on the key, in the key-top colour unless that is white */
    private void drawIcon(Canvas canvas, Keyboard.Key key) {
        Drawable icon = key.icon;
        // A white key-top keeps the key's own icon untinted. Any other colour uses the non-shadow
        // version of the icon, looked up once, cached on the key and tinted with mIconFilter.
        if (mKeyTextColor != Color.WHITE) {
            if (key.iconNonShadow == null) {
                key.iconNonShadow = KeyTopColorManager.getInstance()
                        .getMappedNonShadowDrawable(getContext(), key.iconRef);
            }
            if (key.iconNonShadow != null) {
                icon = key.iconNonShadow;
            }
        }
        // The height is capped at the key height and the width keeps the aspect ratio. An icon 100
        // wide and 80 high on a 60-high key gets height 60 and width 100 * 60 / 80 = 75. A zero
        // intrinsic height gives width 0 and avoids dividing by zero.
        int height = Math.min(icon.getIntrinsicHeight(), key.height);
        int width = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicWidth() * height / icon.getIntrinsicHeight() : 0;
        int left = (key.width - mPadding.left - mPadding.right - width) / 2 + mPadding.left;
        int top = (key.height - mPadding.top - mPadding.bottom - height) / 2 + mPadding.top;
        icon.setBounds(left, top, left + width, top + height);
        icon.setColorFilter(mKeyTextColor != Color.WHITE ? mIconFilter : null);
        icon.draw(canvas);
        // The filter is removed after drawing, so the same drawable shows untinted elsewhere, such
        // as in the key preview.
        icon.setColorFilter(null);
    }

    /** A one-letter label shows in capitals while the keyboard is shifted */
    private CharSequence adjustCase(CharSequence label) {
        // Labels of at most two characters whose first character is lowercase are uppercased in
        // full, so "ab" becomes "AB" while "abc" stays as it is.
        if (isShifted() && label.length() < 3 && Character.isLowerCase(label.charAt(0))) {
            return label.toString().toUpperCase();
        }
        return label;
    }

    private int getKeyIndex(int x, int y) {
        if (mAttachedKeyboard == null) {
            return -1;
        }
        // Only the indices from getNearestKeys are tested, in that order, and the first key
        // containing the point wins.
        for (int index : mAttachedKeyboard.getNearestKeys(x, y)) {
            if (mAttachedKeys[index].isInside(x, y)) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Touch coordinates are moved into the padded area that key positions use.
        int x = (int) me.getX() - getPaddingLeft();
        int y = (int) me.getY() - getPaddingTop();
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                removeCallbacks(mRepeatTask);
                removeCallbacks(mLongPressTask);
                mKeyHandled = false;
                mDownKeyIndex = getKeyIndex(x, y);
                if (mDownKeyIndex == -1) {
                    break;
                }
                Keyboard.Key key = mAttachedKeys[mDownKeyIndex];
                key.onPressed();
                invalidateKey(key);
                if (mKeyboardActionListener != null) {
                    mKeyboardActionListener.onPress(key.codes[0]);
                }
                // Modifier keys never get a preview.
                if (mShowPreview && !key.modifier) {
                    showKeyPreview(key);
                }
                if (key.repeatable) {
                    // sent at once, then again while held
                    sendKey(key);
                    // Marked handled so the release doesn't send the key again. The repeat task
                    // sends it next after REPEAT_START_DELAY.
                    mKeyHandled = true;
                    postDelayed(mRepeatTask, REPEAT_START_DELAY);
                } else {
                    // Non-repeatable keys wait the system long-press timeout before mLongPressTask
                    // tries the popup.
                    postDelayed(mLongPressTask, ViewConfiguration.getLongPressTimeout());
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // leaving the key ends a long press or repeat in waiting
                if (mDownKeyIndex != -1 && getKeyIndex(x, y) != mDownKeyIndex) {
                    // mDownKeyIndex is kept, so the key stays the pressed one until release.
                    removeCallbacks(mLongPressTask);
                    removeCallbacks(mRepeatTask);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                removeCallbacks(mLongPressTask);
                removeCallbacks(mRepeatTask);
                dismissKeyPreview();
                if (mDownKeyIndex == -1) {
                    break;
                }
                Keyboard.Key key = mAttachedKeys[mDownKeyIndex];
                // Cleared before the listener calls, so no task treats the key as still held.
                mDownKeyIndex = -1;
                boolean inside = key.isInside(x, y);
                // Tells the key whether the touch ended on it, which sets its drawable state.
                key.onReleased(inside);
                invalidateKey(key);
                // A cancelled touch, or one already handled by a repeat or a long press, sends no
                // key. onRelease is reported either way.
                if (me.getAction() == MotionEvent.ACTION_UP && !mKeyHandled) {
                    sendKey(key);
                }
                if (mKeyboardActionListener != null) {
                    mKeyboardActionListener.onRelease(key.codes[0]);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    private void sendKey(Keyboard.Key key) {
        if (mKeyboardActionListener != null) {
            // The first code is the primary one, and the full array carries the alternatives.
            mKeyboardActionListener.onKey(key.codes[0], key.codes);
        }
    }

    private void showKeyPreview(Keyboard.Key key) {
        // Without a window token the view isn't attached, and no popup can be shown.
        if (getWindowToken() == null) {
            return;
        }
        // A preview icon comes first, then the key icon when the key has no label, then the label
        // with shift case applied. A key with neither label nor icon shows no preview.
        if (key.iconPreview != null || key.label == null && key.icon != null) {
            Drawable icon = key.iconPreview != null ? key.iconPreview : key.icon;
            mPreviewTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, icon);
            mPreviewTextView.setText(null);
        } else if (key.label != null) {
            mPreviewTextView.setCompoundDrawables(null, null, null, null);
            mPreviewTextView.setText(adjustCase(key.label));
        } else {
            return;
        }
        // The preview is at least as wide as the key, and wider when the text plus the TextView's
        // padding needs more room. For an icon the text was cleared, so the key width is used.
        int width = Math.max(key.width, mPreviewTextView.getPaddingLeft() + mPreviewTextView.getPaddingRight()
                + (int) mPreviewTextView.getPaint().measureText(String.valueOf(mPreviewTextView.getText())));
        getLocationInWindow(mWindowOffset);
        // Centres the preview over the key. A key at x 40 and width 60 with a preview 100 wide
        // gives 40 - 20 = 20, before padding and the window offset are added.
        int x = key.x + getPaddingLeft() - (width - key.width) / 2 + mWindowOffset[0];
        int y = key.y + getPaddingTop() - mPreviewHeight + mPreviewOffset + mWindowOffset[1];
        // A preview already showing is moved and resized in place instead of being closed and
        // shown again.
        if (mPreviewPopup.isShowing()) {
            mPreviewPopup.update(x, y, width, mPreviewHeight);
        } else {
            mPreviewPopup.setWidth(width);
            mPreviewPopup.setHeight(mPreviewHeight);
            mPreviewPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        }
    }

    private void dismissKeyPreview() {
        if (mPreviewPopup.isShowing()) {
            mPreviewPopup.dismiss();
        }
    }
}
