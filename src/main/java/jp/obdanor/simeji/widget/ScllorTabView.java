package jp.obdanor.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The underline of the selected tab in a row of tabNum equal tabs: as wide as one tab, moved by
 * its callers' animations. Drawn by its background.
 */
public class ScllorTabView extends View {
    private int mTabNum = 1;

    public ScllorTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabNum(int tabNum) {
        mTabNum = Math.max(1, tabNum);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getResources().getDisplayMetrics().widthPixels / mTabNum;
        setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
