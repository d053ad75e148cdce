// Plain stand-in for the store billing client, so this app runs under Robolectric; not the real
// library.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
