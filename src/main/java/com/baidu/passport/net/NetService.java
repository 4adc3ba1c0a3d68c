/*
 * Static gateway to the passport server. init must run first: it reads the server home (required)
 * and port (default 80) from manifest meta-data, records the app and OS versions, and builds the
 * shared NetClient with a parser that turns each {errno, errmsg, data} reply into a
 * status-plus-data array string, treating errno 0 as success. The request methods that have bodies
 * post form parameters to relative paths from URLs, each carrying the same device, app_version,
 * type and system_version fields. The header helpers and request methods all use that client, so
 * calling them before init throws NullPointerException.
 */
package com.baidu.passport.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import co.zhiliao.anynet.NetBean;
import co.zhiliao.anynet.NetClient;
import co.zhiliao.anynet.NetHandler;
import co.zhiliao.anynet.NetParser;
import co.zhiliao.anynet.NetResult;
import co.zhiliao.anynet.async.http.RequestParams;

import com.baidu.passport.entity.Login;
import com.baidu.passport.entity.Token;
import com.baidu.passport.entity.User;
import com.baidu.passport.entity.VipInfo;

import java.security.MessageDigest;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NetService implements URLs {
    protected final static String TAG = "NET_SERVICE";
    /**
     * Assigned only by init and shared by every request and header method.
     */
    private static NetClient netClient;
    /**
     * Filled by init and sent as "app_version"; it is 0 when the package lookup fails.
     */
    private static int appVersion;
    private static String osVersion;

    /**
     * True only when there is an active network that is both available and connected; with no
     * active network getActiveNetworkInfo returns null and the result is false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
    }

    /**
     * Throws IllegalArgumentException if the package cannot be found or "com.baidu.passport.home"
     * is absent; on success it replaces any client built by an earlier call.
     */
    public static void init(Context context) {
        String home = null;
        int port = 80;
        appVersion = getVersionCode(context);
        osVersion = Build.VERSION.RELEASE;

        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(
                    "can not get the meta data from manifest.xml");
        }

        if (appInfo != null) {
            home = appInfo.metaData.getString("com.baidu.passport.home");
            // getInt keeps the 80 set above when the port key is missing.
            port = Integer.valueOf(appInfo.metaData
                    .getInt("com.baidu.passport.port", port));
        }

        // The home is required because every request path in URLs is relative to it.
        if (home == null) {
            throw new IllegalArgumentException(
                    "can not find the meta data \"com.baidu.passport.home\" from manifest.xml");
        }
        netClient = new NetClient.Builder(context)
                .setHome(home)
                .setPersistentCookieStore(true)
                .setPort(port)
                .addNetParser(new NetParser() {
                    @Override
                    public void onDispatchResult(NetHandler netHandler, NetResult result, Object bean,
                                                 Header[] headers, String responseString) {
                        super.onDispatchResult(netHandler, result, bean, headers, responseString);

                    }

                    @Override
                    public boolean isSuccess(NetResult result) {
                        return result.getCode() == 0;
                    }

                    @Override
                    public String onParseJson(NetHandler netHandler, String responseContent) {
                        // Every "[]" in the text becomes null, including any inside strings, so an
                        // empty data array is handled like a missing object.
                        responseContent = responseContent.replaceAll("\\[\\]", "null");
                        String result = null;
                        try {
                            JSONObject object = new JSONObject(responseContent);
                            if (object != null) {
                                int code = object.getInt("errno");
                                String detail = object.getString("errmsg");
                                Object data = object.get("data");
                                JSONObject dataObject = null;
                                // After the replacement above, an empty array arrives here as JSON
                                // null, whose toString is "null", so it skips the object lookup.
                                if (data != null && !"null".equals(data.toString()) ) {
                                    try {
                                        dataObject = object.getJSONObject("data");
                                    } catch (Exception e) {
                                        //data内部可能存在其他的String类型数据
                                    }
                                }
                                // Example: {"errno":0,"errmsg":"ok","data":{"a":1}} gives
                                // [{code:0, detail :"ok"},{"a":1}], and "data":[] gives [{code:0,
                                // detail :"ok"}, null].
                                if (dataObject != null) {
                                    result = "[{code:" + code + ", detail" + " :"
                                            + JSONObject.quote(detail) + "}," + dataObject.toString() + "]";
                                } else {
                                    result = "[{code:" + code + ", detail" + " :"
                                            + JSONObject.quote(detail) + "}, " + "null" + "]";
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure is only printed; the method then returns null.
                            e.printStackTrace();
                        }
                        return result;
                    }
                })
                .Build();
    }

    /**
     * Returns 0 when the package info cannot be read, so callers never see an exception from this
     * lookup.
     */
    private static int getVersionCode(Context context) {
        int version = 0;
        PackageInfo pi;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Delegates to the shared client and needs init to have run.
     */
    public static void setHeader(String name, String value) {
        netClient.addHeader(name, value);
    }

    public static void removeHeader(String name) {
        netClient.removeHeader(name);
    }

    public static void applyLoginToken(String userName, int connectorId,
                                       String accessToken, NetHandler<Token> netHandler) {
    }

    public static void login(String username, int connectorId, String token,
                             NetHandler<Login> netHandler) {

    }

    public static void applyLogoutToken(String username, int connectorId,
                                        String sessionId, NetHandler<Token> netHandler) {
    }

    /**
     * Posts action "logout" with the session token to the LOGOUT path; the reply is parsed through
     * the parser set up in init and delivered to netHandler.
     */
    public static void logout(String type, String bduss, NetHandler<NetBean> netHandler) {
        RequestParams params = new RequestParams();
        params.put("device", "android");
        params.put("app_version", String.valueOf(appVersion));
        params.put("type", type);
        params.put("system_version", osVersion);
        params.put("action", "logout");
        params.put("bduss", bduss);
        netClient.post(NetService.LOGOUT, params, netHandler);
    }

    /**
     * Posts action "vip" to REFRESH_USER_INFO, which holds the same path as USER, so the action
     * value is what separates this request; the data part of the reply is handed on for VipInfo.
     */
    public static void refreshUserInfo(String type, String bduss, NetHandler<VipInfo> netHandler
    ) {
        RequestParams params = new RequestParams();
        params.put("device", "android");
        params.put("app_version", String.valueOf(appVersion));
        params.put("type", type);
        params.put("system_version", osVersion);
        params.put("action", "vip");
        params.put("bduss", bduss);
        netClient.post(NetService.REFRESH_USER_INFO, params, netHandler);
    }


    public static void applyUserToken(String username, int connectorId,
                                      String sessionId, NetHandler<Token> netHandler) {
    }

    public static void getUserStatus(String username, int connectorId,
                                     String token, NetHandler<User> netHandler) {
    }

    /**
     * Binds an external account: sends the external id as "osid", the token together with its
     * salted digest, and the user's name and portrait, with a Login as the expected reply.
     */
    public static void sectbind(String username, String user_portrait, String type,
                                String id, String token, NetHandler<Login> netHandler) {
        RequestParams params = new RequestParams();
        params.put("device", "android");
        params.put("app_version", String.valueOf(appVersion));
        params.put("type", type);
        params.put("system_version", osVersion);
        params.put("osid", id);
        params.put("token", token);
        // The digest is MD5 of the token with a fixed suffix appended; a null token is
        // concatenated as the text "null" and does not throw.
        params.put("tmd5", MD5(token + "YOUR_TMD5_SALT"));
        params.put("user_name", username);
        params.put("user_portrait", user_portrait);
        netClient.post(NetService.SECTBIND, params, netHandler);
    }

    /**
     * Returns the MD5 of s as 32 lowercase hex characters; it returns null if s is null or
     * digesting fails, because the exception is caught.
     */
    public final static String MD5(String s) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // getBytes uses the platform default charset, so non-ASCII input hashes the same only
            // where the default charsets match.
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Sign extension does not matter because of the mask: byte 0xAB (-85) becomes
                // 0xFFFFFFAB, and >>> 4 then & 0xf gives 0xA, written as 'a'; the next line writes
                // 'b'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            // Errors are printed rather than thrown; callers get null.
            e.printStackTrace();
            return null;
        }
    }

}
