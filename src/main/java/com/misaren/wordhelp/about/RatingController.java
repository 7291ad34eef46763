/*
 * Shows a rating prompt with three choices, each of which closes the prompt by popping it from the
 * router. Rate now turns the prompt preference off and opens the store page, showing an error
 * dialog when nothing can handle the store link. Later just closes and leaves the preference as it
 * was, while never turns it off without opening anything.
 */
package com.misaren.wordhelp.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bluelinelabs.conductor.Controller;
import com.misaren.wordhelp.PopupActivity;
import com.misaren.wordhelp.util.AppPreferences;
import com.misaren.wordsautocheat.R;

public class RatingController extends Controller {
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.controller_rating, container, false);

        TextView tvDetails = (TextView) view.findViewById(R.id.tvDetails);
        String details = "If you enjoy using this app, would you mind taking a moment to rate it? It won't take more than a minute and would help us a lot. Thanks for your support!";
        tvDetails.setText(details);

        View btnRateNow = view.findViewById(R.id.btnRateNow);
        btnRateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turned off before the launch, so the prompt stays disabled even when no store
                // app exists and the launch fails.
                setRatePromptEnabled(false);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.misaren.wordsautocheat"));
                // startActivity throws ActivityNotFoundException when no app handles the market
                // link; the error dialog then relies on the hosting activity being a
                // PopupActivity.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ((PopupActivity) getActivity()).showDialog("Error", "There is no app store on this device to rate the app in.", true);
                }
                // Reached on both the success and the failure path, so the prompt always closes
                // after a rate-now tap.
                getRouter().popCurrentController();
            }
        });

        View btnRateLater = view.findViewById(R.id.btnRateLater);
        btnRateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the preference untouched, so the prompt may be shown again later.
                getRouter().popCurrentController();
            }
        });

        View btnRateNever = view.findViewById(R.id.btnRateNever);
        btnRateNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRatePromptEnabled(false);
                getRouter().popCurrentController();
            }
        });

        return view;
    }

    /**
     * Stores the flag through AppPreferences.setFeedbackNag; passing false keeps the prompt from
     * being shown again.
     */
    public void setRatePromptEnabled(boolean enable) {
        AppPreferences.getInstance(getApplicationContext()).setFeedbackNag(enable);
    }
}
