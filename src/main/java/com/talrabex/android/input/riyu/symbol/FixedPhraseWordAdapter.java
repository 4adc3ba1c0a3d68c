/*
 * Lays out fixed phrase words as rows of two cells, or three in landscape, for a ListView.
 * getCount derives the row count from the word count, adding one cell when a Callback is given.
 * getView maps each row and slot to a word index, sets the text at 12 sp and attaches the page's
 * click listener. The cell just after the last word holds one shared plus ImageView that calls
 * Callback.onButtonClicked. Recycled rows pass through Holder.reset, which strips that button and
 * clears text, listeners and tags before the row is refilled.
 */
package com.talrabex.android.input.riyu.symbol;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

import java.util.List;

public class FixedPhraseWordAdapter extends BaseAdapter {
	private Context mContext;
	private List<SymbolWord> mWords;
	/**
	 * Cells per row, 2 or 3, fixed at construction from the current orientation.
	 */
	private int itemCount;
	private View.OnClickListener mOnClickListener;
	/**
	 * A single instance, created on first need and moved between rows.
	 */
	private ImageView mFixedPhraseAddButton;

	private Callback mCallback;

	public FixedPhraseWordAdapter(Context context, List<SymbolWord> words, View.OnClickListener listener, Callback callback){
		mContext = context;
		mWords = words;
		itemCount = isLand() ? 3 : 2;
		mOnClickListener = listener;
		mCallback = callback;
	}

	@Override
	public int getCount() {
        int x=0;
	    // With a callback, one cell is reserved for the add button. For example, 3 phrases in
	    // landscape give (3+1)/3 = 1 plus 1 = 2 rows, with the button alone in row 1 slot 0. An
	    // empty list gives 0 rows, so the page's empty view shows.
	    if(mCallback != null) {
	        if(mWords.size() != 0)
		        x = (mWords.size() + 1) / itemCount + ((mWords.size() + 1) % itemCount <= 0 ? 0 : 1);
        } else {
        	// Without a callback, the count just rounds up: 7 phrases over 3 cells give 2 plus 1 =
        	// 3 rows.
        	x = mWords.size() / itemCount + (mWords.size() % itemCount <= 0 ? 0 : 1);
		}
	    return x;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position. Words are read from mWords inside getView and reach the
		// click listener through each cell's tag.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        View view;
        if (convertView == null) {
            view = View.inflate(mContext, R.layout.conpane_aa_items, null);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            holder.reset();
            view = convertView;
        }
        for (int j = 0; j < itemCount; j++) {
            TextView text = null;
            // For example, row 1 slot 2 in landscape is index 5.
            int globalPosition = position * itemCount + j;
            switch (j) {
                case 0:
                    text = holder.aa1;
                    break;

                case 1:
                    text = holder.aa2;
                    break;

                case 2:
                    text = holder.aa3;
                    break;
                default:
                    text = holder.aa1;
                    break;
            }
            if (globalPosition < mWords.size()) {
                SymbolWord word = mWords.get(globalPosition);
                text.setVisibility(View.VISIBLE);
                text.setText(word.candidate);
                // setTextSize with a plain float uses scaled pixels.
                text.setTextSize(12);
                text.setTag(word);
                // The page's listener reads the SymbolWord back from the tag set just above.
                text.setOnClickListener(mOnClickListener);
            } else {
            	// Only the first empty cell becomes the add button. Other empty cells stay
            	// INVISIBLE so the remaining cells keep their width.
            	if(mCallback != null && globalPosition == mWords.size()) {
                    int padingMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                            view.getResources().getDisplayMetrics());
                    if (mFixedPhraseAddButton == null) {
                        mFixedPhraseAddButton = new ImageView(mContext);
                        mFixedPhraseAddButton.setImageResource(R.drawable.symbol_content_empty_button_plus1);
                        mFixedPhraseAddButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCallback != null) {
                                    mCallback.onButtonClicked();
                                }
                            }
                        });
                        mFixedPhraseAddButton.setPadding(0, padingMargin, 0, padingMargin);
                        mFixedPhraseAddButton.setScaleType(ImageView.ScaleType.CENTER);
                    } else {
                        // The shared button is detached from the row that last held it, because a
                        // view can have only one parent.
                        ViewParent vp = mFixedPhraseAddButton.getParent();
                        if (vp instanceof ViewGroup) {
                            ((ViewGroup) vp).removeView(mFixedPhraseAddButton);
                        }
                    }
                    // Weight 1 with zero width gives the button the same share as a text cell. It
                    // is inserted at slot j, and that slot's text is set GONE so the row does not
                    // gain a cell.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    params.rightMargin = padingMargin;
                    params.leftMargin = padingMargin;
                    ((LinearLayout) view).addView(mFixedPhraseAddButton, j, params);
                    text.setVisibility(View.GONE);
                } else {
                    text.setVisibility(View.INVISIBLE);
                }
            }
        }

        return view;
	}

	/**
	 * 判断是否处于横屏
	 */
	private boolean isLand(){
		Configuration configuration = mContext.getResources().getConfiguration(); //获取设置的配置信息

		if(configuration != null) {
			if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				return true;
			}
		}
		return false;
	}

	private class Holder {
		public TextView aa1;
		public TextView aa2;
		public TextView aa3;

		private View mView;
		public Holder(View view) {
			mView = view;
			aa1 = (TextView) view.findViewById(R.id.aa_item1);
			aa2 = (TextView) view.findViewById(R.id.aa_item2);
			aa3 = (TextView) view.findViewById(R.id.aa_item3);
		}

		/**
		 * Runs on every recycled row before the fill loop, so a row that earlier held the button
		 * or other phrases starts blank.
		 */
		public void reset(){
			if(mFixedPhraseAddButton != null){
				if(mView instanceof ViewGroup){
					((ViewGroup)mView).removeView(mFixedPhraseAddButton);
				}
			}
			aa1.setOnClickListener(null);
			aa1.setText(null);
			aa1.setTag(null);
			aa2.setOnClickListener(null);
			aa2.setText(null);
			aa2.setTag(null);
			aa3.setOnClickListener(null);
			aa3.setText(null);
			aa3.setTag(null);
		}
	}
	public interface Callback{
		void onButtonClicked();
	}
}
