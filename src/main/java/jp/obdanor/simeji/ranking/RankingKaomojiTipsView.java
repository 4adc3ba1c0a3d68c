/*
 * Plays a looping tutorial over a sample ranking row. A hand slides up onto the row's like button,
 * a click mark fades in, and a copy of the row's candidate text flies to a target image below the
 * row. setupView must run first, because the offset and start calls read the row, candidate text
 * and like button that it stores. Positions are read inside posted runnables so that layout has
 * happened by then. Tapping the view hides it.
 */
package jp.obdanor.simeji.ranking;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

public class RankingKaomojiTipsView extends FrameLayout implements View.OnClickListener {

    private View dateView;
    /**
     * Holds this view's top edge in window coordinates. Subtracting it turns window y values into
     * top margins inside this layout.
     */
    private int statusbarHeight;
    private View sourceView;
    private ImageView targetView;
    private int targetMarginTop = 0;
    /**
     * Animated copy of the candidate text, built by cloneSourceView and added on top of the row.
     */
    protected TextView mover;
    protected View hand;
    protected View clickPoint;
    private View likeView;
    private DicRankingData data;
    /**
     * Each array is an [x, y] window position from getLocationInWindow: the like button, the
     * candidate text, the target image and this view.
     */
    protected int likeLoc[];
    protected int loc[];
    protected int targetLoc[];
    protected int rootLoc[];


    public RankingKaomojiTipsView(Context context) {
        super(context);
        init();
    }

    public RankingKaomojiTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RankingKaomojiTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnClickListener(this);
    }

    public void setupView(RankingListAdapter mRankingAdapter) {
        // Row 0 from the adapter is used as the sample. Adding it at index 0 keeps it beneath any
        // existing children, so the overlays found later by id draw over it.
        dateView = mRankingAdapter.getView(0, null, this);
        sourceView = dateView.findViewById(R.id.candidate_text);
        ((TextView) sourceView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        likeView = dateView.findViewById(R.id.ranking_exellent);
        // The like button is shown unselected and unclickable so the sample row cannot be voted
        // on.
        likeView.setSelected(false);
        likeView.setClickable(false);
        addView(dateView, 0);
    }

    /**
     * Moves the sample row down by offsetY pixels, then positions the overlays after the next
     * layout pass. Calling this before setupView throws.
     */
    public void setDataViewOffsetY(int offsetY) {
        if (dateView == null) {
            throw new RuntimeException("Setup view first");
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dateView
                .getLayoutParams();
        params.topMargin = offsetY;
        dateView.setLayoutParams(params);
        // Posted so the new top margin is laid out before any window positions are read.
        post(new Runnable() {
            @Override
            public void run() {
                processView();
            }
        });
    }

    private void processView() {
        // Does the same measuring as start, but also writes the hand, click point and text-copy
        // margins, and starts no animation.
        mover = cloneSourceView();
        addView(mover);
        rootLoc = new int[2];
        getLocationInWindow(rootLoc);
        statusbarHeight = rootLoc[1];
        loc = new int[2];
        sourceView.getLocationInWindow(loc);
        targetView = (ImageView) findViewById(R.id.target);
        targetLoc = new int[2];
        targetView.getLocationInWindow(targetLoc);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) targetView
                .getLayoutParams();
        // The target sits 50dp below the row. At density 2 with the row bottom at 120px, its top
        // margin is 120 + 100 = 220px.
        targetMarginTop = dateView.getBottom() + dp2Px(50);
        params.topMargin = targetMarginTop;
        targetView.setVisibility(VISIBLE);
        likeLoc = new int[2];
        likeView.getLocationInWindow(likeLoc);
        hand = findViewById(R.id.hand);
        hand.setVisibility(VISIBLE);
        clickPoint = findViewById(R.id.click_point);
        clickPoint.setVisibility(VISIBLE);
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) clickPoint.getLayoutParams();
        params1.topMargin = likeLoc[1] - statusbarHeight;
        params1.leftMargin = likeLoc[0];
        FrameLayout.LayoutParams handParms = (FrameLayout.LayoutParams) hand.getLayoutParams();
        handParms.leftMargin = likeLoc[0];
        // The hand is placed 6dp lower than the click point, which sits exactly on the like
        // button.
        handParms.topMargin = likeLoc[1] - statusbarHeight + dp2Px(6);
        hand.setLayoutParams(handParms);
        FrameLayout.LayoutParams pointParams = (FrameLayout.LayoutParams) clickPoint.getLayoutParams();
        pointParams.leftMargin = likeLoc[0];
        pointParams.topMargin = likeLoc[1] - statusbarHeight;
        clickPoint.setLayoutParams(pointParams);
        FrameLayout.LayoutParams moverParams = (FrameLayout.LayoutParams) mover
                .getLayoutParams();
        moverParams.leftMargin = targetLoc[0] + dp2Px(32);
        moverParams.topMargin = targetMarginTop + dp2Px(17);
        invalidate();
    }

    /**
     * Measures the same positions as processView on the next frame, then starts the animation
     * loop. Unlike processView, it leaves the hand margins unchanged and lets play's offsets move
     * the hand.
     */
    public void start() {
        post(new Runnable() {
            @Override
            public void run() {
                mover = cloneSourceView();
                addView(mover);
                rootLoc = new int[2];
                getLocationInWindow(rootLoc);
                statusbarHeight = rootLoc[1];
                loc = new int[2];
                sourceView.getLocationInWindow(loc);
                targetView = (ImageView) findViewById(R.id.target);
                targetLoc = new int[2];
                targetView.getLocationInWindow(targetLoc);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) targetView
                        .getLayoutParams();
                targetMarginTop = dateView.getBottom() + dp2Px(50);
                params.topMargin = targetMarginTop;
                targetView.setVisibility(VISIBLE);
                likeLoc = new int[2];
                likeView.getLocationInWindow(likeLoc);
                hand = findViewById(R.id.hand);
                clickPoint = findViewById(R.id.click_point);
                hand.setVisibility(VISIBLE);
                clickPoint.setVisibility(VISIBLE);
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) clickPoint.getLayoutParams();
                params1.topMargin = likeLoc[1] - statusbarHeight;
                params1.leftMargin = likeLoc[0];
                play();
            }
        });
    }

    /**
     * Runs one cycle of three staggered animations: the hand from 0 to 1000ms, the click mark
     * fading in from 1000 to 1200ms, and the text copy moving from 1400 to 2000ms. Once the copy
     * lands, a delayed runnable calls play again, so the cycle keeps repeating.
     */
    protected void play() {
        AnimationSet set = new AnimationSet(false);
        int heightOffset = dp2Px(100);
        FrameLayout.LayoutParams handParams = (FrameLayout.LayoutParams) hand.getLayoutParams();
        // TranslateAnimation offsets are relative to the hand's laid-out position, so these deltas
        // carry it to the like button. If processView has already set the margins to the button,
        // handToX is 0 and handToY is -6dp.
        int handToX = likeLoc[0] - handParams.leftMargin;
        int handToY = likeLoc[1] - statusbarHeight - handParams.topMargin;
        // The hand starts 100dp below its end point and rises to it, which is 200px of travel at
        // density 2.
        Animation translate = new TranslateAnimation(handToX, handToX, handToY + heightOffset, handToY);
        translate.setFillBefore(true);
        translate.setFillAfter(true);
        translate.setDuration(1000);

        set.addAnimation(translate);
        set.setFillAfter(true);
        set.setFillBefore(true);
        hand.setAnimation(set);
        set.start();

        Animation setPoint = new AlphaAnimation(0, 1f);
        setPoint.setDuration(200);
        setPoint.setFillAfter(true);
        setPoint.setFillBefore(true);
        setPoint.setStartOffset(1000);
        setPoint.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
        clickPoint.setAnimation(setPoint);
        setPoint.start();

        // The copy moves from the candidate text's x and its y relative to this view, to 36dp
        // right of the target's left edge and 17dp below its top. With a 220px target top at
        // density 2, it stops at y = 220 + 34 = 254px.
        Animation moverTrans = new TranslateAnimation(loc[0], targetLoc[0] + dp2Px(36), loc[1] - statusbarHeight, targetMarginTop + dp2Px(17));
        mover.setAnimation(moverTrans);
        moverTrans.setFillAfter(true);
        moverTrans.setInterpolator(new AccelerateDecelerateInterpolator());
        moverTrans.setDuration(600);
        moverTrans.setStartOffset(1400);
        moverTrans.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On landing the copy becomes 8sp and white. A second later it returns to 10sp
                // dark text, the like button is reset, and the cycle restarts.
                mover.setTextColor(Color.WHITE);
                mover.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mover.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                        mover.setTextColor(Color.rgb(0x13, 0x13, 0x13));
                        likeView.setSelected(false);
                        play();
                    }
                }, 1000);
            }
        });
        moverTrans.start();
    }

    @SuppressWarnings("deprecation")
    private TextView cloneSourceView() {
        // Builds a copy of the candidate text at the source's size, followed by spaces. The last
        // space is replaced by a 10dp add icon, so the icon trails the text.
        TextView v = new TextView(getContext());
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        v.setTextColor(Color.WHITE);
        v.setWidth(sourceView.getWidth());
        v.setHeight(sourceView.getHeight());

        Drawable drawable = getResources().getDrawable(R.drawable.ranking_kaomoji_add);
        drawable.setBounds(0, 0, dp2Px(10), dp2Px(10));
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        String candidateStr = ((TextView) sourceView).getText() + "           ";
        SpannableString spannableStr = new SpannableString(candidateStr);
        spannableStr.setSpan(span, candidateStr.length() - 1,
                candidateStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        v.setText(spannableStr);
        return v;
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 17dp gives (int)(25.5 + 0.5) = 26.
     */
    public int dp2Px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The inverse of dp2Px with the same rounding: at density 2, 21px gives (int)(10.5 + 0.5) =
     * 11.
     */
    public int px2Dp(float pxValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        // Any tap hides the whole overlay, but the view stays attached.
        this.setVisibility(GONE);
    }


}
