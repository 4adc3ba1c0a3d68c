/*
 * Renders one SymbolWord as a single-line, centered TextView in the symbol list, and measures how
 * wide such a word will be. The constructor sets the font size, theme color and padding.
 * setSymbolWord then shows one of three things: an icon for spaces and special entries, the plain
 * text, or the text followed by a small description drawn by a reused DescriptionSpan.
 * computeWordWidth uses the same paint, span and padding, so a template view from getTemplateView
 * can size items before any of them is shown.
 */
package com.talrabex.android.input.riyu.symbol;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.kdb.adjust.KbdSizeAdjustUtils;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.co.cymera.openwnn.TextCandidatesViewManager;

public class SymbolWordView extends TextView{
    private DescriptionSpan mDescriptionSpan;
    /**
     * Holds the left plus right padding set in the constructor, so computeWordWidth can add it to
     * a measured width.
     */
    private int padding = 0;
    private SymbolWord mSymbolWord;
    private int mEmojiBmpSize;

    public SymbolWordView(Context context){
        this(context, null);
    }

    public SymbolWordView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public SymbolWordView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        Resources res = context.getResources();

        int textSize = KbdSizeAdjustUtils.getInstance().getCandidateFontSize(context);
        // Symbols are drawn two units larger than the candidate font; setTextSize reads the value
        // as scaled pixels.
        textSize = textSize + 2;
        int textColor = ThemeManager.getInstance().getCurTheme().getCandidateTextColor(context);
        // Creates this view's input extras bundle if it does not exist yet, and marks emoji and
        // deco emoji as not allowed in it.
        Bundle extras = getInputExtras(true);
        extras.putBoolean("allowEmoji", false);
        extras.putBoolean("allowDecoEmoji", false);

        setTextSize(textSize);
        setTextColor(textColor);
        setGravity(Gravity.CENTER);
        setMaxLines(1);

        //padding.
        int vpadd = res.getDimensionPixelSize(R.dimen.candidate_font_padding_v);
        int hpadd = res.getDimensionPixelSize(R.dimen.candidate_font_padding_h);
        int emojiSymbolmaxSize = res.getDimensionPixelSize(R.dimen.symbol_list_item_height);
        padding = hpadd + hpadd;
        mEmojiBmpSize = emojiSymbolmaxSize - (hpadd * 3);
        setPadding(hpadd, vpadd, hpadd, vpadd);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setSymbolWord(SymbolWord word) {
        // This is a reference check: passing the same object again does nothing, even if its
        // fields changed, while a different object with equal contents is rendered again.
        if (word == null || word == mSymbolWord) {
            return;
        }

        Context ctx = getContext();
        if (null == ctx) {
            return;
        }

        mSymbolWord = word;

        SpannableString pp = null;
        ImageSpan spanEmoji = null;

        // A half-width space, an ideographic space and the three special attribute kinds are shown
        // as an icon instead of as text.
        if (word.candidate.equals(" ")) {
            spanEmoji = new ImageSpan(ctx, R.drawable.word_half_space, ImageSpan.ALIGN_BASELINE);
        } else if (word.candidate.equals("\u3000")) {
            spanEmoji = new ImageSpan(ctx, R.drawable.word_full_space, ImageSpan.ALIGN_BASELINE);
        } else if (word.attribute == TextCandidatesViewManager.SYMBOL_HOT_INFO) {
            spanEmoji = new ImageSpan(ctx, R.drawable.conpane_info, ImageSpan.ALIGN_BASELINE);
        } else if (word.attribute == TextCandidatesViewManager.SOCIAL_IME) {
            spanEmoji = new ImageSpan(ctx, R.drawable.simeji_candidate, ImageSpan.ALIGN_BASELINE);
        } else if (word.attribute == TextCandidatesViewManager.CLOUD_IME_GUIDE) {
            spanEmoji = new ImageSpan(ctx, R.drawable.cloud_candidate, ImageSpan.ALIGN_BASELINE);
        }

        if (spanEmoji != null) {
            // The icon sits on the middle of three spaces (index 1 to 2), which leaves one space
            // of room on each side.
            pp = new SpannableString("   ");
            pp.setSpan(spanEmoji, 1, 1+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            setText(word.candidate);
        }

        String discription = word.discription;
        // A description that is null, empty or starts with "emoji" is not drawn.
        if (discription != null && !discription.equals("") && !discription.startsWith("emoji")) {
            int color;
            // Only the exact string "New! ", with its trailing space, is drawn in red and counted
            // in UserLog.
            if ("New! ".equals(discription)) {
                UserLog.addCount(UserLog.INDEX_CLOUD_NEW_KAOMOJI_SHOW);
                color = 0xffff0000;
            } else {
                color = getResources().getColor(android.R.color.darker_gray);
            }

            // The span is created once and reused, so each call overwrites its text and color.
            if (null == mDescriptionSpan) {
                createDistributeSpan();
            }
            mDescriptionSpan.setTextColor(color);
            mDescriptionSpan.setText(discription);

            // When there is an icon, the description span is configured but not added to the text.
            // Otherwise, for candidate "AB" the text is "  AB   " (length 7) and the span covers
            // index 6 to 7, the final space.
            if (pp == null) {
                pp = new SpannableString("  " + word.candidate + "   ");
                pp.setSpan(mDescriptionSpan, pp.length() - 1, pp.length(), 0);
            }
        }

        if (pp != null) {
            setText(pp);
        } else {
            setText(word.candidate);
        }

    }

    private void createDistributeSpan() {
        // The description text is 9sp, converted to pixels with the display metrics.
        mDescriptionSpan = new DescriptionSpan();
        mDescriptionSpan.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9,
                getResources().getDisplayMetrics()));
    }

    public static SymbolWordView getTemplateView(Context ctx){
        // Built on the application context, and with the description span made up front so that
        // computeWordWidth counts descriptions before setSymbolWord has ever run.
        SymbolWordView view = new SymbolWordView(ctx.getApplicationContext());
        view.createDistributeSpan();
        return view;
    }

    public int computeWordWidth(SymbolWord word){
        // word.discription must not be null here because startsWith is called on it; a description
        // starting with "emoji" is measured as no description.
        String discription = null;
        if (word.discription.startsWith("emoji")) {
            discription = null;
        } else {
            discription = word.discription;
        }
        int ww = 0;
        // Without a span, as on a view that has not yet shown a description, only the candidate
        // and the padding are counted.
        if (mDescriptionSpan != null) {
            ww = mDescriptionSpan.getSize(null, discription, 0, 0, null);
        }
        // Measured with this view's paint, which carries the text size set in the constructor.
        ww += (int)getPaint().measureText(word.candidate, 0, word.candidate.length());

        return ww + padding;
    }
}
