/*
 * Covers the paid upgrade screen, the ad and menu changes after a purchase, and the survey offer
 * that can unlock the full version through the survey stub. Hidden results come from a search on a
 * fixed board holding one word, and a tap on the top result leads either to the upgrade offer or
 * to the survey choice. Survey.availability and Survey.closingEvent set what the stub reports and
 * how a survey ends, and the last-offer and first-run times in AppPreferences are moved back to
 * make the offer due or past due. Purchases are checked through PurchaseManager's static state.
 */
package com.misaren.wordhelp;

import static com.misaren.wordhelp.Ui.await;
import static com.misaren.wordhelp.Ui.settle;
import static com.misaren.wordhelp.Ui.shows;
import static com.misaren.wordhelp.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.misaren.wordhelp.billing.BillingActivity;
import com.misaren.wordhelp.billing.PurchaseManager;
import com.misaren.wordhelp.util.AppPreferences;
import com.misaren.wordsautocheat.R;
import com.talrora.Survey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * Resets the statics and both survey stub settings so that one test's survey outcome cannot
     * leak into another.
     */
    @After
    public void tearDown() throws Exception {
        TestState.clear();
        Survey.availability = Survey.Availability.NOT_AVAILABLE;
        Survey.closingEvent = Survey.Event.NO_SURVEY_AVAILABLE;
    }

    /**
     * Writes the word across the middle row, row 7 of 0 to 14, in columns 4 to 8, so it covers the
     * centre square at [7][7]; for example 'q' lands at [7][4] and 'e' at [7][8].
     */
    static char[][] boardWithQuote() {
        char[][] board = new char[15][15];
        String word = "quote";
        for (int i = 0; i < word.length(); i++) board[7][4 + i] = word.charAt(i);
        return board;
    }

    /**
     * Checks that the intent targets BillingActivity, then creates, starts and resumes that
     * activity with it. It waits for the message the screen shows when the store cannot sell,
     * which every caller here expects.
     */
    static BillingActivity openUpgrade(Intent intent) throws InterruptedException {
        assertEquals(BillingActivity.class.getName(), intent.getComponent().getClassName());
        final BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        assertTrue(await(() -> shows(billing, "Can't make purchases")));
        return billing;
    }

    @Test
    public void upgradeScreenOpensFromTheMenuAndAHiddenWordButTheStoreCannotSell() throws Exception {
        MainActivity activity = MainActivityTest.laterStart();
        MainActivityTest.choose(MainActivityTest.openMenu(activity), R.id.upgrade);
        BillingActivity billing = openUpgrade(shadowOf(activity).getNextStartedActivity());
        // With nothing to sell, Buy stays disabled and the loading indicator is gone.
        assertFalse(billing.findViewById(R.id.btnBuy).isEnabled());
        assertEquals(View.GONE, billing.findViewById(R.id.pbLoading).getVisibility());
        tap(billing, "Learn More");
        assertTrue(shadowOf(billing).getNextStartedActivity().getDataString().endsWith("hl=en-us"));
        tap(billing, "Cancel");
        assertTrue(billing.isFinishing());

        // The top results are hidden in the free version; a tap on one offers the upgrade.
        RecyclerView results = Ui.search(activity, boardWithQuote(), "retains");
        results.getChildAt(0).performClick();
        settle();
        assertTrue(shows(activity, "only viewable to users of the full version"));
        tap(activity, "Upgrade for 99\u00a2");
        openUpgrade(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPurchaseComesBackAtTheNextStartWithoutAdsOrUpgrade() {
        MainActivity activity = MainActivityTest.laterStart();
        // The ad background is visible while nothing is purchased.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adviewBg).getVisibility());
        PurchaseManager.setPurchased(true);
        activity.finish();

        // A new process: the purchase is read back from the preferences.
        PurchaseManager.purchaseState = null;
        WordsApplication.getInstance().onCreate();
        activity = MainActivityTest.start();
        assertEquals(View.GONE, activity.findViewById(R.id.adviewBg).getVisibility());
        // A purchased user's menu has no upgrade item.
        assertNull(MainActivityTest.openMenu(activity).getMenu().findItem(R.id.upgrade));
    }

    @Test
    public void surveyOfferShowsWhenDueAndNotAgainWithinADayOrAfterNeverAsk() throws Exception {
        Survey.availability = Survey.Availability.AVAILABILITY;
        final MainActivity first = MainActivityTest.laterStart();
        assertTrue(await(() -> shows(first, "Free Upgrade")));
        tap(first, "Cancel");
        assertFalse(shows(first, "Free Upgrade"));
        first.finish();

        // Started the same day as the cancelled offer, so no offer may appear.
        final MainActivity sameDay = MainActivityTest.start();
        Ui.idle();
        assertFalse(shows(sameDay, "Free Upgrade"));
        sameDay.finish();

        // Moves the last offer back two days, 2 × 86,400,000 = 172,800,000 ms, so the offer is due
        // again.
        AppPreferences.getInstance(sameDay).setLastPollfishOffer(System.currentTimeMillis() - 2 * 86400000L);
        final MainActivity nextDay = MainActivityTest.start();
        assertTrue(await(() -> shows(nextDay, "Free Upgrade")));
        // The offer dialog's content holds the checkbox as its first child; ticking it before
        // Cancel is the user's choice not to be asked again.
        ViewGroup content = (ViewGroup) nextDay.findViewById(R.id.layoutContent);
        ((CheckBox) content.getChildAt(0)).setChecked(true);
        tap(nextDay, "Cancel");
        nextDay.finish();

        // 400 × 86,400,000 = 34,560,000,000 ms is past the int range, so the L suffix keeps the
        // product in long.
        AppPreferences.getInstance(nextDay).setFirstRun(System.currentTimeMillis() - 400 * 86400000L);
        MainActivity muchLater = MainActivityTest.start();
        Ui.idle();
        // The last start shows no offer, with the checkbox ticked and the install dated 400 days
        // back.
        assertFalse(shows(muchLater, "Free Upgrade"));
    }

    @Test
    public void aSurveyThatEndsWithoutCreditSaysWhyAndUnlocksNothing() throws Exception {
        Survey.availability = Survey.Availability.AVAILABILITY;
        // The stub ends the survey with this event, which the app reports as the user being
        // ineligible.
        Survey.closingEvent = Survey.Event.NO_SURVEY_AVAILABLE;
        final MainActivity activity = MainActivityTest.laterStart();
        assertTrue(await(() -> shows(activity, "Free Upgrade")));
        tap(activity, "OK");
        assertTrue(await(() -> shows(activity, "User Ineligible")));
        tap(activity, "OK");
        activity.finish();

        // A network error ending gives a different message, and the user still gets no purchase.
        Survey.closingEvent = Survey.Event.NETWORK_NOT_AVAILABLE;
        AppPreferences.getInstance(activity).setLastPollfishOffer(System.currentTimeMillis() - 2 * 86400000L);
        final MainActivity next = MainActivityTest.start();
        assertTrue(await(() -> shows(next, "Free Upgrade")));
        tap(next, "OK");
        assertTrue(await(() -> shows(next, "Survey Error")));
        assertFalse(PurchaseManager.isAnyPurchased());
    }

    @Test
    public void aCreditedSurveyUnlocksTheHiddenResults() throws Exception {
        Survey.availability = Survey.Availability.AVAILABILITY;
        // The stub ends every survey in this test with credit earned.
        Survey.closingEvent = Survey.Event.CREDIT_EARNED;
        final MainActivity activity = MainActivityTest.laterStart();
        assertTrue(await(() -> shows(activity, "Free Upgrade")));
        // The start-up offer is dismissed first so that the search screen is not covered.
        tap(activity, "Cancel");
        RecyclerView results = Ui.search(activity, boardWithQuote(), "retains");

        // A hidden word with a survey on offer opens the survey choice; the survey credits the user.
        results.getChildAt(0).performClick();
        settle();
        assertTrue(shows(activity, "Hidden Result"));
        tap(activity, "Take Survey");
        assertTrue(await(() -> shows(activity, "Survey Complete")));
        tap(activity, "OK");
        assertTrue(PurchaseManager.isAnyPurchased());

        // Back in the word list the same results are shown, now unlocked by the survey credit.
        activity.findViewById(R.id.btn_word_list).performClick();
        settle();
        results.getChildAt(0).performClick();
        settle();
        String word = ((TextView) activity.findViewById(R.id.tv_word)).getText().toString();
        // An unlocked result shows its word with a points label, where a hidden one showed the
        // upgrade text.
        assertTrue(word, word.endsWith(" POINTS"));
    }
}
