/*
 * Hosts the main search screen: it sets up a custom action bar, the ad banner, first-run and
 * rating prompts, and the survey and purchase flows that unlock hidden results. It also holds a
 * cached per-process screen-size check used to lock small screens to portrait. onCreate decides
 * between the welcome tour and the rating prompt from shared preferences, then clears the fragment
 * back stack. The board search fragment is looked up by id whenever a dialog, tour step or unlock
 * needs to act on it. Survey callbacks come in through SurveyResult.SurveyListener and rely on the
 * resumed flag kept by onResume and onPause.
 */
package com.misaren.wordhelp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.misaren.billing.Billing;
import com.misaren.billing.BillingActivity;
import com.misaren.widget.AdContainer;
import com.misaren.widget.TourDialog;
import com.misaren.wordhelp.dictionary.Dictionaries;
import com.misaren.wordhelp.dictionary.Dictionary;
import com.misaren.wordhelp.survey.PlusOneHelper;
import com.misaren.wordhelp.survey.SurveyLauncher;
import com.misaren.wordhelp.survey.SurveyResult;
import com.misaren.wordhelp.ui.MockActionBar;
import com.misaren.wordhelp.ui.boardsearch.BoardSearchFragment;
import com.misaren.wordsautocheat.R;
import com.google.android.gms.plus.PlusOneButton;

public class SearchActivity extends Activity implements SurveyResult.SurveyListener {

	/**
	 * Screen-size results are cached in static fields, so initScreenSize runs at most once per
	 * process and later calls reuse the first answer.
	 */
	private static boolean xLargeScreen;
	private static boolean largeScreen;
	private static boolean screenSizeResolved;
	/**
	 * True only between onResume and onPause; showSurveyOffer uses it so the offer dialog is never
	 * built while the activity is in the background.
	 */
	private boolean resumed;
	/**
	 * Holds the hidden-result dialog so the custom buttons in its layout can dismiss it; it is
	 * null whenever no such dialog is known to be showing.
	 */
	private Dialog upgradeDialog;
	private MockActionBar customActionBar;
	private SurveyLauncher surveyLauncher;
	private TextView languageLabel;
	private PlusOneButton plusOneButton;
	/**
	 * Static so that repeated unlock callbacks, even across activity instances, mark the app as
	 * purchased only once per process.
	 */
	private static boolean surveyUnlocked;



	AdContainer adContainer;
	View overlayView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes through the override below, which ignores the argument and only forces portrait
		// on small screens.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		// The return overlay state is reset on every creation, before the game-launch button can
		// set a new return intent.
		ReturnOverlay.setState((byte) 0, getApplicationContext());

		setContentView(R.layout.search_activity);
		surveyLauncher = new SurveyLauncher(this, this);

		ActionBar bar = getActionBar();
		customActionBar = (MockActionBar) getLayoutInflater().inflate(R.layout.action_buttons, null);
		customActionBar.findViewById(R.id.btn_launch_wwf).setOnClickListener(menuClickListener);
		customActionBar.findViewById(R.id.btn_tile_counts).setOnClickListener(menuClickListener);
		customActionBar.findViewById(R.id.btn_language).setOnClickListener(menuClickListener);
		bar.setCustomView(customActionBar);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_TITLE);
		bar.setDisplayShowCustomEnabled(true);
		languageLabel = (TextView) customActionBar.findViewById(R.id.tv_language);

		adContainer = (AdContainer) findViewById(R.id.adview_bg);
		// A purchased copy hides the banner without ever calling init on it.
		if(Billing.isPurchased()) adContainer.setVisibility(View.GONE);
		else {
			adContainer.init(this);
		}

		SharedPreferences prefs = WordsApplication.getPreferences(getApplicationContext());
		final InstallTracker tracker = new InstallTracker(getApplicationContext(), prefs);
		// The first-run timestamp is written only once, so the welcome tour is shown at most once;
		// it also serves as the start time for the rating and survey delays.
		if (tracker.isFreshInstall() && !prefs.contains("firstrun")) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("firstrun", System.currentTimeMillis());
			editor.apply();
			showWelcomeTour();
		} else if (shouldShowRatingPrompt(prefs)) {

			LayoutInflater layoutInflater = getLayoutInflater();

			final View ratingDialog = layoutInflater.inflate(R.layout.rating_dialog, null);
			// The prompt is added as a full-size child of the root view rather than shown as a
			// dialog, so each button must remove it from the root itself.
			ratingDialog.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ViewGroup root = (ViewGroup) findViewById(R.id.root_view);
			root.addView(ratingDialog);
			((TextView)findViewById(R.id.tv_details)).setText("If you enjoy using this app, would you mind taking a moment to rate it? It won't take more than a minute and would help us a lot. Thanks for your support!");
			try {
				layoutInflater.inflate(R.layout.plus_one_button, (ViewGroup) ratingDialog.findViewById(R.id.layout_plus_one_container), true);
				plusOneButton = (PlusOneButton) ratingDialog.findViewById(R.id.plus_button);
				// The same button is set up again in every onResume.
				PlusOneHelper.setup(plusOneButton, this);
			} catch (Exception e) {
				//the button may not load properly - fail silent
			}

			findViewById(R.id.btn_rate_now).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Turning the nag flag off stops shouldShowRatingPrompt from ever returning
					// true again; "Later" leaves it on, so the counter keeps running.
					setFeedbackNag(false, prefs);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://details?id=com.misaren.wordsautocheat"));
					startActivity(i);
					ViewGroup root = (ViewGroup) findViewById(R.id.root_view);
					root.removeView(ratingDialog);
				}
			});

			findViewById(R.id.btn_rate_later).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ViewGroup root = (ViewGroup) findViewById(R.id.root_view);
					root.removeView(ratingDialog);
				}
			});

			findViewById(R.id.btn_rate_never).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setFeedbackNag(false, prefs);
					ViewGroup root = (ViewGroup) findViewById(R.id.root_view);
					root.removeView(ratingDialog);
				}
			});
		}
		if(overlayView != null) {
			// The dismiss handler nulls the field after removing the view, so repeated clicks do
			// not try to remove it twice.
			overlayView.findViewById(R.id.btn_dismiss).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(overlayView != null) {
						ViewGroup root = (ViewGroup) findViewById(R.id.root_view);
						root.removeView(overlayView);
						overlayView = null;
					}
				}
			});
		}


		//clears the whole back stack
		FragmentManager fm = getFragmentManager();
		// Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry, so a
		// recreated activity starts from its base fragment.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}

		// Runs after the action bar is inflated, because it writes into the label found there.
		setDictionaryLabel(Dictionaries.currentLanguage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		adContainer.resume();
		AppSettings.onSessionStart();
		WordsApplication.setCurrentActivity(this);
		// Uses whatever button onCreate stored, which stays null when the rating prompt was not
		// built on this launch.
		PlusOneHelper.setup(plusOneButton, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		AppSettings.onSessionEnd();
		adContainer.pause();
	}

	@Override
	public void onDestroy() {
		// Ads are torn down before the superclass destroys the activity.
		adContainer.destroyAds();
		super.onDestroy();
	}

	/**
	 * Stops the ad refresh and hides the AdView banner by setting
	 * its visibility to View.GONE.
	 */
	public void hideAdBanner() {
		if (adContainer != null) {
			adContainer.stopRefresh();
			adContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the language's short name with its icon drawn at the left of the label.
	 */
	void setDictionaryLabel(Dictionary.DictionaryLanguage language) {
		languageLabel.setText(language.shortName);
		languageLabel.setCompoundDrawablesWithIntrinsicBounds(language.iconRes, 0, 0, 0);
	}

	/**
	 * Posts to the UI thread so it can be called from any thread; it closes the image picker and
	 * empties the board in the attached search fragment.
	 */
	void refreshBoardSearch() {
		runOnUiThread(new Runnable() {
			public void run() {
				Fragment f = getFragmentManager().findFragmentById(R.id.board_search_fragment);
				if (f != null && f instanceof BoardSearchFragment) {
					BoardSearchFragment bf = (BoardSearchFragment) f;
					bf.showImagePicker(false, 0);
					bf.clearBoard();
				}
			}
		});
	}

	@Override
	public void showSurveyOffer(SurveyResult result) {
		SharedPreferences prefs = WordsApplication.getPreferences(this);
		// A missing timestamp reads as 0, which always passes the 24-hour check below.
		long lastOffer = prefs.getLong("last_pollfish_offer", 0L);
		//don't try to show if the user last saw the offer within 24 hours
		if (lastOffer < System.currentTimeMillis() - (1000 * 60 * 60 * 24) &&
            prefs.getLong("firstrun", Long.MAX_VALUE) < System.currentTimeMillis() - AdProvider.getSurveyOfferDelay()
			&& resumed && surveyDialog == null) {
			// Four conditions must all hold: the last offer is older than 86,400,000 ms, the first
			// run is older than the provider's delay (a missing first run reads as Long.MAX_VALUE
			// and never passes), the activity is resumed, and no offer dialog is open.
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_survey_offer, null);
			final CheckBox box = (CheckBox) view.findViewById(R.id.cb_never_ask_again);
			final SharedPreferences.Editor editor = WordsApplication.getPreferences(getApplicationContext()).edit();
			AppSettings.logOfferShown("availablePopup");
			surveyDialog = new AlertDialog.Builder(this)
					.setTitle("Free Upgrade")
					.setView(view)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AppSettings.logOfferAccepted("availablePopup");
							surveyLauncher.launchSurvey(SearchActivity.this);
							// Accepting stamps the current time, so the offer is held back for
							// another 24 hours whatever the survey's outcome.
							editor.putLong("last_pollfish_offer", System.currentTimeMillis()).apply();
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Storing Long.MAX_VALUE makes the 24-hour comparison false forever,
							// which is how "never ask again" is kept.
							if (box.isChecked()) editor.putLong("last_pollfish_offer", Long.MAX_VALUE);
							else editor.putLong("last_pollfish_offer", System.currentTimeMillis());
							editor.apply();
						}
					})
					.setCancelable(false)
					.show();
			// Clearing the field on dismiss lets a later callback show the offer again; without it
			// the surveyDialog == null check would block every future offer.
			surveyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					surveyDialog = null;
				}
			});
		}
	}

	@Override
	public void showSurveyError(SurveyResult result) {
		AppSettings.logSurveyError(result.getLabel());
		new AlertDialog.Builder(this)
				.setTitle("Survey Error")
				.setMessage("An error occurred while completing your survey. Please check your network connection and try again.")
				.setPositiveButton("OK", null)
				.show();
	}

	@Override
	public void unlockWords(SurveyResult result) {
		if(!surveyUnlocked) {
			surveyUnlocked = true;
			AppSettings.logSurveyUnlocked(result.getLabel());
			// The unlock is recorded through the same purchased flag that hides ads and results
			// for paying users.
			Billing.setPurchased(true);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Fragment f = getFragmentManager().findFragmentById(R.id.board_search_fragment);
					// When the fragment is attached its results are refreshed at once; otherwise
					// the static flag is left true so that a later fragment instance can see the
					// change.
					if (f != null && f instanceof BoardSearchFragment) {
						BoardSearchFragment bf = (BoardSearchFragment) f;
						bf.refreshResults();
						BoardSearchFragment.billingChanged = false;
					} else {
						BoardSearchFragment.billingChanged = true;
					}
				}
			});
		}
	}

	@Override
	public void showSurveyComplete(SurveyResult result) {
		AppSettings.logSurveyComplete(result.getLabel());
		new AlertDialog.Builder(this)
				.setTitle("Survey Complete")
				.setMessage("All words have now been unlocked. Note that this upgrade cannot be synced to your account the way a purchase would be. Uninstalling or resetting the app will clear the upgrade. Enjoy!")
				.setPositiveButton("OK", null).show();
	}

	@Override
	public void showUserIneligible(SurveyResult result) {
		AppSettings.logUserIneligible(result.getLabel());
		new AlertDialog.Builder(this)
				.setTitle("User Ineligible")
				.setMessage("Unfortunately, our survey partner has decided you were not eligible to continue with this survey based on your answer to the last question. " +
						"Please try again next time! We're doing all we can to alleviate this issue.")
				.setPositiveButton("OK", null)
				.show();
	}

	/**
	 * Non-null only while the survey offer dialog is showing; reset by its dismiss listener.
	 */
	private Dialog surveyDialog;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The fragment gets the back key first; if it does not consume it, the activity
			// finishes instead of doing the default back handling.
			BaseFragment f = (BaseFragment) getFragmentManager().findFragmentById(R.id.board_search_fragment);
			if (f != null && f.handleBackPressed()) {
				return true;
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	public void showHiddenResultDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Hidden Result");

		// With a survey available, a custom layout offers paying, taking a survey or cancelling;
		// otherwise a plain message dialog offers only the purchase.
		if (surveyLauncher.isSurveyAvailable()) {
			AppSettings.logOfferShown("wordClick");
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_upgrade_with_survey, null);
			view.findViewById(R.id.btn_upgrade_for_money).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent launch = new Intent(getApplicationContext(), BillingActivity.class);
					launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(launch);
					// The listeners read upgradeDialog when clicked, so the assignment from
					// builder.show() at the end of the method is already in place by then.
					if (upgradeDialog != null && upgradeDialog.isShowing()) {
						upgradeDialog.dismiss();
						upgradeDialog = null;
					}
				}
			});
			view.findViewById(R.id.btn_upgrade_for_survey).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppSettings.logOfferAccepted("wordClick");
					surveyLauncher.launchSurvey(SearchActivity.this);
					if (upgradeDialog != null && upgradeDialog.isShowing()) {
						upgradeDialog.dismiss();
						upgradeDialog = null;
					}
				}
			});
			view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (upgradeDialog != null && upgradeDialog.isShowing()) {
						upgradeDialog.dismiss();
						upgradeDialog = null;
					}
				}
			});
			builder.setView(view);
		} else {
			builder.setMessage("This word is only viewable to users of the full version. Click below to upgrade for only 99¢ and see every result now! " +
					"For a limited time, your 99¢ upgrade will also remove ads!")
					.setPositiveButton("Upgrade for 99¢", new DialogInterface.OnClickListener() {
						// Standard dialog buttons dismiss their dialog by themselves, so this
						// branch needs no manual dismiss.
						public void onClick(DialogInterface dialog, int which) {
							Intent launch = new Intent(getApplicationContext(), BillingActivity.class);
							launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(launch);
						}
					}).setNegativeButton("Cancel", null);
		}
		upgradeDialog = builder.show();
	}

	/**
	 * Starts a four-step tour; each step's Next listener builds the following step, ending in
	 * showFinalTour.
	 */
	public void showWelcomeTour() {
		new TourDialog.TourBuilder(this)
				.setTitle("Welcome to Words Auto Cheat")
				.setMessage("Words Auto Cheat gives you the highest scoring words for Words With Friends. Here's a basic overview.")
				.showButton().setButtonText("Next")
				.setOnNextListener(new TourDialog.TourActions.TourStepListener() {
					@Override
					public void onNext(TourDialog dialog) {
						showFirstStepTour();
					}
				}).build()
				.show();
	}

	/**
	 * Shows the first step of the initial welcome tour; moving on highlights the image picker button in the next step.
	 */
	void showFirstStepTour() {
		new TourDialog.TourBuilder(this)
				.setTitle("Step 1: Take a Screenshot of Words With Friends")
				.setMessage("This app works by importing screenshots of Words With Friends games to give you the best possible words.")
				.showButton().setButtonText("Next")
				.addLink("How do I take a screenshot?", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(SearchActivity.this)
								.setTitle("Taking a Screenshot")
								.setMessage("Your device supports screenshots out of the box. Here's the 3 most common methods:\n\n" +
										"-Press the volume down and power buttons at the same time, then hold for 2 seconds.\n\n" +
										"-Press the home and power buttons at the same time, then hold for 2 seconds.\n\n" +
										"-Press the volume up and power buttons at the same time, then hold for 2 seconds.\n\n" +
										"If none of these work, send us an email at help@wordsapp.example and we'll be happy to help!")
								.setPositiveButton("OK", null)
								.show();
					}
				})
				.setOnNextListener(new TourDialog.TourActions.TourStepListener() {
					@Override
					public void onNext(TourDialog dialog) {
						// The highlighted step needs the picker view from the search fragment; if
						// the fragment is not found the tour simply ends here.
						BoardSearchFragment f = (BoardSearchFragment) getFragmentManager().findFragmentById(R.id.board_search_fragment);
						if (f != null) {
							showImportStep(f.getPickerView());
						}
					}
				})
				.build()
				.show();
	}

	/**
	 * Builds the tour step that highlights the given view, normally the search fragment's image
	 * picker button.
	 */
	void showImportStep(View v) {
		new TourDialog.TourBuilder(this).setHighlight(new TourDialog.TourHighlight(v))
				.setTitle("Step 2: Import your Screenshot")
				.setMessage("Pressing the highlighted button will import your screenshot and give you a list of all of the best words you can play.\n\nNote: " +
						"This button will display the most recent image on your device. If you're seeing a photo, that's just because you haven't taken a screenshot yet!")
				.showButton().setButtonText("Next").setOnNextListener(new TourDialog.TourActions.TourStepListener() {
			@Override
			public void onNext(TourDialog dialog) {
				showFinalTour();
			}
		}).build().show();
	}

	void showFinalTour() {
		new TourDialog.TourBuilder(this)
				.setTitle("That's It!")
				.setMessage("Enjoy using the app. Feel free to email us at help@wordsapp.example with any questions you have.")
				.showButton().setButtonText("Done")
				.build().show();
	}

	/**
	 * Returns true only when the nag flag is on, the stored count after this launch's increment is
	 * at least 6, and the first run is more than 172,800,000 ms old; the count is saved every time
	 * the flag is on.
	 */
	private boolean shouldShowRatingPrompt(SharedPreferences prefs) {
		boolean should = false;
		if(prefs != null) {
			should = prefs.getBoolean("feedback_nag", true);
            if (should) {
                int feedbackCount = prefs.getInt("feedback_count", 0);
				feedbackCount++;
				//only show the prompt if the app has opened more than 5 times, the first run was over 48 hours ago,
				//and the prompt is enabled (the user may have chosen not to rate the app)
				if (feedbackCount >= 6 && prefs.getLong("firstrun", Long.MAX_VALUE) < System.currentTimeMillis() - (1000 * 60 * 60 * 48)) {
					//show the prompt, reset the counter
					feedbackCount = -7;
				} else {
					// A missing first-run time reads as Long.MAX_VALUE, so the prompt stays off
					// until that time has been recorded.
					should = false;
				}
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("feedback_count", feedbackCount);
				editor.apply();
			}
		}
		return should;
	}

	/**
	 * Passing false switches the rating prompt off for good; a null prefs object is ignored.
	 */
	public void setFeedbackNag(boolean on, SharedPreferences prefs) {
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("feedback_nag", on);
			editor.apply();
		}
	}

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_launch_wwf:
					// The return intent points back to this activity in a new task; it is
					// registered and the overlay started before the game is launched.
					Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ReturnOverlay.setReturnIntent(intent, true, getApplicationContext());
					ReturnOverlay.start(getApplicationContext());
					launchWordsWithFriends();
					break;
				case R.id.btn_tile_counts:
					BoardSearchFragment f = (BoardSearchFragment) getFragmentManager().findFragmentById(R.id.board_search_fragment);
					// The fragment is cast and used without a null check here, unlike the other
					// lookups in this class.
					f.showBoardDialog();
					break;
				case R.id.btn_language:
					showDictionaryPicker();
					break;
			}
		}
	};

	/**
	 * Lists every dictionary language in enum order and preselects the current one; if none
	 * matches, the first entry is selected.
	 */
	void showDictionaryPicker() {
		Dictionary.DictionaryLanguage[] languages = Dictionary.DictionaryLanguage.values();
		int initial = 0;
		CharSequence[] options = new CharSequence[languages.length];

		for (int i = 0; i < languages.length; i++) {
			options[i] = languages[i].displayName;
		}
		final DialogInterface.OnClickListener dictionaryListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int index) {
				// The language is switched only for an index in range, and the board and label are
				// refreshed only when setLanguage reports success; the dialog closes in every
				// case.
				if (index >= 0 && index < languages.length &&
						Dictionaries.setLanguage(getApplicationContext(), languages[index])) {
					refreshBoardSearch();
					setDictionaryLabel(Dictionaries.currentLanguage);
				}
				dialog.dismiss();
			}
		};
		for (int i = 0; i < languages.length; i++) {
			if (languages[i] == Dictionaries.currentLanguage) {
				initial = i;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setSingleChoiceItems(options, initial, dictionaryListener)
				.setCancelable(true)
				.setNegativeButton("Cancel", null)
				.setTitle("Select Dictionary");
		builder.show();
	}

	public void launchWordsWithFriends() {
		// Candidate package names are tried in the order 3, 2, 1 and the first that launches wins.
		int[] packages = new int[]{R.string.game_package_3, R.string.game_package_2, R.string.game_package_1};
		boolean success = false;

		for(int i: packages) {
			try {
				String wwfPackage = getString(i);
				// Any exception thrown while looking up or starting a package is swallowed and the
				// loop moves on to the next name.
				startActivity(getPackageManager().getLaunchIntentForPackage(wwfPackage));
				success = true;
				break;
			} catch (Exception ex) {
			}
		}
		// The error dialog appears only after all three candidates have failed.
		if (!success) {
			new AlertDialog.Builder(this)
					.setTitle("Error")
					.setMessage("An error occurred while starting Words With Friends. This is a companion app to Words With Friends and requires that the actual game be installed as well. " +
							"If you believe this message was received in error, please email me at help@wordsapp.example for help.")
					.setPositiveButton("OK", null)
					.show();
		}
	}

	/**
	 * The home/up affordance and the tile counts button are switched on and off together.
	 */
	public void setHomeButtonsEnabled(boolean enabled) {
		ActionBar bar = getActionBar();
		bar.setHomeButtonEnabled(enabled);
		bar.setDisplayHomeAsUpEnabled(enabled);
		customActionBar.setTileCountsVisible(enabled);
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		//smaller screens are locked to portrait; the requested orientation itself is ignored
		if (!isLargeScreen(getApplicationContext()) && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Resolves the size on first use from whatever context is passed, then returns the cached
	 * result.
	 */
	public static boolean isXLargeScreen(Context context) {
		if (!screenSizeResolved) {
			initScreenSize(context);
		}
		return xLargeScreen;
	}

	public static boolean isLargeScreen(Context context) {
		if (!screenSizeResolved) {
			initScreenSize(context);
		}
		return largeScreen;
	}

	private static void initScreenSize(Context context) {
		// The flag is set before the work, so the sizes are computed only once per process.
		screenSizeResolved = true;
		int screenSize = context.getResources().getConfiguration().smallestScreenWidthDp;
		// Thresholds use the smallest width in dp: 600 counts as large but not extra large, 720
		// counts as both, and 599 counts as neither.
		xLargeScreen = screenSize >= 720;
		largeScreen = screenSize >= 600;
	}

}
