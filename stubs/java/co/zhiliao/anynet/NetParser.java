// Stand-in for the anynet HTTP library's co.zhiliao.anynet.NetParser: turns a response body
// into a status and data, and hands them to the handler. onParseJson returns the body as a
// JSON array [status, data], status an object {code, detail} and data an object or null.
package co.zhiliao.anynet;

import org.apache.http.Header;

public class NetParser {

    /** Gives the body as [status, data]; by default the body already is that. */
    public String onParseJson(NetHandler netHandler, String responseContent) {
        return responseContent;
    }

    /** By default a code of 0 is success. */
    public boolean isSuccess(NetResult result) {
        return result.getCode() == 0;
    }

    @SuppressWarnings("unchecked")
    public void onDispatchResult(NetHandler netHandler, NetResult result, Object bean, Header[] headers,
            String responseString) {
        if (isSuccess(result)) {
            netHandler.onSuccess(result, bean, null);
        } else {
            netHandler.onFailure(result, null);
        }
        netHandler.onFinish(null);
    }
}
