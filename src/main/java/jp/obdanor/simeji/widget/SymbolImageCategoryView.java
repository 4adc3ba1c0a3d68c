/*
 * A horizontal strip of image tabs for choosing a symbol category, coloured from the current
 * ThemeManager theme. onFinishInflate must run first: it finds the inner LinearLayout and works
 * out the child size, padding and margin. setCategory then grows or shrinks the child ImageViews
 * to match the item array, loads each icon, and re-applies the selection through init. Taps go
 * through one shared click listener that reads the child's position tag and offers it to the
 * optional callback. Unless the callback consumes the tap, the selected state moves to that child;
 * setCategorySelected moves it from code and also scrolls so a neighbouring tab stays in view.
 */
package jp.obdanor.simeji.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.squareup.picasso.Picasso;

import java.io.File;

import jp.obdanor.simeji.theme.ITheme;
import jp.obdanor.simeji.theme.ThemeManager;

public class SymbolImageCategoryView extends HorizontalScrollView {

  private static final String TAG = "SymbolCategoryView";

  private LinearLayout mCategoryContent;

  private LinearLayout.LayoutParams mParams;

  private int mCategorySize;

  /**
   * Index of the child marked selected; it starts at 0 and is read by getIndex, init and both
   * selection paths.
   */
  private int mSelected;

  private int mPadding;

  /**
   * The 1dp gap before every tab but the first; the scroll arithmetic in setCategorySelected also
   * uses it.
   */
  private int mLeftMargin;

  private OnCategorySelectCallback mOnCategorySelectCallback;

  public SymbolImageCategoryView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    mCategoryContent = (LinearLayout) findViewById(R.id.symbol_category_content);
    mCategoryContent.setBackgroundColor(ThemeManager.getInstance().getCurTheme()
        .getSymbolCategoryBackground(getContext()));
    Resources res = getResources();
    // mParams is a template of fixed width from a dimension resource and full height; setCategory
    // copies it for each new child.
    mParams = new LinearLayout.LayoutParams(res.getDimensionPixelOffset(R.dimen.symbol_category_width), LayoutParams.MATCH_PARENT);
    mParams.gravity = Gravity.CENTER;
    mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    mLeftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
  }

  @SuppressWarnings("deprecation")
  public void setCategory(ImageCategoryItem[] categoryIcons) {
    // Existing children are reused, and only the difference is added or removed. Going from 5
    // items to 3 removes children 3 and 4. Going from 3 to 5 adds children 3 and 4, each with the
    // 1dp left margin; only index 0 gets a zero margin.
    int lastCategorySize = mCategorySize;
    mCategorySize = categoryIcons.length;
    if (lastCategorySize > mCategorySize) {
      mCategoryContent.removeViews(mCategorySize, lastCategorySize - mCategorySize);
    } else {
      for (int i = lastCategorySize; i < mCategorySize; i++) {
        if (i == 0) {
          mParams.leftMargin = 0;
        } else {
          mParams.leftMargin = mLeftMargin;
        }
        // Each child gets its own copy of the params, because mParams.leftMargin is changed on
        // each pass of the loop.
        mCategoryContent.addView(createCategoryContentView(i),
            new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) mParams));
      }
    }

    // Every child, reused or new, gets the icon from the new array at its index.
    for (int i = 0; i < mCategorySize; i++) {
      setCategoryInfo(mCategoryContent.getChildAt(i), categoryIcons[i]);
    }

    init();

    requestLayout();
  }

  private void setCategoryInfo(View view, ImageCategoryItem icon) {
    if (view instanceof ImageView) {
      ImageView target = (ImageView) view;
      // URL and FILE icons load asynchronously through Picasso. RES and DRAWABLE first cancel any
      // pending Picasso request on the reused view, so that a late load cannot overwrite the image
      // set here.
      switch (icon.mType) {
        case ImageCategoryItem.TYPE_URL:
          Picasso.with(getContext().getApplicationContext()).load(icon.url).into(target);
          break;
        case ImageCategoryItem.TYPE_FILE:
          Picasso.with(getContext().getApplicationContext()).load(new File(icon.url)).into(target);
          break;
        case ImageCategoryItem.TYPE_RES:
          Picasso.with(getContext().getApplicationContext()).cancelRequest(target);
          target.setImageResource(icon.resId);
          break;
        case ImageCategoryItem.TYPE_DRAWABLE:
          Picasso.with(getContext().getApplicationContext()).cancelRequest(target);
          target.setImageDrawable(icon.drawable);
          break;
      }
    }
  }

  private View createCategoryContentView(int position) {
    ImageView view = new ImageView(getContext());
    // The tag carries the index that the click listener casts back to Integer.
    view.setTag(position);
    view.setPadding(mPadding, mPadding, mPadding, mPadding);
    view.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme()
        .getSymbolCategoryItemBackground(getContext()));
    view.setOnClickListener(mOnClickListener);
    return view;
  }

  public void updateTheme() {
    ITheme theme = ThemeManager.getInstance().getCurTheme();
    setBackgroundDrawable(theme.getCandidateWordBackground(getContext()));
    // Child styling is skipped when this runs before onFinishInflate has set mCategoryContent.
    if(mCategoryContent != null) {
      mCategoryContent.setBackgroundColor(theme.getSymbolCategoryBackground(getContext()));
      for (int i = 0;i < mCategoryContent.getChildCount();i++) {
        View child = mCategoryContent.getChildAt(i);
        child.setBackgroundDrawable(theme.getSymbolCategoryItemBackground(getContext()));
      }
    }
  }

  public int getIndex() {
    return mSelected;
  }

  private OnClickListener mOnClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      int position = (Integer) v.getTag();
      // A callback that returns true consumes the tap and leaves the selection as it is; with no
      // callback the selection always moves.
      if (mOnCategorySelectCallback == null || !mOnCategorySelectCallback.onSelected(position)) {
        // getChildAt returns null for an index outside the children, hence the checks.
        View lastSelectedView = mCategoryContent.getChildAt(mSelected);
        if (lastSelectedView != null)
          lastSelectedView.setSelected(false);

        View child = mCategoryContent.getChildAt(position);
        if (child != null) {
          child.setSelected(true);
        }
        mSelected = position;
      }

    }
  };

  public void setCategorySelectCallback(OnCategorySelectCallback callback) {
    this.mOnCategorySelectCallback = callback;
  }

  public static interface OnCategorySelectCallback {
    /**
     * @return true: if select is consumed
     */
    boolean onSelected(int position);
  }

  public static class ImageCategoryItem {

    public static final int TYPE_URL = 0;

    public static final int TYPE_RES = 1;

    public static final int TYPE_FILE = 2;

    public static final int TYPE_DRAWABLE = 3;

    public String url;

    public int resId;

    public Drawable drawable;

    public int mType;

    /**
     * Items come only from the factory methods, and each one sets only the field that matches its
     * type.
     */
    private ImageCategoryItem(int type) {
      mType = type;
    }

    public static ImageCategoryItem obtainItemByUrl(String url) {
      ImageCategoryItem item = new ImageCategoryItem(TYPE_URL);
      item.url = url;
      return item;
    }

    public static ImageCategoryItem obtainItemByFile(String url) {
      ImageCategoryItem item = new ImageCategoryItem(TYPE_FILE);
      item.url = url;
      return item;
    }

    public static ImageCategoryItem obtainItemByRes(int res) {
      ImageCategoryItem item = new ImageCategoryItem(TYPE_RES);
      item.resId = res;
      return item;
    }

    public static ImageCategoryItem obtainItemByDrawable(Drawable drawable) {
      ImageCategoryItem item = new ImageCategoryItem(TYPE_DRAWABLE);
      item.drawable = drawable;
      return item;
    }
  }

  /**
   * selectedIndex must be an existing child index, since child is used without a null check.
   */
  public void setCategorySelected(int selectedIndex) {
    Logging.D(TAG, "setCategorySelected");
    View preSelectedChild = mCategoryContent.getChildAt(mSelected);
    if (preSelectedChild != null) {
      preSelectedChild.setSelected(false);
    }
    mSelected = selectedIndex;
    View child = mCategoryContent.getChildAt(mSelected);
    child.setSelected(true);
    // Example with tab width 100px, margin 1px, view width 300 and 10 tabs. At scrollX 500, index
    // 3 gives 500 > 200, so it scrolls to 202 and shows tab 2 at the left edge. At scrollX 0,
    // index 4 gives end 300 < 600, so it scrolls to 606 - 300 = 306 and shows tab 5. The last
    // index never scrolls right.
    int start = getScrollX(), end = start + getWidth();
    if (selectedIndex == 0) {
      scrollTo(0, 0);
    } else if (start > child.getWidth() * (selectedIndex - 1)) {
      scrollTo((child.getWidth() + mLeftMargin) * (selectedIndex - 1), 0);
    } else if (selectedIndex == mCategorySize - 1) {
    } else if (end < child.getWidth() * (selectedIndex + 2)) {
      scrollTo((child.getWidth() + mLeftMargin) * (selectedIndex + 2) - getWidth(), 0);
    }
  }

  /**
   * Resets the strip background and marks only the child at mSelected as selected; setCategory
   * calls it after rebinding.
   */
  public void init() {
    setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getCandidateWordBackground(getContext()));
    for (int i = 0; i < mCategorySize; i++) {
      View view = mCategoryContent.getChildAt(i);
      if (view != null) {
        if (i == mSelected) {
          view.setSelected(true);
        } else {
          view.setSelected(false);
        }
      }
    }
  }

  /**
   * Call this when this widget will be destroyed
   */
  public void release() {
    // Drops the background drawable when the widget is torn down.
    setBackgroundDrawable(null);
  }
}
