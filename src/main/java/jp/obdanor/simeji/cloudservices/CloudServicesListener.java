package jp.obdanor.simeji.cloudservices;

import java.util.LinkedList;

import jp.obdanor.simeji.util.SimejiRunnable;

/**
 * Requests the cloud dictionary list and status changes; results go to the CloudDataListening
 * that is set.
 */
public interface CloudServicesListener extends SimejiRunnable.Listener {

    void getCloudServicesData(String sBduss, String loginType);

    void updateCloudDataStatus(CloudDataListItem data, String sBduss, String loginType);

    void setDataListening(CloudDataListening dataListening);

    void release();

    interface CloudDataListening {
        void onRefreshList(String sBduss, String loginType, LinkedList<CloudDataListItem> datas);

        void onFailDownload();

        void onUpdateCloudItem(String sBduss, String loginType, boolean success, CloudDataListItem data);
    }
}
