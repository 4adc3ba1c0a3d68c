/*
 * Contract for ad providers: set placement and load state, start or drop a load, expose the
 * manager, and report whether loading is allowed.
 */
package jp.obdanor.simeji.ad.provider;

import jp.obdanor.simeji.ad.AbstractAdManager;
import jp.obdanor.simeji.ad.utils.SimejiAd;

public interface IAdProvider {

    void setParams(int index);

    void setCanloadAgain(SimejiAd.SimejiAdStatus status);

    void registerAdIntoApp();

    void unregisterAdIntoApp();

    AbstractAdManager getAdManager();

    void setAdCategory(int category);

    boolean canProvideAd();
}
