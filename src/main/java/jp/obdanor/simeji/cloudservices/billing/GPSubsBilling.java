/*
 * Wraps the in-app billing helper as a process-wide singleton for the monthly subscription.
 * purchaseInit creates and starts IabHelper only when Google Play is present. gpIdListInit must
 * register the SKU handlers before buy, onQueryInventoryFinished or getTempPurchase can find
 * anything, because all three iterate mGpBillingList. buy sends the flow to the handler whose SKU
 * matches, and queryInventory is asynchronous, with its result reaching each handler through
 * dealQueryResult. Purchase details can be cached under the SKU key, rebuilt into Purchase objects
 * by getTempPurchase, and cleared by clearTempPurchaseDetails.
 */
package jp.obdanor.simeji.cloudservices.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.talrabex.android.input.riyu.R;
import com.talrabex.android.input.riyu.util.SimejiPreference;

import java.util.ArrayList;
import java.util.List;

import jp.obdanor.simeji.billing.util.IabHelper;
import jp.obdanor.simeji.billing.util.IabResult;
import jp.obdanor.simeji.billing.util.Inventory;
import jp.obdanor.simeji.billing.util.Purchase;
import jp.obdanor.simeji.cloudservices.CloudPurchaseDetails;
import jp.obdanor.simeji.util.Util;

import org.json.JSONException;

public class GPSubsBilling implements IabHelper.QueryInventoryFinishedListener {
    private static GPSubsBilling INSTANCE;

    public static final String GP_SUBS_REPORT = "gp_subs_report";
    public static final String googlePlayId1 = "com.talrabex.android.input.riyu.monthly02";
    private String TAG = "GPSubsBillingActivity";

    private static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    public static final int googlePlayId1Price = 240;
    private IabHelper mHelper;
    /**
     * SKU handlers searched by buy and by the query and cache methods; gpIdListInit replaces the
     * whole list.
     */
    private List<IGPBilling> mGpBillingList=new ArrayList<IGPBilling>();
    private GPSubsBilling() {
    }

    public static synchronized GPSubsBilling getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GPSubsBilling();
        }
        return INSTANCE;
    }

    /**
     * 内購の初期化。
     *
     * @param context コンテキスト
     */
    public void purchaseInit(Context context) {
        // Without Google Play nothing is created, so on a first call mHelper stays null and
        // SubscriptionBilling.buy shows a toast instead of launching a flow.
        if (Util.isGooglePlayExist(context)) {
            mHelper = new IabHelper(context, base64EncodedPublicKey);
            mHelper.enableDebugLogging(true);

            try {
                // Setup finishes asynchronously, and a failed result is only logged; an exception
                // thrown by startSetup itself shows the not-available toast.
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        Log.i(TAG, "Setup finished.");
                        if (!result.isSuccess()) {
                            Log.i(TAG, "result not success.");
                            return;
                        }

                        if (mHelper != null) {
                            Log.i(TAG, "Setup successful. Querying inventory.");
                        }
                    }
                });
            } catch (Exception e) {
                Toast.makeText(context, R.string.purchase_not_available, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true when setup was restarted because no helper existed or the old one was disposed,
     * and false when the current helper is kept.
     */
    public boolean checkConnectAndInit(Context context) {
        if (mHelper == null) {
            purchaseInit(context);
            return true;
        }

        if (mHelper.isDisposed()) {
            purchaseInit(context);
            return true;
        }

        return false;
    }

    public void dispose() {
        if (mHelper != null) {
            mHelper.dispose();
        }
    }


    /**
     * Clears earlier handlers, so repeated calls keep a single subscription handler bound to the
     * latest caller.
     */
    public void gpIdListInit(PurchaseCaller purchaseCaller){
        mGpBillingList.clear();
        mGpBillingList.add(new SubscriptionBilling(googlePlayId1,purchaseCaller));
    }
    /**
     * An SKU with no registered handler does nothing; the first matching handler launches its flow
     * and the loop stops.
     */
    public void buy(Activity act, String sku,String extraData) {
        for(IGPBilling billing:mGpBillingList){
            if(sku.equals(billing.getSkuId())){
                billing.buy(mHelper, act, sku, 28,extraData);
                break;
            }
        }

    }

    /**
     * 获取已购买物品的信息。此调用为非同步，结果在onQueryInventoryFinished()中处理。
     *
     * @param context コンテキスト
     */
    public void queryInventory(Context context) {
        try {
            if (mHelper != null) {
                // While the helper flags an async operation in progress, no second query starts,
                // and a short toast (duration 0 is LENGTH_SHORT) asks the user to try later.
                if (!mHelper.getFlagAsync()) {
                    mHelper.queryInventoryAsync(this);
                } else {
                    Toast.makeText(context, R.string.query_try_again_later, 0).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, R.string.purchase_not_available, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 購入フローの結果をIabHelperに渡す。
     *
     * @return IabHelperが結果を処理した場合はtrue
     */
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        // Without a helper this returns false and the result is not consumed.
        if (mHelper != null) {
            return mHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }


    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // A null inventory leaves every handler uncalled. Otherwise each handler receives its
        // purchase or null, so callers also learn when a subscription is absent.
        if (inv == null) {
            return;
        }
        for(IGPBilling billing:mGpBillingList){
            if (inv.hasPurchase(billing.getSkuId())) {
                Purchase purchase=inv.getPurchase(billing.getSkuId());
                Log.d(TAG, "purchase:" + purchase.getSku());
                billing.dealQueryResult(purchase);
            }else{
                billing.dealQueryResult(null);
            }
        }
    }

    /**
     * 保存付款信息。
     *
     * @param purchase 購入物品情報。
     */
    public void savePurchaseDetails(Context context, Purchase purchase) {
        // Stored under the SKU so getPurchaseDetails and getTempPurchase can find it again with
        // billing.getSkuId().
        CloudPurchaseDetails details = new CloudPurchaseDetails(); //購入情報クラス
        details.setSku(purchase.getSku());
        details.setOriginalJson(purchase.getOriginalJson());
        details.setSignature(purchase.getSignature());
        SimejiPreference.setObject(context, purchase.getSku(), details);
    }

    //取得尚未提交的购买记录
    public List<Purchase> getTempPurchase(Context context) {
        List<Purchase> purchaseList=new ArrayList<Purchase>();
        // Each registered SKU with a cached record yields a Purchase rebuilt with the handler's
        // item type; a record whose JSON fails to parse is logged and skipped.
        for(IGPBilling billing:mGpBillingList){
            CloudPurchaseDetails cache = getPurchaseDetails(context, billing.getSkuId());
            if (cache != null) {
                try {
                    Purchase rePurchase = new Purchase(billing.getItemType(), cache.getOriginalJson(), cache.getSignature());
                    if(rePurchase!=null) {
                        purchaseList.add(rePurchase);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } 
        }
        return purchaseList;
    }

    /**
     * 读取本地保存的购买明细
     *
     * @param strFieldName 保存时使用的键名
     * @return 已购物品明细
     */
    public CloudPurchaseDetails getPurchaseDetails(Context context, String strFieldName) {
        CloudPurchaseDetails result = null;

        // Anything stored under the key that is not a CloudPurchaseDetails yields null, the same
        // as no entry.
        Object objCache = SimejiPreference.getObject(context, strFieldName);
        if (null != objCache) {
            if (objCache instanceof CloudPurchaseDetails) {
                result = (CloudPurchaseDetails) objCache;
            }
        }

        return result;
    }

    /**
     * 删除本地缓存的购买明细
     *
     * @param purchase 已购物品明细
     */
    public void clearTempPurchaseDetails(Context context, Purchase purchase) {
        // Overwrites the SKU's entry with null, which getPurchaseDetails reports as no record.
        SimejiPreference.setObject(context, purchase.getSku(), null);
    }

    /**
     * onQueryPurchase receives inventory results, which may be null, and onPurchaseFinish receives
     * purchase flow results; SubscriptionBilling relays both.
     */
    public interface PurchaseCaller{
        void onQueryPurchase(Purchase purchase);
        void onPurchaseFinish(IabResult result,Purchase purchase);
    }

}
