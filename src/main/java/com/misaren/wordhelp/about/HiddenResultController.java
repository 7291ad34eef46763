/*
 * A closable popup with three buttons. Cancel only closes it, Upgrade starts BillingActivity, and
 * Take Survey calls the optional SurveyListener. Every button closes the popup after running its
 * action.
 */
package com.misaren.wordhelp.about;

import android.content.Intent;
import android.view.View;

import com.misaren.wordhelp.billing.BillingActivity;

/**
 * Tells the user that a result is hidden in the free version, and offers a survey or the paid
 * upgrade to see it.
 */
public class HiddenResultController extends DialogController {

    public interface SurveyListener {
        void onSurvey();
    }

    /**
     * Without a listener, Take Survey only closes the popup.
     */
    public HiddenResultController() {
        this(null);
    }

    public HiddenResultController(final SurveyListener listener) {
        super("Hidden Result", "This word is only viewable to users of the full version. Complete a short " +
                        "survey to unlock all words for free, or upgrade for only 99\u00a2 and see every result now!",
                true, null,
                new ButtonConfig("Cancel", null),
                new ButtonConfig("Upgrade", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(view.getContext(), BillingActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the view's
                        // context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(intent);
                    }
                }),
                new ButtonConfig("Take Survey", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null listener is skipped, so the tap only closes the popup.
                        if (listener != null) {
                            listener.onSurvey();
                        }
                    }
                }));
    }
}
