/*
 * Stand-in for the Play Billing library (not rebuilt here; no store). The product query returns
 * the product asked for, the billing flow answers unpaid (cancelled) and no purchase is owned.
 */
package com.android.billingclient.api;

public class BillingResult {

    private int responseCode;

    public int getResponseCode() {
        return responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int responseCode;

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.responseCode = responseCode;
            return result;
        }
    }
}
