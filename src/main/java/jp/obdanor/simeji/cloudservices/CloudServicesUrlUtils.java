/*
 * Base endpoints of the cloud API. The dictionary-list and user constants end in '?', so callers
 * append query parameters directly.
 */
package jp.obdanor.simeji.cloudservices;

public class CloudServicesUrlUtils {

    public static final String DOMAIN = "https://api.example/";

    public static final String NOLOGIN_DICT_LIST_DOMAIN = DOMAIN + "passport/dictlist?";

    public static final String CLOUD_PASSPORT = DOMAIN + "passport/";
    public static final String CLOUD_USER = DOMAIN + "passport/user?";
}
