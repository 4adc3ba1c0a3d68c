/*
 * Process-wide singleton that ties one HttpSerialEngine thread to one HttpNet, which the
 * constructor registers as the engine's listener. init must start the engine before any tasks are
 * sent. startHttpTask clears the task's stop flag and posts it, with msg choosing the engine
 * branch. destroy stops the thread and clears the singleton, so a later getInstance builds a fresh
 * manager.
 */
package jp.obdanor.simeji.preference.net;

/**
 * 互联网请求管理器
 *
 */
public class HttpManager {
    private static HttpManager sInstance = getInstance();
    private HttpNet mHttpNet = new HttpNet();
    private HttpSerialEngine mHttpSerialEngine = new HttpSerialEngine();

    

    private HttpManager() {
        mHttpSerialEngine.setEngineListener(mHttpNet);
    }

    public void init() {
        mHttpSerialEngine.startEngine();
    }

    /**
     * 获取单例实例
     */
    public static HttpManager getInstance() {
        if (sInstance == null) {
            sInstance = new HttpManager();
        }

        return sInstance;
    }

    public void startHttpTask(HttpTask httpTask, int msg) {
        httpTask.start();
        mHttpSerialEngine.performHttpTask(httpTask, msg);
    }

    private void startHttpTaskWithUrl(HttpTask httpTask, String url, int msg) {
        httpTask.setUrl(url);
        startHttpTask(httpTask, msg);
    }

    public void stopHttpTask(HttpTask httpTask) {
        httpTask.stop();
    }

    public void destroy() {
        mHttpNet = null;
        mHttpSerialEngine.stopEngine();
        mHttpSerialEngine = null;
        sInstance = null;
    }
}
