/*
 * Each call starts a new thread, builds a GET URL from a base, the session and the common query
 * (device, app version, SDK level and an optional login type), and runs it. The envelope's data is
 * read through NetRequests, and the result is posted to the listener on the main looper. The
 * listener is called once per request, on success and failure alike, with the session and login
 * type the request was made with. Calls are not ordered against each other, so replies may arrive
 * in any order.
 */
package jp.obdanor.simeji.cloudservices;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.talrabex.android.input.riyu.App;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedList;

import jp.obdanor.simeji.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the cloud dictionary list and changes a dictionary's status on the cloud services server,
 * each on its own thread; results reach the listener on the main thread. Replies have the
 * envelope {"errno", "errmsg", "data"} (see NetRequests).
 */
public class CloudServicesDataParser {

    public interface CloudDataListener {
        void onResult(String sBduss, String loginType, LinkedList<CloudDataListItem> datas);

        void onUpdateCloudItemResult(String sBduss, String loginType, boolean success, CloudDataListItem data);
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Without a session the public list (passport/dictlist) is read, otherwise the user's
     * (passport/user, action "dictlist"); data {"list": [{"id", "name", "desc", "example",
     * "count", "status"}]}. A failed request gives an empty list.
     */
    public static void getCloudDataAsync(final String sBduss, final String loginType, final CloudDataListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Because the list is cleared on any error, a reply that breaks at, say, the third
                // entry delivers neither of the first two.
                final LinkedList<CloudDataListItem> list = new LinkedList<CloudDataListItem>();
                try {
                    String url = sBduss == null
                            ? CloudServicesUrlUtils.NOLOGIN_DICT_LIST_DOMAIN + common(loginType)
                            : CloudServicesUrlUtils.CLOUD_USER + "action=dictlist&bduss="
                                    + URLEncoder.encode(sBduss, "UTF-8") + "&" + common(loginType);
                    JSONObject data = NetRequests.getData(HttpUtil.doHttpGet(url));
                    // A reply with no data, or data without a list array, gives an empty list
                    // rather than an error.
                    JSONArray arr = data == null ? null : data.optJSONArray("list");
                    for (int i = 0; arr != null && i < arr.length(); i++) {
                        JSONObject o = arr.getJSONObject(i);
                        CloudDataListItem item = new CloudDataListItem();
                        item.id = o.optString("id");
                        item.name = o.optString("name");
                        item.desc = o.optString("desc");
                        item.example = o.optString("example");
                        item.count = o.optInt("count");
                        item.status = o.optInt("status");
                        list.add(item);
                    }
                } catch (IOException e) {
                    list.clear();
                } catch (JSONException e) {
                    list.clear();
                }
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(sBduss, loginType, list);
                    }
                });
            }
        }).start();
    }

    /**
     * Asks passport/user (action "dictstatus") to set the item's status; success is errno 0.
     */
    public static void updateCloudItemStatus(final CloudDataListItem data, final String sBduss,
            final String loginType, final CloudDataListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // The status sent is the item's current status field, so the caller sets the
                    // wanted value on the item before calling; the same item object goes back to
                    // the listener.
                    String url = CloudServicesUrlUtils.CLOUD_USER + "action=dictstatus&id="
                            + URLEncoder.encode(data.id, "UTF-8") + "&status=" + data.status
                            + "&bduss=" + URLEncoder.encode(String.valueOf(sBduss), "UTF-8")
                            + "&" + common(loginType);
                    // Any non-null data counts as success; its content is not read.
                    ok = NetRequests.getData(HttpUtil.doHttpGet(url)) != null;
                } catch (IOException e) {
                    ok = false;
                } catch (JSONException e) {
                    ok = false;
                }
                final boolean success = ok;
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUpdateCloudItemResult(sBduss, loginType, success, data);
                    }
                });
            }
        }).start();
    }

    /**
     * For a null loginType this gives "device=android&app_version=" plus the encoded version and
     * "&system_version=" plus the SDK level; otherwise "&type=" and the encoded type are appended.
     */
    private static String common(String loginType) throws IOException {
        String s = "device=android&app_version=" + URLEncoder.encode(App.sVersionName, "UTF-8")
                + "&system_version=" + Build.VERSION.SDK_INT;
        if (loginType != null) {
            s += "&type=" + URLEncoder.encode(loginType, "UTF-8");
        }
        return s;
    }
}
