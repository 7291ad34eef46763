/*
 * Creates the application's Billing client with a fixed public key. At construction it runs one
 * inventory load to sync the stored purchase flag with the store's records. A PURCHASED "awaf"
 * sets the flag, CANCELLED or REFUNDED clears it, and any other state leaves it as it is.
 * BillingActivity obtains the same client through getClient.
 */
package com.misaren.wordhelp.billing;

import android.content.Context;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;

public class BillingSetup {

    private final Billing client;

    public BillingSetup(Context context) {
        client = new Billing(context, new Billing.DefaultConfiguration() {

            @Override
            public String getPublicKey() {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAom6/8fJt2t++NSEAfnijOFjti+ts9+LlzPBQGXnrwn8a/1Sx+TJaTyr07uWPrXl0ZMXune3n3zgvE1jf463Cl13yNTO/q2s7X1uNnL5s32OuEZwrrRJGJtrGDQFsg3yOgwOPgLrcYfHxFN5UY4WRG2yFehhQWq62psVmnpeY+vYrYrjoIwSCymcLCXbKxZS8XkrRDyx+8CitZ9NBmU3WQOQdEYlhHsspJOjZyZ/hExUkhCN5RRyp91KqpZe2UYvEzbsYRoC62l2flxfN3crp8/9h7obSJAtbNs2LW050eXp2XwqxavOxL3h1Dv6pD3tKCRj958FSGj3PCvxAuea0/wIDAQAB";
            }
        });
        // The Checkout object is local. Only the Billing client is kept for later use.
        Checkout checkout = Checkout.forApplication(client);
        checkout.loadInventory(Inventory.Request.create().loadAllPurchases().loadSkus("inapp", "awaf"), new Inventory.Callback() {

            @Override
            public void onLoaded(Inventory.Products products) {
                for (Purchase purchase : products.get("inapp").getPurchases()) {
                    if ("awaf".equals(purchase.sku)) {
                        if (purchase.state == Purchase.State.PURCHASED) {
                            PurchaseManager.setPurchased(true);
                            continue;
                        }
                        // Example: a PURCHASED item sets the flag and moves on. A REFUNDED one
                        // falls through to the clear below. Any other state, such as one still
                        // pending, is skipped without change.
                        if (purchase.state != Purchase.State.CANCELLED && purchase.state != Purchase.State.REFUNDED) {
                            continue;
                        }
                        PurchaseManager.setPurchased(false);
                    }
                }
            }

        });
        checkout.start();
    }

    public Billing getClient()
    {
        return client;
    }

}
