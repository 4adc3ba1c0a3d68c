// Stand-in for the anynet HTTP library's co.zhiliao.anynet.async.http.RequestParams: the form
// fields of a request, in the order put.
package co.zhiliao.anynet.async.http;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    /** A null value leaves the field out. */
    public void put(String key, String value) {
        if (key != null && value != null) {
            mParams.put(key, value);
        }
    }

    public List<NameValuePair> getParamsList() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        return list;
    }
}
