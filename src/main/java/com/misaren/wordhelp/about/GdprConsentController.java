/*
 * A consent popup that Back cannot close, because showCancel is false, so the user has to pick
 * Disagree or Agree. Each button stores the consent level and the responded flag in
 * AppPreferences, and then DialogController closes the popup. The content area lists one tappable
 * policy link per company in the ConsentConfig, or nothing when the config or its company list is
 * null.
 */
package com.misaren.wordhelp.about;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misaren.wordhelp.util.AdConsentManager;
import com.misaren.wordhelp.util.AppPreferences;

/**
 * Asks for consent to personalised ads and surveys, listing the companies involved with a link to
 * each one's privacy policy. The answer is kept in AppPreferences: consent level 1 when agreed, 0
 * when not, and that the user has responded.
 */
public class GdprConsentController extends DialogController {

    public static GdprConsentController newInstance(AdConsentManager.ConsentConfig config) {
        return new GdprConsentController(config);
    }

    /**
     * With a null config, the content callback adds no company rows.
     */
    public GdprConsentController() {
        this(null);
    }

    GdprConsentController(final AdConsentManager.ConsentConfig config) {
        super("Your Data", "We and the companies below use data about your device to show you " +
                        "personalised ads and surveys. Do you agree?",
                false,
                new ContentCallback() {
                    @Override
                    public void onContentReady(ViewGroup contentView) {
                        // A missing config or company list leaves the content area empty while the
                        // buttons still work.
                        if (config == null || config.companies == null) return;
                        for (AdConsentManager.VendorInfo company : config.companies) {
                            TextView row = new TextView(contentView.getContext());
                            // The company name is HTML-escaped so that characters such as & and <
                            // show as text; for example, "A & B" displays as "A & B".
                            row.setText(Html.fromHtml("<a href=\"" + company.policyUrl + "\">"
                                    + Html.escapeHtml(company.companyName) + "</a>"));
                            // LinkMovementMethod is what makes the link in each row respond to
                            // taps.
                            row.setMovementMethod(LinkMovementMethod.getInstance());
                            // The padding is in pixels: 4 above and 4 below each row.
                            row.setPadding(0, 4, 0, 4);
                            contentView.addView(row);
                        }
                    }
                },
                new ButtonConfig("Disagree", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both values are written before the popup closes, so the level and the
                        // fact of a response are stored together.
                        AppPreferences.getInstance(view.getContext()).setPiConsent(0);
                        AppPreferences.getInstance(view.getContext()).setPiConsentResponse(true);
                    }
                }),
                new ButtonConfig("Agree", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppPreferences.getInstance(view.getContext()).setPiConsent(1);
                        AppPreferences.getInstance(view.getContext()).setPiConsentResponse(true);
                    }
                }));
    }
}
