// Stand-in for the anynet HTTP library's co.zhiliao.anynet.NetHandler: receives a request's
// outcome on the main thread. T, the bean type the data is read into, is taken from the
// subclass's type argument (new NetHandler<Login>() { ... }).
package co.zhiliao.anynet;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class NetHandler<T> {

    public abstract void onSuccess(NetResult result, T bean, Object tag);

    public abstract void onFailure(NetResult result, Object tag);

    /** After onSuccess or onFailure. */
    public void onFinish(Object tag) {
    }

    Class<?> getBeanClass() {
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        return NetBean.class;
    }
}
