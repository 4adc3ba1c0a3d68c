/*
 * Connects cloud dictionary requests to CloudServicesDataParser. Both the fetch and the status
 * update give the parser the same callback object. That callback forwards list results and
 * per-item results to whichever CloudDataListening was set most recently. If none is set when a
 * result arrives, the result is dropped.
 */
package jp.obdanor.simeji.cloudservices;

import com.talrabex.android.input.riyu.util.Logging;

import java.util.LinkedList;

public class CloudServicesManager implements CloudServicesListener {

    private static final String TAG = "CloudServicesManager";

    /**
     * Read only when a parser result comes back, not when a request is made, so replacing it sends
     * the results of requests already in flight to the new listener.
     */
    private CloudDataListening mDataListening;

    private CloudServicesDataParser.CloudDataListener mCloudDataListener = new CloudServicesDataParser.CloudDataListener() {
        @Override
        public void onResult(String sBduss, String loginType, LinkedList<CloudDataListItem> datas) {
            if (mDataListening != null) {
                mDataListening.onRefreshList(sBduss, loginType, datas);
            }
        }

        @Override
        public void onUpdateCloudItemResult(String sBduss, String loginType, boolean success, CloudDataListItem data) {
            if (mDataListening != null) {
                mDataListening.onUpdateCloudItem(sBduss, loginType, success, data);
            }
        }
    };

    /**
     * Both run hooks only write the key to the debug log; they change no state.
     */
    @Override
    public void onPreRun(String key) {
        Logging.D(TAG, "onPreRunc" + key);
    }

    @Override
    public void onPostRun(String key, Object result) {
        Logging.D(TAG, "onPostRun " + key);
    }

    @Override
    public void getCloudServicesData(String sBduss, String loginType) {
        CloudServicesDataParser.getCloudDataAsync(sBduss, loginType, mCloudDataListener);
    }

    @Override
    public void updateCloudDataStatus(CloudDataListItem data, String sBduss, String loginType) {
        CloudServicesDataParser.updateCloudItemStatus(data, sBduss, loginType, mCloudDataListener);
    }

    @Override
    public void setDataListening(CloudDataListening dataListening) {
        mDataListening = dataListening;
    }

    @Override
    public void release() {

    }
}
