/*
 * Stand-in for the Play Billing library (not rebuilt here; no store). The product query returns
 * the product asked for, the billing flow answers unpaid (cancelled) and no purchase is owned.
 */
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
