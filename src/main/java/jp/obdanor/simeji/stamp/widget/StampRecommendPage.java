/*
 * Shows a recommended stamp pack as a page with an icon, title, subtitle and download button, and
 * tracks that pack's download. obtainView builds the view from the JSON item and creates the
 * DownloadButtonController. A click registers the page as a download listener on the
 * StampDataManager and starts the download, and release removes the listener again. Start,
 * progress, success and failure callbacks are matched against the item's "id" and forwarded to the
 * controller, so they have no effect before obtainView has run. Theme colors are set when the view
 * is built and reapplied to the cached view on a theme change.
 */
package jp.obdanor.simeji.stamp.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.symbol.AbstractCachePage;
import com.talrabex.android.input.riyu.util.UserLog;

import jp.obdanor.simeji.stamp.data.StampDataManager;
import jp.obdanor.simeji.stamp.data.StampImageHelper;
import jp.obdanor.simeji.theme.ITheme;
import jp.obdanor.simeji.theme.ThemeManager;
import jp.obdanor.simeji.widget.DownloadButtonController;

import org.json.JSONObject;

public class StampRecommendPage extends AbstractCachePage implements View.OnClickListener, StampDataManager.StampDownloadListener {

    /**
     * Created in obtainView and null until then, which is why every download callback checks it.
     */
    private DownloadButtonController mController;
    /**
     * The recommended item: read for "title", "subtitle" and "id", and handed whole to the manager
     * to download.
     */
    private JSONObject mData;
    private StampDataManager mManager;
    private Context mContext;

    public StampRecommendPage(Context context, StampDataManager manager, JSONObject item) {
        super();
        mContext = context;
        mData = item;
        mManager = manager;
    }

    @Override
    public View obtainView(Context context, View.OnClickListener click) {
        if (context == null) {
            return null;
        }
        View view = View.inflate(context, R.layout.stamp_page_download, null);
        ImageView icon = (ImageView) view.findViewById(R.id.stamp_page_icon);
        StampImageHelper.loadStampIcon(context, mManager, mData, icon);

        TextView title = (TextView) view.findViewById(R.id.stamp_page_title);
        title.setText(mData.optString("title"));

        TextView subTitle = (TextView) view.findViewById(R.id.stamp_page_subtitle);
        subTitle.setText(mData.optString("subtitle"));

        Button download = (Button) view.findViewById(R.id.stamp_page_download);
        mController = new DownloadButtonController(download);
        download.setOnClickListener(this);
        // The item travels with the button as its tag, but onClick reads mData rather than the
        // tag.
        download.setTag(mData);

        // Colors come from the theme current when the view is inflated; later changes arrive
        // through onThemeUpdate.
        ITheme theme = ThemeManager.getInstance().getCurTheme();
        view.setBackgroundColor(theme.getEmojiBackgroundColor(mContext));
        title.setTextColor(theme.getStampRecommendTitleColor(mContext));
        subTitle.setTextColor(theme.getStampRecommendSubtitleColor(mContext));

        return view;
    }

    @Override
    protected void updateView(View view) {
        super.updateView(view);
        // Each refresh of the cached view calls the controller's failure handler, putting the
        // button back into the state that handler sets.
        mController.onDownloadFailed();
    }

    @Override
    public void onThemeUpdate(ITheme theme) {
        // Only the cached view is recolored; if none exists yet, the new theme is picked up by the
        // next obtainView.
        View view = getRefView();
        if(view != null) {
            view.setBackgroundColor(theme.getEmojiBackgroundColor(mContext));

            TextView title = (TextView) view.findViewById(R.id.stamp_page_title);
            title.setTextColor(theme.getStampRecommendTitleColor(mContext));

            TextView subTitle = (TextView) view.findViewById(R.id.stamp_page_subtitle);
            subTitle.setTextColor(theme.getStampRecommendSubtitleColor(mContext));

        }
    }

    @Override
    public boolean isEmpty() {
        // A recommendation page always has its item to show.
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
    }

    @Override
    public void release() {
        // Pairs with the registration in onClick so the manager stops calling back into this page.
        mManager.unregisterStampDownloadListener(StampRecommendPage.this);
    }

    @Override
    public void onClick(View v) {
        UserLog.addCount(UserLog.INDEX_STAMP_CLICK_DOWNLOAD);
        // Registration happens only here, so a page whose button was never pressed gets no
        // download callbacks.
        mManager.registerStampDownloadListener(StampRecommendPage.this);
        mManager.downloadOnlineStamp(mData);
    }

    @Override
    public void onDownloadUpdate(int id, int percent) {
        // optInt returns 0 when "id" is missing, so such an item matches only callbacks for id 0;
        // an item with id 42 ignores updates for id 17.
        if(mData == null || mData.optInt("id") != id) {
            return;
        }
        if(mController != null) {
            mController.setDownloadPercent(percent);
        }
    }

    @Override
    public void onDownloadFailed(int id) {
        if(mData == null || mData.optInt("id") != id) {
            return;
        }
        if(mController != null) {
            mController.onDownloadFailed();
        }
    }

    @Override
    public void onDownloadSuccess(int id) {
        if(mData == null || mData.optInt("id") != id) {
            return;
        }
        if(mController != null) {
            mController.onDownloadSuccess();
        }
    }

    @Override
    public void onDownloadStart(int id) {
        if(mData == null || mData.optInt("id") != id) {
            return;
        }
        if(mController != null) {
            mController.onStartDownload();
        }
    }
}
