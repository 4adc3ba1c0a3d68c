/*
 * Shows a full-screen ad wall page that opens with a progress view and animates its progress bar
 * until the activity is destroyed. onCreate wires the back button and the refresh button, then
 * calls loadAd, which shows the progress view and starts a loop between updateThread and
 * updateBarHandler. In that loop the runnable sends the next progress value as a message, and the
 * handler applies it and re-posts the runnable 25 ms later. getBannerView and getItemView inflate
 * views from a NativeAd, start its image download, log clicks for indexes 0 to 4 and register the
 * view with the ad.
 */
package jp.obdanor.simeji.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.UserLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.Random;

import jp.obdanor.simeji.image.ImageAsyncTask;
import jp.obdanor.simeji.newsetting.SettingTopView;
import jp.obdanor.simeji.util.DensityUtil;
import jp.obdanor.simeji.util.NetUtil;
import jp.obdanor.simeji.util.UserLogIntent;

public class FbWallActivity extends Activity {
    private LinearLayout mContainer;
    private View mProgressView;
    private ProgressBar mProgressBar;
    private View mNetErrorView;
    private Button mRefreshBtn;
    /**
     * Used only to pick the star rating shown in getItemView.
     */
    private Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fb_wall_main);
        this.initTopView();
        this.mContainer =  (LinearLayout) this.findViewById(R.id.container);
        this.mProgressView = this.findViewById(R.id.progressview);
        this.mProgressBar = (ProgressBar) this.mProgressView.findViewById(R.id.progressBar);
        this.mNetErrorView = this.findViewById(R.id.network_error_vs);
        this.mRefreshBtn = (Button) this.findViewById(R.id.refresh);
        // The refresh button restarts loading only when NetUtil reports a network; otherwise the
        // tap has no effect.
        this.mRefreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetUtil.isAvailable()) {
                    FbWallActivity.this.loadAd();
                }
            }

        });
        // Density constants are set before the first loadAd, so views built after this point can
        // use them.
        DensityUtil.initDensityConstants(this);
        this.loadAd();
    }

    /**
     * Switches the screen to its loading state, with the progress view visible and the error view
     * and ad container hidden, then starts the progress animation and logs a load event. Each call
     * posts another updateThread run, and the chain it starts keeps running until onDestroy.
     */
    private void loadAd() {
        this.mProgressView.setVisibility(View.VISIBLE);
        this.mNetErrorView.setVisibility(View.GONE);
        this.mContainer.setVisibility(View.GONE);
        // The bar shows 10 at first, but the first message soon replaces it with the runnable's
        // current counter, which is not reset between calls.
        this.mProgressBar.setProgress(10);
        this.updateBarHandler.postDelayed(this.updateThread, 25);
        UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_AD_FB_WALL_LOAD);
    }

    private void initTopView() {
        SettingTopView top = (SettingTopView) findViewById(R.id.top);
        View btn = top.findViewById(R.id.setting_title_left);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FbWallActivity.this.onBackPressed();
            }
            
        });
    }
    
    /**
     * The exit event is logged after the default back handling, so both the top-bar button and the
     * system back key log it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UserLogIntent.sendUserLogItentByBroadcast(App.instance, UserLog.INDEX_AD_FB_WALL_EXIT);
    }

    @Override
    protected void onDestroy() {
        // Removing every pending callback and message stops the self-reposting progress loop, so
        // the handler no longer touches the views once the activity is destroyed.
        this.updateBarHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    /**
     * Bound to the thread that creates the activity, so setProgress runs on the UI thread. Each
     * message it handles schedules the next updateThread run, and that is what keeps the animation
     * going.
     */
    private Handler updateBarHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            FbWallActivity.this.mProgressBar.setProgress(msg.arg1);
            FbWallActivity.this.updateBarHandler.postDelayed(FbWallActivity.this.updateThread, 25);
            super.handleMessage(msg);
        }

    };

    /**
     * The counter i lives in the runnable and keeps its value across calls. Each run sends the
     * current value and then adds 2.
     */
    Runnable updateThread = new Runnable() {

        int i = 0;

        @Override
        public void run() {
            Message msg = FbWallActivity.this.updateBarHandler.obtainMessage();
            msg.arg1 = this.i;
            this.i += 2;
            // Caps the counter below 90. For example, after 88 is sent i becomes 90 and drops back
            // to 88, so every later message carries 88 and the bar holds there.
            if (this.i == 90) {
                this.i -= 2;
            }
            FbWallActivity.this.updateBarHandler.sendMessage(msg);
        }
    };
    
    /**
     * Builds one banner row with the ad title, call-to-action text and cover image. The image
     * loads asynchronously through ImageAsyncTask.
     */
    private View getBannerView(Context context, final NativeAd nativeAd, final int index) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.fb_wall_ad_banner,
                null);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(nativeAd.getAdTitle());
        TextView desc = (TextView) convertView.findViewById(R.id.action);
        desc.setText(nativeAd.getAdCallToAction());
        ImageView logo = (ImageView) convertView.findViewById(R.id.image);
        new ImageAsyncTask(nativeAd.getAdCoverImage().getUrl(), logo).startExecute();
        nativeAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad arg0, AdError arg1) {
            }

            @Override
            public void onAdLoaded(Ad arg0) {
            }

            @Override
            public void onAdClicked(Ad arg0) {
                // Clicks on positions 0 to 4 are logged as event codes 930 to 934 (index 2 gives
                // 932); other positions are not logged.
                if (index >= 0 && index < 5) {
                    UserLogIntent.sendUserLogItentByBroadcast(App.instance, 930 + index);
                }
            }
        });
        // The whole inflated banner is registered, so a tap anywhere on it counts as an ad
        // interaction.
        nativeAd.registerViewForInteraction(convertView);
        return convertView;
    }

    /**
     * Builds a list-style row with the title, social context, call-to-action text and icon. Click
     * logging uses the same 930 + index rule as the banner.
     */
    private View getItemView(Context context, final NativeAd nativeAd, final int index) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.fb_wall_ad_item,
                null);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(nativeAd.getAdTitle());
        TextView songname = (TextView) convertView.findViewById(R.id.desc);
        songname.setText(nativeAd.getAdSocialContext());
        TextView artist = (TextView) convertView.findViewById(R.id.action);
        artist.setText(nativeAd.getAdCallToAction());
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        new ImageAsyncTask(nativeAd.getAdIcon().getUrl(), icon).startExecute();
        RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.rating);
        // nextFloat is in [0, 1), so the displayed rating falls in [4.0, 5.0), for example 0.37
        // gives 4.37.
        float ranti = (float) (this.random.nextFloat() + 4.0);
        ratingBar.setRating(ranti);
        nativeAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad arg0, AdError arg1) {
            }

            @Override
            public void onAdLoaded(Ad arg0) {
            }

            @Override
            public void onAdClicked(Ad arg0) {
                if (index >= 0 && index < 5) {
                    UserLogIntent.sendUserLogItentByBroadcast(App.instance, 930 + index);
                }
            }
        });
        // Unlike the banner, only the call-to-action view is registered, so taps elsewhere on the
        // row are not ad clicks.
        nativeAd.registerViewForInteraction(convertView.findViewById(R.id.action));
        return convertView;
    }

}
