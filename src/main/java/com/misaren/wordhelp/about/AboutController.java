/*
 * Builds the About screen and wires its actions. It adds a version suffix to the title, turns the
 * formatted legal string into styled text, and shows the consent button only for some users. Email
 * and rating actions start other apps through intents. When no app can handle an intent, the
 * hosting activity shows an error dialog. Rating first opens a thank-you dialog whose buttons
 * either reuse the email flow or open the store.
 */
package com.misaren.wordhelp.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.misaren.wordhelp.MainActivity;
import com.misaren.wordhelp.PopupActivity;
import com.misaren.wordhelp.about.DialogController.ButtonConfig;
import com.misaren.wordhelp.util.AdConsentManager;
import com.misaren.wordhelp.util.AppPreferences;
import com.misaren.wordhelp.util.HeightMatchingChangeHandler;
import com.misaren.wordsautocheat.R;

public class AboutController extends Controller {

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.controller_about, container, false);
        TextView tvPackage = view.findViewById(R.id.tvPackageTitle);
        // The layout's title text is used as a prefix, so whatever the layout holds gets the
        // version appended rather than replaced.
        tvPackage.setText(tvPackage.getText() + " v3.0.2");
        view.findViewById(R.id.btnEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
        view.findViewById(R.id.btnRateApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });
        view.findViewById(R.id.btnAttributions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Attributions slide in with a height-matching transition and fade out when
                // popped, so back navigation returns to this screen.
                getRouter().pushController(RouterTransaction.with(new AttributionsController())
                        .pushChangeHandler(new HeightMatchingChangeHandler())
                        .popChangeHandler(new FadeChangeHandler()));
            }
        });

        TextView tvLegal = view.findViewById(R.id.tvLegal);
        // The legal resource is a format string filled with four values, the last being an HTML
        // trademark mark. Html.fromHtml then renders its superscript and small tags, so the
        // formatted result must be valid HTML.
        tvLegal.setText(Html.fromHtml(view.getContext().getString(R.string.legal,
                view.getContext().getString(R.string.app_name),
                view.getContext().getString(R.string.game_publisher),
                view.getContext().getString(R.string.game_name),
                "<sup><small>TM</small></sup>")));
        String additionalLegal = view.getContext().getString(R.string.additional_legal);
        // An empty additional_legal resource means there is nothing to add; otherwise the text is
        // appended after a blank line.
        if (!additionalLegal.equals("")) {
            tvLegal.append("\n\n" + additionalLegal);
        }

        // The consent option is hidden only when the user is known to be outside the EEA
        View consentButton = view.findViewById(R.id.btnPersonalDataConsent);
        // Both TRUE and any unresolved EEA state keep the button, and the cast assumes the host is
        // MainActivity.
        if (AppPreferences.getInstance(inflater.getContext()).getInEea() != AppPreferences.TriState.FALSE) {
            consentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).showConsentDialog(AdConsentManager.getConsentConfig(v.getContext()));
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no layout space.
            consentButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Called by the email button and by the rating dialog's email button. Any failure to start the
     * chooser leads to a dialog that gives the address to copy by hand, and the cast assumes a
     * PopupActivity host.
     */
    void sendEmail() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"developer@mail.example"});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Words Auto Cheat (v3.0.2)");
        try {
            startActivity(Intent.createChooser(sendIntent, "Send mail..."));
        } catch (Exception ex) {
            ((PopupActivity)getActivity()).showDialog("Error",
                    "There are no compatible email clients installed on this device. Feel free to send me an email at\ndev.support@mail.example and I'll get back to you as soon as I can!",
                    true);
        }
    }

    /**
     * Shows a dialog before anything leaves the app, pointing users to email for issues; only its
     * second button actually opens the store.
     */
    void rateApp() {
        ((PopupActivity)getActivity()).showDialog("Thanks!",
                "Thanks for rating the app! Please note that it's impossible for us to respond to ratings, so please email instead if you have an issue or suggestion.",
                true,
                new ButtonConfig("Email Dev", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEmail();
                    }
                }),
                new ButtonConfig("Rate App", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent rateAppIntent = new Intent(Intent.ACTION_VIEW);
                        // The market scheme is resolved by an installed store app; with none
                        // present, startActivity throws ActivityNotFoundException and an error
                        // dialog is shown instead.
                        rateAppIntent.setData(Uri.parse("market://details?id=com.misaren.wordsautocheat"));
                        try {
                            startActivity(rateAppIntent);
                        } catch (ActivityNotFoundException ex) {
                            ((PopupActivity)getActivity()).showDialog("Error", "There is no app store on this device to rate the app in.", true);
                        }
                    }
                })
        );
    }
}
