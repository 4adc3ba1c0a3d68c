/*
 * Draws a five-star rating from a float score. onFinishInflate creates the star ImageViews, so
 * setScore works only on a view inflated from a layout. setScore fills one full star per whole
 * point, picks a partial image for the next star from the first decimal digit, and turns the rest
 * off.
 */
package jp.obdanor.simeji.bannerads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;

import java.math.BigDecimal;

public class RatingBar extends LinearLayout {
    private static final int NUM_START = 5;
    private ImageView[] mStartImageViews = new ImageView[NUM_START];
    private Context mContext;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Every star shares one size and bottom margin from dimension resources and sits at the
        // bottom of the row.
        int size = (int) mContext.getResources().getDimension(R.dimen.banner_ads_start_size);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.bottomMargin = (int) mContext.getResources().getDimension(
                R.dimen.banner_ads_start_bottom_margin);
        params.gravity = Gravity.BOTTOM;
        for (int i = 0; i < NUM_START; ++i) {
            mStartImageViews[i] = new ImageView(mContext);

            addView(mStartImageViews[i], params);
        }

    }

    /**
     * Example: 3.7 gives inter 3 and decimal 7, so stars 0 to 2 are full, star 3 uses star_almost
     * and star 4 is off. A whole part outside 1 to 5 returns without changing any image.
     */
    public void setScore(float score) {
        int inter = (int) score;
        if (inter <= 0 || inter > 5) {
            return;
        }
        // The float goes through its decimal string so the tenth digit is taken as printed, not
        // from the binary value.
        int decimal = new BigDecimal(Float.toString(score)).subtract(BigDecimal.valueOf(inter))
                .movePointRight(1).intValue();
        int i;
        for (i = 0; i < inter; ++i) {
            mStartImageViews[i].setImageResource(R.drawable.star_full);
        }

        // A full score has no partial star left to draw
        if (i < NUM_START) {
            switch (decimal) {
            case 1:
            case 2:
            case 3:
                mStartImageViews[i].setImageResource(R.drawable.star_less);
                break;
            case 4:
            case 5:
                mStartImageViews[i].setImageResource(R.drawable.star_half);
                break;
            case 6:
            case 7:
            case 8:
                mStartImageViews[i].setImageResource(R.drawable.star_almost);
                break;
            case 9:
                mStartImageViews[i].setImageResource(R.drawable.star_full);
                break;

            default:
                mStartImageViews[i].setImageResource(R.drawable.star_off);
                break;
            }
        }

        // Steps past the partial star so the loop below turns off only the remaining ones.
        ++i;

        for (; i < NUM_START; ++i) {
            mStartImageViews[i].setImageResource(R.drawable.star_off);
        }
    }
}
