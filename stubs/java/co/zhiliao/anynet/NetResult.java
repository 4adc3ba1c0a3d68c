// Stand-in for the anynet HTTP library's co.zhiliao.anynet.NetResult: the status of a
// response, a code and its detail text. Transport failures carry the HTTP status, or -1 when
// no answer came.
package co.zhiliao.anynet;

public class NetResult {
    private final int mCode;
    private final String mDetail;

    public NetResult(int code, String detail) {
        mCode = code;
        mDetail = detail;
    }

    public int getCode() {
        return mCode;
    }

    public String getDetail() {
        return mDetail;
    }
}
