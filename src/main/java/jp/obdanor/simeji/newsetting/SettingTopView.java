/*
 * Header bar view that inflates activity_setting_top into itself and fills its title, left icon
 * and optional right icon from the SettingTop styleable attributes. The right side shows either an
 * icon or a text. setRightIcon with a drawable hides the text, and setRightText with text hides
 * the icon, so whichever was set last is visible. The title and icon setters ignore non-positive
 * resource ids and empty strings, leaving the previous value in place.
 */
package jp.obdanor.simeji.newsetting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

public class SettingTopView extends LinearLayout {

    private View mSettingTop;
    private TextView mTitle;
    private ImageView mIcon;
    private ImageView mRightIcon;
    private TextView mRightText;
    private LinearLayout mSettingTitleLeft;
    private View mCategoryLine;

    public SettingTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute array is read only inside init and recycled right after, so it must not be
        // kept for later use.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingTop);
        init(context, a);
        a.recycle();
    }

    private void init(Context context, TypedArray a) {
        // Inflated with no parent and then added, so the inflated root gets this LinearLayout's
        // default layout params rather than any declared on the root in XML.
        mSettingTop = LayoutInflater.from(context).inflate(R.layout.activity_setting_top, null);
        addView(mSettingTop);

        mTitle = (TextView) mSettingTop.findViewById(R.id.setting_title_text);
        // styleable indices: 0 title text, 1 title icon, 2 right icon
        String texTitle = a.getString(R.styleable.SettingTop_toptitle);
        mTitle.setText(texTitle);
        Drawable drawIcon = a.getDrawable(R.styleable.SettingTop_topicon);
        mIcon = (ImageView) mSettingTop.findViewById(R.id.setting_title_icon);
        mCategoryLine = mSettingTop.findViewById(R.id.category_line);
        mSettingTitleLeft = (LinearLayout) mSettingTop.findViewById(R.id.setting_title_left);
        // With no topicon attribute, the left icon is hidden; setIcon can show it later.
        if (drawIcon == null) {
            mIcon.setVisibility(View.GONE);
        } else {
            mIcon.setImageDrawable(drawIcon);
        }

        drawIcon = a.getDrawable(R.styleable.SettingTop_toprighticon);
        mRightIcon = (ImageView) mSettingTop.findViewById(R.id.setting_right_icon);
        mRightText = (TextView) mSettingTop.findViewById(R.id.setting_right_text);
        // Without a toprighticon attribute, both right views keep the visibility given in the
        // layout.
        if (drawIcon != null && mRightIcon != null) {
            mRightIcon.setVisibility(VISIBLE);
            mRightIcon.setImageDrawable(drawIcon);
            mRightText.setVisibility(GONE);
        }
    }

    public void setRightText(CharSequence text) {
        if (mRightText != null) {

            if (text != null) {
                mRightText.setVisibility(VISIBLE);
                mRightText.setText(text);
                mRightIcon.setVisibility(View.GONE);
            } else {
                mRightText.setVisibility(GONE);
                mRightText.setText(text);
            }
        }
    }

    public void setRightTextClickListener(OnClickListener click) {
        if (mRightText != null) {
            mRightText.setOnClickListener(click);
        }
    }

    public void setRightIcon(Drawable drawable) {
        if (mRightIcon != null) {
            if (drawable != null) {
                mRightIcon.setVisibility(VISIBLE);
                mRightIcon.setImageDrawable(drawable);
                mRightText.setVisibility(GONE);
            } else {
                mRightIcon.setVisibility(View.GONE);
                mRightIcon.setImageDrawable(null);
            }
        }
    }

    public void setRightIconClickListener(OnClickListener click) {
        if (mRightIcon != null) {
            mRightIcon.setOnClickListener(click);
        }
    }

    public void setLeftIconClickListener(OnClickListener click) {
        if (mSettingTitleLeft != null) {
            mSettingTitleLeft.setOnClickListener(click);
        }
    }

    public void setTitle(int res) {
        // Zero or negative ids are ignored rather than clearing the title.
        if (mTitle != null && res > 0) {
            mTitle.setText(res);
        }
    }

    public void setTitle(String title) {
        if (mTitle != null && !TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }
    }

    public void setIcon(int res) {
        // Shows the icon even if init hid it for lack of a topicon attribute.
        if (mIcon != null && res > 0) {
            mIcon.setImageResource(res);
            mIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * These setters use their views without null checks, so they rely on init having found them in
     * the layout.
     */
    public void setBg(int id) {
        mSettingTop.setBackgroundResource(id);
    }

    public void setCategotyLineBg(int id) {
        mCategoryLine.setBackgroundResource(id);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }
}
