// Stand-in for the anynet HTTP library's co.zhiliao.anynet.NetBean (the library is not to be
// had): base of the beans a response's data is read into.
package co.zhiliao.anynet;

public class NetBean {
}
