/*
 * Shows a three-page picker for the Japanese, English and number keyboard layouts and writes the
 * choice to SimejiPreference. At construction it reads each language's saved style into a pending
 * KEYBOARD_TYPE field and marks the matching tile as selected. Tile clicks change only that field
 * and the highlight. The tabs and a color bar above the ViewPager follow the current page. OK
 * persists all three pending choices through processOk; in the XML-inflated instruction mode every
 * tile click does so instead. Clicks on the tabs, OK and cancel are also reported by view id to
 * the registered OnSubViewClickListener.
 */
package jp.obdanor.simeji.popupsetting;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.util.ArrayList;

public class PopupSettingKeyboardView  extends LinearLayout {

    public static final int FROM_POPUP = 0;
    public static final int FROM_INSTRUCTION = 1;
    public static final int FROM_NOTDEFAULT = 2;

    /**
     * Page positions in mPageViews, which are also the child positions in the color bar; init adds
     * the pages in this same order.
     */
    public static final int INDEX_JA = 0;
    public static final int INDEX_EN = 1;
    public static final int INDEX_NUM = 2;

    private int mFrom = FROM_POPUP;

    /**
     * Tile selection relies on these ordinals: on the Japanese page the ordinal is the index into
     * IDS_JA, so reordering the constants moves the highlight. OTHERS has ordinal 4, past the end
     * of the Japanese and English id arrays, so it highlights no tile there, and processOk writes
     * no Japanese or English style for it.
     */
    public enum KEYBOARD_TYPE {
        FLICK_BEGINE,
        FLICK_SIMPLE,
        TOGGLE,
        QWERT,
        OTHERS,
    }

    /**
     * Ordered like the first four KEYBOARD_TYPE constants, so refreshJaView can select tile i when
     * i equals the type's ordinal.
     */
    private static final int[] IDS_JA = {
        R.id.conpane_ja_keyboard_flick_bigginer,
        R.id.conpane_ja_keyboard_flick,
        R.id.conpane_ja_keyboard_keitai,
        R.id.conpane_ja_keyboard_full,
    };

    /**
     * Ordered bigginer, keitai, flick, full, which swaps the middle two relative to KEYBOARD_TYPE.
     * For that reason refreshEnView maps FLICK_SIMPLE to index 2 and TOGGLE to index 1 instead of
     * using the ordinal directly.
     */
    private static final int[] IDS_EN = {
        R.id.conpane_en_keyboard_flick_bigginer,
        R.id.conpane_en_keyboard_keitai,
        R.id.conpane_en_keyboard_flick,
        R.id.conpane_en_keyboard_full,
    };

    /**
     * Index 0 stands for FLICK_SIMPLE and index 1 for QWERT in refreshNumView and mNumClick.
     */
    private static final int[] IDS_NUM = {
        R.id.conpane_num_keyboard_10key,
        R.id.conpane_num_keyboard_flick,
    };

    private LinearLayout mColorBar;
    private LinearLayout mJa;
    private LinearLayout mEn;
    private LinearLayout mNum;
    private Button mBtnOk;
    private Button mBtnCancel;

    private View mViewJa;
    private View mViewEn;
    private View mViewNum;

    private ViewPager mViewPager;
    /**
     * Holds the three page views for the life of this view. The adapter adds and removes these
     * same objects, so tile selection state survives paging.
     */
    protected ArrayList<View> mPageViews;

    /**
     * Pending selections, set from preferences by the init methods and by tile clicks, and written
     * back only in processOk. processOk dereferences them unchecked, so the init methods must have
     * run first.
     */
    private KEYBOARD_TYPE mJaKeyboard;
    private KEYBOARD_TYPE mEnKeyboard;
    private KEYBOARD_TYPE mNumKeyboard;

    /**
     * Style id arrays from resources; the Japanese one is matched at positions 0, 2 and 3 and the
     * English one at 0, 1 and 2.
     */
    private String[] mKeyboardJaStyleId;
    private String[] mKeyboardEnStyleId;
    private String mFlickIdString;
    private String mQwertyIdString;

    /**
     * Preference keys for the Japanese and English styles, chosen once in init from the
     * orientation, so portrait and landscape keep separate saved styles.
     */
    private String mJaStyle;
    private String mEnStyle;
    private String mNumStyle;

    /**
     * True when built in code and false when inflated from XML. It decides whether tile clicks
     * save at once and which change flag they set.
     */
    private boolean mIsShowbottomTool;

    private OnSubViewClickListener mOnSubViewClickListener;

    /**
     * Built in code: popup mode, where choices are saved only by OK.
     */
    public PopupSettingKeyboardView(Context context) {
        super(context);
        init(context, true);
    }

    /**
     * Inflated from XML: instruction mode, where each tile click saves all choices immediately.
     */
    public PopupSettingKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, false);
    }

    private void init(Context context, boolean isShowbottomTool) {
        mIsShowbottomTool = isShowbottomTool;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The popup layout is replaced by the instruction layout when there is no bottom tool.
        // Either way, every id looked up below must exist in the kept layout, because the results
        // are used without null checks.
        View view = inflater.inflate(R.layout.popupsetting_keyboard, null);
        if (!isShowbottomTool)
            view = inflater.inflate(R.layout.instruction_keyboardview, null);
        addView(view);

        mKeyboardJaStyleId = context.getResources().getStringArray(R.array.keyboard_ja_style_id);
        mKeyboardEnStyleId = context.getResources().getStringArray(R.array.keyboard_en_style_id);
        mFlickIdString = context.getString(R.string.keyboard_simeji_num_flick_default_id);
        mQwertyIdString = context.getString(R.string.keyboard_simeji_num_qwerty_default_id);

        mViewJa = inflater.inflate(R.layout.conpane_ja_keyboard, null);
        mViewEn = inflater.inflate(R.layout.conpane_en_keyboard, null);
        mViewNum = inflater.inflate(R.layout.conpane_num_keyboard, null);
        // The order of these adds fixes the page positions INDEX_JA, INDEX_EN and INDEX_NUM.
        mPageViews = new ArrayList<View>();
        mPageViews.add(mViewJa);
        mPageViews.add(mViewEn);
        mPageViews.add(mViewNum);

        mViewPager = (ViewPager)view.findViewById(R.id.popupsetting_keyboard_viewpager);
        mViewPager.setAdapter(new PopupSettingKeyboardAdapter());
        mViewPager.setOnPageChangeListener(new PopupSettingKeyboardPageChangeListener());

        mColorBar = (LinearLayout)view.findViewById(R.id.popupsetting_keyboard_colorbar);
        // The pager starts on page 0, so the Japanese tab is lit before any page change event
        // arrives.
        refreshColorBar(INDEX_JA);

        mJa = (LinearLayout)view.findViewById(R.id.popupsetting_keyboard_ja);
        mJa.setOnClickListener(mClick);

        mEn = (LinearLayout)view.findViewById(R.id.popupsetting_keyboard_en);
        mEn.setOnClickListener(mClick);

        mNum = (LinearLayout)view.findViewById(R.id.popupsetting_keyboard_num);
        mNum.setOnClickListener(mClick);

        mBtnCancel = (Button)view.findViewById(R.id.popupsetting_keyboard_cancel);
        mBtnCancel.setOnClickListener(mClick);

        mBtnOk = (Button)view.findViewById(R.id.popupsetting_keyboard_ok);
        mBtnOk.setOnClickListener(mClick);

        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mJaStyle = "keyboard_ja_style";
            mEnStyle = "keyboard_en_style";
        } else {
            mJaStyle = "keyboard_ja_style_land";
            mEnStyle = "keyboard_en_style_land";
        }
        // These read mJaStyle/mEnStyle as preference keys, assigned just above.
        initJa(context);
        initEn(context);
        initNum(context);
    }

    private void initJa(Context context) {
        if(mViewJa != null) {
            if (mKeyboardJaStyleId == null) {
                mKeyboardJaStyleId = context.getResources().getStringArray(R.array.keyboard_ja_style_id);
            }
            String jaId = null;
            Resources r = context.getResources();
            String japDefId = r.getString(R.string.keyboard_simeji_ja_default_id);
            // The default used when no style is saved depends on orientation, like the key in
            // mJaStyle.
            if (r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                jaId = r.getString(R.string.keyboard_simeji_ja_default_id_land);
            } else {
                jaId = r.getString(R.string.keyboard_simeji_ja_default_id);
            }

            String resId = SimejiPreference.getPreference(context, mJaStyle, jaId);
            boolean isSimple = SimejiPreference.getBooleanPreference(context, "flick_simple_keytop", true);
            // Position 0 is the flick keyboard, split into simple or beginner by
            // flick_simple_keytop (default true), and positions 2 and 3 are toggle and QWERTY. Any
            // other id, including position 1, becomes OTHERS. For example, a saved id equal to
            // position 0 with the flag false gives FLICK_BEGINE, which highlights tile 0.
            if (resId.equals(mKeyboardJaStyleId[0])) {
                if (isSimple) {
                    mJaKeyboard = KEYBOARD_TYPE.FLICK_SIMPLE;
                } else {
                    mJaKeyboard = KEYBOARD_TYPE.FLICK_BEGINE;
                }
            } else if (resId.equals(mKeyboardJaStyleId[2])) {
                mJaKeyboard = KEYBOARD_TYPE.TOGGLE;
            } else if (resId.equals(mKeyboardJaStyleId[3])) {
                mJaKeyboard = KEYBOARD_TYPE.QWERT;
            } else {
                mJaKeyboard = KEYBOARD_TYPE.OTHERS;
            }
            for (int i = 0; i < IDS_JA.length; i++) {
                View view = mViewJa.findViewById(IDS_JA[i]);
                if (view != null) {
                    view.setOnClickListener(mJaClick);
                }
            }
            refreshJaView(mJaKeyboard);
        }
    }

    /**
     * Selects only the tile whose IDS_JA index equals the type's ordinal and clears the rest;
     * OTHERS (ordinal 4) clears all four.
     */
    private void refreshJaView(KEYBOARD_TYPE type) {
        for (int i = 0; i < IDS_JA.length; i++) {
            if (i == type.ordinal()) {
                mViewJa.findViewById(IDS_JA[i]).setSelected(true);
            } else {
                mViewJa.findViewById(IDS_JA[i]).setSelected(false);
            }
        }
    }

    private void initEn(Context context) {
        if(mViewEn != null) {
            if (mKeyboardEnStyleId == null) {
                mKeyboardEnStyleId = context.getResources().getStringArray(R.array.keyboard_en_style_id);
            }
            String enId = context.getResources().getString(R.string.keyboard_simeji_en_default_id);
            // Unlike Japanese, the English default id is the same in both orientations; only the
            // key in mEnStyle differs.
            String resId = SimejiPreference.getPreference(context, mEnStyle, enId);
            boolean isSimple = SimejiPreference.getBooleanPreference(context, "flick_simple_keytop_en", true);
            // Position 0 is flick (simple or beginner via flick_simple_keytop_en, default true), 1
            // is TOGGLE and 2 is QWERT; anything else is OTHERS.
            if (resId.equals(mKeyboardEnStyleId[0])) {
                if (isSimple) {
                    mEnKeyboard = KEYBOARD_TYPE.FLICK_SIMPLE;
                } else {
                    mEnKeyboard = KEYBOARD_TYPE.FLICK_BEGINE;
                }
            } else if (resId.equals(mKeyboardEnStyleId[1])) {
                mEnKeyboard = KEYBOARD_TYPE.TOGGLE;
            } else if (resId.equals(mKeyboardEnStyleId[2])) {
                mEnKeyboard = KEYBOARD_TYPE.QWERT;
            } else {
                mEnKeyboard = KEYBOARD_TYPE.OTHERS;
            }
            for (int i = 0; i < IDS_EN.length; i++) {
                View view = mViewEn.findViewById(IDS_EN[i]);
                if (view != null) {
                    view.setOnClickListener(mEnClick);
                }
            }
            refreshEnView(mEnKeyboard);
        }
    }

    /**
     * Clears all four tiles, then selects one by translating the ordinal into the IDS_EN order.
     * FLICK_SIMPLE (1) selects IDS_EN[2], the flick tile, and TOGGLE (2) selects IDS_EN[1], the
     * keitai tile. FLICK_BEGINE (0) and QWERT (3) use their ordinal directly, and OTHERS (4) fails
     * the bounds check, leaving all cleared.
     */
    private void refreshEnView(KEYBOARD_TYPE type) {
        int index = type.ordinal();
        for (int i = 0; i < IDS_EN.length; i++) {
            mViewEn.findViewById(IDS_EN[i]).setSelected(false);
        }
        if (type.ordinal() == 1) {
            mViewEn.findViewById(IDS_EN[2]).setSelected(true);
        } else if (type.ordinal() == 2) {
            mViewEn.findViewById(IDS_EN[1]).setSelected(true);
        } else if (index < IDS_EN.length) {
            mViewEn.findViewById(IDS_EN[index]).setSelected(true);
        }
    }

    private void initNum(Context context) {
        if (mViewNum != null) {
            // A symbol keyboard type of 0 gives FLICK_SIMPLE, shown on the 10key tile. Every other
            // value gives QWERT, shown on the flick tile.
            int numStyle = SimejiPreference.getSymbolKeyboardType(context);
            if (numStyle == 0) {
                mNumKeyboard = KEYBOARD_TYPE.FLICK_SIMPLE;
            } else {
                mNumKeyboard = KEYBOARD_TYPE.QWERT;
            }
            for (int i = 0; i < IDS_NUM.length; i++) {
                View view = mViewNum.findViewById(IDS_NUM[i]);
                if (view != null)
                    view.setOnClickListener(mNumClick);
            }
            refreshNumView(mNumKeyboard);
        }
    }

    /**
     * Only FLICK_SIMPLE selects the first tile; QWERT or any other type selects the second.
     */
    private void refreshNumView(KEYBOARD_TYPE type) {
        if (KEYBOARD_TYPE.FLICK_SIMPLE.ordinal() == type.ordinal()) {
            mViewNum.findViewById(IDS_NUM[0]).setSelected(true);
            mViewNum.findViewById(IDS_NUM[1]).setSelected(false);
        } else {
            mViewNum.findViewById(IDS_NUM[0]).setSelected(false);
            mViewNum.findViewById(IDS_NUM[1]).setSelected(true);
        }
    }

    /**
     * Enables only the child at index and disables the others, so an index outside the child count
     * disables them all.
     */
    private void refreshColorBar(int index) {
        if (mColorBar != null) {
            for (int i = 0 ; i < mColorBar.getChildCount(); i ++ ) {
                if (index == i) {
                    mColorBar.getChildAt(i).setEnabled(true);
                } else {
                    mColorBar.getChildAt(i).setEnabled(false);
                }
            }
        }
    }

    /**
     * Moving the pager also lights the matching tab through onPageSelected when the page actually
     * changes.
     */
    public void setPage(int page) {
        mViewPager.setCurrentItem(page);
    }

    /**
     * Re-reads the saved styles and redraws the tiles, dropping any unsaved pending choice.
     * mJaStyle and mEnStyle are not recomputed, so they keep the orientation seen at construction.
     */
    public void initUI() {
        initJa(getContext());
        initEn(getContext());
        initNum(getContext());
    }



    public void setFrom(int from) {
        mFrom = from;
    }

    /**
     * Handles the three tabs and OK. Cancel and any other id have no action of their own here and
     * only reach the listener below.
     */
    private View.OnClickListener mClick = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.popupsetting_keyboard_ja:
                    refreshColorBar(INDEX_JA);
                    mViewPager.setCurrentItem(INDEX_JA);
                    break;
                case R.id.popupsetting_keyboard_en:
                    refreshColorBar(INDEX_EN);
                    mViewPager.setCurrentItem(INDEX_EN);
                    break;
                case R.id.popupsetting_keyboard_num:
                    refreshColorBar(INDEX_NUM);
                    mViewPager.setCurrentItem(INDEX_NUM);
                    break;

                // Persists all three pending choices, then raises the keyboard refresh flag.
                case R.id.popupsetting_keyboard_ok:
                    processOk();
                    SimejiPreference.setIsKeyboardRefresh(getContext(), true);
                    break;
            }

            // Runs after this view's own handling for every id, so when a host receives the OK id
            // the preferences are already written.
            if (mOnSubViewClickListener != null) mOnSubViewClickListener.onSubViewClickListener(v.getId());
        }
    };

    /**
     * Writes each language's pending type back as the style id it was read from. Both flick types
     * share position 0 and differ only in the simple-keytop flag: FLICK_BEGINE saves false plus id
     * 0, and FLICK_SIMPLE saves true plus id 0. OTHERS matches no branch, leaving that language's
     * saved style untouched.
     */
    private void processOk() {
        if (mJaKeyboard.ordinal() == KEYBOARD_TYPE.FLICK_BEGINE.ordinal()) {
            SimejiPreference.save(getContext(), "flick_simple_keytop", false);
            SimejiPreference.save(getContext(), mJaStyle, mKeyboardJaStyleId[0]);
        } else if (mJaKeyboard.ordinal() == KEYBOARD_TYPE.FLICK_SIMPLE.ordinal()){
            SimejiPreference.save(getContext(), "flick_simple_keytop", true);
            SimejiPreference.save(getContext(), mJaStyle, mKeyboardJaStyleId[0]);
        } else if (mJaKeyboard.ordinal() == KEYBOARD_TYPE.TOGGLE.ordinal()) {
            SimejiPreference.save(getContext(), mJaStyle, mKeyboardJaStyleId[2]);
        } else if (mJaKeyboard.ordinal() == KEYBOARD_TYPE.QWERT.ordinal()) {
            SimejiPreference.save(getContext(), mJaStyle, mKeyboardJaStyleId[3]);
        }


        if (mEnKeyboard.ordinal() == KEYBOARD_TYPE.FLICK_BEGINE.ordinal()) {
            SimejiPreference.save(getContext(), "flick_simple_keytop_en", false);
            SimejiPreference.save(getContext(), mEnStyle, mKeyboardEnStyleId[0]);
        } else if (mEnKeyboard.ordinal() == KEYBOARD_TYPE.FLICK_SIMPLE.ordinal()){
            SimejiPreference.save(getContext(), "flick_simple_keytop_en", true);
            SimejiPreference.save(getContext(), mEnStyle, mKeyboardEnStyleId[0]);
        } else if (mEnKeyboard.ordinal() == KEYBOARD_TYPE.TOGGLE.ordinal()) {
            SimejiPreference.save(getContext(), mEnStyle, mKeyboardEnStyleId[1]);
        } else if (mEnKeyboard.ordinal() == KEYBOARD_TYPE.QWERT.ordinal()) {
            SimejiPreference.save(getContext(), mEnStyle, mKeyboardEnStyleId[2]);
        }

        // The number style is always written: FLICK_SIMPLE (the 10key tile) stores the flick
        // default id string, and any other type stores the qwerty default id string.
        if (mNumKeyboard.ordinal() == KEYBOARD_TYPE.FLICK_SIMPLE.ordinal()) {
            SimejiPreference.save(getContext(), "keyboard_num_style", mFlickIdString);
        } else {
            SimejiPreference.save(getContext(), "keyboard_num_style", mQwertyIdString);
        }
    }

    /**
     * Records the tapped Japanese tile as pending and redraws; an unmatched id leaves the type as
     * it was.
     */
    private View.OnClickListener mJaClick = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.conpane_ja_keyboard_flick_bigginer:
                    mJaKeyboard = KEYBOARD_TYPE.FLICK_BEGINE;
                    break;
                case R.id.conpane_ja_keyboard_flick:
                    mJaKeyboard = KEYBOARD_TYPE.FLICK_SIMPLE;
                    break;
                case R.id.conpane_ja_keyboard_keitai:
                    mJaKeyboard = KEYBOARD_TYPE.TOGGLE;
                    break;
                case R.id.conpane_ja_keyboard_full:
                    mJaKeyboard = KEYBOARD_TYPE.QWERT;
                    break;
            }

            refreshJaView(mJaKeyboard);
            // In instruction mode a tap saves all three pending choices, not only the Japanese
            // one.
            if (!mIsShowbottomTool) {
                processOk();
            }
            // A change flag is written on every tap, even when the tapped tile was already
            // selected; the key depends on the mode.
            if (mIsShowbottomTool) {
                SimejiPreference.save(getContext(), "key_popup_jpchange", true);
            } else {
                SimejiPreference.save(getContext(), "key_install_jpchange", true);
            }
        }
    };

    /**
     * Same flow as the Japanese handler, using the English tiles and flag keys.
     */
    private View.OnClickListener mEnClick = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.conpane_en_keyboard_flick_bigginer:
                    mEnKeyboard = KEYBOARD_TYPE.FLICK_BEGINE;
                    break;
                case R.id.conpane_en_keyboard_keitai:
                    mEnKeyboard = KEYBOARD_TYPE.TOGGLE;
                    break;
                case R.id.conpane_en_keyboard_flick:
                    mEnKeyboard = KEYBOARD_TYPE.FLICK_SIMPLE;
                    break;
                case R.id.conpane_en_keyboard_full:
                    mEnKeyboard = KEYBOARD_TYPE.QWERT;
                    break;
            }

            refreshEnView(mEnKeyboard);
            if (!mIsShowbottomTool) {
                processOk();
            }
            if (mIsShowbottomTool) {
                SimejiPreference.save(getContext(), "key_popup_enchange", true);
            } else {
                SimejiPreference.save(getContext(), "key_install_enchagne", true);
            }
        }
    };

    /**
     * Maps the 10key tile to FLICK_SIMPLE and the flick tile to QWERT, which processOk turns into
     * the flick and qwerty number style ids respectively.
     */
    private View.OnClickListener mNumClick = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.conpane_num_keyboard_10key:
                    mNumKeyboard = KEYBOARD_TYPE.FLICK_SIMPLE;
                    break;
                case R.id.conpane_num_keyboard_flick:
                    mNumKeyboard = KEYBOARD_TYPE.QWERT;
                    break;
            }

            refreshNumView(mNumKeyboard);
            if (!mIsShowbottomTool) {
                processOk();
            }
            if (mIsShowbottomTool) {
                SimejiPreference.save(getContext(), "key_popup_numchange", true);
            } else {
                SimejiPreference.save(getContext(), "key_install_numchange", true);
            }
        }
    };

    /**
     * Keeps the color bar in step when the user swipes between pages; the scroll callbacks do
     * nothing.
     */
    private class PopupSettingKeyboardPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            refreshColorBar(arg0);
        }

    }

    private class PopupSettingKeyboardAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Only detaches the stored view; it stays in mPageViews and is re-added unchanged later.
         */
        @Override
        public void destroyItem(ViewGroup container,int position, Object object) {
            container.removeView(mPageViews.get(position));
        }

        // 这个方法用来实例化页卡
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is the key object, which isViewFromObject compares by identity.
            container.addView(mPageViews.get(position));
            return mPageViews.get(position);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * No adapter state is saved, so pending selections live only in this view's fields.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnSubViewClickListener(OnSubViewClickListener onSubViewClickListener) {
        mOnSubViewClickListener = onSubViewClickListener;
    }
}
