// Plain stand-in for a store purchase record, so this app runs under Robolectric; not the real
// library. The stand-in never creates one; only a test's own call does. It has a single public
// getter because the app stores it with a database setValue that maps public getters.
package com.android.billingclient.api;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
