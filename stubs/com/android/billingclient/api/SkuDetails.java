// Plain stand-in for the store billing client, so this app runs under Robolectric; not the real
// library. The stand-in never hands one out (it has no store to ask).
package com.android.billingclient.api;

public class SkuDetails {
    private String sku;
    private String price;

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
