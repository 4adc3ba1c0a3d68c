/*
 * Handles the subscription SKU. buy starts the subscription purchase flow with this object as the
 * finish listener. Both the inventory result and the flow result go to the PurchaseCaller given at
 * construction. Its item type, subs, is used when cached purchases are rebuilt.
 */
package jp.obdanor.simeji.cloudservices.billing;

import android.app.Activity;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;

import jp.obdanor.simeji.billing.util.IabHelper;
import jp.obdanor.simeji.billing.util.IabResult;
import jp.obdanor.simeji.billing.util.Purchase;
import jp.obdanor.simeji.util.Util;

public class SubscriptionBilling implements IabHelper.OnIabPurchaseFinishedListener,IGPBilling{
    private String mSkuId;
    private GPSubsBilling.PurchaseCaller mPurchaseCaller;
    public SubscriptionBilling(String skuId,GPSubsBilling.PurchaseCaller purchaseCaller){
        mSkuId=skuId;
        mPurchaseCaller=purchaseCaller;
    }

    @Override
    public String getSkuId(){
        return mSkuId;
    }

    @Override
    public void buy(IabHelper helper,Activity act, String sku, int requestCode, String extraData) {
        try {
            // With a null helper the toast appears only when Google Play is missing, otherwise the
            // call does nothing; any exception from the flow shows the not-available toast.
            if (helper != null) {
                helper.launchSubscriptionPurchaseFlow(act, sku, requestCode, this, extraData);
            } else {
                if (!Util.isGooglePlayExist(act.getApplicationContext())) {
                    Toast.makeText(act.getApplicationContext(), R.string.no_google_service, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(act.getApplicationContext(), R.string.purchase_not_available, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void dealQueryResult(Purchase purchase){
        mPurchaseCaller.onQueryPurchase(purchase);
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase)
    {
        mPurchaseCaller.onPurchaseFinish(result,purchase);
    }

    @Override
    public String getItemType(){
        return "subs";
    }
}
