// Plain stand-in for the store billing client, so this app runs under Robolectric; not the real
// library. The stand-in never calls it; only a test's own call delivers a purchase.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
