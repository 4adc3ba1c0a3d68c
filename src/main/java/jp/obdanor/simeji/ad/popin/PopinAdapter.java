/*
 * Feeds popin items into a grid, where each cell shows the item's icon and carries one reusable
 * click listener kept in its ViewHolder. Every bind updates that listener with the item's URL and
 * log id, so a recycled cell opens the item it currently shows. A click opens PopinWebviewActivity
 * with the item URL and the list-page URL, counts the id, and resets the PopinFacade singleton,
 * which dismisses any open popup and returns its status to 0.
 */
package jp.obdanor.simeji.ad.popin;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.List;

import jp.obdanor.simeji.image.ImageManager;

public class PopinAdapter extends BaseAdapter {

	private Context mContext;
	private List<PopinData> mList;

	public PopinAdapter(Context context, List<PopinData> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A fresh cell gets its holder and listener once; recycled cells reuse both through the
		// view tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.popin_item_view, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.img);
			holder.listener = new OnPopinClickListener();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Logging.D("liyan","position="+position+"           parent="+parent.getChildCount());
		if(position>=0){
			PopinData data = mList.get(position);
			holder.imageView
					.setImageDrawable(ImageManager.getDrawable(data.icon, -1, -1,
							true, String.valueOf(data.icon.hashCode()), null));
			holder.listener.setUrl(data.url);
			// Positions 0 to 7 map to ids 941 to 948, e.g. position 3 gives 944; later positions
			// get -1, which onClick does not count because it only logs ids above 0.
			int id=-1;
			if(position<8){
				id=941+position;
			}
			holder.listener.setId(id);
			convertView.setOnClickListener(holder.listener);
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView imageView;
		OnPopinClickListener listener;
	}

	public class OnPopinClickListener implements View.OnClickListener {
		private String mUrl;
		private int mId;

		/**
		 * Starts at -1, so a listener that was never given an id logs nothing.
		 */
		public OnPopinClickListener(){
			mId=-1;
		}
		@Override
		public void onClick(View v) {
			/*
			 * 点击事件中，在应用内网页中打开
			 */
			if (mUrl != null) {
				// Runs only when a URL was set; with a null URL the click does nothing, not even
				// the reset.
				Intent intent = new Intent(mContext
						.getApplicationContext(), PopinWebviewActivity.class);
				// The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
				// required to start the screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("bundle_key_url", mUrl);
				intent.putExtra(
						"bundle_key_jump",
						PopinDataParser
								.appendUrl(PopinDataParser.URL_POPIN_LIST));
				mContext.getApplicationContext().startActivity(intent);
				if(mId>0){
					UserLog.addCount(mId);
				}
				PopinFacade.getInstance().reset();
			}
		}

		public void setUrl(String url) {
			mUrl = url;
		}
		
		public void setId(int id){
			mId=id;
		}
	}
}
