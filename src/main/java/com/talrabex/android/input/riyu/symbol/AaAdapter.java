/*
 * Lays out symbol words as rows of two cells, or three in landscape, for a ListView. getCount
 * turns the word count into a row count, and getView fills each cell of a row from the flat list
 * at index row times cells per row plus slot. When an add-stamp listener is given, the cell right
 * after the last word holds a single shared plus ImageView whose click calls that listener. Before
 * a recycled row is refilled, its Holder detaches that button and clears old listeners and tags.
 */
package com.talrabex.android.input.riyu.symbol;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;

import java.util.List;

public class AaAdapter extends BaseAdapter {
	private Context context;
	private List<SymbolWord> mWords;
	private LayoutInflater inflater;
	private View.OnClickListener mOnClickListener;
	/**
	 * Cells per row. It is fixed when the adapter is built, so a later orientation change does not
	 * alter it.
	 */
	private int itemCount = 2;

	private OnAddTextStampListener mShowTextStampListener;

	/**
	 * One button instance shared by all rows. It is moved into whichever row holds the cell after
	 * the last word.
	 */
	private ImageView mAsciiArtAddButton;

	public AaAdapter(Context context, List<SymbolWord> words, View.OnClickListener listener, OnAddTextStampListener showPngSymbolListener) {
		super();
		this.context = context;
		this.mWords = words;
		this.mOnClickListener = listener;
		this.inflater = LayoutInflater.from(this.context);
		itemCount = isLand() ? 3 : 2;
        mShowTextStampListener = showPngSymbolListener;
	}

	@Override
	public int getCount() {
		int x = 0;
		if (mWords != null) {
			if (mShowTextStampListener != null) {
				if(mWords.size() != 0)
					x = (mWords.size() + 1) / itemCount + ((mWords.size() + 1) % itemCount <= 0 ? 0 : 1);
			} else {
				// Rounds up: 5 words over 2 cells gives 2 plus 1 = 3 rows.
				x = mWords.size() / itemCount + (mWords.size() % itemCount <= 0 ? 0 : 1);
			}
		}
		return x;
	}

	@Override
	public Object getItem(int index) {
		return mWords.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.conpane_aa_items, null);
			holder = new Holder(view);
			view.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			// Strips the add button, listeners and tags from a recycled row so it cannot keep
			// another row's content.
			holder.reset();
			view = convertView;
		}
		for (int j = 0; j < itemCount; j++) {
			TextView text = null;
			// Maps row and slot to a word index; for example, row 2 slot 1 in portrait is index 5.
			int globalPosition = position * itemCount + j ;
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
				text.setTag(word);
				text.setOnClickListener(mOnClickListener);
			} else {
				// Only the first empty cell after the last word becomes the add button. Any other
				// empty cell stays INVISIBLE, so the remaining cells keep their width.
				if(mShowTextStampListener != null && globalPosition == mWords.size()){
					// 4 dp converted to pixels, used for the button's vertical padding and side
					// margins.
					int padingMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
							view.getResources().getDisplayMetrics());
					if (mAsciiArtAddButton == null) {
						mAsciiArtAddButton = new ImageView(context);
						mAsciiArtAddButton.setImageResource(R.drawable.symbol_content_empty_button_plus);
						mAsciiArtAddButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(mShowTextStampListener != null){
									mShowTextStampListener.onAddTextStamp();
								}
							}
						});
						mAsciiArtAddButton.setPadding(0,padingMargin,0,padingMargin);
						mAsciiArtAddButton.setScaleType(ImageView.ScaleType.CENTER);
					} else {
						// The shared button may still sit in another row. A view can have only one
						// parent, so it is removed before being added here.
						ViewParent vp = mAsciiArtAddButton.getParent();
						if (vp instanceof ViewGroup) {
							((ViewGroup) vp).removeView(mAsciiArtAddButton);
						}
					}
                    // Zero width with weight 1 gives the button the same share of the row as a
                    // text cell. It is inserted at slot j, and the text cell there is set GONE so
                    // the row does not gain a cell.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    params.rightMargin = padingMargin;
                    params.leftMargin = padingMargin;
					((LinearLayout)view).addView(mAsciiArtAddButton, j, params);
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
		Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息

		if(mConfiguration != null) {
			if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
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
		
		public void reset(){
			if(mAsciiArtAddButton != null){
				if(mView instanceof ViewGroup){
					((ViewGroup)mView).removeView(mAsciiArtAddButton);
				}
			}
			aa1.setOnClickListener(null);
			aa1.setTag(null);
			aa2.setOnClickListener(null);
			aa2.setTag(null);
			aa3.setOnClickListener(null);
			aa3.setTag(null);
		}
	}

	public interface OnAddTextStampListener {
		void onAddTextStamp();
	}

}
