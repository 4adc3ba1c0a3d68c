/*
 * Declares what each ad source supplies: a display-policy check, a load request whose outcome
 * reaches the IAdEvent callbacks registered through the regist methods, a view built and bound to
 * the ad, and memory release.
 */
package jp.obdanor.simeji.ad.mobula;

import android.view.View;

public abstract class AbstractAdProvider {

    /**
     * 检查展示策略的方法
     * */
    public abstract boolean filter();

    /**
     * 请求广告的方法
     * */
    public abstract void loadAd();

    /**
     * 注册内容加载完成事件
     * */
    public abstract void registLoadedEvent(IAdEvent event);

    /**
     * 注册广告被点击的回调事件
     * */
    public abstract void registClickEvent(IAdEvent event);

    /**
     * 关联View与广告
     * */
    public abstract void showAd(View adView);

    /**
     * 耗费内存的回收处理
     * */
    public abstract void releaseAd();

    /**
     * 根据各个AdProvider特性，构造广告View
     * */
    public abstract View buildAdView();

}
