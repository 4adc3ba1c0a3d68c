package jp.obdanor.simeji.ad.ydn;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrabex.android.input.riyu.App;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import jp.obdanor.simeji.ad.AdFilterHelper;
import jp.obdanor.simeji.newsetting.PreferenceUtil;

/**
 * Text ads for search fields: the word the user picks gets a category id from the ad server
 * (YdnCidRequestTask); the next candidate display asks for an ad of that category
 * (YdnDataRequestTask) and shows it above the candidates. Without an ad nothing is shown.
 */
public class YdnAdFacade {

    private static final YdnAdFacade sInstance = new YdnAdFacade();

    private boolean mIsSearch;
    private boolean mIsPortrait;
    private boolean mIsControlPanelOn;
    private boolean mCloudDialogShow;
    private YdnDataRequestTask mDataTask;
    private PopupWindow mAdWindow;

    private YdnAdFacade() {
    }

    public static YdnAdFacade getInstance() {
        return sInstance;
    }

    /** The server's switch for these ads (heartbeat type ydn_ads). */
    public boolean ydnSwitch(Context context) {
        return SimejiPreference.getBooleanPreference(context, PreferenceUtil.KEY_SERVER_AD_YDN, false);
    }

    public void resetYdnSwitch(Context context, boolean on) {
        SimejiPreference.save(context, PreferenceUtil.KEY_SERVER_AD_YDN, on);
        if (!on) {
            cancelYdn();
        }
    }

    public boolean hadGotCategoryId(Context context) {
        return !TextUtils.isEmpty(getYdnCategoryId(context));
    }

    public String getYdnCategoryId(Context context) {
        return SimejiPreference.getPreference(context, SimejiPreference.KEY_AD_YDN_CATEGORY_ID, "");
    }

    public String getYdnSessionId(Context context) {
        return SimejiPreference.getPreference(context, SimejiPreference.KEY_AD_YDN_CATEGORY_SESSION_ID, "");
    }

    /**
     * A new input field: its kind decides whether ads may be asked for, and the category of the
     * previous field is dropped.
     */
    public void initMode(boolean isSearch, String packageName, boolean isPortrait, boolean isControlPanelOn) {
        mIsSearch = isSearch;
        mIsPortrait = isPortrait;
        mIsControlPanelOn = isControlPanelOn;
        if (isSearch) {
            Context context = App.instance;
            if (context != null) {
                SimejiPreference.save(context, SimejiPreference.KEY_AD_YDN_CATEGORY_ID, "");
                SimejiPreference.save(context, SimejiPreference.KEY_AD_YDN_CATEGORY_SESSION_ID, "");
            }
        }
    }

    private boolean canShow() {
        return AdFilterHelper.getInstance().canShow() && mIsSearch && mIsPortrait && !mCloudDialogShow;
    }

    /** Asks for the category of a word picked in a search field. */
    public void requestCategoryId(Context context, String word) {
        if (canShow() && ydnSwitch(context) && !TextUtils.isEmpty(word)) {
            new YdnCidRequestTask(word, context).startExecute();
        }
    }

    /** Asks for an ad of the category found, to show above anchor. */
    public void requestData(final Context context, final View anchor) {
        if (!canShow() || !mIsControlPanelOn || anchor == null || !ydnSwitch(context)
                || !hadGotCategoryId(context)) {
            return;
        }
        cancelYdn();
        mDataTask = new YdnDataRequestTask(context, new YdnDataRequestTask.AsyncTaskListener() {
            @Override
            public void onPostExecute(YdnAdData data) {
                mDataTask = null;
                if (data != null && data.errno == 0 && !TextUtils.isEmpty(data.title) && canShow()
                        && anchor.getWindowToken() != null) {
                    show(context, anchor, data);
                }
            }
        });
        mDataTask.startExecute();
    }

    private void show(final Context context, View anchor, final YdnAdData data) {
        TextView text = new TextView(context);
        text.setBackgroundColor(Color.WHITE);
        text.setTextColor(Color.BLACK);
        text.setText(TextUtils.isEmpty(data.description) ? data.title : data.title + "\n" + data.description);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(data.url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                cancelYdn();
            }
        });
        mAdWindow = new PopupWindow(text, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        mAdWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    public void cancelYdn() {
        if (mDataTask != null) {
            mDataTask.cancel(true);
            mDataTask = null;
        }
        if (mAdWindow != null) {
            mAdWindow.dismiss();
            mAdWindow = null;
        }
    }

    public boolean isShowing() {
        return mAdWindow != null && mAdWindow.isShowing();
    }

    /** While the cloud-input dialog shows, no ad is asked for. */
    public void setCloudDialogShow(boolean show) {
        mCloudDialogShow = show;
    }
}
