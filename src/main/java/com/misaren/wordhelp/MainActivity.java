/*
 * Hosts the main screen: a Conductor router whose root is the board search controller, a toolbar
 * with language, tile-count, launch and overflow buttons, an ad banner, and one popover area that
 * holds either the language picker or the tile counts. Popups and dialogs from PopupActivity sit
 * above all of this. The back button closes the popover first, then the top popup, then the
 * router's backstack. Survey callbacks offer a free upgrade, grant it at most once per process and
 * refresh the search results. The consent config requested in onCreate stores the EEA flag before
 * the survey providers load.
 */
package com.misaren.wordhelp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.misaren.wordhelp.about.AboutController;
import com.misaren.wordhelp.about.BoardSearchController;
import com.misaren.wordhelp.about.DialogController;
import com.misaren.wordhelp.about.GalleryController;
import com.misaren.wordhelp.about.GdprConsentController;
import com.misaren.wordhelp.about.HiddenResultController;
import com.misaren.wordhelp.about.RatingController;
import com.misaren.wordhelp.about.WalkthroughController;
import com.misaren.wordhelp.billing.BillingActivity;
import com.misaren.wordhelp.billing.PurchaseManager;
import com.misaren.wordhelp.dictionary.DictionaryManager;
import com.misaren.wordhelp.dictionary.WordLookup;
import com.misaren.wordhelp.util.AdConsentManager;
import com.misaren.wordhelp.util.AppPreferences;
import com.misaren.wordhelp.util.SurveyManager;
import com.misaren.wordhelp.util.SurveyProvider;
import com.misaren.wordhelp.util.ValueHolder;
import com.misaren.wordhelp.widget.AdContainer;
import com.misaren.wordsautocheat.R;

public class MainActivity extends PopupActivity implements SurveyProvider.SurveyProviderListener {
    /**
     * The screen size flags are cached in static fields after the first check, so every instance
     * shares one reading of smallestScreenWidthDp.
     */
    private static boolean isLargeScreenFlag, isXLargeScreenFlag, screenSizeKnown;
    AdContainer adContainer;
    private TextView languageLabel;
    private Router router;
    private View popoverBackground, tileCountsButton, toolbarBackground;
    private ViewGroup popoverContent;
    /**
     * True between onResume and onPause; onSurveyAvailable only offers a survey while it is set.
     */
    private boolean resumed;
    /**
     * Which popover is showing in popoverContent, or null when none is; showPopover and
     * dismissPopover keep it in step with the views.
     */
    private Screen currentScreen;
    /**
     * Loads the survey providers once the consent config arrives, and shows the best survey when
     * the user accepts an offer.
     */
    private SurveyManager rewardHelper;

    /**
     * Static, so a credit is granted at most once per process, even if several providers or
     * activity instances report one.
     */
    private static boolean upgradeGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On screens narrower than 600dp, the override below turns this request into portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.activity_main);

        popoverBackground = findViewById(R.id.popoverBackground);

        popoverContent = (ViewGroup) findViewById(R.id.popoverContent);
        tileCountsButton = findViewById(R.id.btnTileCounts);
        languageLabel = (TextView) findViewById(R.id.tvLanguage);
        adContainer = (AdContainer) findViewById(R.id.adviewBg);
        toolbarBackground = findViewById(R.id.toolbarBackground);

        router = Conductor.attachRouter(this, (ViewGroup) findViewById(R.id.routerContainer), savedInstanceState);
        // A restored router already has its backstack, so the root is set only on a fresh start;
        // otherwise a second search controller would be stacked.
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(new BoardSearchController()));
        }

        rewardHelper = new SurveyManager(this);
        // Paying users never get the ad banner; for everyone else it starts loading here.
        if (PurchaseManager.hasPurchase()) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.start(this);
        }

        // A first-run time of 0 means none was recorded yet, so the current time is stored and the
        // intro is shown; the skippable flag is read after that store.
        if (AppPreferences.getInstance(this).getFirstRun() == 0) {
            AppPreferences.getInstance(this).setFirstRun(System.currentTimeMillis());
            showIntro(false, AppPreferences.getInstance(this).hasFirstRun());
        } else if (AppPreferences.getInstance(this).shouldShowFeedbackNag()) {
            // On later launches, the rating prompt appears only when the preferences call for the
            // feedback nag.
            showController(new RatingController(), true, false);
        }

        WordsApplication.clearImageCacheAsync(this);

        updateLanguageLabel(DictionaryManager.currentLanguage);
        findViewById(R.id.btnLanguage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLanguagePicker();
            }
        });
        tileCountsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first search controller in the top-level backstack supplies the rack
                // and board; with none, the tap does nothing.
                for (RouterTransaction transaction : router.getBackstack()) {
                    if (transaction.controller() instanceof BoardSearchController) {
                        BoardSearchController gameController = (BoardSearchController) transaction.controller();
                        showTileCounts(gameController.getRack(), gameController.getBoard());
                        break;
                    }
                }
            }
        });
        findViewById(R.id.btnLaunchWWF).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWordsWithFriends();
            }
        });

        findViewById(R.id.btnOverflow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverflowMenu(v);
            }
        });
        AdConsentManager.fetchConsentConfig(getApplicationContext(), new AdConsentManager.ConsentCallback() {
            @Override
            public void onConfigLoaded(AdConsentManager.ConsentConfig config) {
                // The EEA flag is stored first, even when the activity is finishing, so the
                // providers below see it.
                AppPreferences.getInstance(MainActivity.this).setInEea(config.requestInEea);
                if (!isFinishing()) {
                    rewardHelper.loadProviders(MainActivity.this);
                }
                // The consent dialog is shown only inside the EEA, and only until a consent answer
                // has been stored.
                if (config.requestInEea && !AppPreferences.getInstance(MainActivity.this).isPiConsentResponse()) {
                    showConsentDialog(config);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        adContainer.resume();
        // Survey event tracking starts over on each resume and is flushed in onPause.
        SurveyEvents.reset();
        WordsApplication.checkGamePackages(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        SurveyEvents.flush();
        adContainer.pause();
    }

    @Override
    public void onDestroy() {
        adContainer.destroy();
        super.onDestroy();
    }

    public Router getRouter() {
        return router;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Large screens (smallest width of 600dp or more) keep the requested orientation; smaller
        // ones are locked to portrait, and the call is skipped when portrait is already set.
        if (isLargeScreen(getApplicationContext())) {
            super.setRequestedOrientation(requestedOrientation);
        } else if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public View getToolbarBackground() {
        return toolbarBackground;
    }

    public View getTileCountsButton() {
        return tileCountsButton;
    }

    public void showConsentDialog(AdConsentManager.ConsentConfig config) {
        if (isFinishing()) return;
        showController(GdprConsentController.newInstance(config), true, false);
    }

    public void hideAds() {
        // Does nothing when the ad view has not been found yet.
        if (adContainer != null) {
            adContainer.stop();
            adContainer.setVisibility(View.GONE);
        }
    }

    void updateLanguageLabel(WordLookup.Language language) {
        // Shows the language's country code, with its flag drawable at the start of the label.
        languageLabel.setText(language.countryCode);
        languageLabel.setCompoundDrawablesWithIntrinsicBounds(language.flagRes, 0, 0, 0);
    }

    void refreshGameController() {
        // Posted to the UI thread so callers on other threads can use it. It hides the board view
        // and clears the board of the first search controller in the backstack.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (RouterTransaction transaction : router.getBackstack()) {
                    if (transaction.controller() instanceof BoardSearchController) {
                        BoardSearchController gameController = (BoardSearchController) transaction.controller();
                        gameController.showBoardView(false);
                        gameController.clearBoard(MainActivity.this);
                        break;
                    }
                }
            }
        });
    }

    public static boolean isXLargeScreen(Context context) {
        if (!screenSizeKnown) {
            detectScreenSize(context);
        }
        return isXLargeScreenFlag;
    }

    public static boolean isLargeScreen(Context context) {
        if (!screenSizeKnown) {
            detectScreenSize(context);
        }
        return isLargeScreenFlag;
    }

    private static void detectScreenSize(Context context) {
        // smallestScreenWidthDp is the smaller of width and height, so the result does not change
        // with rotation. For example, 600 gives large but not xlarge, and 720 gives both.
        screenSizeKnown = true;
        int size = context.getResources().getConfiguration().smallestScreenWidthDp;
        isXLargeScreenFlag = size >= 720;
        isLargeScreenFlag = size >= 600;
    }

    @Override
    public void onSurveyAvailable(SurveyProvider provider) {
        // The offer appears only when the last one was more than 24 hours (86,400,000 ms) ago, the
        // install is older than the remote-config delay, the activity is resumed, and no dialog
        // tagged surveyOfferDialog is already open.
        if (AppPreferences.getInstance(this).getLastPollfishOffer() < System.currentTimeMillis() - 24 * 60 * 60 * 1000L
                && AppPreferences.getInstance(this).getFirstRun() < System.currentTimeMillis() - RemoteConfig.installDelayMillis()
                && resumed
                && findControllerByTag("surveyOfferDialog") == null) {
            // The checkbox is only created later in onContentReady, so the Cancel handler reads it
            // through this holder.
            final ValueHolder<CheckBox> holder = new ValueHolder<>(null);
            showDialog("Free Upgrade", "You have been selected for a VERY limited-time offer to unlock all words for free" +
                            " by completing a short survey. Would you like to participate?\n\n" +
                            "Please note that surveys are provided by a 3rd party and may include screening questions that could" +
                            " disqualify users from receiving rewards if deemed ineligible.",
                    false, new DialogController.ContentCallback() {
                        @Override
                        public void onContentReady(ViewGroup contentView) {
                            CheckBox checkbox = (CheckBox) LayoutInflater.from(contentView.getContext())
                                    .inflate(R.layout.checkbox_survey_offer, contentView, false);
                            holder.setValue(checkbox);
                            contentView.addView(checkbox);
                        }
                    }, "surveyOfferDialog", new DialogController.ButtonConfig("Cancel", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With the box checked, storing Long.MAX_VALUE makes the 24-hour test
                            // above fail from then on, so no further offers appear; unchecked, the
                            // offer can return after 24 hours.
                            if (holder.getValue().isChecked()) {
                                AppPreferences.getInstance(MainActivity.this).setLastPollfishOffer(Long.MAX_VALUE);
                            } else {
                                AppPreferences.getInstance(MainActivity.this).setLastPollfishOffer(System.currentTimeMillis());
                            }
                        }
                    }), new DialogController.ButtonConfig("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SurveyEvents.surveyStarted("availablePopup");
                            rewardHelper.showBestSurvey(MainActivity.this);
                            // Accepting also restarts the 24-hour timer.
                            AppPreferences.getInstance(MainActivity.this).setLastPollfishOffer(System.currentTimeMillis());
                        }
                    }));
        }
    }


    @Override
    public void onNetworkUnavailable(SurveyProvider provider) {
        SurveyEvents.surveyError(provider.getProviderName());
        showDialog("Survey Error", "An error occurred while completing your survey. " +
                "Please check your network connection and try again.", true);
    }

    @Override
    public void onCreditEarned(SurveyProvider provider) {
        if (!upgradeGranted) {
            upgradeGranted = true;
            SurveyEvents.surveyCompleted(provider.getProviderName());
            // The legacy purchase flag is set at once; the result refresh follows on the UI
            // thread.
            PurchaseManager.setLegacyPurchased(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // billingPending is reset only after a search controller's results are
                    // cleared; if the backstack has none, it stays true.
                    BoardSearchController.billingPending = true;
                    for (RouterTransaction transaction : MainActivity.this.router.getBackstack()) {
                        if (transaction.controller() instanceof BoardSearchController) {
                            ((BoardSearchController) transaction.controller()).clearResults();
                            BoardSearchController.billingPending = false;
                            break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onSurveyCompleted(SurveyProvider provider) {
        SurveyEvents.surveyClosedAfterCompletion(provider.getProviderName());
        showDialog("Survey Complete", "All words have now been unlocked. Note that this upgrade " +
                "cannot be synced to your account the way a purchase would be. Uninstalling " +
                "or resetting the app will clear the upgrade. Enjoy!", true);
    }

    @Override
    public void onNoSurvey(SurveyProvider provider) {
        SurveyEvents.surveyIneligible(provider.getProviderName());
        showDialog("User Ineligible", "Unfortunately, our survey partner has decided " +
                "you were not eligible to continue with this survey based on your answer to the last " +
                "question. Please try again next time! We're doing all we can to alleviate this issue.", true);
    }

    @Override
    public void onBackPressed() {
        // Back first closes a popover, then the top popup, then pops the main router, and falls to
        // the default handling only when the router has nothing left to pop.
        if (currentScreen != null) {
            dismissPopover();
        } else if (!dismissTopPopup()) {
            if (!router.handleBack()) {
                super.onBackPressed();
            }
        }
    }

    public void refreshGallery() {
        // The depth-first search reaches galleries nested in child routers; the loop below then
        // also reloads the first gallery at the top level of the backstack.
        GalleryController result = findGalleryController(router);
        if (result != null) {
            result.loadScreenshots(this);
        }
        for (RouterTransaction transaction : router.getBackstack()) {
            if (transaction.controller() instanceof GalleryController) {
                ((GalleryController) transaction.controller()).loadScreenshots(this);
                break;
            }
        }
    }

    // Searches the backstack and all child routers recursively
    private GalleryController findGalleryController(Router router) {
        // A gallery controller is returned without searching its own child routers; other
        // controllers have their children searched in order, and null comes back when no gallery
        // is found.
        for (RouterTransaction transaction : router.getBackstack()) {
            if (transaction.controller() instanceof GalleryController) {
                return (GalleryController) transaction.controller();
            } else {
                for (Router child : transaction.controller().getChildRouters()) {
                    GalleryController result = findGalleryController(child);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    void showOverflowMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenuInflater().inflate(R.menu.main_menu, popup.getMenu());
        // Paying users don't see the upgrade item.
        if (PurchaseManager.hasPurchase()) {
            popup.getMenu().removeItem(R.id.upgrade);
        }
        // The delete-on-scan setting is read once, when the menu opens. The toggle writes its
        // inverse, so any TriState other than TRUE counts as off and becomes true.
        final boolean enabled = AppPreferences.getInstance(this).getDeleteOnScan() == AppPreferences.TriState.TRUE;
        popup.getMenu().findItem(R.id.delete_on_import).setChecked(enabled);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.upgrade:
                        Intent intent = new Intent(MainActivity.this, BillingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    case R.id.delete_on_import:
                        AppPreferences.getInstance(MainActivity.this).setDeleteOnScan(!enabled);
                        break;
                    case R.id.about:
                        showController(new AboutController(), true, false);
                        break;
                    case R.id.help:
                        showIntro(true, false);
                        break;
                }
                // Every click is reported as handled, including ids not listed above.
                return true;
            }
        });
        popup.show();
    }

    public void onWordClick() {
        // With a survey on offer, the hidden word leads to the survey prompt; otherwise it leads
        // to a paid-upgrade dialog that opens BillingActivity.
        if (rewardHelper.hasAvailableSurvey()) {
            SurveyEvents.optionPresented("wordClick");
            showController(new HiddenResultController(new HiddenResultController.SurveyListener() {
                @Override
                public void onSurvey() {
                    rewardHelper.showBestSurvey(MainActivity.this);
                }
            }), true, false);
        } else
            showDialog("Hidden Result", "This word is only viewable to users of the full version. Click below to upgrade for only 99\u00a2 and see every result now! For a limited time, your 99\u00a2 upgrade will also remove ads!", true,
                    new DialogController.ButtonConfig("Cancel", null),
                    new DialogController.ButtonConfig("Upgrade for 99\u00a2", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), BillingActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }));
    }

    public void showIntro(boolean showExtras, boolean skippable) {
        showController(WalkthroughController.newInstance(WalkthroughController.Step.INTRO, showExtras, skippable), true, false);
    }

    void showTileCounts(char[] rack, char[][] board) {
        // Pressing the button while the tile counts show closes them; otherwise any other popover
        // is closed first.
        if (currentScreen == Screen.TILE_COUNTS) {
            dismissPopover();
            return;
        }
        dismissPopover();

        // Starting count of all tiles minus the tiles in play
        int[] counts = new int[27];
        // Index 0 counts blanks and indexes 1 to 26 count the letters a to z (c - 96, so 'a' = 97
        // maps to 1). In the rack '5' marks a blank, and all other characters are ignored.
        for (char c : rack) {
            if (c >= 'a' && c <= 'z') {
                counts[c - 96]++;
            } else if (c == '5') {
                counts[0]++;
            }
        }
        // On the board, uppercase letters count as blanks. For example, rack "ab5" plus a board
        // holding 'e' and 'Q' gives counts[1]=1, counts[2]=1, counts[5]=1 and counts[0]=2.
        for (char[] row : board) {
            for (char c : row) {
                if (c >= 'a' && c <= 'z') {
                    counts[c - 96]++;
                } else if (c >= 'A' && c <= 'Z') {
                    counts[0]++;
                }
            }
        }
        // Tiles already seen are subtracted from WordData.tileCounts and clamped at 0. So if the
        // table holds 2 for an index and 3 such tiles are seen, x0 is shown rather than -1.
        for (int i = 0; i < counts.length; i++) {
            counts[i] = WordData.tileCounts[i] - counts[i];
            if (counts[i] < 0) counts[i] = 0;
        }

        ViewGroup layout = (ViewGroup) LayoutInflater.from(MainActivity.this).inflate(
                R.layout.view_tile_counts, popoverContent, false);
        showPopover(layout, Screen.TILE_COUNTS);

        ((TextView) layout.findViewById(R.id.tv_blank)).setText("x" + counts[0]);
        ((TextView) layout.findViewById(R.id.tv_a)).setText("x" + counts[1]);
        ((TextView) layout.findViewById(R.id.tv_b)).setText("x" + counts[2]);
        ((TextView) layout.findViewById(R.id.tv_c)).setText("x" + counts[3]);
        ((TextView) layout.findViewById(R.id.tv_d)).setText("x" + counts[4]);
        ((TextView) layout.findViewById(R.id.tv_e)).setText("x" + counts[5]);
        ((TextView) layout.findViewById(R.id.tv_f)).setText("x" + counts[6]);
        ((TextView) layout.findViewById(R.id.tv_g)).setText("x" + counts[7]);
        ((TextView) layout.findViewById(R.id.tv_h)).setText("x" + counts[8]);
        ((TextView) layout.findViewById(R.id.tv_i)).setText("x" + counts[9]);
        ((TextView) layout.findViewById(R.id.tv_j)).setText("x" + counts[10]);
        ((TextView) layout.findViewById(R.id.tv_k)).setText("x" + counts[11]);
        ((TextView) layout.findViewById(R.id.tv_l)).setText("x" + counts[12]);
        ((TextView) layout.findViewById(R.id.tv_m)).setText("x" + counts[13]);
        ((TextView) layout.findViewById(R.id.tv_n)).setText("x" + counts[14]);
        ((TextView) layout.findViewById(R.id.tv_o)).setText("x" + counts[15]);
        ((TextView) layout.findViewById(R.id.tv_p)).setText("x" + counts[16]);
        ((TextView) layout.findViewById(R.id.tv_q)).setText("x" + counts[17]);
        ((TextView) layout.findViewById(R.id.tv_r)).setText("x" + counts[18]);
        ((TextView) layout.findViewById(R.id.tv_s)).setText("x" + counts[19]);
        ((TextView) layout.findViewById(R.id.tv_t)).setText("x" + counts[20]);
        ((TextView) layout.findViewById(R.id.tv_u)).setText("x" + counts[21]);
        ((TextView) layout.findViewById(R.id.tv_v)).setText("x" + counts[22]);
        ((TextView) layout.findViewById(R.id.tv_w)).setText("x" + counts[23]);
        ((TextView) layout.findViewById(R.id.tv_x)).setText("x" + counts[24]);
        ((TextView) layout.findViewById(R.id.tv_y)).setText("x" + counts[25]);
        ((TextView) layout.findViewById(R.id.tv_z)).setText("x" + counts[26]);
    }

    void toggleLanguagePicker() {
        // Tapping the language button again closes the picker.
        if (currentScreen == Screen.LANGUAGE_PICKER) {
            dismissPopover();
            return;
        }

        dismissPopover();
        LinearLayout layout = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(
                R.layout.content_language_picker, popoverContent, false);
        showPopover(layout, Screen.LANGUAGE_PICKER);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's tag holds its language. When setLanguage returns true, the board is
                // reset and the label updated; the picker closes either way.
                WordLookup.Language lookup = (WordLookup.Language) v.getTag();
                if (DictionaryManager.setLanguage(getApplicationContext(), lookup)) {
                    refreshGameController();
                    updateLanguageLabel(DictionaryManager.currentLanguage);
                }
                dismissPopover();
            }
        };
        // Adds one radio row per Language value, checked for the current language.
        for (WordLookup.Language lookup : WordLookup.Language.values()) {
            RadioButton button = (RadioButton) LayoutInflater.from(MainActivity.this).inflate(
                    R.layout.content_language_picker_row, layout, false);
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(lookup.flagRes, 0, 0, 0);
            button.setText(lookup.displayName);
            button.setChecked(lookup == DictionaryManager.currentLanguage);
            button.setTag(lookup);
            button.setOnClickListener(listener);
            layout.addView(button);
        }
    }

    void dismissPopover() {
        if (currentScreen == null) {
            return;
        }
        // The fade runs while the content is removed and currentScreen is cleared immediately.
        // Visibility becomes GONE only when the fade ends, unless another popover is shown by then.
        ObjectAnimator animator = ObjectAnimator.ofFloat(popoverBackground, View.ALPHA, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (currentScreen != null) return;
                popoverBackground.setVisibility(View.GONE);
                popoverContent.setVisibility(View.GONE);
            }
        });
        animator.setDuration(300);
        animator.start();

        // The content is removed right away, so only the dimmed background fades out.
        popoverContent.removeAllViews();
        currentScreen = null;
    }

    void showPopover(View layout, Screen screen) {
        // Asking for the screen already showing does nothing.
        if (currentScreen == screen) {
            return;
        }
        currentScreen = screen;
        popoverContent.removeAllViews();
        popoverContent.setVisibility(View.VISIBLE);
        popoverContent.addView(layout);
        // popoverContent is visible at once, while the background becomes visible when its fade to
        // full alpha starts from its current alpha, including partway through a dismiss fade.
        ObjectAnimator animator = ObjectAnimator.ofFloat(popoverBackground, View.ALPHA, 1);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                popoverBackground.setVisibility(View.VISIBLE);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    public void launchWordsWithFriends() {
        // A notification pointing back to this activity is posted before the game is launched.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        WordsApplication.notifications.show(getApplicationContext(), intent);
        boolean started = false;
        // Package names are tried from game_package_3 down to game_package_1. A package with no
        // launch intent, or a failed start, throws, and the next name is tried.
        for (int resId : new int[]{R.string.game_package_3, R.string.game_package_2, R.string.game_package_1}) {
            try {
                startActivity(getPackageManager().getLaunchIntentForPackage(getString(resId)));
                started = true;
                break;
            } catch (Exception e) {
                // try the next package
            }
        }
        // The error dialog appears only when all three packages fail.
        if (!started) {
            showDialog("Error", "An error occurred while starting Words With Friends. This is a companion app to Words " +
                    "With Friends and requires that the actual game be installed as well. If you believe this message was " +
                    "received in error, please email me at support@mail.example for help.", true);
        }
    }

    /**
     * Identifies the popover on screen; a null currentScreen means none is showing.
     */
    private enum Screen {
        LANGUAGE_PICKER, TILE_COUNTS
    }
}
