package com.misaren.wordhelp.billing;

import android.content.Context;

import org.a.a.a.af;
import org.a.a.a.m;
import org.a.a.a.w;

public class BillingSetup {

    private final org.a.a.a.e client;

    public BillingSetup(Context context) {
        client = new org.a.a.a.e(context, new org.a.a.a.e.c() {

            @Override
            public String a() {
                return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAom6/8fJt2t++NSEAfnijOFjti+ts9+LlzPBQGXnrwn8a/1Sx+TJaTyr07uWPrXl0ZMXune3n3zgvE1jf463Cl13yNTO/q2s7X1uNnL5s32OuEZwrrRJGJtrGDQFsg3yOgwOPgLrcYfHxFN5UY4WRG2yFehhQWq62psVmnpeY+vYrYrjoIwSCymcLCXbKxZS8XkrRDyx+8CitZ9NBmU3WQOQdEYlhHsspJOjZyZ/hExUkhCN5RRyp91KqpZe2UYvEzbsYRoC62l2flxfN3crp8/9h7obSJAtbNs2LW050eXp2XwqxavOxL3h1Dv6pD3tKCRj958FSGj3PCvxAuea0/wIDAQAB";
            }
        });
        m checkout = m.a(client);
        checkout.a(w.d.b().c().a("inapp", "awaf"), new w.a() {

            @Override
            public void a(w.c products) {
                for (af purchase : products.a("inapp").a()) {
                    if ("awaf".equals(purchase.a_4)) {
                        if (purchase.e == af.a.PURCHASED) {
                            PurchaseManager.setPurchased(true);
                            continue;
                        }
                        if (purchase.e != af.a.CANCELLED && purchase.e != af.a.REFUNDED) {
                            continue;
                        }
                        PurchaseManager.setPurchased(false);
                    }
                }
            }

        });
        checkout.b();
    }

    public org.a.a.a.e getClient()
    {
        return client;
    }

}
