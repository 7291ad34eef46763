/*
 * Runs a multi-screen tutorial where each controller instance shows one Step, and the step and
 * flags travel in the Bundle. NEXT pushes a new instance for the following step with a fade,
 * skipping GRANT_PERMISSION when storage permission is already held, while DONE on the last step
 * pops to root and then pops once more. On the permission step the middle button requests the
 * permission; a grant refreshes the gallery and advances. Once the grant is in place, onDetach
 * removes the permission step from the backstack so back does not return to it. The navigating
 * flag stops repeated taps from pushing twice.
 */
package com.misaren.wordhelp.about;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.bluelinelabs.conductor.changehandler.SimpleSwapChangeHandler;
import com.bluelinelabs.conductor.internal.NoOpControllerChangeHandler;
import com.misaren.wordhelp.MainActivity;
import com.misaren.wordsautocheat.R;

import java.util.List;

/**
 * Gives our users information on how to use the app.
 */
public class WalkthroughController extends Controller {
    /**
     * Declaration order is the walkthrough order: goToNextStep moves to ordinal + 1, and
     * configureDoneButton treats the last value as the final screen.
     */
    public enum Step {
        INTRO,

        TAKE_SCREENSHOT,
        GRANT_PERMISSION,
        IMPORT_SCREENSHOT,

        FINAL,
    };

    /**
     * allowSkip decides back handling through handleBack; every step pushed by goToNextStep gets
     * true, so only the first screen can be made to block back.
     */
    public static WalkthroughController newInstance(Step step, boolean allowSkip, boolean isUpgrade) {
        Bundle args = new Bundle();
        args.putString(KEY_STEP, step.name());
        args.putBoolean(KEY_ALLOW_SKIP, allowSkip);
        args.putBoolean(KEY_IS_UPGRADE, isUpgrade);
        return new WalkthroughController(args);
    }

    public WalkthroughController(Bundle args) {
        super(args);

        // Step.valueOf throws NullPointerException when the step key is missing and
        // IllegalArgumentException when the name matches no constant.
        step = Step.valueOf(args.getString(KEY_STEP));
        allowSkip = args.getBoolean(KEY_ALLOW_SKIP, false);
        isUpgrade = args.getBoolean(KEY_IS_UPGRADE, false);
    }

    /**
     * Keys shared by newInstance and the constructor; they must match.
     */
    private static String KEY_STEP = "step";
    private static String KEY_ALLOW_SKIP = "allowSkip";
    private static String KEY_IS_UPGRADE = "isUpgrade";

    private final Step step;
    private final boolean allowSkip;
    private final boolean isUpgrade;

    /**
     * View references are reassigned in every onCreateView, so they always point at the current
     * view.
     */
    private TextView titleView;
    private TextView contentView;
    private Button middleButton;
    private Button doneButton;

    /**
     * Set on the first NEXT or DONE tap and cleared when the view is made again, so repeated taps
     * on one screen navigate at most once, and a step that back returns to can navigate again.
     */
    private boolean navigating;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.controller_walkthrough, container, false);
        // Reset on each new view, so a step that back returns to accepts NEXT or DONE again.
        navigating = false;
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        contentView = (TextView) view.findViewById(R.id.tvContent);
        middleButton = (Button) view.findViewById(R.id.btnMiddle);
        doneButton = (Button) view.findViewById(R.id.btnDone);

        bindContent();

        return view;
    }

    /**
     * Runs when this step leaves the screen, for example when the next step is pushed over it.
     */
    @Override
    protected void onDetach(View view) {
        super.onDetach(view);

        // Permission already granted: drop this step from the backstack
        if (step == Step.GRANT_PERMISSION && ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            List<RouterTransaction> backstack = getRouter().getBackstack();
            // Searches from the top and removes only the first match, which is this controller's
            // entry.
            for (int i = backstack.size() - 1; i >= 0; i--) {
                Controller controller = backstack.get(i).controller();
                if (controller == this) {
                    backstack.remove(i);
                    break;
                }
            }

            // Applies the edited list with a plain swap rather than the fade used by the
            // walkthrough's pushes.
            getRouter().setBackstack(backstack, new SimpleSwapChangeHandler());
        }
    }

    private void bindContent() {
        titleView.setText(getTitleText());
        contentView.setText(getContentText());
        configureMiddleButton(middleButton);
        configureDoneButton(doneButton);
    }

    /**
     * Returning true consumes back, so with allowSkip false the user cannot go back from this
     * screen; with true the router handles back normally.
     */
    @Override
    public boolean handleBack() {
        return !allowSkip;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, matching the single permission the middle button
        // requests; the request code is not checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Both the gallery refresh and the advance are skipped when getActivity() gives null.
            MainActivity mainContext = (MainActivity) getActivity();
            if (mainContext != null) {
                mainContext.refreshGallery();
                goToNextStep(mainContext);
            }
        }
    }

    /**
     * Both text methods cover every Step, and the default branch throws only if a new constant is
     * added without a case.
     */
    private String getTitleText() {
        switch(step) {
            case INTRO: return isUpgrade ? "Welcome to the New Update!" : "Welcome to Words Auto Cheat";
            case TAKE_SCREENSHOT: return "Step 1: Take a Screenshot of Words With Friends";
            case GRANT_PERMISSION: return "Permission Needed";
            case IMPORT_SCREENSHOT: return "Step 2: Import your Screenshot";

            case FINAL: return "That's It!";
            default: throw new RuntimeException("Unexpected step number: " + step);
        }
    }

    private String getContentText() {
        switch(step) {
            case INTRO: return isUpgrade ? "The Words Auto Cheat you love has been updated! Here's a basic overview." : "Words Auto Cheat gives you the highest scoring words for Words With Friends. Here's a basic overview.";
            case TAKE_SCREENSHOT: return "This app works by importing screenshots of Words With Friends games to give you the best possible words.";
            case GRANT_PERMISSION: return "To import your screenshot and get the best words you'll need to first grant permission to access screenshots. We will never use your photos for any other reason.";
            case IMPORT_SCREENSHOT: return "Just select a screenshot from the gallery behind this screen to get all your best words!";

            case FINAL: return "Enjoy using the app. Feel free to email us at support@mail.example with any questions you have.";
            default: throw new RuntimeException("Unexpected step number: " + step);
        }
    }

    /**
     * Only TAKE_SCREENSHOT and GRANT_PERMISSION show a middle button; every other step hides it
     * with GONE, so it takes no space.
     */
    private void configureMiddleButton(Button button) {
        switch(step) {
            case TAKE_SCREENSHOT:
                button.setText("How do I take a screenshot?");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity mainContext = (MainActivity) getActivity();
                        mainContext.showDialog(
                                "Taking a Screenshot",
                                "Your device supports screenshots out of the box. Here's are most common methods:\n\n-Press the volume down and power buttons at the same time, then hold for 2 seconds.\n\n-Press the home and power buttons at the same time, then hold for 2 seconds.\n\nIf none of these work, send us an email at support@mail.example and we'll be happy to help!",
                                true);
                    }
                });
                break;
            case GRANT_PERMISSION:
                button.setText("Grant Permission");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The result comes back to this controller's onRequestPermissionsResult.
                        requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 34);
                    }
                });
                break;
            default: button.setVisibility(View.GONE); break;
        }
    }

    private void configureDoneButton(Button button) {
        // True only for FINAL: its ordinal is 4, and there are 5 values, so 4 >= 4.
        if (step.ordinal() >= Step.values().length - 1) {
            button.setText("DONE");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (navigating) {
                        return;
                    }
                    navigating = true;

                    // Removes everything above the root with no animation, and then the next call
                    // pops the root controller itself.
                    getRouter().popToRoot(new NoOpControllerChangeHandler());
                    getRouter().popCurrentController();
                }
            });
        } else {
            button.setText("NEXT");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (navigating) {
                        return;
                    }
                    navigating = true;

                    // Uses the tapped view's context for the permission check in goToNextStep.
                    goToNextStep(v.getContext());
                }
            });
        }
    }

    /**
     * Precondition: step is not the last value, or the array index runs past the end. For example,
     * from TAKE_SCREENSHOT (ordinal 1) the next step is GRANT_PERMISSION (2); if storage
     * permission is already granted it becomes IMPORT_SCREENSHOT (3).
     */
    void goToNextStep(Context context) {
        Step nextStep = Step.values()[step.ordinal() + 1];
        if (nextStep == Step.GRANT_PERMISSION && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            nextStep = Step.values()[nextStep.ordinal() + 1];
        }

        // The pushed step always allows skipping, and isUpgrade is carried through so the flag
        // reaches every later screen.
        getRouter().pushController(RouterTransaction.with(WalkthroughController.newInstance(nextStep, true, isUpgrade))
                .pushChangeHandler(new FadeChangeHandler())
                .popChangeHandler(new FadeChangeHandler()));
    }

}
