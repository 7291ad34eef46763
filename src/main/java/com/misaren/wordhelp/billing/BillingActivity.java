/*
 * Shows the purchase screen for the single in-app item "awaf" and drives it through the checkout
 * library. billingClient is bound to this activity at construction, started in onCreate and
 * stopped in onDestroy. onActivityResult must forward results to it for a purchase to complete. On
 * creation it loads inventory to hide the loading views, restore an existing purchase and disable
 * buying when billing is unsupported, while the Buy button starts the purchase flow. A success and
 * an already-owned error both go through PurchaseManager.setPurchased(true) and the thanks dialog.
 */
package com.misaren.wordhelp.billing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.misaren.wordhelp.PopupActivity;
import com.misaren.wordhelp.SurveyEvents;
import com.misaren.wordhelp.WordsApplication;
import com.misaren.wordhelp.about.BoardSearchController;
import com.misaren.wordhelp.about.DialogController;
import com.misaren.wordsautocheat.R;

import java.util.Locale;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;

public class BillingActivity extends PopupActivity {

    /**
     * Static flag set by showThanks and by PurchaseManager.setPurchased(true). Nothing here ever
     * clears it.
     */
    public static boolean purchased;
    /**
     * Built during construction from the application-wide Billing client, so the application's
     * billing setup must already exist when this activity is created.
     */
    private final ActivityCheckout billingClient = Checkout.forActivity(this, WordsApplication.getInstance().getBilling().getClient());

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_billing);
        billingClient.start();
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This flag is set only on cancel, just before the screen closes.
                BoardSearchController.restoreDone = true;
                BillingActivity.this.finish();
            }
        });

        findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The payload string comes back on the purchase and is checked in onSuccess
                // against the same value.
                billingClient.startPurchaseFlow("inapp", "awaf", "ad3342a", new RequestListener<Purchase>() {

                    @Override
                    public void onSuccess(Purchase purchase) {
                        // A purchase whose sku or payload differs is reported as a failure and
                        // unlocks nothing.
                        if ("awaf".equals(purchase.sku) && "ad3342a".equals(purchase.payload))
                        {
                            PurchaseManager.setPurchased(true);
                            showThanks();
                            SurveyEvents.logEvent("awaf", purchase.orderId, "$0.99");
                        } else
                        {
                            showPurchaseFailed();
                            return;
                        }
                    }

                    @Override
                    public void onError(int response, Exception exception)
                    {
                        // 7: the item is already owned
                        if (response == 7)
                        {
                            // Handled like a fresh purchase, except that no event is logged.
                            PurchaseManager.setPurchased(true);
                            showThanks();
                            return; 
                        } else {
                        showPurchaseFailed();
                        return;
                        }
                    }
                });

            }
        });
        billingClient.loadInventory(Inventory.Request.create().loadAllPurchases().loadSkus("inapp", "awaf"), new Inventory.Callback() {

            @Override
            public void onLoaded(Inventory.Products products) {
                findViewById(R.id.bgLoading).setVisibility(View.GONE);
                findViewById(R.id.pbLoading).setVisibility(View.GONE);
                findViewById(R.id.tvLoading).setVisibility(View.GONE);

                // Each owned "awaf" purchase triggers the dialog, so several matching purchases
                // would show it more than once.
                for (Purchase purchase : products.get("inapp").getPurchases()) {
                    if ("awaf".equals(purchase.sku) && purchase.state == Purchase.State.PURCHASED) {
                        PurchaseManager.setPurchased(true);
                        showMessage("Already purchased", "It looks like you already purchased the upgrade. Thanks! We'll unlock all words and disable ads for you now.");
                    }
                }

                // Runs after the purchase scan, so a restored purchase is still unlocked even when
                // new purchases can't be made.
                if (!billingClient.isBillingSupported("inapp"))
                {
                    findViewById(R.id.btnBuy).setEnabled(false);
                    showMessage("Can't make purchases", "The Play Store billing service is not available at this time. You can continue to use this app, but you won't be able to make purchases.");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Passes the result to checkout first, so the pending purchase request can resolve its
        // listener.
        billingClient.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the topmost popup if one is open. Only when none is open does the activity
        // handle back itself.
        if (!dismissTopPopup())
            super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stopped after super.onDestroy, which releases the checkout bound in the field
        // initializer.
        billingClient.stop();
    }

    private void showPurchaseFailed()
    {
        showMessage("Purchase failed", "Uh oh! It looks like something went wrong with your order. Please try again.");
    }

    private void showMessage(String title, String message) {
        // The help URL is resolved when the dialog is built, not when Learn More is tapped.
        final Uri uri = Uri.parse(localizeUrl(getString(R.string.help_url)));
        showDialog(title, message, true, new DialogController.ButtonConfig("Learn More", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }), new DialogController.ButtonConfig("OK", null));
    }

    private void showThanks()
    {
        // Sets the static flag before showing the dialog, whose OK button closes the activity.
        purchased = true;
        showDialog("Thanks!", "All words have been unlocked and ads within this app have now been disabled forever. If you ever uninstall and reinstall the app, just come back to this screen and we'll re-enable your new features for no additional charge.", false, new DialogController.ButtonConfig("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillingActivity.this.finish();
            }
        }));
    }

    private String localizeUrl(String s) {
        // Example: with an en_US default locale, "help/%lang%-%region%" becomes "help/en-us". A
        // string without either placeholder is returned unchanged.
        if (s.contains("%lang%") || s.contains("%region%")) {
            Locale locale = Locale.getDefault();
            s = s.replace("%lang%", locale.getLanguage().toLowerCase()).replace("%region%", locale.getCountry().toLowerCase());
        }
        return s;
    }
}
