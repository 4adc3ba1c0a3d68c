/*
 * A horizontal LinearLayout that renders one conversion candidate: a weighted, centered,
 * single-line TextView (mWord) holds the text, and an ImageView (mImage) and a small description
 * TextView (mWidth) are created on first need and appended after it. setWnnWord is the entry
 * point. It stores the word and swaps the text for an icon span for space characters and a few
 * attributes. It then tries setImageView and falls back to setWidthText, so at most one side view
 * ends up visible. The static measureText derives from the same word fields the extra width those
 * side views take, and getPaddingLength gives mWord's total horizontal padding.
 */
package com.talrabex.android.input.riyu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils.TruncateAt;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.co.cymera.openwnn.TextCandidatesViewManager;
import jp.co.cymera.openwnn.WnnWord;

public class CandidateWordView extends LinearLayout {
	/**
	 * Set in createCandidateView to twice the horizontal padding dimension and returned by
	 * getPaddingLength; for example, 6 px per side gives 12.
	 */
	private int padding = 0;
    private TextView mWord;
    /**
     * Last word passed to setWnnWord; it stays null until then, and getText falls back to mWord's
     * text in that case.
     */
    private WnnWord mCandWord;
    private Context mContext;
    /** 画像表示のView */
	private ImageView mImage;
    /** 単語の幅・画像上の文字列を表示する為のView */
	private TextView mWidth;
	
    public CandidateWordView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // mContext must be assigned before createCandidateView runs, because that method reads it
        // to build mWord.
        mContext = context;
        mWord = createCandidateView();
        addView(mWord);
    }

    public CandidateWordView(final Context context) {
        this(context, null);
    }

	/**
	 * 画像上に文字列表示する
	 * 
	 * @param str
	 * @param context
	 */
	public void setWidthText(final String str, final Context context) {
		// Creating the view also adds it to this layout, so its position among the children
		// depends on whether mImage already exists.
		if (mWidth == null) {
			mWidth = createmWidthView();
		}
		mWidth.setVisibility(View.VISIBLE);
		mWidth.setText(str);
	}

    public void updateTheme(){
        // Only mWord's colour is refreshed here; mWidth keeps the colour it was given when it was
        // created or last set.
        final int textcolor = ThemeManager.getInstance().getCurTheme().getCandidateTextColor(getContext());
        mWord.setTextColor(textcolor);
    }
    
    private TextView createCandidateView() {
    	final Context context = mContext;
        final Resources res   = context.getResources();
        final int textSize    = KbdSizeAdjustUtils.getInstance().getCandidateFontSize(context);
        final int textcolor   = ThemeManager.getInstance().getCurTheme().getCandidateTextColor(getContext());

        final TextView tv = new TextView(context);
        // 候補表示では絵文字を許可しない
        Bundle bunble = tv.getInputExtras(true);
        bunble.putBoolean("allowEmoji", false);
        bunble.putBoolean("allowDecoEmoji", false);
        // The int is widened to the float overload, which TextView treats as a size in scaled
        // pixels.
        tv.setTextSize(textSize);
        tv.setTextColor(textcolor);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();

        final int vpadd = res.getDimensionPixelSize(R.dimen.candidate_font_padding_v);
        final int hpadd = res.getDimensionPixelSize(R.dimen.candidate_font_padding_h);
        // Both sides are counted so that callers sizing the view from a text measurement can add
        // this total in one step.
        padding = 2 * hpadd;
        tv.setPadding(hpadd, vpadd, hpadd, vpadd);

        // A weight of 1.0 lets mWord take the leftover width, while the side views use weight 0
        // and keep their wrapped size.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f);
        lp.gravity = Gravity.CENTER;

        tv.setLayoutParams(lp);
        tv.setFocusable(false);
        // Together with setSingleLine, text wider than the width given by setWordWidth ends with a
        // trailing ellipsis.
        tv.setEllipsize(TruncateAt.END);
        return tv;
    }

	public void setWnnWord(WnnWord word) {
		// A null word is ignored, so the previous word, text and side views stay as they were.
		if (word == null) return;
		mCandWord = word;
		// Plain text is set first and is replaced below only when one of the icon cases matches.
		mWord.setText(word.candidate);
		ImageSpan img = null;
		// word.candidate must be non-null here, because equals is called on it.
		if(word.candidate.equals(" ")) {
			img = new ImageSpan(mContext, R.drawable.word_half_space, ImageSpan.ALIGN_BASELINE);
		} else if (word.candidate.equals("\u3000")) {
			img = new ImageSpan(mContext, R.drawable.word_full_space, ImageSpan.ALIGN_BASELINE);
		} else if (word.attribute == TextCandidatesViewManager.SOCIAL_IME) {
			img = new ImageSpan(mContext, R.drawable.simeji_candidate, ImageSpan.ALIGN_BASELINE);
		} else if (word.attribute == TextCandidatesViewManager.CLOUD_IME_GUIDE) {
			img = new ImageSpan(mContext, R.drawable.cloud_candidate, ImageSpan.ALIGN_BASELINE);
		} else if (word.attribute == TextCandidatesViewManager.SYMBOL_HOT_INFO) {
			img = new ImageSpan(mContext, R.drawable.conpane_info, ImageSpan.ALIGN_BASELINE);
		}

		if (img != null) {
			// The span covers only index 1, so the icon sits between two plain spaces.
			SpannableString unknownWord = new SpannableString("   ");
			unknownWord.setSpan(img, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mWord.setText(unknownWord);
			// Only these two attributes store the word as the tag; the other icon cases leave the
			// previous tag in place, and non-icon words clear it below.
			if (word.attribute == TextCandidatesViewManager.SOCIAL_IME
				|| word.attribute == TextCandidatesViewManager.CLOUD_IME_GUIDE) {
			    mWord.setTag(word);
			}
		} else {
			mWord.setTag(null);
		}
		
		// The icon takes precedence, and the description is only tried when setImageView reports
		// that no icon applies.
		if (!setImageView(word)) {
			setWidthText(word);
		}
	}

	private TextView createmWidthView() {
		final TextView tv = new TextView(mContext);
		// Weight 0 with MATCH_PARENT height and TOP gravity keeps the 9sp label at its own width
		// and aligned with the top of the row.
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT,
				0);

		lp.gravity = Gravity.TOP;

		tv.setLayoutParams(lp);
		tv.setTextSize(9.0f);
		tv.setTextColor(mContext.getResources().getColor(android.R.color.darker_gray));
		tv.setFocusable(false);

		tv.setVisibility(View.VISIBLE);

		addView(tv);
		return tv;
	}
	
	/**
	 * 単語の説明文字列を表示する
	 * 
	 * @param word
	 *            単語情報
	 * @return 説明文字列を表示したかどうか
	 */
	private boolean setWidthText(final WnnWord word) {
		if(word == null) return false;
		// This hides the icon left over from an earlier word, so when setImageView has already
		// hidden it, the call simply repeats.
		if (mImage != null) {
			mImage.setVisibility(View.GONE);
		}
		// The mask keeps bits 20 to 23 of prop, and the fixed string is used whenever they hold 2;
		// for example, 0x00200010 matches but 0x00300000 does not. word.discription is not shown
		// in this branch.
		if ((word.prop & 0xf00000) == 0x200000) {
			// A freshly created view keeps the gray from createmWidthView, so the red or gray
			// choice below only applies to a view that already existed.
			if (mWidth == null) {
				mWidth = createmWidthView();
			} else {
				if ("New! ".equals(word.discription)) {
					mWidth.setTextColor(Color.RED);
				} else {
					mWidth.setTextColor(mContext.getResources().
							getColor(android.R.color.darker_gray));
				}
			}
			mWidth.setText(mContext.getString(R.string.discription_tan));
			mWidth.setVisibility(View.VISIBLE);
			return true;
		} else if (word.discription != null && word.discription.length() > 0) {
			if (mWidth == null) {
				mWidth = createmWidthView();
			}
			// The match needs the exact string with its trailing space; each display in red also
			// adds one to the log counter.
			if ("New! ".equals(word.discription)) {
				UserLog.addCount(UserLog.INDEX_CLOUD_NEW_KAOMOJI_SHOW);
				mWidth.setTextColor(Color.RED);
			} else {
				mWidth.setTextColor(mContext.getResources().
						getColor(android.R.color.darker_gray));
			}
			mWidth.setText(word.discription);
			mWidth.setVisibility(View.VISIBLE);
			return true;
		} else if (mWidth != null) {
			mWidth.setVisibility(View.GONE);
		}
		return false;
	}
	
	private ImageView createCloudView() {
		// Weight 0, full height and FIT_START keep the icon at the top-left of its slot without
		// stretching it across the row.
		final ImageView iv = new ImageView(mContext);
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT,
				0);
		lp.gravity = Gravity.TOP;
		iv.setLayoutParams(lp);

		iv.setFocusable(false);
		iv.setScaleType(ImageView.ScaleType.FIT_START);
		
		iv.setVisibility(View.VISIBLE);

		addView(iv);
		return iv;
	}
	
	/**
	 * 単語の種類に応じて画像を表示する
	 * 
	 * @param word 単語情報
	 * @return 画像を表示したかどうか
	 */
	private boolean setImageView(final WnnWord word) {
		if (word == null) {
			return false;
		}
		
		// The description is hidden up front, so when this method returns true, only the icon
		// remains.
		if (mWidth != null) {
			mWidth.setVisibility(View.GONE);
		}
		if (mImage != null) {
			// Clearing the background stops an animation set for an earlier FIRST_IME_CONNECTING
			// word from carrying over to this reused view.
			mImage.setBackgroundResource(0);
		}
		
		if (word.attribute == TextCandidatesViewManager.FIRST_CLOUD_IME
			|| word.attribute == TextCandidatesViewManager.CLOUD_FIRST_CMS_KAOMOJI) {
			if (mImage == null) {
				mImage = createCloudView();
			}
			mImage.setVisibility(View.VISIBLE);
			// A positive cell selects cs_candidate; zero or a negative value selects cand_cloud.
			mImage.setImageResource(word.cell > 0 
					? R.drawable.cs_candidate 
					: R.drawable.cand_cloud);
		} else if (word.attribute == TextCandidatesViewManager.FIRST_IME_CONNECTING
				   ||word.attribute == TextCandidatesViewManager.FIRST_IME) {
			if (mImage == null) {
				mImage = createCloudView();
			}
			if (word.attribute == TextCandidatesViewManager.FIRST_IME_CONNECTING) {
				mImage.setBackgroundResource(R.anim.first_ime_connecting);
				mImage.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the icon's layout space while drawing nothing, and the method
				// still returns true, so no description appears.
				mImage.setVisibility(View.INVISIBLE);
			}
		} else if (word.attribute == TextCandidatesViewManager.CLOUD_NEW_KAOMOJI_ICON) {
			if (mImage == null) {
				mImage = createCloudView();
			}
			
			mImage.setVisibility(View.VISIBLE);
			mImage.setImageResource(R.drawable.candidate_mark); 
			// The counter grows each time such a word is bound, including when a view is rebound
			// to the same word.
			UserLog.addCount(UserLog.INDEX_CLOUD_NEW_KAOMOJI_SHOW);
		} else if (word.isContactDict()) {
			if (mImage == null) {
				mImage = createCloudView();
			}
			mImage.setVisibility(View.VISIBLE);
			mImage.setImageResource(R.drawable.local_contact_icon);
		} else {
			// For words with no icon the existing view is collapsed to GONE, so it takes no width,
			// and false tells setWnnWord to try the description.
			if (mImage != null) {
				mImage.clearAnimation();
				mImage.setVisibility(View.GONE);
			}
			return false;
		}
		return true;
	}
	
	/**
	 * WnnWord.candidateのメイン表示を設定
	 * 
	 * @param str
	 *            表示文字列
	 */
	public void setText(final String str) {
	    mWord.setText(str);
	}

	/**
	 * WnnWord.candidateのメイン表示を設定
	 * 
	 * @param unknownWord
	 *            {@link SpannableString} 表示文字列
	 */
	public void setText(final SpannableString unknownWord) {
	    mWord.setText(unknownWord);
	}
	
	/**
	 * メイン表示文字の色を指定する。
	 * 
	 * @see {@link android.widget.TextView#setTextColor(int)}
	 * 
	 * @param color
	 *            文字色
	 */
	public void setTextColor(final int color) {
	    mWord.setTextColor(color);
    }
	
	/**
	 * メイン表示文字の省略方式を指定する。
	 * <p>
	 * 単語の右端に"..."を表示等
	 * </p>
	 * 
	 * @param where
	 *            省略位置
	 */
	public void setEllipsize(final TruncateAt where) {
	    mWord.setEllipsize(where);
	}
	
	public TextPaint getPaint() {
	    return mWord.getPaint();
	}
	
	public int getPaddingLength() {
	    return padding;
	}

	public TextPaint getWidthPaint() {
	    // Returns null until a description or width text has been shown at least once, because
	    // only then does mWidth exist.
	    if (mWidth != null) {
	    	return mWidth.getPaint();
	    }
	    return null;
	}
	
	public void setWordWidth(int pix) {
	    mWord.setWidth(pix);
	}
	
	public TextView getTextView() {
	    return mWord;
	}
	
	public String getText() {
		// The stored candidate wins over the displayed text, so a later setText call does not
		// change what this returns.
		if(mCandWord != null) {
			return mCandWord.candidate;
		}else if(mWord != null ){
			return mWord.getText().toString();
		}else {
			return null;
		}
	}

	public WnnWord getWnnWord() {
		return mCandWord;
	}
	
	/**
	 * render用Paintを用いて、WnnWordを描画した時の幅を計算する。
	 * 
	 * @param context
	 *            表示Context
	 * @param paint
	 *            描画に使うPaint
	 * @param word
	 *            表示単語
	 * @return 描画に必要な幅
	 */
	public static int measureText(final Context context, final TextPaint paint,
			final WnnWord word) {
		// The result is the truncated pixel width. For example, a contact word whose attribute
		// matches none of the listed constants measures 0 for text and then adds the contact
		// icon's intrinsic width.
		int width = 0;
		// Descriptions are measured only for words that show no icon of attribute 7, 18, 20 or
		// contact; then icon widths, with the contact icon width added last. word must not be null.
		final boolean iconShown = word.attribute == TextCandidatesViewManager.FIRST_CLOUD_IME || word.attribute == TextCandidatesViewManager.CLOUD_FIRST_CMS_KAOMOJI
				|| word.attribute == TextCandidatesViewManager.CLOUD_NEW_KAOMOJI_ICON || word.isContactDict();
		if (!iconShown && (word.prop & 0xf00000) == 0x200000) {
			final String testText = context.getString(R.string.discription_tan);
			width = (int) paint.measureText(testText);
		} else if (!iconShown && word.discription != null && word.discription.length() > 0) {
			width = (int) paint.measureText(word.discription);
		} else if (word.attribute == TextCandidatesViewManager.FIRST_CLOUD_IME
				|| word.attribute == TextCandidatesViewManager.CLOUD_FIRST_CMS_KAOMOJI
				|| word.attribute == TextCandidatesViewManager.CLOUD_NEW_KAOMOJI_ICON
				|| word.attribute == TextCandidatesViewManager.CLOUD_NEW_KAOMOJI_MARK) {
			width = CandidateWordView.getFirstCloudWidth(context);
		} else if (word.attribute == TextCandidatesViewManager.FIRST_IME 
				|| word.attribute == TextCandidatesViewManager.FIRST_IME_CONNECTING) {
			width = CandidateWordView.getFirstWidth(context);
		}
		if (word.isContactDict()) {
			width += CandidateWordView.getContactIconWidth(context);
		}
		return width;
	}
	
	private static int getContactIconWidth(final Context context) {
		// A null drawable yields 0, so the icon adds no width to measureText.
		final Drawable drawble = context.getResources()
				.getDrawable(R.drawable.local_contact_icon);
		return drawble != null ? drawble.getIntrinsicWidth() : 0;
	}
	
	/**
	 * Reads the same cand_cloud drawable as getFirstCloudWidth, so both return the same intrinsic
	 * width.
	 */
	private static int getFirstWidth(final Context context) {
		final Drawable drawble = context.getResources().
				getDrawable(R.drawable.cand_cloud);
		return drawble != null ? drawble.getIntrinsicWidth() : 0;
	}
	
	private static int getFirstCloudWidth(final Context context) {
		final Drawable drawble = context.getResources().
				getDrawable(R.drawable.cand_cloud);
		return drawble != null ? drawble.getIntrinsicWidth() : 0;
	}
}
