/*
 * Custom View that draws a static preview of the four flick popups around one point, each popup
 * with a sample kana. Backgrounds come either from a theme (setTheme) or from a row of
 * PreferenceUtil.sColors (setCurrentColorIndex); the last call wins. Callers must also set the
 * center point and the popup size before drawing. onDraw reads background indices 0 to 3 as below,
 * left, right and above the center, and skips any null entry or a null array.
 */
package jp.obdanor.simeji.skin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.talrabex.android.input.riyu.util.Logging;

import jp.obdanor.simeji.newsetting.PreferenceUtil;
import jp.obdanor.simeji.theme.ITheme;
import jp.obdanor.simeji.theme.SelectedThemeFromExtFile;
import jp.obdanor.simeji.util.DensityUtil;

public class PreviewFlickPopupView extends View {

    /**
     * Length of a popup along its flick direction, in pixels.
     */
    private int mFlickLong;

    /**
     * Thickness of a popup across its flick direction; all margins and offsets in onDraw are
     * fractions of it.
     */
    private int mFlickShort;

    /**
     * Popup backgrounds indexed 0 down, 1 left, 2 right, 3 up, as onDraw places them; null means
     * nothing is drawn.
     */
    private Drawable[] mFlickDrawable;

    private int mCenterX;
    private int mCenterY;

    /**
     * Source of the kana text color; with no theme set, the text is black.
     */
    private ITheme mTheme;

    public PreviewFlickPopupView(Context context, ITheme theme){
        super(context);
    }

    public PreviewFlickPopupView(Context context) {
        super(context);
    }

    public PreviewFlickPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewFlickPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null theme clears the backgrounds; theme files from outside use their own
     * getFlickBackground overload with extra flags.
     */
    public void setTheme(ITheme theme) {
        mTheme = theme;
        if(theme == null){
            mFlickDrawable = null;
        }else if(theme instanceof SelectedThemeFromExtFile){
            mFlickDrawable = ((SelectedThemeFromExtFile) theme).getFlickBackground(getContext(), false, true);
        }else{
            mFlickDrawable = theme.getFlickBackground(getContext(), false);
        }
    }

    private int colorIndex = -1;
    /**
     * A negative index clears the backgrounds; any other index loads that sColors row and keeps
     * the current theme's text color.
     */
    public void setCurrentColorIndex(int index) {
        this.colorIndex = index;
        if(colorIndex > -1){
            mFlickDrawable = getFlickBackground(index);
        }else{
            mFlickDrawable = null;
        }
    }


    /**
     * Pixel point in this view around which onDraw arranges the four popups.
     */
    public void setFlickCenter(int x, int y) {
        mCenterX = x;
        mCenterY = y;
    }

    public void setFlickSize(int long_, int short_) {
        this.mFlickLong = long_;
        this.mFlickShort = short_;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Size used when the parent leaves the dimension free; under AT_MOST with 720 it becomes
        // min(1024, 720) = 720.
        int desiredWidth = 1024;
        int desiredHeight = 1024;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }

        //MUST CALL THIS
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFlickDrawable == null) {
            return;
        }

        // Offsets derived from the popup size; with short 64 and long 128 they give marginDown 16,
        // marginRight 8, top 4, right 100, left 25, bottom 32.
        int marginDown = mFlickShort / 4;
        int marginRight = mFlickShort / 8;
        int top = mFlickShort / 16;
        int right = mFlickLong / 5 * 4;
        int left = mFlickLong / 5;
        int bottom = mFlickShort / 2;

        Paint p = new Paint();
        if(mTheme != null) {
            p.setColor(mTheme.getFlickKeyTextColor(getContext()));
        }else{
            p.setColor(Color.BLACK);
        }

        // Sample text is 18 dp, scaled by the screen density to pixels.
        p.setTextSize(18 * DensityUtil.density);

        Paint.FontMetrics fms = p.getFontMetrics();
        // w and h are half the glyph width and half the line height, used to center each kana
        // around a point inside its popup.
        int w = (int) p.measureText("の") / 2;
        int h = (int) (fms.descent - fms.ascent + fms.leading) / 2;

        if (mFlickDrawable[0] != null) {
            canvas.save();
            // Moves the origin to the center, then down by top plus marginDown and left by half
            // the thickness; with the numbers above the popup spans (cx-32, cy+20) to (cx+32,
            // cy+148).
            canvas.translate(mCenterX, mCenterY);
            canvas.translate(0, top);
            canvas.translate(-bottom, marginDown);
            mFlickDrawable[0].setBounds(0, 0, mFlickShort, mFlickLong);
            mFlickDrawable[0].draw(canvas);
            canvas.drawText("の", bottom - w, right + h - marginRight, p);
            canvas.restore();
        }

        if (mFlickDrawable[1] != null) {
            canvas.save();
            canvas.translate(mCenterX, mCenterY);
            canvas.translate(-top, 0);
            // Shifts left by a full length plus margins, so this popup ends just left of the
            // center.
            canvas.translate(-mFlickLong - marginDown, -marginDown);
            mFlickDrawable[1].setBounds(0, 0, mFlickLong, mFlickShort);
            mFlickDrawable[1].draw(canvas);
            canvas.drawText("に", left - w, bottom + h - marginRight, p);
            canvas.restore();
        }

        if (mFlickDrawable[3] != null) {
            canvas.save();
            canvas.translate(mCenterX, mCenterY);
            canvas.translate(0, -top);
            // Mirrors the down popup: the origin rises by top plus the length, less marginDown, so
            // the popup sits above the center.
            canvas.translate(-bottom, -mFlickLong + marginDown);
            mFlickDrawable[3].setBounds(0, 0, mFlickShort, mFlickLong);
            mFlickDrawable[3].draw(canvas);
            canvas.drawText("ぬ", bottom - w, left + h, p);
            canvas.restore();
        }

        if (mFlickDrawable[2] != null) {
            canvas.save();
            canvas.translate(mCenterX, mCenterY);
            canvas.translate(top, 0);
            // Mirror of the left popup, starting top plus marginDown to the right of the center.
            canvas.translate(marginDown, -marginDown);
            mFlickDrawable[2].setBounds(0, 0, mFlickLong, mFlickShort);
            mFlickDrawable[2].draw(canvas);
            canvas.drawText("ね", right - w, bottom + h - marginRight, p);
            canvas.restore();
        }
    }

    /**
     * Returns four drawables loaded from row currentIndex of PreferenceUtil.sColors in direction
     * order; an index past the last row leaves all four null, so nothing is drawn.
     */
    public Drawable[] getFlickBackground(int currentIndex) {
        Logging.D("DefaultTheme", "getFlickBackground");

        Drawable[] drawables = new Drawable[4];
        Resources res = getContext().getResources();
        if (currentIndex < PreferenceUtil.sColors.length) {
            for (int i = 0; i < 4; i++) {
                drawables[i] = res.getDrawable(PreferenceUtil.sColors[currentIndex][i]);
            }
        }
        return drawables;
    }


}
