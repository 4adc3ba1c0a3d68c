/*
 * Fetches a category id for a typed word on a background executor and saves it with the session id
 * that was sent in the request. The session id is the creation time in milliseconds, so the saved
 * pair belongs to a single request. The request is skipped, and nothing is saved, when internet
 * access is off, the ad switch is off or a category id was already obtained.
 */
package jp.obdanor.simeji.ad.ydn;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.talrabex.android.input.riyu.util.BaiduSimeji;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.lang.reflect.Field;

import jp.obdanor.simeji.util.ThreadManager;

public class YdnCidRequestTask extends AsyncTask<Void, Void, String> {

    private String mWord;
    private String mSid = "";
    private Context mContext;

    public YdnCidRequestTask(String word, Context context) {
        mWord = word;
        mContext = context;
        mSid = String.valueOf(System.currentTimeMillis());
    }

    public void startExecute() {
        // Older platforms lack executeOnExecutor, so the default executor field is swapped by
        // reflection before execute(); if that fails, the error is only printed and execute()
        // still runs.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            executeOnExecutor(ThreadManager.bgThreadExecutor);
        }else{
            try {
                Field mWorkFieldKey = AsyncTask.class.getDeclaredField("sExecutor");
                mWorkFieldKey.setAccessible(true);
                mWorkFieldKey.set(this, ThreadManager.bgThreadExecutor);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            execute();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String categoryId;
        if (BaiduSimeji.enableInternetAccess(mContext) && YdnAdFacade.getInstance().ydnSwitch(mContext)
                && !YdnAdFacade.getInstance().hadGotCategoryId(mContext)) {
            categoryId = YdnDataParser.requestCategoryId(mWord, mSid);
        } else {
            categoryId = null;
        }
        return categoryId;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result means the request was skipped or failed, so the previously stored pair is
        // left unchanged.
        if (mContext != null && result != null) {
            SimejiPreference.save(mContext, "key_ad_ydn_category_session_id", mSid);
            SimejiPreference.save(mContext, "key_ad_ydn_category_id", result);
        }
    }

}
