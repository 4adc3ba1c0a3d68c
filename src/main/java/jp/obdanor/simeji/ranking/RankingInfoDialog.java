/*
 * Shows the ranking information layout in a dialog, styled with setting_dialog by default, which
 * its button closes.
 */
package jp.obdanor.simeji.ranking;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talrabex.android.input.riyu.R;

public class RankingInfoDialog extends Dialog {

	public RankingInfoDialog(Context context) {
		this(context, R.style.setting_dialog);
	}

	public RankingInfoDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	/**
	 * Dismisses only when the click came from the info button and the dialog still has a context.
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Context contetxt = getContext();
			if (contetxt == null) {
				return;
			}
			if (v.getId() == R.id.mina_info_button) {
				dismiss();
			}
		}
	};

	private void init() {

		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so full-size layout params are supplied when the view is
		// added as content.
		View view = mInflater.inflate(R.layout.ranking_sys_info, null);
		Button infoBtn = (Button) view.findViewById(R.id.mina_info_button);
		infoBtn.setOnClickListener(mClick);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		this.addContentView(view, param);
	}

}
