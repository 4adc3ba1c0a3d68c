/*
 * Shows one ad banner inside a host LinearLayout and reports what happens to it.
 * sendBannerAdsRequest starts an asynchronous lookup through BannerAdsParser. Its callback passes
 * the first result, or null, to updateBannerLayout. That method either hides the layout or, when
 * the result id differs from the one on screen, fills a reused banner view, animates it in and
 * logs an impression. Tapping the banner opens the store page of the shown package and logs a
 * click. Nothing appears until a layout is set with setBannerLayout and setBannerEnabled(true) is
 * called.
 */
package jp.obdanor.simeji.bannerads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.Logging;
import com.talrabex.android.input.riyu.util.UserLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.obdanor.simeji.logsession.GlobalValueUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class BannerManager {

    private static final String TAG = "BannerAds";
    private static final String TEST_URL = "http://10.252.28.30:8888/adsLog.php";
    private static final String RELEASE_URL = "http://rs.sync.example/rsLog.php";
    private static final String POST_URL = RELEASE_URL;

    private LinearLayout mBannerLayout;
    private View.OnClickListener mBannerClickListener;
    /**
     * Last result handed to updateBannerLayout, possibly null; the click listener reads it to
     * report which ad was tapped.
     */
    private BannerAdsResults mCurrentResults;

    /**
     * Package name of the shown banner, used to build the store link; it is cleared to empty when
     * the banner is hidden.
     */
    private String mBannerURI = "";
    /**
     * Id of the banner on screen; a new result with this same id is neither rebuilt nor logged
     * again, and clearing it forces the next result to be shown.
     */
    private String mPreviewBannerId = "";
    private BannerItems mBannerItems = null;
    private Context mContext;
    /**
     * Inflated once by createBannerView and reused for every later banner; mBannerItems and
     * mBannerAnimation are set in the same step.
     */
    private View mBannerView = null;
    private Animation mBannerAnimation = null;

    private boolean mBannerEnabled = false;

    private static class BannerItems {
        ImageView iconImageView;
        TextView titileTextView;
        TextView discriptionTextView;
        RatingBar ratingBar;
        TextView downloadTextView;
    }

    /**
     * Only the first entry of the parser's list is shown; an empty list becomes null, which hides
     * the banner.
     */
    private BannerAdsResults.ResultCallback mResultCallback = new BannerAdsResults.ResultCallback() {
        @Override
        public void onResult(ArrayList<BannerAdsResults> resultList) {
            BannerAdsResults results = null;
            if (resultList.size() > 0) {
                results = resultList.get(0);
            }
            updateBannerLayout(results);
        }

    };

    /**
     * Loads the installed package list, which every request passes to the parser. Also builds the
     * click listener that opens the store page and reports the tap with click value "2" and the
     * banner type.
     */
    public BannerManager(Context context, int type) {
        mContext = context;
        mType = type;
        if (paklist == null) {
            PackageManager pManager = mContext.getPackageManager();
            paklist = pManager.getInstalledPackages(0);
        }
        mBannerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGooglePlay();
                if (mCurrentResults != null) {
                    String id = mCurrentResults.mId;
                    String input = mCurrentResults.mInput;
                    String word = mCurrentResults.mWord;
                    String banner_h = String.valueOf(mType);
                    sendMsg(id, input, word, "2", banner_h);
                }
                UserLog.addCount(UserLog.INDEX_BANNER_ADS_CLICK_COUNT);
            }
        };

    }

    private List<PackageInfo> paklist = null;

    /**
     * The old layout is emptied and the shown id reset, so the next result is rebuilt in the new
     * layout even if its id has not changed.
     */
    public void setBannerLayout(LinearLayout bannerLayout) {
        if (mBannerLayout != null) {
            mBannerLayout.removeAllViews();
            mPreviewBannerId = "";
        }
        mBannerLayout = bannerLayout;
    }

    /**
     * Banner style: 2 selects the alternate item layout and any other value the default one; it is
     * also sent as the banner-h field.
     */
    private int mType = 1;

    /**
     * Returns at once; the answer arrives later through mResultCallback, which then updates the
     * layout.
     */
    public void sendBannerAdsRequest(String input, String word) {
        BannerAdsParser.accessCloudInputAsync(input, word, mResultCallback, paklist);
    }

    /**
     * Disabling hides the banner right away; enabling shows nothing until the next result arrives.
     */
    public void setBannerEnabled(boolean enabled) {
        mBannerEnabled = enabled;
        if (!mBannerEnabled) {
            updateBannerLayout(null);
        }
    }

    /**
     * Example: results with id A arrive twice, then null, then A again. The first shows and logs
     * an impression, the second changes nothing, null hides the layout and clears the id, and the
     * last A is shown and logged again.
     */
    private void updateBannerLayout(BannerAdsResults results) {
        mCurrentResults = results;
        if (mBannerLayout != null) {
            if (results == null || !mBannerEnabled) {
                mBannerLayout.setVisibility(View.GONE);
                mBannerURI = "";
                mPreviewBannerId = "";
            } else if (!results.mId.equals(mPreviewBannerId)) {
                mPreviewBannerId = results.mId;
                mBannerURI = results.mPackage;
                // createBannerView must run before startAnimation below, because the animation is
                // only loaded the first time the view is built.
                View bannerView = createBannerView(results);
                mBannerLayout.removeAllViews();
                mBannerLayout.addView(bannerView);
                mBannerLayout.setVisibility(View.VISIBLE);
                mBannerLayout.startAnimation(mBannerAnimation);

                UserLog.addCount(UserLog.INDEX_BANNER_ADS_SHOWING_COUNT);
                String id = results.mId;
                String input = results.mInput;
                String word = results.mWord;
                String banner_h = String.valueOf(mType);
                // Impression report uses click value "1"; the click listener sends "2".
                sendMsg(id, input, word, "1", banner_h);
            }
        }
    }

    /**
     * The same View object is returned every time, so it must be detached from its old parent
     * first; updateBannerLayout and setBannerLayout do this with removeAllViews.
     */
    private View createBannerView(BannerAdsResults results) {
        Bitmap bm = results.mBitmap;
        String title = results.mTitle;
        String desc = results.mDescription;
        float rating = Float.valueOf(results.mScore);
        String download = results.mDownload;
        if (mBannerView == null) {
            View itemView;
            if (mType == 2) {
                itemView = View.inflate(mContext, R.layout.candidate_banner_item2, null);
            } else {
                itemView = View.inflate(mContext, R.layout.candidate_banner_item, null);
            }
            mBannerItems = new BannerItems();
            mBannerItems.iconImageView = (ImageView) itemView
                    .findViewById(R.id.candidate_banner_item_icon);
            mBannerItems.titileTextView = (TextView) itemView
                    .findViewById(R.id.candidate_banner_item_title);
            mBannerItems.discriptionTextView = (TextView) itemView
                    .findViewById(R.id.candidate_banner_item_description);
            mBannerItems.ratingBar = (RatingBar) itemView
                    .findViewById(R.id.candidate_banner_item_rating);
            mBannerItems.downloadTextView = (TextView) itemView
                    .findViewById(R.id.candidate_banner_item_download);

            itemView.setOnClickListener(mBannerClickListener);

            mBannerAnimation = AnimationUtils.loadAnimation(mContext,
                    R.anim.content_bottom_to_top);

            mBannerView = itemView;
        }

        if (bm != null) {
            mBannerItems.iconImageView.setImageBitmap(bm);
        } else {
            mBannerItems.iconImageView.setImageResource(R.drawable.default_ads_icon);
        }
        mBannerItems.titileTextView.setText(title);

        // A null or empty description is replaced by a fixed recommendation text.
        if (desc != null && desc.length() > 0) {
            mBannerItems.discriptionTextView.setText(desc);
        } else {
            mBannerItems.discriptionTextView.setText("Simejiのおすすめ");
        }

        // setScore ignores scores whose whole part is not 1 to 5, so the previous banner's stars
        // stay as they were.
        mBannerItems.ratingBar.setScore(rating);

        mBannerItems.downloadTextView.setText(download);

        return mBannerView;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because mContext may not be an Activity.
     */
    private void startGooglePlay() {
        Uri uri = Uri.parse("market://details?id=" + mBannerURI);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Posts one event per call on a new background thread. The body is UTF-8 form fields,
     * including the user and app ids from GlobalValueUtils and the current time as text; success
     * is logged only for status 200.
     */
    private static void sendMsg(final String id, final String input, final String word,
            final String click, final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpPost httpRequest = new HttpPost(POST_URL);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                DefaultHttpClient httpClient = new DefaultHttpClient();
                try {
                    params.add(new BasicNameValuePair("id", id));
                    params.add(new BasicNameValuePair("input", input));
                    params.add(new BasicNameValuePair("word", word));
                    params.add(new BasicNameValuePair("click", click));
                    params.add(new BasicNameValuePair("uid", GlobalValueUtils.gUU));
                    params.add(new BasicNameValuePair("app", GlobalValueUtils.gApp));
                    params.add(new BasicNameValuePair("time", new Date().toString()));
                    params.add(new BasicNameValuePair("banner-h", type));

                    httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpResponse httpResponse = httpClient.execute(httpRequest);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        Logging.D(TAG, "send success");
                    }
                } catch (Exception e) {
                } finally {
                    // Shutting down the connection manager releases the client's connections
                    // whether the post succeeded or threw.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }).start();
    }
}
