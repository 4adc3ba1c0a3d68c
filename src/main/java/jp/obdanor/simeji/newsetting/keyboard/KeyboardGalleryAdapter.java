/*
 * Supplies keyboard preview items for an Android Gallery, one item per keyboard layout available
 * for a chosen language and screen orientation. The language and screen values are OR'd into a row
 * index. That index picks a row of layout XML ids and a matching row of title string ids from two
 * static tables. getView inflates or recycles an item, sizes it from the parent width, and builds
 * a SimejiKeyboard for the preview, keeping it in a soft-reference cache keyed by row and
 * position. setLanguageAndScreen switches the row, reloads the theme backgrounds and makes the
 * Gallery rebind.
 */
package jp.obdanor.simeji.newsetting.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import jp.obdanor.simeji.keyboard.SimejiKeyboard;
import jp.obdanor.simeji.theme.KeyboardPreviewView;
import jp.obdanor.simeji.theme.ThemeManager;

public class KeyboardGalleryAdapter extends BaseAdapter {

    /**
     * Screen and language constants use separate bits, so language | screen gives a row index:
     * Japanese, English and number map to 0 to 2 in landscape and 4 to 6 in portrait. For example,
     * LANGUAGE_EN | SCREEN_PORT is 5.
     */
    public static final int SCREEN_LAND = 0;
    public static final int SCREEN_PORT = 4;
    public static final int LANGUAGE_JA = 0;
    public static final int LANGUAGE_EN = 1;
    public static final int LANGUAGE_NUM = 2;

    /**
     * Rows are indexed by language | screen. Row 3 is empty because no LANGUAGE_ constant OR'd
     * with a SCREEN_ constant gives 3, and it keeps the portrait rows at 4 to 6. The order within
     * a row sets the gallery positions, and the longest row has 7 entries, which the cache key in
     * getView relies on.
     */
    private static final int[][] KEYBOARD_VIEW_ID = {
            //land
            {
                    R.xml.keyboard_land_simeji_flick_right,//左フリック
                    R.xml.keyboard_land_simeji_flick_complex_right,//左フリック（記号）
                    R.xml.keyboard_land_simeji_toggle_right,//左トグル
                    R.xml.keyboard_land_qwerty_simeji_ja,//左QWERTY JIS配列
                    R.xml.keyboard_land_qwerty_simeji_ja_ex,//左12キー＋QWERTY
                    R.xml.keyboard_land_azerty_simeji_ja//左AZERTY
            },
            {
                    R.xml.keyboard_land_simeji_alphabet_toggle_right,//左トグル
                    R.xml.keyboard_land_simeji_alphabet_flick_right,//左フリック
                    R.xml.keyboard_land_simeji_alphabet_flick_complex_right,//左フリック（記号）
                    R.xml.keyboard_land_qwerty_simeji_alphabet,//左QWERTY
                    R.xml.keyboard_land_qwerty_simeji_alphabet_ex,//左12キー＋QWERTY
                    R.xml.keyboard_land_azerty_simeji_alphabet//左AZERTY
            },
            {R.xml.keyboard_12key_simeji_symbol_land, R.xml.keyboard_land_qwerty_simeji_symbols},
            //占位，不会用到
            new int[]{},
            //port
            {
                    R.xml.keyboard_simeji_flick,//右フリック
                    R.xml.keyboard_simeji_flick_complex,//右フリック（記号）
                    R.xml.keyboard_simeji_toggle,//右トグル
                    R.xml.keyboard_simeji_bell,//右Bell
                    R.xml.keyboard_simeji_qwerty_ja,//右QWERTY JIS配列
                    R.xml.keyboard_simeji_qwerty_ja_ex,//右12キー＋QWERTY
                    R.xml.keyboard_simeji_azerty_ja// 右AZERTY
            },
            {
                    R.xml.keyboard_simeji_alphabet_toggle,//右トグル
                    R.xml.keyboard_simeji_alphabet_flick,//右フリック
                    R.xml.keyboard_simeji_alphabet_flick_complex,//右フリック（記号）
                    R.xml.keyboard_simeji_alphabet_qwerty,//右QWERTY
                    R.xml.keyboard_simeji_alphabet_qwerty_ex,//右12キー＋QWERTY
                    R.xml.keyboard_simeji_alphabet_azerty// 右AZERTY
            },
            {R.xml.keyboard_12key_simeji_symbol_port, R.xml.keyboard_qwerty_simeji_symbols}
    };
    /**
     * Parallel to KEYBOARD_VIEW_ID: the same row and position give the title of that layout, so
     * both tables must be edited together and keep matching row lengths.
     */
    public static final int[][] KEYBOARD_TITLEID = {
            //land
            {
                    R.string.preference_keyboard_simeji_ja_flick,//左フリック
                    R.string.preference_keyboard_simeji_ja_flickguide,//左フリック（記号）
                    R.string.preference_keyboard_simeji_ja_toggle,//左トグル
                    R.string.preference_keyboard_simeji_ja_qwerty,//左QWERTY JIS配列
                    R.string.preference_keyboard_simeji_ja_qwerty_ex,//左12キー＋QWERTY
                    R.string.preference_keyboard_simeji_ja_azerty// 左azerty
            },
            {
                    R.string.preference_keyboard_simeji_en_toggle,//左トグル
                    R.string.preference_keyboard_simeji_en_flick,//左フリック
                    R.string.preference_keyboard_simeji_en_flickguide,//左フリック（記号）
                    R.string.preference_keyboard_simeji_en_qwerty,//左QWERTY
                    R.string.preference_keyboard_simeji_en_qwerty_ex,//左12キー＋QWERTY
                    R.string.preference_keyboard_simeji_en_azerty// 左azerty
            },
            {
                    R.string.preference_keyboard_simeji_num_tenkey,
                    R.string.preference_keyboard_simeji_num_qwerty
            },
            new int[]{},
            //port
            {
                    R.string.preference_keyboard_simeji_ja_flick,//右フリック
                    R.string.preference_keyboard_simeji_ja_flickguide,//右フリック（記号）
                    R.string.preference_keyboard_simeji_ja_toggle,//右トグル
                    R.string.preference_keyboard_simeji_ja_bell,//右Bell
                    R.string.preference_keyboard_simeji_ja_qwerty,//右QWERTY JIS配列
                    R.string.preference_keyboard_simeji_ja_qwerty_ex,//右12キー＋QWERTY
                    R.string.preference_keyboard_simeji_ja_azerty// 右azerty
            },
            {
                    R.string.preference_keyboard_simeji_en_toggle,//右トグル
                    R.string.preference_keyboard_simeji_en_flick,//右フリック
                    R.string.preference_keyboard_simeji_en_flickguide,//右フリック（記号）
                    R.string.preference_keyboard_simeji_en_qwerty,//右QWERTY
                    R.string.preference_keyboard_simeji_en_qwerty_ex,//右12キー＋QWERTY
                    R.string.preference_keyboard_simeji_en_azerty// 右azerty
            },
            {
                    R.string.preference_keyboard_simeji_num_tenkey,
                    R.string.preference_keyboard_simeji_num_qwerty
            }
    };
    /**
     * Current row of KEYBOARD_VIEW_ID; its length is the item count and its entries are the items.
     */
    private int[] mKeyboardIds;
    /**
     * Current row of KEYBOARD_TITLEID, selected together with mKeyboardIds.
     */
    private int[] mKeyboardTitleIds;

    /**
     * Parsed keyboards keyed by row * 7 + position. Soft references let the system reclaim them
     * under memory pressure, and getView parses them again after that.
     */
    private HashMap<Integer, SoftReference<SimejiKeyboard>> keyboardCache;
    private SimejiKeyboard[] mKeyboards;

    private Context mContext;
    private Resources mResources;

    private LayoutInflater mInflater;

    private int mLangType = 0;// 日语0，英语1，数字2
    private int mScreenType = 4;//横屏0，竖屏4

    private ViewGroup.LayoutParams mParams;

    /**
     * Item width in pixels, computed on the first getView and then kept; mHeight is recomputed
     * from it on every bind.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Position whose item gets the selected highlight; it is set only through
     * setLanguageAndScreen.
     */
    private int mIndex;
    /**
     * Theme keyboard backgrounds for portrait and landscape items, loaded in the constructor and
     * loaded again on each setLanguageAndScreen.
     */
    private Drawable mBg;
    private Drawable mLandBg;

    /**
     * View holder stored as the item view's tag, so recycled views skip the findViewById lookups.
     */
    public class Holder {
        public LinearLayout layout;
        public KeyboardPreviewView preview;
        public View selected;
    }

    /**
     * Defaults to Japanese in portrait.
     */
    public KeyboardGalleryAdapter(Context context) {
        this(context, LANGUAGE_JA, SCREEN_PORT);
    }

    public KeyboardGalleryAdapter(Context context, int language, int screen) {
        // A null context skips all setup, leaving the id rows, the cache and the backgrounds null.
        if (context != null) {
            // The application context is kept for keyboard and theme lookups, while the inflater
            // is built from the given context.
            mContext = context.getApplicationContext();
            mInflater = LayoutInflater.from(context);
            mResources = context.getResources();

            mLangType = language;
            mScreenType = screen;

            keyboardCache = new HashMap<Integer, SoftReference<SimejiKeyboard>>();

            // Row index example: LANGUAGE_NUM | SCREEN_LAND is 2, which selects the two number
            // layouts.
            mKeyboardIds = KEYBOARD_VIEW_ID[mLangType | mScreenType];
            mKeyboardTitleIds = KEYBOARD_TITLEID[mLangType | mScreenType];

            mBg = ThemeManager.getInstance().getCurTheme().getKeyboardBackground(mContext);
            mLandBg = ThemeManager.getInstance().getCurTheme().getKeyboardBackground(mContext, false);

            refreshKeyboards();
        }
    }

    /**
     * Picks the layout id row again from the current language and screen; the title row is not
     * touched here.
     */
    private void refreshKeyboards() {
        mKeyboardIds = KEYBOARD_VIEW_ID[mLangType | mScreenType];
    }

    @Override
    public int getCount() {
        // Count follows the current row, for example 7 for Japanese portrait and 2 for either
        // number row.
        return mKeyboardIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the layout XML resource id at that position, boxed as an Integer.
        return mKeyboardIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A new item view is inflated and its child views are stored in a Holder; a recycled view
        // gets its Holder back from the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.keyboard_gallery_item, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.gallery_item_framelayout);
            holder.preview = (KeyboardPreviewView) holder.layout.findViewById(R.id.gallery_item_preview);
            holder.selected = convertView.findViewById(R.id.gallery_item_selected);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Portrait items use the default keyboard background; any other screen value uses the
        // landscape one.
        if (mScreenType == SCREEN_PORT) {
            holder.layout.setBackgroundDrawable(mBg);
        } else {
            holder.layout.setBackgroundDrawable(mLandBg);
        }

        // Width is 60% of the parent, or of the display if the parent has no width yet; for
        // example, a 1080-pixel parent gives 648.
        if (mWidth == 0) {
            if (parent.getWidth() > 0) {
                mWidth = (int) (parent.getWidth() * 0.6);
            } else {
                mWidth = (int) (parent.getContext().getResources().getDisplayMetrics().widthPixels * 0.6);
            }
        }
        // Integer division runs first, so the ratio truncates: 648 / 16 * 11 = 40 * 11 = 440 in
        // portrait, and 648 / 15 * 6 = 43 * 6 = 258 in landscape.
        if (mScreenType == SCREEN_PORT) {
            mHeight = mWidth / 16 * 11;
        } else {
            mHeight = mWidth / 15 * 6;
        }
        // The theme is applied to the preview on every bind, whether the view is new or recycled.
        holder.preview.updateTheme(mContext);

        // Cache key is row * 7 + position. No row has more than 7 layouts, so keys from different
        // rows never overlap; for example, English portrait (row 5) at position 2 gives 37.
        SoftReference<SimejiKeyboard> cacheKeyboard = keyboardCache.get((mLangType | mScreenType) * 7 + pos);
        // A hit needs both the entry and its referent, because a soft reference can be cleared
        // after it is stored.
        if (cacheKeyboard != null && cacheKeyboard.get() != null) {
            SimejiKeyboard keyboard = cacheKeyboard.get();
            holder.preview.setKeyboard(keyboard, mLangType);
        } else {
            // Position is checked against the current row before parsing. When it is out of range,
            // no keyboard is set on this bind and nothing is cached.
            if (pos < mKeyboardIds.length) {
                SimejiKeyboard keyboard = new SimejiKeyboard(mContext, mKeyboardIds[pos], R.id.keyboard_preview);
                holder.preview.setKeyboard(keyboard);

                keyboardCache.put((mLangType | mScreenType) * 7 + pos, new SoftReference<SimejiKeyboard>(keyboard));
            }
        }
        // The preview and its container both get the computed size, while the item in the Gallery
        // takes the same width and wraps its height.
        holder.preview.setAbsoluteWidthAndHeight(mWidth, mHeight);

        mParams = new LinearLayout.LayoutParams(mWidth, mHeight);
        holder.layout.setLayoutParams(mParams);
        mParams = new Gallery.LayoutParams(mWidth, Gallery.LayoutParams.WRAP_CONTENT);
        convertView.setLayoutParams(mParams);

        // Highlights the item at mIndex; other positions leave the selected view's background
        // unchanged.
        if (pos == mIndex) {
            holder.selected.setBackgroundResource(R.color.gallery_item_select_on);
        }
        convertView.setSelected(true);
        return convertView;
    }

    /**
     * Switches to another language and screen and sets the highlighted position. The theme manager
     * is initialised again before the backgrounds are reloaded, and notifyDataSetChanged makes the
     * Gallery rebind with the new row. mWidth is kept, so items keep their first computed width.
     */
    public void setLanguageAndScreen(int language, int screen, int index) {
        mIndex = index;
        mLangType = language;
        mScreenType = screen;

        mKeyboardIds = KEYBOARD_VIEW_ID[mLangType | mScreenType];
        mKeyboardTitleIds = KEYBOARD_TITLEID[mLangType | mScreenType];

        refreshKeyboards();

        ThemeManager.getInstance().init(mContext);
        mBg = ThemeManager.getInstance().getCurTheme().getKeyboardBackground(mContext);
        mLandBg = ThemeManager.getInstance().getCurTheme().getKeyboardBackground(mContext, false);

        notifyDataSetChanged();
    }


}
