/*
 * Shows a scrollable list of online stamp sets, each row with a title, an icon, up to four preview
 * images and a download button, under a swipeable banner strip loaded from a web service. The
 * fragment gets a StampDataManager when attached and builds the list adapter once the activity
 * exists. It receives list data and download events through the listener callbacks it registers in
 * onResume and removes in onPause. Clicking a download button hands that row's JSON to the
 * manager, which reports start, progress, success or failure by stamp id; each report is mapped to
 * a row, updating both the adapter's per-row percent array and the visible row, if one exists. A
 * row click opens an in-app URI for that stamp, and a banner click opens the banner's url.
 */
package jp.obdanor.simeji.stamp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;
import com.talrabex.android.input.riyu.util.UserLog;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Arrays;

import jp.obdanor.simeji.stamp.data.StampDataManager;
import jp.obdanor.simeji.stamp.data.StampImageHelper;
import jp.obdanor.simeji.util.HttpUtil;
import jp.obdanor.simeji.util.UserLogIntent;
import jp.obdanor.simeji.widget.AbstractHolderAdapter;
import jp.obdanor.simeji.widget.CirclePageIndicator;
import jp.obdanor.simeji.widget.DownloadButtonController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own list click listener and as the manager's data and download listener, so those
 * callbacks are how rows and progress reach the screen.
 */
public class StampListFragment extends Fragment implements AdapterView.OnItemClickListener, StampDataManager.StampDataListener, StampDataManager.StampDownloadListener {
    
    private ListView mListView;
    private StampListAdapter mAdapter;
    // banner view and adapter
    private ViewPager mHeaderViewPager;
    private HeaderPagerAdapter mHeaderPagerAdapter;
    private CirclePageIndicator mHeaderIndicator;
    /**
     * Kept so the banner request can be cancelled on pause or before a new request, and restarted
     * in onResume if it was cancelled.
     */
    private AsyncTask<Void,Void,JSONObject> mLoadTask;
    //service
    private StampDataManager mDataManager;
    
    public static Fragment obtainFragment() {
        return new StampListFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_stamp_list, container, false);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getInstance is paired with the static release call in onDetach.
        if (null == mDataManager) {
            mDataManager = StampDataManager.getInstance(activity);
        }
    }
    
    @Override
    public void onDetach() {
        // Clears the field after releasing, so the next onAttach fetches the manager again and the
        // download click listener ignores clicks in between.
        if (null != mDataManager) {
            StampDataManager.release();
            mDataManager = null;
        }
        super.onDetach();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain a ListView with the framework list id; the header is added here,
        // before onActivityCreated calls setAdapter, which older platform versions require.
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);
        View headerView = createHeaderView();
        mListView.addHeaderView(headerView);
    }
    
    private View createHeaderView() {
        // Inflated against the list for its layout params but not attached, since addHeaderView
        // attaches it; the banner request starts before the header is even returned.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_stamp_list, mListView,  false);
        mHeaderViewPager = (ViewPager) header.findViewById(R.id.stamp_manager_header_view_pager);
        mHeaderPagerAdapter = new HeaderPagerAdapter(getActivity());
        mHeaderViewPager.setAdapter(mHeaderPagerAdapter);
        mHeaderIndicator = (CirclePageIndicator)header.findViewById(R.id.cindicator);
        mHeaderIndicator.setViewPager(mHeaderViewPager);
        loadBannerData();
        return header;
    }
    
    private void loadBannerData() {
        // Keeps one banner request at a time: an unfinished earlier task is cancelled,
        // interrupting its thread, before a new one replaces it.
        if (null != mLoadTask && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLoadTask.cancel(true);
        }
        mLoadTask = new AsyncTask<Void,Void,JSONObject>() {
            private final String URL_DEBUG = "http://build.example:8990/smallapp/banner/android/getBannerList";
            private final String URL_RELEASE = "https://banner.example/smallapp/banner/android/getBannerList";
            private final String URL = URL_RELEASE;
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    // The query carries the app's version code, the platform SDK level and
                    // position=1; a null body counts as failure.
                    String content = HttpUtil.doHttpGet(URL + "?app_version=" + SimejiPreference.getVersionCode(App.instance) + "&system_version=" + Build.VERSION.SDK_INT + "&position=1");
                    if (null == content) {
                        return null;
                    }
                    JSONObject obj = new JSONObject(content);
                    // A missing or non-numeric errno becomes -1, so only an explicit errno of 0
                    // yields a result; every other case, including the caught exceptions below,
                    // returns null.
                    int errCode = obj.optInt("errno", -1);
                    if (errCode == 0) {
                        return obj;
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
            
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // Runs on the main thread and is skipped for a cancelled task; a null result or a
                // missing data array both end in setBannerData(null), which empties the pager.
                if (null != result) {
                    try {
                        JSONArray data = result.getJSONArray("data");
                        setBannerData(data);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                setBannerData(null);
            };
        };
        mLoadTask.execute(new Void[0]);
    }
    
    /**
     * Hook between the finished request and the pager adapter; the adapter ignores a call that
     * passes the array it already holds.
     */
    protected void setBannerData(JSONArray result) {
       mHeaderPagerAdapter.setData(result);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);
       // Needs mDataManager from onAttach and the list from onViewCreated, both set by now; the
       // adapter starts empty until onOnlineDataChanged supplies rows.
       mAdapter = new StampListAdapter(getActivity(), mDataManager, mDownloadListener);
       mListView.setAdapter(mAdapter);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Download events are not received while paused, because onPause removes the listeners, so
        // stored percents are reset to idle.
        mAdapter.clearPercent();
        // Only a banner request cancelled by onPause is started again; a finished one is not
        // repeated.
        if (null != mLoadTask && mLoadTask.isCancelled()) {
            loadBannerData();
        }
        // The adapter gets its rows only through onOnlineDataChanged, so this registration is what
        // fills the list.
        mDataManager.registerDataListener(this);
        mDataManager.registerStampDownloadListener(this);
    }
    
    @Override
    public void onPause() {
        // Cancels an unfinished banner request and removes both listeners added in onResume, in
        // reverse order.
        if (null != mLoadTask && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLoadTask.cancel(true);
        }
        mDataManager.unregisterStampDownloadListener(this);
        mDataManager.unregisterDataListener(this);
        super.onPause();
    }
    
    /**
     * Binds each online stamp JSON object to a row and keeps a parallel int array of download
     * percents, indexed like the data.
     */
    private static class StampListAdapter extends AbstractHolderAdapter<StampListAdapter.StampListViewHolder> {
        private static final int PREVIEW_COUNT = 4;
        private JSONArray mData;
        private Context mContext;
        private StampDataManager mManager;
        private View.OnClickListener downloadListener;
        /**
         * Per-row download state: -1 idle or finished, 0 just started, above 0 progress; only
         * setData assigns it, together with mData, so its length matches the data.
         */
        private int[] mPercents;
        
        public StampListAdapter(Context context, StampDataManager dataManager, View.OnClickListener downloadListener) {
            mContext = context;
            mManager = dataManager;
            this.downloadListener = downloadListener;
        }
        
        public void clearPercent() {
            if (null != mPercents) {
                Arrays.fill(mPercents, -1);
            }
        }

        /**
         * Compares by reference, so passing the same array again neither resets progress nor
         * redraws. Example: a new array of 5 items gives a percent array of 5 entries, all -1;
         * null gives an empty one and a count of 0.
         */
        public void setData(JSONArray data) {
            if (mData != data) {
                mData = data;
                mPercents = new int[null == mData ? 0 : mData.length()];
                Arrays.fill(mPercents, -1);
                notifyDataSetChanged();
            }
        }
        
        @Override
        public int getCount() {
            return null != mData ? mData.length() : 0;
        }

        @Override
        public JSONObject getItem(int position) {
            JSONObject data = null;
            try {
                // A non-object entry throws JSONException, caught here, and null is returned;
                // mData is non-null whenever getCount is above zero.
                data = mData.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the list click works from the position instead.
            return 0;
        }

        @Override
        protected StampListViewHolder createViewHolder(int position, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_stamp, parent, false);
            return new StampListViewHolder(view);
        }

        @Override
        protected void bindView(StampListViewHolder holder, int position) {
            try {
                JSONObject item = getItem(position);
                // optInt yields 0 when the id is missing.
                int stampId = item.optInt("id");
                boolean isDowned = mManager.isStampDownloaded(stampId);
                // A downloaded stamp hides the button but keeps its space (INVISIBLE) and shows
                // the done mark; otherwise the done mark leaves the layout (GONE), and the button
                // carries the item JSON as its tag for the shared download listener.
                if (isDowned) {
                    holder.download.setOnClickListener(null);
                    holder.download.setVisibility(View.INVISIBLE);
                    holder.downloaded.setVisibility(View.VISIBLE);
                } else {
                    holder.download.setOnClickListener(downloadListener);
                    holder.download.setTag(item);
                    holder.download.setVisibility(View.VISIBLE);
                    holder.downloaded.setVisibility(View.GONE);
                    // Restores the row's state after recycling: above 0 shows progress, exactly 0
                    // shows the just-started state, and -1 resets the button.
                    int percent = getPercentAtPosition(position);
                    if (percent > 0) {
                        holder.setDownloadProgress(percent);
                    } else if (percent == 0) {
                        holder.startDownload();
                    } else {
                        holder.clearProgress();
                    }
                }
                // getString and getInt throw on missing keys; the error is only logged, and the
                // rest of this row is left unbound.
                holder.title.setText(item.getString("title"));
                holder.subtitle.setText(item.getString("subtitle"));
                int total = item.getInt("stamp_count");
                // Example: stamp_count 2 loads stamps 1 and 2 into previews 0 and 1 and hides
                // previews 2 and 3; the helper's stamp positions start at 1.
                int previewCount = Math.min(total, PREVIEW_COUNT);
                StampImageHelper.loadStampIcon(mContext, mManager, item, holder.icon);
                for (int i = 0; i < PREVIEW_COUNT; i++) {
                    if (i < previewCount) {
                        StampImageHelper.loadStampAtPosition(mContext, mManager, item, i + 1, holder.previews[i]);
                        holder.previews[i].setVisibility(View.VISIBLE);
                    } else {
                        holder.previews[i].setVisibility(View.INVISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Holds the row views, found once per inflated layout; the four preview ids fill the array
         * in order, matching PREVIEW_COUNT.
         */
        public static class StampListViewHolder extends AbstractHolderAdapter.ViewHolder {
            public TextView title;
            public TextView subtitle;
            public ImageView icon;
            public ImageView[] previews;
            public Button download;
            public ImageView downloaded;
            public DownloadButtonController downloadController;

            public StampListViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.item_stamp_title);
                subtitle = (TextView) view.findViewById(R.id.item_stamp_subtitle);
                icon = (ImageView) view.findViewById(R.id.item_stamp_icon);
                previews = new ImageView[PREVIEW_COUNT];
                previews[0] = (ImageView) view.findViewById(R.id.item_stamp_preview_0);
                previews[1] = (ImageView) view.findViewById(R.id.item_stamp_preview_1);
                previews[2] = (ImageView) view.findViewById(R.id.item_stamp_preview_2);
                previews[3] = (ImageView) view.findViewById(R.id.item_stamp_preview_3);
                download = (Button) view.findViewById(R.id.item_stamp_download);
                downloadController = new DownloadButtonController(download);
                downloaded = (ImageView) view.findViewById(R.id.item_stamp_downloaded);
            }
            
            /**
             * Uses the controller's failure state to return the button to its idle look, after a
             * success as well as after a failure.
             */
            public void clearProgress() {
                downloadController.onDownloadFailed();
            }

            /**
             * Removing the click listener blocks a second request while one runs; bindView sets it
             * again for rows that are not downloaded.
             */
            public void setDownloadProgress(int percent) {
                downloadController.setDownloadPercent(percent);
                download.setOnClickListener(null);
            }

            public void startDownload() {
                downloadController.onStartDownload();
                download.setOnClickListener(null);
            }
        }

        /**
         * Linear scan from stamp id to row index: the first match wins, non-object entries are
         * skipped, and -1 means the stamp is not in the current list.
         */
        public int getPositionOfItem(int stampId) {
            if (null != mData) {
                int size = mData.length();
                for (int i = 0; i < size; i++) {
                    try {
                        JSONObject item = mData.getJSONObject(i);
                        int itemId = item.optInt("id", -1);
                        if (itemId == stampId) {
                            return i;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return -1;
        }

        /**
         * No bounds check, so the position must come from getPositionOfItem on the current data.
         */
        public void setPercentAtPosition(int position, int percent) {
            if (null != mPercents) {
                mPercents[position] = percent;
            }
        }

        public int getPercentAtPosition(int position) {
            return null != mPercents ? mPercents[position] : -1;
        }
    }
    
    /**
     * Banner pages: one full-size ImageView per JSON entry, showing the image at banner and
     * opening url on click.
     */
    public static class HeaderPagerAdapter extends PagerAdapter {
        
        private JSONArray mData;
        private Context mContext;
        /**
         * One listener shared by all pages reads the page's JSON from the view tag;
         * resolveActivity guards startActivity, so nothing happens when no app handles the url.
         */
        private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof JSONObject && null != mContext) {
                    JSONObject data = (JSONObject)tag;
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(data.optString("url")));
                    if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                        mContext.startActivity(intent);
                    }
                }
            }
        };
        
        public HeaderPagerAdapter(Context context) {
            mContext = context;
        }

        public void setData(JSONArray data) {
            if (mData != data) {
                mData = data;
                notifyDataSetChanged();
            }
        }
        
        @Override
        public int getCount() {
            return null != mData ? mData.length() : 0;
        }

        /**
         * instantiateItem returns the page view itself as the key object, so identity comparison
         * is enough.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView done in instantiateItem.
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is added before the data lookup, so a failed lookup still leaves an empty,
            // untagged page, which the click listener ignores.
            ImageView imageView = new ImageView(mContext);
            imageView.setOnClickListener(mOnClickListener);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            try {
                JSONObject data = mData.getJSONObject(position);
                imageView.setTag(data);
                // Picasso loads the image asynchronously into the view, using the application
                // context.
                Picasso.with(mContext.getApplicationContext()).load(data.optString("banner")).into(imageView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return imageView;
        }
    }

    /**
     * A new online array replaces the rows and resets every row's progress to idle.
     */
    @Override
    public void onOnlineDataChanged(JSONArray onlineData) {
        if (null != mAdapter) {
            mAdapter.setData(onlineData);
        }
    }

    /**
     * Custom stamps do not affect this list, so nothing is done.
     */
    @Override
    public void onCustomDataChanged(JSONArray customData) {
    }

    /**
     * Only redraws: bindView rereads isStampDownloaded, so newly downloaded rows switch to the
     * done mark.
     */
    @Override
    public void onDownloadDataChanged(JSONArray localData) {
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // List positions include the header. Example: with one header, arg2 3 maps to item 2, and
        // the header itself (arg2 0) gives -1 and is rejected below.
        int position = arg2 - mListView.getHeaderViewsCount();
        Context ctx = getActivity();
        if (ctx == null) {
            return;
        }
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        JSONObject item = mAdapter.getItem(arg2 - mListView.getHeaderViewsCount());
        // optInt turns a missing id into 0 in the URI.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("simeji://com.talrabex.android.input.riyu/stamp?id=" + item.optInt("id")));
        // Start an activity only if one can handle the intent
        if (intent.resolveActivity(ctx.getPackageManager()) != null) {
            startActivity(intent);
        }
    }
    
    /**
     * Shared by every row's download button, whose tag is the row JSON set in bindView; a null
     * manager after onDetach makes clicks do nothing. A usage log broadcast is sent before the
     * download is requested.
     */
    private final View.OnClickListener mDownloadListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof JSONObject && null != mDataManager) {
                UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_STAMP_GALLERY_DOWNLOAD);
                mDataManager.downloadOnlineStamp((JSONObject) tag);
            }
        }
        
    };

    /**
     * A repeated percent is skipped. A new one is stored even when no holder is returned, so
     * bindView restores the progress when the row appears.
     */
    @Override
    public void onDownloadUpdate(int stampId, int percent) {
        if (null != mAdapter) {
            int position = mAdapter.getPositionOfItem(stampId);
            if (position >= 0) {
                int lastPercent = mAdapter.getPercentAtPosition(position);
                if (lastPercent != percent) {
                    mAdapter.setPercentAtPosition(position, percent);
                    StampListAdapter.StampListViewHolder holder = mAdapter.getViewHolderAtPosition(position);
                    if (null != holder) {
                        holder.setDownloadProgress(percent);
                    }
                }
            }
        }
    }

    /**
     * Stores -1 and resets the shown button to idle.
     */
    @Override
    public void onDownloadFailed(int stampId) {
        if (null != mAdapter) {
            int position = mAdapter.getPositionOfItem(stampId);
            if (position >= 0) {
                mAdapter.setPercentAtPosition(position, -1);
                StampListAdapter.StampListViewHolder holder = mAdapter.getViewHolderAtPosition(position);
                if (null != holder) {
                    holder.clearProgress();
                }
            }
        }
    }

    /**
     * Also stores -1; the row switches to the done mark once a data change redraws it and
     * isStampDownloaded reports true.
     */
    @Override
    public void onDownloadSuccess(int stampId) {
        if (null != mAdapter) {
            int position = mAdapter.getPositionOfItem(stampId);
            if (position >= 0) {
                mAdapter.setPercentAtPosition(position, -1);
                StampListAdapter.StampListViewHolder holder = mAdapter.getViewHolderAtPosition(position);
                if (null != holder) {
                    holder.clearProgress();
                }
            }
        }
    }

    /**
     * Stores 0, the just-started state, and shows it on the row's holder if one is returned.
     */
    @Override
    public void onDownloadStart(int stampId) {
        if (null != mAdapter) {
            int position = mAdapter.getPositionOfItem(stampId);
            if (position >= 0) {
                mAdapter.setPercentAtPosition(position, 0);
                StampListAdapter.StampListViewHolder holder = mAdapter.getViewHolderAtPosition(position);
                if (null != holder) {
                    holder.startDownload();
                }
            }
        }
    }
}
