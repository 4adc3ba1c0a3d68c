/*
 * Holds the SKU, the purchase JSON and the store's signature of that JSON, each set by its own
 * setter.
 */
package jp.obdanor.simeji.cloudservices;

import java.io.Serializable;

/**
 * A purchase kept in the preferences (Java-serialized) until the server has taken it.
 */
public class CloudPurchaseDetails implements Serializable {

    /**
     * Objects already stored in the preferences read back only while this value stays the same.
     */
    private static final long serialVersionUID = 1L;

    private String sku;
    private String originalJson;
    private String signature;

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
