package jp.obdanor.simeji.cloudservices;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.talrabex.android.input.riyu.App;
import com.baidu.passport.ISession;
import com.baidu.passport.SessionManager;
import com.baidu.passport.entity.User;
import com.baidu.passport.entity.VipInfo;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.obdanor.simeji.billing.util.Purchase;
import jp.obdanor.simeji.cloudservices.billing.GPSubsBilling;
import jp.obdanor.simeji.util.HttpUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests of the cloud services screen to the cloud services server. Replies have the passport
 * server's envelope: {"errno": 0 on success, "errmsg": text, "data": object}.
 */
public class NetRequests {

    /**
     * Text of the login button, and whether it offers a free trial.
     */
    public static class LoginTextData {
        public String text;
        public boolean isFree;
    }

    /**
     * GET passport/logintext; data {"text": button text, "is_free": 1 for a free trial}. Null when
     * the request or the reply fails.
     */
    public static LoginTextData getLoginString() {
        try {
            String url = CloudServicesUrlUtils.CLOUD_PASSPORT + "logintext?device=android&app_version="
                    + URLEncoder.encode(App.sVersionName, "UTF-8");
            JSONObject data = getData(HttpUtil.doHttpGet(url));
            if (data == null) {
                return null;
            }
            LoginTextData result = new LoginTextData();
            result.text = data.optString("text");
            result.isFree = data.optInt("is_free") == 1;
            return result;
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * POSTs a store purchase (its JSON and signature) for the logged-in user to passport/user with
     * action "purchase"; rebuy is 0 after a purchase and 1 when an earlier one is reported again.
     * The reply's data is the user's new VIP state, which is stored with the user; the saved
     * purchase is then dropped. True when the server took the purchase.
     */
    public static Boolean sendConsumePurchase(Context context, Purchase purchase, int rebuy)
            throws IOException, JSONException {
        ISession session = SessionManager.getSession(context);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("device", "android"));
        params.add(new BasicNameValuePair("app_version", App.sVersionName));
        params.add(new BasicNameValuePair("system_version", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("action", "purchase"));
        params.add(new BasicNameValuePair("bduss", session.getSessionId()));
        params.add(new BasicNameValuePair("purchase_data", purchase.getOriginalJson()));
        params.add(new BasicNameValuePair("signature", purchase.getSignature()));
        params.add(new BasicNameValuePair("rebuy", String.valueOf(rebuy)));
        JSONObject data = getData(HttpUtil.doHttpPost(CloudServicesUrlUtils.CLOUD_USER, params));
        if (data == null) {
            return false;
        }
        User user = session.getUserInfo();
        if (user != null) {
            user.vip = JSON.parseObject(data.toString(), VipInfo.class);
            session.updateUserInfo(user);
        }
        GPSubsBilling.getInstance().clearTempPurchaseDetails(context, purchase);
        return true;
    }

    /**
     * The data object of a successful reply; null for no reply or a nonzero errno.
     */
    static JSONObject getData(String reply) throws JSONException {
        if (reply == null) {
            return null;
        }
        JSONObject root = new JSONObject(reply);
        if (root.optInt("errno", -1) != 0) {
            return null;
        }
        JSONObject data = root.optJSONObject("data");
        return data != null ? data : new JSONObject();
    }
}
