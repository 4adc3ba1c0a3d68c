/*
 * Runs one ranking network call off the main thread and hands the result to a RankingDataListener
 * on the main thread. mDataType picks both the RankingDataFacade call in doInBackground and how
 * onPostExecute reads the result. A null result always means failure; for the kaomoji and checkout
 * types, an Integer version of -1 also means failure. Only those two types read the source
 * collection given to the constructor, and for kaomoji that collection, not the result, is what
 * reaches the listener.
 */
package jp.obdanor.simeji.ranking;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.LinkedList;

public class RankingAsyncTask extends AsyncTask<String, Integer,Object> {

    /**
     * Source collection for the dictionary and checkout types; null for the others.
     */
    private Object lists;

    private int mDataType;

    private RankingDataListener mCallback;

    /**
     * @params lists,  The source data
     */
    public RankingAsyncTask (Object lists, int dataType, RankingDataListener listener) {
        this.lists = lists;
        mDataType = dataType;
        mCallback = listener;
    }

    @Override
    protected Object doInBackground(String... params) {
        Object retVal = null;
        if (params != null) {
            // Only the first parameter is used, as the URL.
            String url = params[0];
            switch (mDataType) {
                case RankingConstants.TYPE_HOT_NEWS_DATA:
                    retVal = RankingDataFacade.getHotNewsRankingData(url);
                    break;
                case RankingConstants.TYPE_DIC_KAOMIJI_DATA:
                    // The ternary gives an Integer: the version from the facade, or -1 when lists
                    // is not an ArrayList, which onPostExecute treats as failure.
                    retVal = (lists != null && lists instanceof ArrayList) ? RankingDataFacade
                            .getVersionAndParseData((ArrayList) lists, url) : -1;
                    break;
                // Nothing is fetched, so retVal stays null and onPostExecute takes the failure
                // path.
                case RankingConstants.TYPE_DIC_EMOJI_DATA:

                    break;
                case RankingConstants.TYPE_CHECKOUT_DATA:
                    retVal = (lists != null && lists instanceof LinkedList) ? RankingDataFacade
                            .getVersionAndCheckRanking((LinkedList) lists) : -1;
                    break;
                case RankingConstants.TYPE_MARK:
                    retVal = RankingDataFacade.sendMarkData(url);
                    break;
                case RankingConstants.TYPE_REPORT_DATA:
                    // The facade's return value is discarded, so report tasks always finish with
                    // null. With the null listener that report calls pass, nothing further
                    // happens.
                    RankingDataFacade.sendReport(url);
                    break;
                default:
                    break;
            }
        }
        return retVal;
    }

    /**
     * @param result Integer, The data version, -1 is error
     */

    @Override
    protected void onPostExecute(Object result) {
        // Null covers a failed fetch as well as the emoji and report types, which never set a
        // value.
        if (result == null) {
            if (mCallback != null) {
                mCallback.loadDataFail();
            }
        } else {
            switch (mDataType) {
                case RankingConstants.TYPE_HOT_NEWS_DATA :
                    // The hot news result is passed through as is, with -1 as its version.
                    mCallback.loadDataComplete(result, -1);
                    break;
                case RankingConstants.TYPE_DIC_KAOMIJI_DATA:
                    // Unboxes the version; on success the listener receives the lists collection
                    // along with it.
                    if ((Integer) result != -1) {
                        if (mCallback != null) {
                            mCallback.loadDataComplete(lists, (Integer) result);
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.loadDataFail();
                        }
                    }
                    break;
                case RankingConstants.TYPE_DIC_EMOJI_DATA:
                    break;
                case RankingConstants.TYPE_CHECKOUT_DATA:
                    // A -1 checkout result is dropped without notifying the listener.
                    if ((Integer) result != -1) {
                        if (mCallback != null) {
                            mCallback.checkDataComplete();
                        }
                    }
                    break;
                case RankingConstants.TYPE_MARK:
                    if ((Boolean) result) {

                    }
                    break;
                default:
                    break;
            }
        }

    }

}
