/*
 * Parses a keyboard layout XML into a flat list of keys with pixel positions in a single pass over
 * Keyboard, Row and Key tags. Keyboard attributes set defaults, each Row copies them when built,
 * and each Key copies its row's. Key positions accumulate left to right within a row and rows
 * stack top to bottom, which also gives the total width and height. A coarse 10 by 5 grid of key
 * indices is built lazily for touch lookup and discarded whenever heights are rescaled. Shift
 * state lives on the keyboard and is copied into the shift keys' on flags.
 */
package jp.obdanor.simeji.keyboard;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.util.Xml;

import com.talrabex.android.input.riyu.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard read from an XML file of Keyboard / Row / Key elements with the app's own
 * attributes. Keys get their positions and sizes in pixels, laid out row by row.
 */
public class Keyboard {
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;
    public static final int EDGE_TOP = 4;
    public static final int EDGE_BOTTOM = 8;

    public static final int KEYCODE_SHIFT = -1;

    /** Cells of the grid that getNearestKeys answers from */
    private static final int GRID_WIDTH = 10;
    private static final int GRID_HEIGHT = 5;

    /**
     * Keyboard-wide defaults in pixels; a Keyboard tag replaces them, and only rows read
     * afterwards inherit the new values.
     */
    private int mDefaultKeyWidth;
    private int mDefaultKeyHeight;
    private int mDefaultHorizontalGap;
    private int mDefaultVerticalGap;

    /**
     * Extent reached by the keys while loading; the height changes again in scaleHeight.
     */
    private int mTotalWidth;
    private int mTotalHeight;
    private final int mDisplayWidth;

    private boolean mShifted;
    private final List<Key> mKeys = new ArrayList<Key>();
    /**
     * For each grid cell, indices into mKeys; null until the first lookup and again after
     * scaleHeight.
     */
    private int[][] mGridNeighbors;
    private int mCellWidth;
    private int mCellHeight;

    /**
     * Reads the layout with the given resources; rows and keys with a keyboardMode other than
     * modeId are left out (0 keeps only those without a mode).
     */
    protected Keyboard(Resources res, int xmlLayoutResId, int modeId, int displayWidth) {
        mDisplayWidth = displayWidth;
        // Until a Keyboard tag overrides it, a key is a tenth of the display width and square;
        // e.g. 1080 pixels gives 108 by 108.
        mDefaultKeyWidth = displayWidth / 10;
        mDefaultKeyHeight = mDefaultKeyWidth;
        loadKeyboard(res, res.getXml(xmlLayoutResId), modeId);
    }

    public List<Key> getKeys() {
        return mKeys;
    }

    public int getHeight() {
        return mTotalHeight;
    }

    public int getMinWidth() {
        return mTotalWidth;
    }

    public boolean isShifted() {
        return mShifted;
    }

    /**
     * Shifts the keyboard and turns the shift keys on or off; returns whether anything changed.
     */
    public boolean setShifted(boolean shiftState) {
        // Starts from the keyboard's own change and also turns true when any shift key's on flag
        // was out of step and gets flipped, so the caller knows to redraw.
        boolean changed = mShifted != shiftState;
        mShifted = shiftState;
        for (Key key : mKeys) {
            // Only keys whose first code is KEYCODE_SHIFT are touched.
            if (key.codes[0] == KEYCODE_SHIFT && key.on != shiftState) {
                key.on = shiftState;
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Stretches the rows by a factor (the keyboard height the user set).
     */
    protected void scaleHeight(float factor) {
        for (Key key : mKeys) {
            // Scaling the bottom edge and the top separately, then taking the difference, keeps
            // adjacent rows touching despite rounding; e.g. y 50, height 50 and factor 1.3 give
            // bottom 130, y 65 and height 65.
            int bottom = Math.round((key.y + key.height) * factor);
            key.y = Math.round(key.y * factor);
            key.height = bottom - key.y;
        }
        mTotalHeight = Math.round(mTotalHeight * factor);
        // Cell sizes depend on the height, so the grid is rebuilt on the next lookup.
        mGridNeighbors = null;
    }

    /**
     * Indices of the keys lying in the grid cell of the point: every key holding the point is
     * among them.
     */
    public int[] getNearestKeys(int x, int y) {
        if (mGridNeighbors == null) {
            computeNearestNeighbors();
        }
        // Points outside the total width and height return an empty array.
        if (x >= 0 && x < getMinWidth() && y >= 0 && y < getHeight()) {
            // Example: cells of 108 by 60 and a touch at (250, 130) give grid row 2, column 2,
            // index 22.
            int index = (y / mCellHeight) * GRID_WIDTH + (x / mCellWidth);
            if (index < GRID_WIDTH * GRID_HEIGHT) {
                return mGridNeighbors[index];
            }
        }
        return new int[0];
    }

    private void computeNearestNeighbors() {
        // Ceiling division lets ten columns and five rows cover the whole keyboard, and the floor
        // of 1 keeps the divisions in getNearestKeys away from zero on an empty keyboard; e.g.
        // width 1080 gives cells 108 wide, width 1085 gives 109.
        mCellWidth = Math.max(1, (getMinWidth() + GRID_WIDTH - 1) / GRID_WIDTH);
        mCellHeight = Math.max(1, (getHeight() + GRID_HEIGHT - 1) / GRID_HEIGHT);
        mGridNeighbors = new int[GRID_WIDTH * GRID_HEIGHT][];
        // One scratch array, sized for all keys, is reused for every cell; each cell gets a copy
        // trimmed to its count.
        int[] indices = new int[mKeys.size()];
        for (int cy = 0; cy < GRID_HEIGHT; cy++) {
            for (int cx = 0; cx < GRID_WIDTH; cx++) {
                int left = cx * mCellWidth;
                int top = cy * mCellHeight;
                int count = 0;
                for (int i = 0; i < mKeys.size(); i++) {
                    Key key = mKeys.get(i);
                    // keys on an edge also catch touches beyond it, so they count for edge cells
                    boolean inX = key.x < left + mCellWidth && key.x + key.width > left
                            || (key.edgeFlags & EDGE_LEFT) != 0 && key.x >= left
                            || (key.edgeFlags & EDGE_RIGHT) != 0 && key.x + key.width <= left;
                    boolean inY = key.y < top + mCellHeight && key.y + key.height > top
                            || (key.edgeFlags & EDGE_TOP) != 0 && key.y >= top
                            || (key.edgeFlags & EDGE_BOTTOM) != 0 && key.y + key.height <= top;
                    // A key must overlap the cell on both axes, so a key spanning several cells is
                    // listed in each of them, in mKeys order.
                    if (inX && inY) {
                        indices[count++] = i;
                    }
                }
                int[] cell = new int[count];
                System.arraycopy(indices, 0, cell, 0, count);
                mGridNeighbors[cy * GRID_WIDTH + cx] = cell;
            }
        }
    }

    private void loadKeyboard(Resources res, XmlResourceParser parser, int modeId) {
        // These flags tell what an END_TAG closes: a key if one is open, otherwise a row; end tags
        // of the Keyboard element change nothing.
        boolean inKey = false;
        boolean inRow = false;
        // x runs across the current row and resets for each kept row; y grows only when a kept row
        // ends.
        int x = 0;
        int y = 0;
        Key key = null;
        Row row = null;
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("Row".equals(tag)) {
                        row = new Row(res, this, parser);
                        // A row for another mode is skipped whole, keys included, and adds no
                        // height.
                        if (row.mode != 0 && row.mode != modeId) {
                            skipToEndOfRow(parser);
                        } else {
                            inRow = true;
                            x = 0;
                        }
                    } else if ("Key".equals(tag)) {
                        // The key starts at the running x; the constructor adds its own gap to
                        // that.
                        key = new Key(res, row, x, y, parser);
                        if (key.mode != 0 && key.mode != modeId) {
                            // A key for another mode is dropped but still sets inKey, so its end
                            // tag is consumed without advancing x.
                            key = null;
                        } else {
                            mKeys.add(key);
                        }
                        inKey = true;
                    } else if ("Keyboard".equals(tag)) {
                        parseKeyboardAttributes(res, parser);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (inKey) {
                        inKey = false;
                        if (key != null) {
                            // Advances by gap plus width; e.g. keys 108 wide with no gap sit at x
                            // 0, 108 and 216.
                            x += key.gap + key.width;
                            mTotalWidth = Math.max(mTotalWidth, x);
                        }
                    } else if (inRow) {
                        inRow = false;
                        // The row moves y by its default height and vertical gap, whatever heights
                        // its keys set for themselves.
                        y += row.verticalGap + row.defaultHeight;
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or attribute failure, including a bad number in a codes list, surfaces as
            // IllegalArgumentException with the parser position; the parser is closed either way.
            throw new IllegalArgumentException("Bad keyboard XML " + parser.getPositionDescription(), e);
        } finally {
            parser.close();
        }
        // The gap after the last row is taken off using the keyboard's default gap; e.g. two rows
        // of 108 with a gap of 10 leave y at 236 and give a height of 226.
        mTotalHeight = y - mDefaultVerticalGap;
    }

    /**
     * Consumes events up to the first Row end tag, so the outer loop never sees the skipped keys.
     */
    private static void skipToEndOfRow(XmlResourceParser parser) throws Exception {
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.END_TAG && "Row".equals(parser.getName())) {
                break;
            }
        }
    }

    private void parseKeyboardAttributes(Resources res, XmlResourceParser parser) {
        // The defaults set here reach only rows and keys built after this tag, since they copy the
        // values when constructed.
        TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
        mDefaultKeyWidth = getDimensionOrFraction(a, R.styleable.Keyboard_keyWidth, mDisplayWidth, mDefaultKeyWidth);
        mDefaultKeyHeight = getDimensionOrFraction(a, R.styleable.Keyboard_keyHeight, mDisplayWidth, mDefaultKeyHeight);
        // Gaps fall back to 0, not to their previous values as key width and height do.
        mDefaultHorizontalGap = getDimensionOrFraction(a, R.styleable.Keyboard_horizontalGap, mDisplayWidth, 0);
        mDefaultVerticalGap = getDimensionOrFraction(a, R.styleable.Keyboard_verticalGap, mDisplayWidth, 0);
        a.recycle();
    }

    /** A dimension, or a fraction ("10%p") of base */
    static int getDimensionOrFraction(TypedArray a, int index, int base, int defValue) {
        TypedValue value = a.peekValue(index);
        // An absent attribute gives the default, and so does any type other than a dimension or a
        // fraction, such as a plain integer.
        if (value == null) {
            return defValue;
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return a.getDimensionPixelOffset(index, defValue);
        } else if (value.type == TypedValue.TYPE_FRACTION) {
            // The display width serves as the base for both plain and parent-relative fractions;
            // e.g. 10%p of 1080 gives 108.
            return Math.round(a.getFraction(index, base, base, defValue));
        }
        return defValue;
    }

    /**
     * Defaults of one row for its keys.
     */
    static class Row {
        int defaultWidth;
        int defaultHeight;
        int defaultHorizontalGap;
        int verticalGap;
        int rowEdgeFlags;
        int mode;
        final int displayWidth;

        Row(Resources res, Keyboard parent, XmlResourceParser parser) {
            // Kept so that keys can resolve fractions without a reference to the keyboard.
            displayWidth = parent.mDisplayWidth;
            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
            defaultWidth = getDimensionOrFraction(a, R.styleable.Keyboard_keyWidth,
                    parent.mDisplayWidth, parent.mDefaultKeyWidth);
            defaultHeight = getDimensionOrFraction(a, R.styleable.Keyboard_keyHeight,
                    parent.mDisplayWidth, parent.mDefaultKeyHeight);
            defaultHorizontalGap = getDimensionOrFraction(a, R.styleable.Keyboard_horizontalGap,
                    parent.mDisplayWidth, parent.mDefaultHorizontalGap);
            verticalGap = getDimensionOrFraction(a, R.styleable.Keyboard_verticalGap,
                    parent.mDisplayWidth, parent.mDefaultVerticalGap);
            a.recycle();
            a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Row);
            // These flags are later ORed into the edge flags of every key in the row.
            rowEdgeFlags = a.getInt(R.styleable.Keyboard_Row_rowEdgeFlags, 0);
            // 0 means the row is kept in every mode.
            mode = a.getResourceId(R.styleable.Keyboard_Row_keyboardMode, 0);
            a.recycle();
        }
    }

    /**
     * One key: what it sends, how it looks and where it lies.
     */
    public static class Key {
        /**
         * Fixed state sets for the background drawable, returned as they are by
         * getCurrentDrawableState and shared by all keys, so callers must not change them.
         */
        private static final int[] KEY_STATE_NORMAL_ON = {
                android.R.attr.state_checkable, android.R.attr.state_checked };
        private static final int[] KEY_STATE_PRESSED_ON = {
                android.R.attr.state_pressed, android.R.attr.state_checkable,
                android.R.attr.state_checked };
        private static final int[] KEY_STATE_NORMAL_OFF = { android.R.attr.state_checkable };
        private static final int[] KEY_STATE_PRESSED_OFF = {
                android.R.attr.state_pressed, android.R.attr.state_checkable };
        private static final int[] KEY_STATE_NORMAL = {};
        private static final int[] KEY_STATE_PRESSED = { android.R.attr.state_pressed };
        private static final int[] KEY_STATE_SELECTED = { android.R.attr.state_selected };

        /** Codes the key sends; the first one is the key's own */
        public int[] codes;
        public CharSequence label;
        /** Small label drawn at the top of the key */
        public CharSequence topLabel;
        public Drawable icon;
        /** The icon without shadow, for key tops that are not white */
        public Drawable iconNonShadow;
        /** Resource name of the icon */
        public String iconRef;
        public Drawable iconPreview;
        /** The popup keyboard's XML, 0 for none */
        public int popupResId;
        public int x;
        public int y;
        public int width;
        public int height;
        public int gap;
        public int edgeFlags;
        public boolean sticky;
        public boolean modifier;
        public boolean repeatable;
        public boolean functionKey;
        public boolean pressed;
        /** A sticky key that is on */
        public boolean on;
        /** Highlighted, e.g. the key being toggled */
        public boolean selected;
        int mode;

        Key(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
            this.x = x;
            this.y = y;
            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
            width = getDimensionOrFraction(a, R.styleable.Keyboard_keyWidth, parent.displayWidth, parent.defaultWidth);
            height = getDimensionOrFraction(a, R.styleable.Keyboard_keyHeight, parent.displayWidth, parent.defaultHeight);
            gap = getDimensionOrFraction(a, R.styleable.Keyboard_horizontalGap, parent.displayWidth,
                    parent.defaultHorizontalGap);
            a.recycle();
            // The gap is empty space before the key, so the key's left edge sits after it.
            this.x += gap;

            a = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard_Key);
            TypedValue codesValue = a.peekValue(R.styleable.Keyboard_Key_codes);
            // A single number becomes a one-element code array; a string is read as
            // comma-separated integers, e.g. "-1,32" gives -1 and 32.
            if (codesValue != null && codesValue.type == TypedValue.TYPE_INT_DEC
                    || codesValue != null && codesValue.type == TypedValue.TYPE_INT_HEX) {
                codes = new int[] { codesValue.data };
            } else if (codesValue != null && codesValue.type == TypedValue.TYPE_STRING) {
                codes = parseCSV(codesValue.string.toString());
            }
            iconPreview = a.getDrawable(R.styleable.Keyboard_Key_iconPreview);
            popupResId = a.getResourceId(R.styleable.Keyboard_Key_popupKeyboard, 0);
            repeatable = a.getBoolean(R.styleable.Keyboard_Key_isRepeatable, false);
            modifier = a.getBoolean(R.styleable.Keyboard_Key_isModifier, false);
            sticky = a.getBoolean(R.styleable.Keyboard_Key_isSticky, false);
            functionKey = a.getBoolean(R.styleable.Keyboard_Key_isFunctionKey, false);
            // Row flags reach every key of the row, so a row marked EDGE_TOP lets each of its keys
            // take touches above it.
            edgeFlags = a.getInt(R.styleable.Keyboard_Key_keyEdgeFlags, 0) | parent.rowEdgeFlags;
            int iconId = a.getResourceId(R.styleable.Keyboard_Key_keyIcon, 0);
            if (iconId != 0) {
                icon = res.getDrawable(iconId);
                // Drawables start with empty bounds, so without this the icon would draw nothing.
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                iconRef = res.getResourceEntryName(iconId);
            }
            label = a.getText(R.styleable.Keyboard_Key_keyLabel);
            topLabel = a.getText(R.styleable.Keyboard_Key_keyTopLabel);
            mode = a.getResourceId(R.styleable.Keyboard_Key_keyboardMode, 0);
            // With no codes, the first character of the label becomes the code; with neither, the
            // key gets code 0.
            if (codes == null && label != null && label.length() > 0) {
                codes = new int[] { label.charAt(0) };
            }
            if (codes == null) {
                codes = new int[] { 0 };
            }
            a.recycle();
        }

        private static int[] parseCSV(String value) {
            String[] parts = value.split(",");
            int[] values = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                // A part that is not a number throws NumberFormatException, which loadKeyboard
                // turns into an IllegalArgumentException.
                values[i] = Integer.parseInt(parts[i].trim());
            }
            return values;
        }

        public void onPressed() {
            // Toggles rather than sets, so each press must be paired with exactly one onReleased
            // to leave pressed false.
            pressed = !pressed;
        }

        /** A sticky key released over itself flips on and off */
        public void onReleased(boolean inside) {
            pressed = !pressed;
            if (sticky && inside) {
                on = !on;
            }
        }

        public void onSelected(boolean select) {
            selected = select;
        }

        /**
         * Whether the point is on the key; a key on an edge of the keyboard also takes the points
         * beyond that edge.
         */
        public boolean isInside(int x, int y) {
            boolean leftEdge = (edgeFlags & EDGE_LEFT) > 0;
            boolean rightEdge = (edgeFlags & EDGE_RIGHT) > 0;
            boolean topEdge = (edgeFlags & EDGE_TOP) > 0;
            boolean bottomEdge = (edgeFlags & EDGE_BOTTOM) > 0;
            // Each side is bounded unless the key lies on that edge, and the right and bottom
            // bounds are exclusive; e.g. a key at x 0 and width 108 with EDGE_LEFT takes x -20,
            // while without the flag x must be at least 0.
            return (x >= this.x || leftEdge && x <= this.x + width)
                    && (x < this.x + width || rightEdge && x >= this.x)
                    && (y >= this.y || topEdge && y <= this.y + height)
                    && (y < this.y + height || bottomEdge && y >= this.y);
        }

        /** The drawable state for the key background: pressed, selected, checkable, checked */
        public int[] getCurrentDrawableState() {
            // Checks run in order of priority: a key that is on shows checked even when selected,
            // a sticky key shows checkable, and selected applies only to a key that is not
            // pressed.
            if (on) {
                return pressed ? KEY_STATE_PRESSED_ON : KEY_STATE_NORMAL_ON;
            } else if (sticky) {
                return pressed ? KEY_STATE_PRESSED_OFF : KEY_STATE_NORMAL_OFF;
            } else if (pressed) {
                return KEY_STATE_PRESSED;
            } else if (selected) {
                return KEY_STATE_SELECTED;
            }
            return KEY_STATE_NORMAL;
        }
    }
}
