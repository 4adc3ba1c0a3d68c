/*
 * Callback for ad events; the load callback receives the ad, or null on failure.
 */
package jp.obdanor.simeji.ad.mobula;

public interface IAdEvent {

    /**
     * 事件发生的回调
     * */
    public void event(Object t);
}
