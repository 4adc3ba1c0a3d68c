/*
 * Wizard page that shows an ad when one can be fetched. init inflates the layout and, if a network
 * is connected, starts GetAdTask in the background. On the main thread, a returned ad is shown in
 * the first ad screen through InstructionAdController, and the outcome is stored in the static
 * gNeedToShowAdPage. Detaching from the window drops the activity reference and cancels a task
 * still running.
 */
package jp.obdanor.simeji.install;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.instruction.ad.InstructionAd;
import jp.obdanor.simeji.instruction.ad.InstructionAdController;

public class PageAd extends Page {
    /**
     * Static, so it holds the outcome of the latest fetch across instances; when offline no task
     * runs and it keeps whatever an earlier fetch left.
     */
    public static boolean gNeedToShowAdPage = false;
    // no initializer: it would run after Page's constructor has started the task in init()
    private GetAdTask mFetchAdTask;
    private InstructionAdController mAdController;
    private OnClickListener mClick;
    private Activity mActivity;
    private View mView;

    public PageAd(Context context, IPage iPage) {
        super(context, iPage);
    }

    /**
     * The view is built on the application context, while the activity is kept separately for
     * building the ad and the click listener for its buttons.
     */
    public PageAd(IPage iPage,OnClickListener click,Activity activity) {
        super(activity.getApplicationContext(), iPage);
        this.mClick = click;
        this.mActivity = activity;
    }

    @Override
    void init() {
        mView = LayoutInflater.from(this.getContext()).inflate(R.layout.instruction_ad_page_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        this.addView(mView, params);

        if (isConnected(getContext())) {
            mFetchAdTask = new GetAdTask();
            mFetchAdTask.execute("1");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mActivity=null;
        cancelFetchAdTask();
    }
    private void cancelFetchAdTask(){
        // A finished task is left alone; cancel(true) on a running one means onPostExecute is not
        // called, so a detached page is not filled in.
        if (null != mFetchAdTask && mFetchAdTask.getStatus() != GetAdTask.Status.FINISHED) {
            mFetchAdTask.cancel(true);
        }
    }
    private boolean isConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public class GetAdTask extends AsyncTask<String, Void, InstructionAd.AdObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected InstructionAd.AdObject doInBackground(String... params) {
            // With no arguments the task yields null, which onPostExecute treats as no ad and
            // records as false.
            if (params.length == 0) {
                return null;
            }
            return InstructionAd.fetchAd(params[0]);
        }

        @Override
        protected void onPostExecute(InstructionAd.AdObject adObject) {
            super.onPostExecute(adObject);
            if (adObject != null) {
                if (mView != null) {
                    ViewGroup adScreen1 = (ViewGroup) mView.findViewById(R.id.install_ad_screen_1);
                    adScreen1.setVisibility(VISIBLE);
                    // mClick is the host's listener, which handles the ad close and ad skin
                    // buttons the controller wires up.
                    mAdController = new InstructionAdController(adScreen1, mClick);
                    mAdController.buildWithAdObject(mActivity, adObject);
                    mAdController.buildCloseButton();
                }
                gNeedToShowAdPage = true;
            }else{
                gNeedToShowAdPage=false;
            }
        }
    }

}
