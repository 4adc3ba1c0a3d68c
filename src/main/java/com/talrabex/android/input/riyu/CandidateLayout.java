/*
 * Lays out input candidates into rows of pre-built cells, either in a compact head area limited to
 * the manager's maximum line count, or in a full mode where a second grid of the same rows becomes
 * the ListView header and the remaining words flow into adapter rows of four quarter-width slots.
 * displayCandidates resets the shared row counters, and setCandidate then fills one cell per word,
 * calling createNextLine to stretch each finished row and advance to the next. setViewWidth and
 * the click listeners must be set before init, because the grids take their cell count from the
 * width and bind the listeners when the cells are built. Vertical drags and flings are handed to
 * TextCandidatesViewManager to switch modes, and a symbol mode swaps the candidate area for the
 * symbol launcher area.
 */
package com.talrabex.android.input.riyu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.framework.imp.SymbolLauncher;
import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.ArrayList;

import jp.obdanor.simeji.cloudinput.translation.CloudTranslationManager;
import jp.obdanor.simeji.theme.CandidateThemeBottomLineLinearLayout;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.co.cymera.openwnn.TextCandidatesViewManager;
import jp.co.cymera.openwnn.WnnWord;

public class CandidateLayout extends FrameLayout implements
        GestureDetector.OnGestureListener {

    private static final String TAG = "CandidateLayout";

    /**
     * Full-mode list; mHeadView is added as its header and words that overflow the header go into
     * mAdapter rows.
     */
    ListView mListView;

    /**
     * Compact head grid, shown only while not in full mode; filled by displayHeadCandidates.
     */
    LinearLayout mViewCandidateList1st;

    /**
     * Second grid with the same row structure, built in code by init and reused as the header of
     * mListView in full mode.
     */
    private LinearLayout mHeadView;

    private FrameLayout mCandyLayout;

    private View mSymbolLauncherLayout;

    CandidateListAdapter mAdapter;

    private ViewGroup mViewBody;

    /**
     * Right-aligned trailing cell of row 0 in the grid being filled; besides being shown as a
     * cell, its paints are used for every text measurement, so it must exist before any measuring.
     */
    private CandidateWordView mViewCandidateTemplate = null;

    /**
     * Trailing cell of the compact grid, captured right after that grid is built.
     */
    private CandidateWordView mViewCandidateTemplate1 = null;

    /**
     * Trailing cell of the header grid, captured right after that grid is built.
     */
    private CandidateWordView mViewCandidateTemplate2 = null;

    /**
     * Working copy of the shown words; setCandidate may reorder it, so the caller's list keeps its
     * order.
     */
    private ArrayList<WnnWord> mResult = new ArrayList<WnnWord>();

    private int mViewWidth;

    /**
     * One-based row being filled; once it exceeds getMaxLine() the grid is full and further words
     * are not placed in it.
     */
    private int mLineCount = 1;

    /**
     * Extra width per cell for the final row, computed by setCandidate when it places the last
     * word, then applied by the caller through createNextLine.
     */
    private int mWidthPlus;

    /**
     * Pixels already used on the current row; reset to zero when a row is closed.
     */
    private int mLineLength = 0;

    /**
     * Cells filled on the current row, which is also the child index of the next free cell.
     */
    private int mNormalViewWordCountOfLine;

    /**
     * Running index over every word placed in the header and in the list; used as each cell's
     * TextView id and as ListData.count.
     */
    private int mWordCount;

    private int mFontSize = 0;

    /**
     * Each candidate word's width
     */
    private int[][] mWordsWidth;

    /**
     * Created in init; touch events must not reach onInterceptTouchEvent before then.
     */
    private GestureDetector mGestureDetector;

    /**
     * True while the symbol layout replaces the candidates; it also stops the gesture detector
     * from intercepting touches.
     */
    private boolean mIsSymbolMode = false;

    private View mStufferView = null;

    private FrameLayout mCandidateLayoutAdjust;

    private LinearLayout mSymbolHeadLayoutAdjust;

    public CandidateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        Logging.D(TAG, "onFinishInflate()");
        super.onFinishInflate();
        mViewBody = (ViewGroup) findViewById(R.id.cand_body2);
        mCandyLayout = (FrameLayout) findViewById(R.id.cand_layout);
        mCandyLayout.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getCandidateWordBackground(getContext()));
        mViewCandidateList1st = (LinearLayout) mCandyLayout.findViewById(R.id.candidates_1st_view2);
        mViewCandidateList1st.setClickable(true);
        mListView = (ListView) mCandyLayout.findViewById(R.id.list_view);
        mListView.setDivider(new ColorDrawable(ThemeManager.getInstance().getCurTheme().getCandidateLineDivideLineColor(getContext())));
        mListView.setDividerHeight(1);
        mListView.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getCandidateWordBackground(getContext()));
        mListView.setVerticalFadingEdgeEnabled(false);
        mCandyLayout = (FrameLayout) findViewById(R.id.cand_layout);
        mCandyLayout.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getCandidateWordBackground(getContext()));
        mSymbolLauncher = (SymbolLauncher) this.findViewById(R.id.symbol_launcher);
        mSymbolLauncherLayout = findViewById(R.id.symbol_layout);
        
        mStufferView = findViewById(R.id.symbol_layout_stuffer);
        
        mCandidateLayoutAdjust = (FrameLayout) findViewById(R.id.candidate_adjust);
        mSymbolHeadLayoutAdjust = (LinearLayout) findViewById(R.id.symbol_head_adjust);
    }

    public void init() {
        // Builds both grids; each createNormalCandidateView call leaves its own trailing cell in
        // mViewCandidateTemplate, so that field must be copied right after each call and before
        // the next one.
        createNormalCandidateView(mViewCandidateList1st, CloudTranslationManager.getInstance()
                .enableCloudTranslation());
        mViewCandidateList1st.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme()
                .getCandidateWordBackground(getContext()));
        mViewCandidateTemplate1 = mViewCandidateTemplate;
        
        mHeadView = new LinearLayout(mViewBody.getContext());
        createNormalCandidateView(mHeadView, CloudTranslationManager.getInstance()
                .enableCloudTranslation());
        mViewCandidateTemplate2 = mViewCandidateTemplate;

        mGestureDetector = new GestureDetector(getContext(), this);
    }

    private OnClickListener mCandidateOnClick;

    private OnLongClickListener mCandidateOnLongClick;

    private TextCandidatesViewManager mTextCandidatesViewManager;

    private SymbolLauncher mSymbolLauncher;

    public void setCandidateOnClickListener(OnClickListener l) {
        mCandidateOnClick = l;
    }

    public void setCandidateOnLongClickListener(OnLongClickListener l) {
        mCandidateOnLongClick = l;
    }

    public void setTextCandidatesViewManager(TextCandidatesViewManager textCandidatesViewManager) {
        mTextCandidatesViewManager = textCandidatesViewManager;
    }

    /**
     * Builds the rows of one grid: two rows, or one while cloud translation is on, each with
     * mViewWidth divided by the minimum cell width cells. For example, a width of 720 and a
     * minimum width of 60 would give 12 cells per row. With a width of 0 no word cells are made at
     * all.
     */
    private void createNormalCandidateView(LinearLayout LineView, boolean isCloudTranslateOn) {
        LineView.setOrientation(LinearLayout.VERTICAL);
        int line = 2;
        if (isCloudTranslateOn) {
            line = 1;
        }
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        int tempViewNum = mViewWidth / TextCandidatesViewManager.mCandidateMininumWidthDip;
        mWordsWidth = new int[line][tempViewNum];
        for (int i = 0; i < line; i++) {
            CandidateThemeBottomLineLinearLayout childView;
            // Every row but the last uses the one-argument constructor; the last row is built with
            // the extra false argument.
            if (i + 1 < line) {
                childView =
                        new CandidateThemeBottomLineLinearLayout(mViewBody.getContext());
            } else {
                childView =
                        new CandidateThemeBottomLineLinearLayout(mViewBody.getContext(),
                                false);
            }
            childView.setOrientation(LinearLayout.HORIZONTAL);
            childView.setLayoutParams(param);
            for (int j = 0; j < tempViewNum; j++) {
                CandidateWordView canditateView = new CandidateWordView(getContext().getApplicationContext());
                canditateView.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getCandidateWordItemBackground(getContext()));
                canditateView.setGravity(Gravity.CENTER);
                canditateView.setMinimumHeight(TextCandidatesViewManager.mCadidateMininumHeightDip);
                canditateView.setMinimumWidth(TextCandidatesViewManager.mCandidateMininumWidthDip);
                childView.addView(canditateView);
                // The listeners in place at this moment are bound to the cell; listeners set later
                // reach only grids built afterwards.
                canditateView.setOnClickListener(mCandidateOnClick);
                canditateView.setOnLongClickListener(mCandidateOnLongClick);
            }
            // Row 0 gets one extra cell after the word cells, with weight 0 and right gravity,
            // which becomes the grid's template; row 0 therefore has one more child than the
            // others.
            if (i == 0) {
                CandidateWordView canditateView =
                        new CandidateWordView(getContext().getApplicationContext());
                canditateView.setGravity(Gravity.CENTER);
                canditateView.setMinimumHeight(TextCandidatesViewManager.mCadidateMininumHeightDip);
                canditateView.setMinimumWidth(TextCandidatesViewManager.mCandidateMininumWidthDip);
                LinearLayout.LayoutParams templateParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 0.0f);
                templateParam.gravity = Gravity.RIGHT;
                canditateView.setLayoutParams(templateParam);
                canditateView.setWidthText("", getContext());
                childView.addView(canditateView);
                mViewCandidateTemplate = canditateView;
            }
            LineView.addView(childView);
        }
    }
    
    public void resizeCandidateLayoutForCloud(boolean isCloudTranslatedOn) {
        // Rebuilds both grids with one or two rows and re-captures their template cells in the
        // same order as init. With cloud translation on, the head grid and the list get a top
        // padding of half the conpane_height dimension; otherwise the padding is cleared.
        int height =
                getContext().getResources().getDimensionPixelOffset(R.dimen.conpane_height);
        if (isCloudTranslatedOn) {
            mViewCandidateList1st.removeAllViews();
            createNormalCandidateView(mViewCandidateList1st, true);
            mViewCandidateTemplate1 = mViewCandidateTemplate;
            mViewCandidateList1st.setPadding(0, height / 2, 0, 0);

            mHeadView.removeAllViews();
            createNormalCandidateView(mHeadView, true);
            mViewCandidateTemplate2 = mViewCandidateTemplate;
            mListView.setPadding(0, height / 2, 0, 0);
        } else {
            mViewCandidateList1st.removeAllViews();
            createNormalCandidateView(mViewCandidateList1st, false);
            mViewCandidateTemplate1 = mViewCandidateTemplate;
            mViewCandidateList1st.setPadding(0, 0, 0, 0);

            mHeadView.removeAllViews();
            createNormalCandidateView(mHeadView, false);
            mViewCandidateTemplate2 = mViewCandidateTemplate;
            mListView.setPadding(0, 0, 0, 0);
        }
    }

    public void setViewWidth(int width) {
        mViewWidth = width;
    }

    public View getListView() {
        return mListView;
    }

    /**
     * Returns the compact grid mViewCandidateList1st, not mHeadView.
     */
    public ViewGroup getHeadView() {
        return mViewCandidateList1st;
    }

    /**
     * Applies the size to every word cell in both grids, including the template cells;
     * TextView.setTextSize takes the value in scaled pixels.
     */
    public void setCandidateFontSize(int size) {
        mFontSize = size;
        setViewFontSize(mHeadView);
        setViewFontSize(mViewCandidateList1st);
    }

    private void setViewFontSize(LinearLayout refLayout) {
        LinearLayout candidateList = refLayout;
        int lineNum = candidateList.getChildCount();
        for (int i = 0; i < lineNum; i++) {
            LinearLayout lineView = (LinearLayout) candidateList.getChildAt(i);
            int size = lineView.getChildCount();
            for (int m = 0; m < size; m++) {
                View v = lineView.getChildAt(m);
                if (v instanceof CandidateWordView) {
                    CandidateWordView canditateView = (CandidateWordView) v;
                    canditateView.getTextView().setTextSize(mFontSize);
                }
            }
        }
    }

    /**
     * Leaves symbol mode first, then copies the words and resets all row counters and the
     * manager's word array, so every call lays out from an empty state. The active template is
     * chosen before the grid is filled because setCandidate measures with it.
     */
    public void displayCandidates(ArrayList<WnnWord> results, boolean isFullView) {
        if(mIsSymbolMode) {
            dismissSymbolLayout();
        }
        mResult.clear();
        mResult.addAll(results);
        mNormalViewWordCountOfLine = 0;
        mLineCount = 1;
        mLineLength = 0;
        mWordCount = 0;
        mTextCandidatesViewManager.clearWnnWordArray();
        if (isFullView) {
            mViewCandidateTemplate2.setVisibility(View.VISIBLE);
            mViewCandidateTemplate = mViewCandidateTemplate2;
            displayMoreCandidates();
        } else {
            mViewCandidateTemplate1.setVisibility(View.VISIBLE);
            mViewCandidateTemplate = mViewCandidateTemplate1;
            displayHeadCandidates();
        }
    }
    
    /**
     * Whether the cloud guide candidate may be shown.
     */
    private boolean checkAvailableDisplayCloud() {
        // True only when the cloud engine flag is off and the preference allows the cloud icon.
        return !TextCandidatesViewManager.mCloudEngine && SimejiPreference.isAvailableDisplayCloudIcon(App.instance);
    }
    
    /**
     * Hides the list and fills the compact grid word by word, skipping null entries.
     */
    private void displayHeadCandidates() {
        mListView.setVisibility(View.GONE);
        mViewCandidateList1st.setVisibility(ViewGroup.VISIBLE);
        if (mResult != null) {
            for (int i = 0; i < mResult.size(); i++) {
                WnnWord word = mResult.get(i);
                if (word == null)
                    continue;
                setCandidate(mResult, mViewCandidateList1st, i);
                if(word.isSubSection()){
                    UserLog.addCount(UserLog.INDEX_SUBSECTIONLEARNSHOW);
                }
                if(word.isCorrected()) {
                    UserLog.addCount(UserLog.INDEX_CORRECTSHOW);
                }
                // setCandidate advanced past the last allowed row without placing word i, so i is
                // the number of words shown on the first screen.
                if (mTextCandidatesViewManager.getMaxLine() < mLineCount) {
                    UserLog.firstScreenCount = i; 
                    break;
                }
                // The last word fits, so the final row is stretched by the per-cell width
                // setCandidate left in mWidthPlus.
                if (i == mResult.size() - 1) {
                    createNextLine(mViewCandidateList1st, mWidthPlus);
                    UserLog.firstScreenCount = i;
                }
            }
        }
    }

    /**
     * Second pass over mHeadView once it is in the list header: places words 0 to
     * headDataEndIndex-1 again into consecutive cells without any width calculation, closing row 1
     * after index headDataLine1EndIndex-1 and the current row after the last index. createNextLine
     * is called with 0, so the widths stored by the first pass are reapplied unchanged and unused
     * cells are hidden. For example, if row 1 held words 0 to 3 and word 4 wrapped,
     * headDataLine1EndIndex is 4 and row 1 closes after i = 3; when it is -1 only the final close
     * happens.
     */
    private void refreshHeadCandidates(ArrayList<WnnWord> result, int headDataEndIndex, int headDataLine1EndIndex) {
        mNormalViewWordCountOfLine = 0;
        mLineCount = 1;
        mLineLength = 0;
        mWordCount = 0;
        mTextCandidatesViewManager.clearWnnWordArray();
        mViewCandidateTemplate1.setVisibility(View.VISIBLE);
        mViewCandidateTemplate = mViewCandidateTemplate1;
        for (int i = 0; i < headDataEndIndex; i++) {
            LinearLayout lineView = (LinearLayout) mViewCandidateList1st.getChildAt(
                    mLineCount - 1);
            if (lineView == null)
                break;
            CandidateWordView candidateView = (CandidateWordView) lineView
                    .getChildAt(mNormalViewWordCountOfLine);
            WnnWord word = result.get(i);
            addHeadLineCadidate(candidateView, word);
            mNormalViewWordCountOfLine++;
            if (i == headDataLine1EndIndex - 1 || i == headDataEndIndex - 1) {
                createNextLine(mViewCandidateList1st, 0);
            }
        }
    }
    
    /**
     * 在首屏候选行中填入一个候选词
     */
    private void addHeadLineCadidate(CandidateWordView candidateView, WnnWord word) {
        // Fills one cell the same way as the tail of setCandidate, but without tracking row
        // length; on row 1 the allowed width leaves room for one minimum-width cell, the template,
        // and wider text is ellipsized at the end.
        if (candidateView == null || word == null)
            return;
        int textLength = measureText(word.candidate, 0, word.candidate.length());
        int maxWidth = mViewWidth;
        if (mLineCount == 1) {
            maxWidth = mViewWidth - TextCandidatesViewManager.mCandidateMininumWidthDip;
        }
        candidateView.setWnnWord(word);
        candidateView.getTextView().setId(mWordCount);
        candidateView.setVisibility(ViewGroup.VISIBLE);
        candidateView.setPressed(false);
        candidateView.setFocusable(true);
        if (maxWidth < textLength) {
            candidateView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            candidateView.setEllipsize(null);
        }
        // Only the very first word with the ALADING_FE attribute starts the repeating refresh,
        // once a second.
        if(mWordCount == 0 && word.attribute == TextCandidatesViewManager.ALADING_FE){
            updateNow(candidateView.getTextView(), word, 1000);
        }
        mWordCount++;
        // Words are registered with the manager in display order, with false marking them as shown
        // in the header.
        mTextCandidatesViewManager.addWnnWordArray(word, false);
    }
    
    /**
     * hide first candidate view 
     */
    private void clearHeadViewCandidate() {
        // Hides every cell of the header grid, the template included; setCandidate makes each
        // filled cell visible again and createNextLine shows the template.
        LinearLayout candidateList = mHeadView;
        int lineNum = candidateList.getChildCount();
        for (int i = 0; i < lineNum; i++) {
            LinearLayout lineView = (LinearLayout) candidateList.getChildAt(i);
            int size = lineView.getChildCount();
            for (int m = 0; m < size; m++) {
                View v = lineView.getChildAt(m);
                v.setVisibility(ViewGroup.GONE);;
            }
        }
    }

    /**
     * Display candidates in the full list view
     */
    private void displayMoreCandidates() {
        // Rebuilds the full mode: fills mHeadView up to the maximum line count, refreshes it as
        // the list header, then packs the remaining words into adapter rows. mWordCount keeps
        // counting from the header words, so ids stay unique across header and list.
        Logging.D(TAG, "displayMoreCandidates");
        mViewCandidateList1st.setVisibility(ViewGroup.GONE);
        clearHeadViewCandidate();
        // The previous header and adapter are detached before the header is added again, so the
        // header is present only once.
        if (mListView.getHeaderViewsCount() != 0 && mHeadView != null) {
            mListView.removeHeaderView(mHeadView);
            mListView.setAdapter(null);
        }

        // Number of words placed in the header; it stays 0 when the result list is empty.
        int headDataEndIndex = 0;
        // Stays -1 while every header word fits on row 1.
        int headDateLine1EndIndex = -1;
        for (int i = 0; i < mResult.size(); i++) {
            setCandidate(mResult, mHeadView, i);
            if (mTextCandidatesViewManager.getMaxLine() < mLineCount) {
                headDataEndIndex = i;
                break;
            }
            // Word i is the first one on row 2, so its index equals the number of words on row 1.
            if (mLineCount == 2 && headDateLine1EndIndex == -1) {
                headDateLine1EndIndex = i;
            }
            if (i == mResult.size() - 1) {
                createNextLine(mHeadView, mWidthPlus);
                headDataEndIndex = i + 1;
            }
        }
        mListView.addHeaderView(mHeadView);

        refreshHeadCandidates(mResult, headDataEndIndex, headDateLine1EndIndex);

        mAdapter = new CandidateListAdapter(getContext().getApplicationContext());
        mAdapter.setOnClickListener(mCandidateOnClick);
        CandidateWordView template = mViewCandidateTemplate;
        ArrayList<CandidateListAdapter.ListData> list = null;
        int lineCount = 0;
        boolean newLine = true;
        int textPadding = template.getPaddingLength();
        int candidateViewPadding = template.getPaddingLeft() + template.getPaddingRight();
        // Each list row has four slots of a quarter of the view width; blankCount is the number of
        // slots still free on the row.
        int blankCount = 4;
        float indentWidth = mViewWidth / 4.0f;
        for (int i = headDataEndIndex; i < mResult.size(); i++) {
            if (newLine) {
                lineCount++;
                list = new ArrayList<CandidateListAdapter.ListData>();
                mAdapter.addLineData(lineCount - 1, list);
                newLine = false;
                blankCount = 4;
            }
            WnnWord word = mResult.get(i);
            int discriptionLength = CandidateWordView.measureText(getContext(), mViewCandidateTemplate.getWidthPaint(), word);
            int textLength = textPadding
                    + candidateViewPadding
                    + measureText(word.candidate, 0, word.candidate.length())
                    + discriptionLength;

            // Slots taken are textLength divided by the slot width, rounded down, plus one, capped
            // at four. With a width of 720 the slot is 180: a 200-pixel word takes (200+180)/180 =
            // 2 slots, a 100-pixel word 1 slot, and a 900-pixel word 5, capped to 4.
            int occupyCount = Math.min((int) ((textLength + indentWidth) / indentWidth), 4);
            // A fresh row starts with four free slots and a word takes at most four, so the first
            // word of every row fits; that keeps the retry below from looping and guarantees the
            // row list is not empty when the retry reads its last item.
            if (occupyCount <= blankCount) {
                CandidateListAdapter.ListData data = new CandidateListAdapter.ListData();
                data.height = TextCandidatesViewManager.mCadidateMininumHeightDip;
                // The cast applies to indentWidth before the multiplication, so a width of 721
                // gives a 180-pixel slot rather than 180.25; the cell padding and description
                // width are subtracted to leave the text width.
                data.width = (int) indentWidth * occupyCount - candidateViewPadding - discriptionLength;
                data.count = mWordCount;
                data.word = word;
                list.add(data);
                blankCount = blankCount - occupyCount;
                mWordCount++;
                mTextCandidatesViewManager.addWnnWordArray(word, true);
            } else {
                // widen the last item to fill the line, then retry this word on a new line
                CandidateListAdapter.ListData data = list.get(list.size() - 1);
                data.width = (int) (data.width + blankCount * indentWidth);
                newLine = true;
                // Stepping i back makes the loop place the same word again on the new row; the
                // last row of the list is not widened, so its free slots stay empty.
                i--;
            }
        }
        mListView.setAdapter(mAdapter);
        mListView.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Places word index into the next free cell of attachedView and keeps the row counters
     * current; words that arrive after the grid is full are not placed.
     */
    private void setCandidate(ArrayList<WnnWord> result, LinearLayout attachedView, int index) {
        if (attachedView == null)
            return;
        boolean isFirstShow = true;
        // Words placed into the header grid are registered with the manager as false, words in the
        // compact grid as true.
        if (attachedView == mHeadView) {
            isFirstShow = false;
        }
        WnnWord word = result.get(index);
        // Width needed is the template's padding plus the measured candidate text; the description
        // width is added on top.
        int wordLenght = mViewCandidateTemplate.getPaddingLength()
                + measureText(word.candidate, 0, word.candidate.length());
        int descLenght = CandidateWordView.measureText(getContext(), mViewCandidateTemplate.getWidthPaint(), word);
        int textLength = wordLenght + descLenght;
        CandidateWordView candidateView = null;

        int maxWidth = mViewWidth;

        if (mLineCount <= mTextCandidatesViewManager.getMaxLine()) {
            // A cell is never narrower than the minimum cell width.
            textLength = Math.max(textLength, TextCandidatesViewManager.mCandidateMininumWidthDip);
            int nextEnd = mLineLength + textLength;
            if (mLineCount == 1) {
                // On row 1 the width of one minimum cell is held back for the template cell on the
                // right.
                maxWidth = mViewWidth - TextCandidatesViewManager.mCandidateMininumWidthDip;
            }
            // Wraps when the word would end within 5 pixels of the allowed width, but never before
            // the very first word or on an empty row, so a single over-wide word is ellipsized
            // instead of wrapping forever.
            if (maxWidth - 5 < nextEnd && mWordCount != 0 && mLineLength > 0) {
                int widthPlus = maxWidth;
                if (mNormalViewWordCountOfLine > 0) {
                    // The free space of the row is shared by its words: with an allowed width of
                    // 660, 600 pixels used and 3 words, each word gets 20 more pixels.
                    widthPlus = (maxWidth - mLineLength) / mNormalViewWordCountOfLine;
                }

                createNextLine(attachedView, widthPlus);

                // Rows after the first have no template cell, so they may use the full width.
                maxWidth = mViewWidth;

                if (mTextCandidatesViewManager.getMaxLine() < mLineCount) {
                    mLineLength = 0;
                    return;
                } else if (mLineCount == 2 && checkAvailableDisplayCloud()) {
                    WnnWord cloudGuidWord = result.get(result.size() - 1);
                    if (cloudGuidWord.attribute == TextCandidatesViewManager.CLOUD_IME_GUIDE) {
                        result.remove(result.size() - 1);
                        result.add(index, cloudGuidWord);
                        setCandidate(result, attachedView, index);
                        return;
                    }
                } else if (mLineCount == 2 && mTextCandidatesViewManager.checkAbortFirstCloud()) {
                    ArrayList<WnnWord> fisrtCloudWords = new ArrayList<WnnWord>();
                    int size = result.size();
                    for (int i = index; i < size; i++) {
                        WnnWord tmpWord = result.get(i);
                        if (tmpWord != null
                                && (tmpWord.attribute == TextCandidatesViewManager.FIRST_CLOUD_IME
                                        || tmpWord.attribute == TextCandidatesViewManager.CLOUD_CMS
                                        || tmpWord.attribute == TextCandidatesViewManager.CLOUD_DICT
                                        || tmpWord.attribute == TextCandidatesViewManager.CLOUD_NEW_KAOMOJI_ICON
                                        || tmpWord.attribute == TextCandidatesViewManager.CLOUD_NEW_KAOMOJI_MARK
                                        || tmpWord.attribute == TextCandidatesViewManager.CLOUD_FIRST_CMS_KAOMOJI
                                        || tmpWord.attribute == TextCandidatesViewManager.CLOUD_CMS_KAOMOJI
                                || tmpWord.attribute == TextCandidatesViewManager.CLOUD_PREPOSE)) {
                            if (fisrtCloudWords.size() > 0
                                    && (tmpWord.attribute == TextCandidatesViewManager.CLOUD_NEW_KAOMOJI_ICON || tmpWord.attribute == TextCandidatesViewManager.CLOUD_NEW_KAOMOJI_MARK)) {
                                fisrtCloudWords.add(1, tmpWord);
                            } else {
                                fisrtCloudWords.add(tmpWord);
                            }
                        }
                    }
                    if (fisrtCloudWords.size() > 0) {
                        result.removeAll(fisrtCloudWords);
                        result.addAll(index, fisrtCloudWords);
                        mLineLength = 0;
                        UserLog.addCount(UserLog.INDEX_FIRSTCLOUDSHOW);
                        setCandidate(result, attachedView, index);
                        return;
                    }
                }
                
                // The wrapped word starts the new row, so the row length becomes its own width.
                mLineLength = textLength;

                // new line
            } else {
                mLineLength = nextEnd;
            }
            // ViewGroup.getChildAt returns null past the last child, so a word with no row or cell
            // left is not placed.
            LinearLayout lineView = (LinearLayout) attachedView.getChildAt(mLineCount - 1);
            if (lineView == null)
                return;
            candidateView = (CandidateWordView) lineView.getChildAt(mNormalViewWordCountOfLine);
            if (candidateView == null)
                return;
            
            mNormalViewWordCountOfLine++;
            // The base width stored for the cell excludes the description; createNextLine adds the
            // row's share of free space to it.
            mWordsWidth[mLineCount - 1][mNormalViewWordCountOfLine - 1] = textLength - descLenght;
        }
        // add canditate
        if (candidateView != null) {
            candidateView.setWnnWord(word);
            candidateView.getTextView().setId(mWordCount);// view id Int;
            candidateView.setVisibility(ViewGroup.VISIBLE);
            candidateView.setPressed(false);
            candidateView.setFocusable(true);
            if (maxWidth < textLength) {
                candidateView.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                candidateView.setEllipsize(null);
            }
            if(mWordCount == 0 && word.attribute == TextCandidatesViewManager.ALADING_FE){
                updateNow(candidateView.getTextView(), word, 1000);
            }
            mWordCount++;
            mTextCandidatesViewManager.addWnnWordArray(word, isFirstShow);
            // After the last word, the per-cell share of the remaining space on the final row is
            // left for the caller to apply.
            if (index == result.size() - 1) {
                mWidthPlus = maxWidth;
                if (mNormalViewWordCountOfLine > 0) {
                    mWidthPlus = (maxWidth - mLineLength) / mNormalViewWordCountOfLine;
                }
            }
        }
    }

    /**
     * Measures with the active template's main paint, so it requires init to have run.
     */
    public int measureText(CharSequence text, int start, int end) {
        TextPaint paint = mViewCandidateTemplate.getPaint();
        return (int) paint.measureText(text, start, end);
    }

    /**
     * Returns 0 for null or empty text, or when the template has no width paint.
     */
    public int measureDescriptionText(CharSequence text) {
        int i = 0;
        if (text != null && !text.equals("")) {
            TextPaint paint = mViewCandidateTemplate.getWidthPaint();
            if (paint != null) {
                i = (int) paint.measureText(text, 0, text.length());
            }
        }
        return i;
    }

    /**
     * Closes the current row: each filled cell gets its stored width plus widthPlus, unfilled
     * cells are hidden, and the template cell is shown. mLineCount is incremented on every call,
     * even past the maximum, which is how callers detect that the grid is full.
     */
    private void createNextLine(LinearLayout attachedView, int widthPlus) {
        if (attachedView == null) {
            return;
        }
        int lineCount = mLineCount;
        if (mLineCount <= mTextCandidatesViewManager.getMaxLine()) {
            LinearLayout lineView = (LinearLayout) attachedView.getChildAt(lineCount - 1);

            if (lineView != null) {
                int size = lineView.getChildCount();
                for (int i = 0; i < size; i++) {
                    CandidateWordView view = (CandidateWordView) lineView.getChildAt(i);
                    if (i < mNormalViewWordCountOfLine) {
                        mWordsWidth[mLineCount - 1][i] = mWordsWidth[mLineCount - 1][i] + widthPlus;
                        view.setWordWidth(mWordsWidth[mLineCount - 1][i]);
                    } else {
                        if (view != mViewCandidateTemplate) {
                            view.setVisibility(ViewGroup.GONE);
                        } else {
                            view.setVisibility(ViewGroup.VISIBLE);
                        }
                    }
                }
            }
            mLineLength = 0;
            mNormalViewWordCountOfLine = 0;
        }
        mLineCount++;
    }
    
    /**
     * Re-posts itself every msec milliseconds for as long as the TextView's text starts with the
     * shown prefix, writing the text built by BaiduSimeji.now into both the word and the view;
     * once the cell shows other text the chain stops.
     */
    private final void updateNow(final TextView textView, final WnnWord word, final int msec) {
        textView.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                if(textView.getText().toString().startsWith("なう(")) {
                    String candidate = BaiduSimeji.now("なう(%d/%02d/%02d %02d:%02d:%02d)");
                    word.candidate = candidate;
                    textView.setText(candidate);
                    updateNow(textView, word, msec);
                }
            }
        }, msec);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = true;
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if(mTextCandidatesViewManager != null) {
                    mTextCandidatesViewManager.setTouching(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(mTextCandidatesViewManager != null) {
                    mTextCandidatesViewManager.setTouching(false);
                }
                break;
            default:
                break;
        }
        if(mIsSymbolMode || !mGestureDetector.onTouchEvent(ev)) {
            ret = super.onInterceptTouchEvent(ev);
        }
        return ret;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Logging.D(TAG, "onScroll");
        boolean ret = false;
        // A downward drag of more than 20 pixels while the list shows its first position asks the
        // manager to return to the normal view.
        if (e1 != null && e2 != null && e1.getY() < e2.getY() && mListView.getFirstVisiblePosition() == 0 && e2.getY() - e1.getY() > 20.0f) {
            mTextCandidatesViewManager.gestureDetectorListCadidateNormal();
            ret = true;
        }
        return ret;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean ret = false;
        // Any upward fling asks the manager to show the full candidate list.
        if (e1 != null && e2 != null && e1.getY() > e2.getY()) {
            mTextCandidatesViewManager.gestureDetectorListCadidateFull();
            ret = true;
        }
        return ret;
    }
    
    /**
     * Shows the symbol launcher area in place of the candidate area and enters symbol mode.
     */
    public void showSymbolLayout(){
        Logging.D(TAG, "showSymbolLayout");
        mSymbolLauncherLayout.setVisibility(View.VISIBLE);
        mIsSymbolMode = true;
        mCandidateLayoutAdjust.setVisibility(View.GONE);
    }
    
    /**
     * Enters symbol mode with both the launcher area and the candidate area hidden.
     */
    public void showSymbolLayoutFromControlPanel(int showTab) {
        Logging.D(TAG, "showSymbolLayout");
        mIsSymbolMode = true;
        mSymbolLauncherLayout.setVisibility(View.GONE);
        mCandidateLayoutAdjust.setVisibility(View.GONE);
       
    }
    
    /**
     * Shows the candidate area again; displayCandidates calls this whenever it runs in symbol
     * mode.
     */
    public void dismissSymbolLayout(){
        mIsSymbolMode = false;
        mSymbolLauncherLayout.setVisibility(View.GONE);
        mCandidateLayoutAdjust.setVisibility(View.VISIBLE);
    }

    public boolean isCandidateSymbolMode() {
        return mIsSymbolMode;
    }
    
    public boolean isSymbolLayoutVisible() {
        return mSymbolLauncherLayout.getVisibility() == View.VISIBLE;
    }
    
    public int getSymbolStufferHeight() {
        // Returns 0 while cloud translation is on. Otherwise, with the launcher area visible, it
        // returns the stuffer's height only when the stuffer is not visible; with the launcher
        // area not visible, it returns the launcher area's height.
        int ret = 0;
        if(!CloudTranslationManager.getInstance().enableCloudTranslation()) {
            if(mSymbolLauncherLayout.getVisibility() == View.VISIBLE) {
                if(null != mStufferView) {
                    int visible = mStufferView.getVisibility();
                    if(visible != View.VISIBLE) {
                        ret = mStufferView.getHeight();
                    }
                }
            }
            else {
                ret = mSymbolLauncherLayout.getHeight();
            }
        }
        
        return ret;
    }
    
    public void updateTheme(){
        // Reapplies the current theme to both grids. Each row is cast to
        // CandidateThemeBottomLineLinearLayout and each child to CandidateWordView, matching the
        // structure createNormalCandidateView builds.
        mViewCandidateList1st.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getCandidateWordBackground(getContext()));
        mListView.setDivider(new ColorDrawable(ThemeManager.getInstance().getCurTheme().getCandidateLineDivideLineColor(getContext())));
        mListView.setDividerHeight(1);
        mListView.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getCandidateWordBackground(getContext()));
        mCandyLayout.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getCandidateWordBackground(getContext()));
        int size = mViewCandidateList1st.getChildCount();
        for (int i = 0; i < size; i++) {
            CandidateThemeBottomLineLinearLayout line = (CandidateThemeBottomLineLinearLayout)mViewCandidateList1st.getChildAt(i);
            line.init();
            int childSize = line.getChildCount();
            for (int j = 0; j < childSize; j++) {
                CandidateWordView v = (CandidateWordView)line.getChildAt(j);
                v.updateTheme();
                v.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getCandidateWordItemBackground(getContext()));
            }
        }
        size = mHeadView.getChildCount();
        for (int i = 0; i < size; i++) {
            CandidateThemeBottomLineLinearLayout line = (CandidateThemeBottomLineLinearLayout)mHeadView.getChildAt(i);
            line.init();
            int childSize = line.getChildCount();
            for (int j = 0; j < childSize; j++) {
                CandidateWordView v = (CandidateWordView)line.getChildAt(j);
                v.updateTheme();
                v.setBackgroundDrawable(ThemeManager.getInstance().getCurTheme().getCandidateWordItemBackground(getContext()));
            }
        }
    }
    
    public void setItmePadding(int left, int top, int right, int bottom) {
        // Applies the same padding to the candidate container and the symbol head container,
        // skipping either one when it was not found at inflation.
        if(null != mCandidateLayoutAdjust) {
            mCandidateLayoutAdjust.setPadding(left, top, right, bottom);
        }
        if(null != mSymbolHeadLayoutAdjust) {
            mSymbolHeadLayoutAdjust.setPadding(left, top, right, bottom);
        }
    }
    
    public SymbolLauncher getSymbolLauncher(){
        return mSymbolLauncher;
    }
}
