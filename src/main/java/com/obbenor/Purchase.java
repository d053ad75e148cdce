/*
 * Sells the company subscription through the Play Billing client and records a completed purchase
 * in the realtime database. onCreate builds the billing client and starts its connection, and the
 * button then asks for the details of one subscription product and launches the billing flow for
 * what comes back. Because this activity is the client's listener, results arrive in
 * onPurchasesUpdated. It writes each purchase under PaidComanies keyed by the company ID and, once
 * that write completes, sends the user to Start. Back and a missing session field also lead to
 * Start.
 */
package com.obbenor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.obbenor.Constants.MyUtil;
import com.obbenor.Constants.UserCons;

import java.util.ArrayList;
import java.util.List;

public class Purchase  extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Built and connected in onCreate; the button only uses it after isReady reports a finished
     * connection.
     */
    private BillingClient billingClient;
    public UserCons userCons;
    private MyUtil myUtil;
    private Button purchaseBut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        myUtil = new MyUtil(this);
        userCons = (UserCons) getApplicationContext();
        SettingBillingClient();
        purchaseBut = findViewById(R.id.purchase);
        purchaseBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before setup succeeds, or after the service disconnects, isReady is false and
                // the user only sees a message.
                if (billingClient.isReady()) {
                    List<String> skuList = new ArrayList<>();
                    // The request names a single product id and asks for subscription details
                    // rather than one-time products.
                    skuList.add("my_office_bell_subscription");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                    // This billing API reports results as int codes; only OK with
                                    // a non-null list goes on to a billing flow.
                                    if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                        Log.e("BillingProcess", "onSkuDetailsResponse BillingResponse.OK skuDetailsList size is " + skuDetailsList.size());
                                        // A billing flow is launched for each returned product;
                                        // the request names only one product id.
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            Log.e("BillingProcess", "sku " + skuDetails.getSku() + " price " + skuDetails.getPrice());
                                            BillingFlowParams flowParams = BillingFlowParams
                                                    .newBuilder()
                                                    .setSkuDetails(skuDetails)
                                                    .build();
                                            // The returned code only says whether the flow
                                            // started; the purchase result arrives later in
                                            // onPurchasesUpdated.
                                            int responseCode2 = billingClient.launchBillingFlow(Purchase.this, flowParams);
                                            Log.e("BillingProcess", "responseCode2 " + responseCode2);
                                        }
                                    } else {
                                        Log.e("BillingProcess", "onSkuDetailsResponse BillingResponse error");
                                    }
                                }
                            });
                } else {
                    myUtil.showText("Billing Not Ready!");
                }
            }
        });
    }

    private void SettingBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .build();
        // The connection is set up asynchronously; its result is only logged, plus a message on
        // failure.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    Log.e("BillingProcess", "SettingBillingClient BillingResponse.OK");
                } else {
                    Log.e("BillingProcess", "SettingBillingClient BillingResponse.error: " + responseCode);
                    myUtil.showText("BillingResponse.error!");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("BillingProcess", "SettingBillingClient BillingServiceDisconnected");

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always returns to Start instead of the previous screen.
        startActivity(new Intent(Purchase.this,Start.class));
        finish();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<com.android.billingclient.api.Purchase> purchases) {
        Log.e("BillingProcess", "onPurchasesUpdated responseCode" + responseCode);
        if (purchases != null) {
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                myUtil.ShowDialog();
                DatabaseReference paidCompaniesRef = FirebaseDatabase.getInstance().getReference().child("PaidComanies");
                // The whole Purchase object is stored at PaidComanies under the company ID, so
                // each purchase in the list writes to that same node.
                paidCompaniesRef.child(userCons.getCoID()).setValue(purchase).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        myUtil.DismissDialog();
                        // The message asks for a restart, and the user is sent to Start when the
                        // write completes.
                        myUtil.showTextGood("Purchase Success..Please Restart App");
                        startActivity(new Intent(Purchase.this, Start.class));
                        finish();
                    }
                });
                // log only the product id, not the purchase token
                Log.e("BillingProcess", " purchase " + purchase.getSku());
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // A missing session field sends the user to Start, as in the other screens.
        if (userCons.getCoID() == null || userCons.getName() == null
                || userCons.getUID() == null || userCons.getTitle() == null) {
            startActivity(new Intent(Purchase.this, Start.class));
            finish();
        }
    }
}
