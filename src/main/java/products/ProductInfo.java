/*
 * Copies four values out of the SkuDetails once, in the constructor, into final fields. The
 * getters only return them, so a ProductInfo never changes after it is built.
 */
package products;

import com.android.billingclient.api.SkuDetails;

/**
 * One subscription on sale, as the upgrade screen shows it: read from the SkuDetails the billing
 * query returns (product id, currency, price in micros). The SkuDetails JSON is kept, so the
 * purchase flow can build the SkuDetails again from it.
 */
public class ProductInfo {

    private final String productId;
    private final String currencyCode;
    private final long priceMicros;
    private final String originalJson;

    public ProductInfo(SkuDetails details) {
        productId = details.b.optString("productId");
        currencyCode = details.b.optString("price_currency_code");
        // Micros are millionths of the currency unit: 4,990,000 is 4.99.
        priceMicros = details.b.optLong("price_amount_micros");
        originalJson = details.b.toString();
    }

    public String getProductId() {
        return productId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
