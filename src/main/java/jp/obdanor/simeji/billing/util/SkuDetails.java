package jp.obdanor.simeji.billing.util;

/**
 * A product of the store's catalogue, known by its SKU.
 */
public class SkuDetails {
    private String mSku;

    public SkuDetails(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
