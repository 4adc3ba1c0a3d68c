/*
 * Full-screen popup that shows popin items in a grid backed by PopinAdapter. Tapping the root view
 * outside the cells dismisses it. PopinFacade still holds the dismissed instance and shows it
 * again on the next entry click, because it only checks isShowing.
 */
package jp.obdanor.simeji.ad.popin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.talrabex.android.input.riyu.R;

import java.util.List;

public class PopinPopupWindow extends PopupWindow {

	private View mPopinView;
	private GridView mGridView;
	private PopinAdapter mPopinAdapter;

	public PopinPopupWindow(Context context,List<PopinData> list) {
		super(context);
		mPopinView = LayoutInflater.from(context).inflate(R.layout.popin_grid_layout, null);
		mGridView = (GridView) mPopinView.findViewById(R.id.gridview);
        mPopinAdapter = new PopinAdapter(context,list);
        mGridView.setAdapter(mPopinAdapter);
		setBackgroundDrawable(null);
		setContentView(mPopinView);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		
		// The root fills the window, so taps that no grid cell consumes reach this listener.
		mPopinView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}


}
