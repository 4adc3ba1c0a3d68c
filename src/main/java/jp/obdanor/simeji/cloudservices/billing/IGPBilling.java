/*
 * Per-SKU billing handler that GPSubsBilling dispatches to; getSkuId is used for matching, and
 * getItemType is used to rebuild cached purchases.
 */
package jp.obdanor.simeji.cloudservices.billing;

import android.app.Activity;

import jp.obdanor.simeji.billing.util.IabHelper;
import jp.obdanor.simeji.billing.util.Purchase;

public interface IGPBilling {
    void buy(IabHelper helper,Activity act, String sku, int requestCode, String extraData);
    String getSkuId();
    String getItemType();
    void dealQueryResult(Purchase purchase);
}
