/*
 * Shows an upgrade screen that sells a single in-app item and checks on open whether it is already
 * owned, unlocking through Billing.setPurchased when a purchase succeeds or is found. The billing
 * helper is built when the activity is constructed and is then used in a fixed order: b() in
 * onCreate, purchase and inventory calls from listeners, activity results forwarded in
 * onActivityResult, and d() in onDestroy. Every alert offers a Learn More button that opens a help
 * URL localized from the device locale.
 */
package com.misaren.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.misaren.wordhelp.AppSettings;
import com.misaren.wordhelp.WordsApplication;
import com.misaren.wordhelp.ui.boardsearch.BoardSearchFragment;
import com.misaren.wordsautocheat.R;

import java.util.Locale;

import org.a.a.a.a_2;
import org.a.a.a.af;
import org.a.a.a.m;
import org.a.a.a.r;
import org.a.a.a.w;

public class BillingActivity extends Activity {

    /**
     * Set to true only by showThanksDialog and never reset here, so once set it stays true for the
     * rest of the process; being public and static, other classes can read it without holding this
     * activity.
     */
    public static boolean unlocked = false;

    /**
     * Built in a field initializer, so it exists before onCreate runs; every billing call in this
     * activity goes through this one instance.
     */
    private final a_2 billing = m.a(this, WordsApplication.getInstance().getBilling());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.billing_activity);

        billing.b();

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks in the board search screen's static flag that the user turned the upgrade
                // down, then closes without any billing call.
                BoardSearchFragment.upgradeDeclined = true;
                finish();
            }
        });

        findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billing.a("inapp", "awaf", "ad3342a", new r<af>() {

                    @Override
                    public void a(af t) {
                        // The purchase counts only when the returned object's a and f fields equal
                        // the same two strings passed to the request; a mismatch in either is
                        // reported as a failed purchase and nothing is unlocked.
                        if (!"awaf".equals(t.a) || !"ad3342a".equals(t.f)) {
                            showPurchaseFailed();
                        } else {
                            Billing.setPurchased(true);
                            showThanksDialog();
                            // The price string is fixed at "$0.99" whatever was actually charged;
                            // only t.b comes from the returned object.
                            AppSettings.trackPurchase("awaf", t.b, "$0.99");
                        }
                    }

                    @Override
                    public void a(int errorCode, Exception error) {
                        // Error code 7 is handled like a success (unlock and thank) but, unlike
                        // the success path, is not tracked; every other code shows the failure
                        // alert.
                        if (errorCode == 7) {
                            Billing.setPurchased(true);
                            showThanksDialog();
                        } else {
                            showPurchaseFailed();
                        }
                    }
                });
            }
        });

        // Runs on every onCreate; its callback first hides the three loading views so the screen
        // becomes usable whatever the query returns.
        billing.a(w.d.b().c().a("inapp", "awaf"),
                new w.a_2() {
                    @Override
                    public void a(w.c result) {
                        findViewById(R.id.bkg_loading).setVisibility(View.GONE);
                        findViewById(R.id.pb_loading).setVisibility(View.GONE);
                        findViewById(R.id.tv_loading).setVisibility(View.GONE);
                        for (af p : result.a("inapp").a()) {
                            // Only entries with field a equal to "awaf" and state PURCHASED
                            // unlock. This path uses showAlert rather than showThanksDialog, so
                            // the static unlocked flag is not set and the activity stays open;
                            // several matching entries would each show an alert.
                            if ("awaf".equals(p.a) && p.e == af.a_2.PURCHASED) {
                                Billing.setPurchased(true);
                                showAlert("Already purchased", "It looks like you already purchased the upgrade. Thanks! We'll unlock all words and disable ads for you now.");
                            }
                        }

                        // Checked after the loop, so an owned item is still unlocked even when
                        // purchasing is unavailable; only the buy button is disabled.
                        if (!billing.a("inapp")) {
                            findViewById(R.id.btn_buy).setEnabled(false);
                            showAlert("Can't make purchases", "The Play Store billing service is not available at this time. You can continue to use this app, but you won't be able to make purchases.");
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the billing helper before the superclass, which is how the outcome of the
        // purchase flow started by the buy button reaches its callback.
        billing.a(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billing.d();
    }

    private void showPurchaseFailed() {
        showAlert("Purchase failed", "Uh oh! It looks like something went wrong with your order. Please try again.");
    }

    private void showAlert(String title, String message) {
        // The help URL is resolved again for each alert, so it follows the locale in effect at
        // that moment.
        final Uri uri = Uri.parse(resolveUrl(getString(R.string.help_url)));
        // Any exception from building or showing the dialog, for example when the activity window
        // is already gone, is swallowed so a late billing callback cannot crash the app; the alert
        // is simply not shown.
        try {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setIcon(android.R.drawable.stat_sys_warning)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK", null)
                    .setNegativeButton("Learn More", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    uri);
                            startActivity(intent);
                        }
                    }).show();
        } catch (Exception e) {
            // ignore
        }
    }

    private void showThanksDialog() {
        // Set before the dialog is built, so the unlock holds even if showing the dialog throws.
        unlocked = true;
        try {
            new AlertDialog.Builder(this)
                    .setTitle("Thanks!")
                    .setIcon(android.R.drawable.stat_sys_warning)
                    .setMessage("All words have been unlocked and ads within this app have now been disabled forever. If you ever uninstall and reinstall the app, just come back to this screen and we'll re-enable your new features for no additional charge.")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The dialog cannot be cancelled, so this button is the only way out,
                            // and it closes the activity.
                            finish();
                        }
                    }).show();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Substitutes lower-case language and country only when a placeholder is present; for example
     * "help/%lang%-%region%" under en_US becomes "help/en-us", and an empty country leaves an
     * empty segment.
     */
    private String resolveUrl(String url) {
        if (url.contains("%lang%") || url.contains("%region%")) {
            Locale locale = Locale.getDefault();
            url = url.replace("%lang%", locale.getLanguage().toLowerCase())
                    .replace("%region%", locale.getCountry().toLowerCase());
        }
        return url;
    }
}
