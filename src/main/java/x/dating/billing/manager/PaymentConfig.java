/*
 * Process-wide holder for payment settings, created lazily as a double-checked singleton. A map
 * from the SKU_* keys to product ids is filled by put and read by getSku. It also keeps a default
 * SKU key and four carousel index values that start at 0, 1, 2 and 3. None of the setters or map
 * operations are synchronized.
 */
package x.dating.billing.manager;

import java.util.HashMap;
import java.util.Map;

public class PaymentConfig {

    private Map<String, String> mPaymentConfig = new HashMap<>();
    /**
     * Starts as the SKU_6M key itself, not a product id looked up from the map.
     */
    private String defaultSku = SKU_6M;

    public int getPrivilegeCarouselIndexMsg() {
        return privilegeCarouselIndexMsg;
    }

    public void setPrivilegeCarouselIndexMsg(int privilegeCarouselIndexMsg) {
        this.privilegeCarouselIndexMsg = privilegeCarouselIndexMsg;
    }

    public int getPrivilegeCarouselIndexBoost() {
        return privilegeCarouselIndexBoost;
    }

    public void setPrivilegeCarouselIndexBoost(int privilegeCarouselIndexBoost) {
        this.privilegeCarouselIndexBoost = privilegeCarouselIndexBoost;
    }

    public int getPrivilegeCarouselIndexVisitor() {
        return privilegeCarouselIndexVisitor;
    }

    public void setPrivilegeCarouselIndexVisitor(int privilegeCarouselIndexVisitor) {
        this.privilegeCarouselIndexVisitor = privilegeCarouselIndexVisitor;
    }

    public int getPrivilegeCarouselIndexVip() {
        return privilegeCarouselIndexVip;
    }

    public void setPrivilegeCarouselIndexVip(int privilegeCarouselIndexVip) {
        this.privilegeCarouselIndexVip = privilegeCarouselIndexVip;
    }

    /**
     * The setters overwrite these indexes without any range check.
     */
    private int privilegeCarouselIndexMsg = 0;

    private int privilegeCarouselIndexBoost = 1;

    private int privilegeCarouselIndexVisitor = 2;

    private int privilegeCarouselIndexVip = 3;

    // start volatile singleton
    private PaymentConfig() {
    }

    private static volatile PaymentConfig mInstance = null;

    public static PaymentConfig getInstance() {
        if (mInstance == null) {
            synchronized (PaymentConfig.class) {
                if (mInstance == null) {
                    mInstance = new PaymentConfig();
                }
            }
        }
        return mInstance;
    }

    /**
     * Keys under which product ids are stored; BillingManager.initSkuList reads the four plain
     * ones.
     */
    public static final String SKU_1M = "sku_1m";

    public static final String SKU_3M = "sku_3m";

    public static final String SKU_6M = "sku_6m";

    public static final String SKU_12M = "sku_12m";

    public static final String SKU_1M_M = "sku_1m_m";

    public static final String SKU_3M_M = "sku_3m_m";

    public static final String SKU_6M_M = "sku_6m_m";

    public static final String SKU_12M_M = "sku_12m_m";

    public void clear() {
        // After clearing, getSku returns "" for every key, so BillingManager.initSkuList produces
        // an empty map.
        mPaymentConfig.clear();
    }

    public void put(String key, String sku) {
        mPaymentConfig.put(key, sku);
    }

    public String getSku(String key) {
        // A missing key gives "", but a key put with a null value returns null, since containsKey
        // is true for it.
        if (mPaymentConfig.containsKey(key)) return mPaymentConfig.get(key);
        return "";
    }

    public String getDefaultSku() {
        return defaultSku;
    }

    public void setDefaultSku(String defaultSku) {
        this.defaultSku = defaultSku;
    }
}
