/*
 * Builds a side panel of three stacked image buttons for a keyboard shifted to one side: enlarge,
 * move to the opposite side, and shrink. setOpenWnnSimeji must be called before onShow, which
 * reads the align mode and sizes from the KbdSizeAdjustUtils singleton and rebuilds the buttons.
 * Each click changes the keyboard through KbdSizeAdjustUtils, refreshes it, then calls onShow
 * again so the middle button always points away from the current side.
 */
package jp.obdanor.simeji.kdb.adjust;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.co.cymera.openwnn.OpenWnn;

public class AlignAdjustLayout extends LinearLayout{

	/**
	 * Set by setOpenWnnSimeji; onShow and every click dereference it, so it must be set first.
	 */
	private OpenWnn mWnn;
	private LinearLayout mLineraLayout;
	private ImageButton mButtonAlignPlus;
	private ImageButton mButtonAlignLeftOrRight;
	private ImageButton mButtonAlignMinus;
	private LinearLayout.LayoutParams mButtonWrapperLayoutParams;
	private LinearLayout.LayoutParams mButtonLayoutParams;
	/**
	 * The tag text differs from the constant's name; onClick compares tags by value, so the four
	 * tag strings only need to be distinct.
	 */
	private static final String BUTTON_TAG_ALIGN_PLUS = "BUTTON_TAG_ALIGN_CENTER";
	private static final String BUTTON_TAG_ALIGN_LEFT = "BUTTON_TAG_ALIGN_LEFT";
	private static final String BUTTON_TAG_ALIGN_RIGHT = "BUTTON_TAG_ALIGN_RIGHT";
	private static final String BUTTON_TAG_ALIGN_MINUS = "BUTTON_TAG_ALIGN_MINUS";

	public void setOpenWnnSimeji(OpenWnn pOpenWnn){
		mWnn = pOpenWnn;
	}

	public AlignAdjustLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The column that holds the button wrappers; addButtons later replaces its layout params
        // with the aligned layout width.
        mLineraLayout = new LinearLayout(context);
        mLineraLayout.setGravity(Gravity.RIGHT);

        mLineraLayout.setOrientation(LinearLayout.VERTICAL);
        mLineraLayout.setWeightSum(1);
        mLineraLayout.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        mLineraLayout.setBackgroundColor(0xffe1e1e1);
        addView(mLineraLayout);

        // Placeholder only: addButtons replaces it with fixed pixel sizes before any wrapper uses
        // it.
        mButtonWrapperLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mButtonWrapperLayoutParams.weight = 0.5f;

        mButtonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

	/**
	 * The buttons are rebuilt on every call, then the middle button gets the image and tag for the
	 * opposite side, so a keyboard aligned right offers a move to the left.
	 */
	public void onShow() {
		int alignMode = KbdSizeAdjustUtils.getInstance().getKbdAlignMode();
		addButtons(mWnn.getApplicationContext());
		if(alignMode == KbdSizeAdjustUtils.ALIGN_RIGHT){
			initLayoutOnRight(mWnn.getApplicationContext());
			mLineraLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		}else if(alignMode == KbdSizeAdjustUtils.ALIGN_LEFT){
			initLayoutOnLeft(mWnn.getApplicationContext());
			mLineraLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		}

	}

	public void onHide() {
		return ;
	}

	private ImageButton.OnClickListener mButtonOnClickListener = new ImageButton.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on the tag set in addButtons or initLayoutOn*; any tag other than plus,
			// left and minus falls through to the move-right branch.
			String tag = (String) v.getTag();
			if(tag.equals(BUTTON_TAG_ALIGN_PLUS)) {
				UserLog.addCount(336);
				KbdSizeAdjustUtils.scaleUpAlignedKbd(mWnn);
				KbdSizeAdjustUtils.refreshKbd(mWnn);
				KbdSizeAdjustUtils.refreshSlideMenu(mWnn);
			}else if(tag.equals(BUTTON_TAG_ALIGN_LEFT)) {
				UserLog.addCount(334);
				// The column's gravity is set to the new side at once, though the following onShow
				// resets it to centered once the new align mode is read.
				mLineraLayout.setGravity(Gravity.LEFT);
				KbdSizeAdjustUtils.alignLeft(mWnn,false);
				KbdSizeAdjustUtils.refreshKbd(mWnn);
			}else if(tag.equals(BUTTON_TAG_ALIGN_MINUS)) {
				UserLog.addCount(337);
				KbdSizeAdjustUtils.scaleDownAlignedKbd(mWnn);
				KbdSizeAdjustUtils.refreshKbd(mWnn);
				KbdSizeAdjustUtils.refreshSlideMenu(mWnn);
			}else {
				UserLog.addCount(335);
				mLineraLayout.setGravity(Gravity.RIGHT);
				KbdSizeAdjustUtils.alignRight(mWnn,false);
				KbdSizeAdjustUtils.refreshKbd(mWnn);
			}
			// Rebuilds the panel so its sizes and the middle button's direction match the keyboard
			// state just changed.
			AlignAdjustLayout.this.onShow();

		}
	};

	private void addButtons(Context context) {
		int totalHeight  = KbdSizeAdjustUtils.getInstance(mWnn.getApplicationContext()).getKbdTotalHeight();
		// Each wrapper is half the aligned layout width and a third of the total keyboard height,
		// so the three wrappers stack to the full height; with a total of 900 px each gets 300 px.
		mButtonWrapperLayoutParams = new LayoutParams(KbdSizeAdjustUtils.getInstance().getAlignKbdLayoutWidth() /2, totalHeight / 3);
		// Clearing first stops repeated onShow calls from stacking extra button sets.
		mLineraLayout.removeAllViews();
		mLineraLayout.setLayoutParams(new LayoutParams(KbdSizeAdjustUtils.getInstance().getAlignKbdLayoutWidth(), LayoutParams.MATCH_PARENT));
		int[] paddings = KbdSizeAdjustUtils.getInstance().getAlignKbdLayoutPadding();
		// The array is read in setPadding order: left, top, right, bottom.
		setPadding(paddings[0],paddings[1],paddings[2],paddings[3]);

		// button - plus
		LinearLayout l = new LinearLayout(context);
		l.setLayoutParams(mButtonWrapperLayoutParams);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.CENTER);
		mLineraLayout.addView(l);

		mButtonAlignPlus = new ImageButton(context);
		mButtonAlignPlus.setLayoutParams(mButtonLayoutParams);
		mButtonAlignPlus.setBackgroundColor(0x00000000);
		mButtonAlignPlus.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mButtonAlignPlus.setImageResource(R.drawable.conpane_align_full_span_selector);
		mButtonAlignPlus.setTag(new String(BUTTON_TAG_ALIGN_PLUS));
		mButtonAlignPlus.setOnClickListener(mButtonOnClickListener);
		l.addView(mButtonAlignPlus);

		// button - align
		l = new LinearLayout(context);
		l.setLayoutParams(mButtonWrapperLayoutParams);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.CENTER);
		mLineraLayout.addView(l);

		// Gets no image or tag here; initLayoutOnRight or initLayoutOnLeft assigns them according
		// to the align mode.
		mButtonAlignLeftOrRight = new ImageButton(context);
		mButtonAlignLeftOrRight.setBackgroundColor(0x00000000);
		mButtonAlignLeftOrRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mButtonAlignLeftOrRight.setOnClickListener(mButtonOnClickListener);
		mButtonAlignLeftOrRight.setLayoutParams(mButtonLayoutParams);
		l.addView(mButtonAlignLeftOrRight);

        // button - minus
		l = new LinearLayout(context);
		l.setLayoutParams(mButtonWrapperLayoutParams);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.CENTER);
		mLineraLayout.addView(l);

		mButtonAlignMinus = new ImageButton(context);
		mButtonAlignMinus.setTag(new String(BUTTON_TAG_ALIGN_MINUS));
		mButtonAlignMinus.setBackgroundColor(0x00000000);
		mButtonAlignMinus.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mButtonAlignMinus.setImageResource(R.drawable.conpane_align_minus_selector);
		mButtonAlignMinus.setOnClickListener(mButtonOnClickListener);
		mButtonAlignMinus.setLayoutParams(mButtonLayoutParams);
		l.addView(mButtonAlignMinus);
	}

	/**
	 * Called when the keyboard is aligned right, so the middle button is set up to move it left.
	 */
	private void initLayoutOnRight(Context context) {
		mButtonAlignLeftOrRight.setImageResource(R.drawable.conpane_align_left_selector);
		mButtonAlignLeftOrRight.setTag(new String(BUTTON_TAG_ALIGN_LEFT));
	}

	/**
	 * Called when the keyboard is aligned left, so the middle button is set up to move it right.
	 */
	private void initLayoutOnLeft(Context context) {
		mButtonAlignLeftOrRight.setImageResource(R.drawable.conpane_align_right_selector);
		mButtonAlignLeftOrRight.setTag(new String(BUTTON_TAG_ALIGN_RIGHT));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draws a color with zero alpha over the default drawing.
		canvas.drawARGB(0, 0, 0, 0);
	}
}
