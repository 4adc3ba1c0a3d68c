/*
 * Feeds a ViewPager with one page per ISymbolPage plus, for the face and emoji types, an optional
 * ad page inserted at mAdPosition. Symbol pages are keyed by the ISymbolPage object, whose view
 * carries it as a tag, while the ad slot is keyed by its own layout view. Pager position 0 is
 * remembered as the history page so history changes can refresh it. For the ASCII-art type, the ad
 * is shown as a header inside that page instead of as a separate slot. setType should be called
 * before ad changes arrive, because onAdViewChanged decides from mType whether an ad slot exists.
 */
package com.talrabex.android.input.riyu.symbol;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.talrabex.android.input.riyu.App;

import java.util.List;

import jp.obdanor.simeji.util.DensityUtil;

/**
 * Symbol Content Adapter, which is the adapter of the ViewPager
 */
public class SymbolContentAdapter extends PagerAdapter implements SymbolManagerImpl.OnDataChangedListener {

    private Context mContext;
    private List<ISymbolPage> mData;
    private ISymbolPage mHistoryPage;
    private View.OnClickListener mOnClickListener;
    /**
     * Pager position of the ad page, or -1 when there is none.
     */
    private int mAdPosition = -1;
    private int mType;
    private View mAdView;
    /**
     * Header that wraps the ad view for the ASCII-art page; it is rebuilt each time pager position
     * 0 is instantiated for that type.
     */
    private RelativeLayout mAdLayout;

    public SymbolContentAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<ISymbolPage> data) {
        // Only a different list reference triggers a refresh; changing the same list in place does
        // not.
        if (this.mData != data) {
            this.mData = data;
            notifyDataSetChanged();
        }
    }

    public void setOnClickListener(View.OnClickListener click) {
        mOnClickListener = click;
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public int getCount() {
        int size = 0;

        if (mData != null) {
            size = mData.size();
            // The ad slot adds one page, so 5 symbol pages with an ad give a count of 6.
            size += mAdPosition != -1 ? 1 : 0;
        }

        return size;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        boolean isFromObject = false;

        if (object instanceof View) {
            isFromObject = view == object;
        } else if (object instanceof ISymbolPage && mData != null) {
            // Pages are matched through the tag set in instantiateItem.
            isFromObject = view.getTag() == object;
        }

        return isFromObject;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof ISymbolPage && mData != null) {
            int index = mData.indexOf(object);
            if (index >= 0) {
                // Pages at or after the ad shift right by one: with the ad at 2, the data item at
                // index 2 is reported at position 3. An unknown object gets POSITION_NONE, which
                // makes the pager drop it.
                return mAdPosition != -1 && index >= mAdPosition ? index + 1 : index;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The stored object is either the ad layout view or a page, and cache pages also have
        // their referenced view detached.
        if (object instanceof View) {
            container.removeView((View) object);
        }
        if (object instanceof AbstractCachePage) {
            View refView = ((AbstractCachePage) object).getRefView();
            if (refView != null) {
                container.removeView(refView);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = null;

        int index;

        // Maps the pager position back to a data index. With the ad at 2, position 3 reads
        // mData[2], while positions 0 and 1 read themselves.
        if (mAdPosition != -1 && mAdPosition < position) {
            index = position - 1;
        } else if (mAdPosition != -1 && mAdPosition > position) {
            index = position;
        } else if (mAdPosition == position) {
            index = -1;
        } else {
            index = position;
        }

        if (position == mAdPosition && mType != SymbolDataContent.SYMBOL_TYPE_ASCIIART) {
            obj = getAdLayout();
            container.addView((View) obj);
        } else {
            ISymbolPage page = mData.get(index);
            View view = page.getDisplayView(mContext, mOnClickListener);
            if (position == 0) {
                mHistoryPage = page;
                if (mType == SymbolDataContent.SYMBOL_TYPE_ASCIIART) {
                    mAdLayout = new RelativeLayout(App.instance);
                    mAdLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    mAdLayout.setBackgroundColor(0xFFFFF8DC);
                    if (mAdView != null) {
                        // A view can have only one parent, so the ad view's previous
                        // RelativeLayout is emptied before the view is added to the new header.
                        if (mAdView.getParent() instanceof RelativeLayout) {
                            ((RelativeLayout) mAdView.getParent()).removeAllViews();
                        }
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(DensityUtil.dp2px(App.instance, 8.0f), DensityUtil.dp2px(App.instance, 8.0f), DensityUtil.dp2px(App.instance, 8.0f), 0);
                        mAdLayout.addView(mAdView, params);
                    }
                    if (mHistoryPage instanceof AaSymbolPage) {
                        ((AaSymbolPage) mHistoryPage).addAdHeader(mAdLayout);
                    }
                }
            }

            // The same single-parent rule applies here: a page view still attached elsewhere is
            // detached before the pager container takes it.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            container.addView(view);
            // The tag links the view to its page so isViewFromObject can match them.
            view.setTag(page);

            obj = page;
        }

        return obj;
    }

    private View getAdLayout() {
        RelativeLayout adLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (mAdView != null) {
            if (mAdView.getParent() != null) {
                ((RelativeLayout) mAdView.getParent()).removeAllViews();
            }
            adLayout.addView(mAdView, params);
        }
        return adLayout;
    }

    @Override
    public void onHistoryChanged() {
        if (mHistoryPage != null) {
            mHistoryPage.notifyDataSetChanged();
        }
    }

    @Override
    public void onAdViewChanged(View view, int position) {
        // Only the face and emoji types get a separate ad page. Every other type drops the slot
        // and, if the history header exists, shows the ad inside it.
        if (mType == SymbolDataContent.SYMBOL_TYPE_FACE || mType == SymbolDataContent.SYMBOL_TYPE_EMOJI) {
            mAdPosition = position;
        } else {
            mAdPosition = -1;
        }

        mAdView = view;
        if (mType != SymbolDataContent.SYMBOL_TYPE_FACE && mType != SymbolDataContent.SYMBOL_TYPE_EMOJI) {
            if (mAdLayout != null) {
                mAdLayout.removeAllViews();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(DensityUtil.dp2px(App.instance, 8.0f), DensityUtil.dp2px(App.instance, 8.0f), DensityUtil.dp2px(App.instance, 8.0f), 0);
                if (mAdView != null && mAdView.getParent() instanceof RelativeLayout) {
                    ((RelativeLayout) mAdView.getParent()).removeAllViews();
                }
                mAdLayout.addView(mAdView, params);
            }
        }
        // Makes the pager recount its pages and query getItemPosition again after the slot has
        // moved.
        notifyDataSetChanged();
    }

    @Override
    public void clearData() {
        // Clears both forms of the ad: the pager slot and the header contents.
        mAdView = null;
        mAdPosition = -1;

        if (mAdLayout != null) {
            mAdLayout.removeAllViews();
        }
        notifyDataSetChanged();
    }
}
