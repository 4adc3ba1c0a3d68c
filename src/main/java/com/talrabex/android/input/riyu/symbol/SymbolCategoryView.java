/*
 * Horizontal scrolling strip of symbol category tabs. onFinishInflate must run first: it finds the
 * inner LinearLayout and turns dimension resources into the tab size, padding, margin and text
 * size that later calls rely on. setCategory reuses, adds or removes TextView tabs so their count
 * matches the titles, tags each new tab with its index, fits each title's text to the tab width
 * and selects the first tab. Taps and setCategorySelected both move mSelected and the views'
 * selected state, but only taps report to the OnCategorySelectCallback. Badges are drawn by
 * layering a mark drawable over the theme's tab background, so any call that resets the background
 * removes them.
 */
package com.talrabex.android.input.riyu.symbol;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;

import jp.obdanor.simeji.theme.ThemeManager;

/**
 * Symbol Category View, show the tabs of symbols
 */
public class SymbolCategoryView extends HorizontalScrollView {

    private static final String TAG = "SymbolCategoryView";

    /**
     * Static, so one value is shared by every instance. onFinishInflate overwrites it with a pixel
     * size from resources, and it is always applied with COMPLEX_UNIT_PX.
     */
    private static int DEFAULT_TEXT_SIZE = 12;

    private LinearLayout mCategoryContent;
    /**
     * Index of the selected tab, which is also the tag of that tab's view.
     */
    private int mSelected;
    private LinearLayout.LayoutParams mParams;

    // Callback Interface
    private OnCategorySelectCallback mOnCategorySelectCallback;

    private int mCategoryTextViewPadding;
    /**
     * Number of tabs currently in use; setCategory compares it with the new title count to decide
     * whether to add or remove views.
     */
    private int mCategorySize;
    private int mTextColor;
    /**
     * Width left for title text: the tab width minus padding on both sides.
     */
    private int mCategoryWidth;
    /**
     * Gap in pixels between neighbouring tabs, which is 1dp converted for the screen density.
     */
    private int mLeftMargin;

    // OnClickListener
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the old selection before reading the tapped view's tag, so only one tab shows
            // as selected.
            View view = mCategoryContent.getChildAt(mSelected);
            if (view != null) {
                view.setSelected(false);
            }
            mSelected = (Integer) v.getTag();
            view = mCategoryContent.getChildAt(mSelected);
            if (view != null) {
                view.setSelected(true);
                // Fires only when a child exists at the new index, and requires
                // setCategorySelectCallback to have been called before any tap.
                mOnCategorySelectCallback.onSelected(mSelected);
            }
        }
    };

    public SymbolCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCategoryContent = (LinearLayout) findViewById(R.id.symbol_category_content);

        mCategoryContent.setBackgroundColor(ThemeManager.getInstance().getCurTheme().getSymbolCategoryBackground(getContext()));

        Resources res = getResources();
        DEFAULT_TEXT_SIZE = res.getDimensionPixelOffset(R.dimen.symbol_category_text_size);
        // Template layout params: setCategory edits its leftMargin and copies it for each new tab,
        // so tabs do not share one params object.
        mParams = new LinearLayout.LayoutParams(res.getDimensionPixelOffset(R.dimen.symbol_category_width), LinearLayout.LayoutParams.MATCH_PARENT);

        mCategoryTextViewPadding = res.getDimensionPixelSize(R.dimen.symbol_category_textview_padding);
        // For example, a 60px tab with 4px padding leaves 52px for text.
        mCategoryWidth = res.getDimensionPixelSize(R.dimen.symbol_category_width) - mCategoryTextViewPadding * 2;

        mTextColor = ThemeManager.getInstance().getCurTheme().getCandidateTextColor(getContext());

        mLeftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    }

    public void setCategory(int[] titleText) {
        mSelected = 0;
        // Existing tabs are kept and retitled, and only the difference is added or removed. Going
        // from 5 titles to 3 removes children 3 and 4; going from 3 to 5 creates tabs 3 and 4.
        int old = mCategorySize;
        mCategorySize = titleText.length;
        if (old > mCategorySize) {
            mCategoryContent.removeViews(mCategorySize, old - mCategorySize);
        } else {
            for (int i = old; i < mCategorySize; i++) {
                // The first tab has no left margin; every later one gets mLeftMargin.
                if (i == 0) {
                    mParams.leftMargin = 0;
                } else {
                    mParams.leftMargin = mLeftMargin;
                }
                mCategoryContent.addView(createCategoryContentView(i), new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) mParams));
            }
        }

        // Titles are applied by position, so titleText[i] always labels child i, whatever its
        // previous title was.
        for (int i = 0; i < mCategorySize; i++) {
            View view = mCategoryContent.getChildAt(i);
            setCategoryInfo(view, titleText[i]);
        }
        // init marks tab 0 selected and resets every background, which also clears any badges.
        init();
        requestLayout();
    }

    private void setCategoryInfo(View view, int id) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            Spannable title = null;
            String titleValue = null;
            // -1 and -2 are reserved codes: -1 gives the history label and -2 an icon tab. Any
            // other value is taken as a string resource id.
            if (id == -1) {
                titleValue = getResources().getString(R.string.symbol_tab_history);
                title = new SpannableString(titleValue);
            } else if (id == -2) {
                // titleValue stays null on this branch, so the icon tab skips the text fitting
                // below.
                title = new SpannableStringBuilder("l");
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.icon_need_like);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawable.setColorFilter(ThemeManager.getInstance().getCurTheme().getCandidateTextColor(getContext()), PorterDuff.Mode.SRC_ATOP);
                ImageSpan span = new ImageSpan(drawable);
                title.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                titleValue = getResources().getString(id);
                title = new SpannableString(titleValue);
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DEFAULT_TEXT_SIZE);
            TextPaint paint = tv.getPaint();
            if (titleValue != null) {
                // Each newline-separated line is measured separately, and a title with two or more
                // lines is not forced onto a single line.
                String[] array = titleValue.split("\n");
                int max = 0;
                float textSize = paint.getTextSize();

                boolean singleLine = array.length < 2;

                tv.setSingleLine(singleLine);
                for (String name : array) {
                    float w = paint.measureText(name, 0, name.length());
                    int temp;
                    if (w > mCategoryWidth) {
                        //need to scale
                        temp = (int) (mCategoryWidth * textSize / w);
                    } else {
                        temp = (int) textSize;
                    }
                    if (max == 0) {
                        max = temp;
                    } else {
                        // The smallest size across all lines wins so that every line fits; the
                        // first line sets max directly.
                        max = Math.min(max, temp);
                    }
                }

                // Writes the fitted size straight to the TextView's paint; a later setTextSize
                // call on the view replaces it.
                paint.setTextSize(max);
            }

            tv.setText(title);
            // Only the child tagged 1 gets its background reset here; the tag is the tab index set
            // in createCategoryContentView.
            if ((Integer) tv.getTag() == 1) {
                Drawable drawablebg = ThemeManager.getInstance().getCurTheme().getSymbolCategoryItemBackground(getContext());
                tv.setBackgroundDrawable(drawablebg);
            }
        }
    }

    /**
     * Negative or out-of-range positions are ignored. Otherwise the tab background becomes the
     * theme background with the new mark layered on top, or the plain background when show is
     * false.
     */
    public void showNewTipAtPosition(boolean show, int position) {
        if (position < 0) {
            return;
        }

        if (position >= mCategoryContent.getChildCount()) {
            return;
        }

        View view = mCategoryContent.getChildAt(position);
        Drawable drawablebg = ThemeManager.getInstance().getCurTheme().getSymbolCategoryItemBackground(getContext());
        if (show) {
            Drawable[] layers = new Drawable[2];
            layers[0] = drawablebg;
            Drawable mask = getResources().getDrawable(R.drawable.mark_hot_new);
            layers[1] = mask;
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            view.setBackgroundDrawable(layerDrawable);
        } else {
            view.setBackgroundDrawable(drawablebg);
        }
    }

    private View createCategoryContentView(int index) {
        TextView content = new TextView(getContext());
        // The click listener reads this index tag to find the selected tab.
        content.setTag(Integer.valueOf(index));
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, DEFAULT_TEXT_SIZE);
        content.setGravity(Gravity.CENTER);
        content.setPadding(mCategoryTextViewPadding, 0, mCategoryTextViewPadding, 0);
        content.setTextColor(mTextColor);
        content.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getSymbolCategoryItemBackground(getContext()));
        content.setOnClickListener(mOnClickListener);

        return content;
    }

    public void updateTheme() {
        if (mCategoryContent != null) {
            mCategoryContent.setBackgroundColor(ThemeManager.getInstance().getCurTheme().getSymbolCategoryBackground(getContext()));
        }

        mTextColor = ThemeManager.getInstance().getCurTheme().getCandidateTextColor(getContext());
        // Only the text color and background are refreshed, and the background reset also drops
        // any badge layers.
        for (int i = 0; i < mCategorySize; i++) {
            View view = mCategoryContent.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(mTextColor);
                ((TextView) view).setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getSymbolCategoryItemBackground(getContext()));
            }
        }
    }

    public int getIndex() {
        return mSelected;
    }

    public void setCategorySelectCallback(OnCategorySelectCallback callback) {
        mOnCategorySelectCallback = callback;
    }

    /**
     * Unlike a tap, this does not invoke the callback, and it scrolls only when a child exists at
     * index.
     */
    public void setCategorySelected(int index) {
        Logging.D(TAG, "setCategorySelected");
        View view = mCategoryContent.getChildAt(mSelected);
        if (view != null) {
            view.setSelected(false);
        }
        mSelected = index;
        view = mCategoryContent.getChildAt(mSelected);
        if (view != null) {
            view.setSelected(true);
            scrollToCategory(index);
        }
    }

    public void init() {
        setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getCandidateWordBackground(getContext()));
        for (int i = 0; i < mCategorySize; i++) {
            View view = mCategoryContent.getChildAt(i);
            if (view != null) {
                if (i == 0) {
                    view.setSelected(true);
                    mSelected = 0;
                } else {
                    view.setSelected(false);
                }
                Drawable drawablebg = ThemeManager.getInstance().getCurTheme().getSymbolCategoryItemBackground(getContext());
                view.setBackgroundDrawable(drawablebg);
            }
        }
    }

    public void release() {
        setBackgroundDrawable(null);
    }

    @SuppressWarnings("deprecation")
    public void showCategoryWithAnimation(int position) {
        // Applies the same layered new mark as showNewTipAtPosition, but with no show flag and no
        // check for negative positions.
        if (position < mCategoryContent.getChildCount()) {
            View view = mCategoryContent.getChildAt(position);
            Resources res = getResources();
            if (res != null) {
                Drawable[] layers = new Drawable[2];
                Drawable drawablebg = ThemeManager.getInstance().getCurTheme().getSymbolCategoryItemBackground(getContext());
                layers[0] = drawablebg;

                Drawable mask = getResources().getDrawable(R.drawable.mark_hot_new);
                layers[1] = mask;

                LayerDrawable layerDrawable = new LayerDrawable(layers);
                view.setBackgroundDrawable(layerDrawable);
            }
        }
    }

    /**
     * Scrolls so that the neighbour on each side of the target tab stays visible, taking the
     * selected tab's width as the width of every tab. Example with 100px tabs, a 2px margin and
     * index 3: if scrollX is 250, which is past 200, it scrolls to 102 * 2 = 204. If scrollX is 0
     * and the strip is 300px wide, the right edge 300 is under 500, so it scrolls to 102 * 5 - 300
     * = 210. The last tab skips the right-hand check.
     */
    public void scrollToCategory(int index) {
        View view = mCategoryContent.getChildAt(mSelected);
        if (view == null) {
            return;
        }
        int scrollX = getScrollX();
        int rightX = scrollX + getWidth();
        if (index == 0) {
            scrollTo(0, 0);
        } else if (scrollX > view.getWidth() * (index - 1)) {
            scrollTo((view.getWidth() + mLeftMargin) * (index - 1), 0);
        } else if (index != mCategorySize - 1 && rightX < view.getWidth() * (index + 2)) {
            scrollTo((view.getWidth() + mLeftMargin) * (index + 2) - getWidth(), 0);
        }
    }

    public int getCategoryCount() {
        return mCategorySize;
    }

    /**
     * Uses the same layering as the new mark but with the red point drawable. Passing false
     * restores the plain background, which removes whichever mark was shown.
     */
    public void showRedPointAtPosition(boolean show, int position) {
        if (position >= mCategoryContent.getChildCount()) {
            return;
        }

        View view = mCategoryContent.getChildAt(position);
        Resources res = getResources();
        if (res == null) {
            return;
        }

        Drawable drawablebg = ThemeManager.getInstance().getCurTheme().getSymbolCategoryItemBackground(getContext());
        if (show) {
            Drawable[] layers = new Drawable[2];
            layers[0] = drawablebg;
            Drawable mask = getResources().getDrawable(R.drawable.category_mark_red_point);
            layers[1] = mask;
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            view.setBackgroundDrawable(layerDrawable);
        } else {
            view.setBackgroundDrawable(drawablebg);
        }
    }

    /**
     * Implemented by the owner to learn which tab index the user tapped.
     */
    public interface OnCategorySelectCallback {
        void onSelected(int index);
    }
}
